/*
 * Lists the known regions and their data centers, each data center tagged "rw" or "ro". On class
 * load it sorts them into two per-region tables, so a region can be asked for its read-write
 * (primary) and read-only (DR) data center. Lookups by id go through getDC, which matches ids
 * without regard to case. The domain names on each data center start as null and are set from
 * outside.
 */
package com.adventnet.wms.common.dc;

import com.adventnet.wms.common.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class WMSDC {
	/**
	 * Both tables are keyed by region and filled only by DC.init; a region with no entry makes
	 * getRWDC or getRODC return null.
	 */
	private static final Map<Region, DC> RW_DC = new HashMap<>();
	private static final Map<Region, DC> RO_DC = new HashMap<>();

	public static enum Region {
		US("US"), EU("EU"), IN("IN"), AU("AU"), CN("CN"), JP("JP"), CA("CA"), UK("UK"), LOCAL(
				"LOCAL"), CSEZ("CSEZ"), CHARM("CHARM"), ARATTAI("AR"), UBI("UBI"), SA("SA"), NICLABS(
				"NICLABS"), NIC("NIC"), ADMINLABS("ADMINLABS"), AWSCRM("AWSCRM"), NCC("NCC"), UAE("UAE"), INZCORP(
				"INZCORP"), NRC("NRC"), SG("SG"), INEC("INEC");

		private final String region;

		private Region(String region) {
			this.region = region;
		}

		public String getRegionName() {
			return this.region;
		}

		public DC getRWDC() {
			return DC.getRWDC(this);
		}

		public DC getRODC() {
			return DC.getRODC(this);
		}
	}

	public static String getPrimaryDCId(Region region) {
		return region.getRWDC().getDCId();
	}

	/**
	 * CSEZ, ADMINLABS and AWSCRM declare no "ro" DC, so getRODC returns null for them and the
	 * chained getDCId throws NullPointerException; the same holds for getPrimaryDCId with a region
	 * that has no "rw" DC.
	 */
	public static String getDRDCId(Region region) {
		return region.getRODC().getDCId();
	}

	public static enum DC {
		US4(Region.US, "us4", "rw"), US3(Region.US, "us3", "ro"),
		EU1(Region.EU, "eu1", "rw"), EU2(Region.EU, "eu2", "ro"),
		CN2(Region.CN, "cn2", "rw"), CN3(Region.CN, "cn3", "ro"),
		IN2(Region.IN, "in2", "rw"), IN1(Region.IN, "in1", "ro"),
		AU1(Region.AU, "au1", "rw"), AU2(Region.AU, "au2", "ro"),
		JP1(Region.JP, "jp1", "rw"), JP2(Region.JP, "jp2", "ro"),
		CA1(Region.CA, "ca1", "rw"), CA2(Region.CA, "ca2", "ro"),
		/**
		 * UK has two "ro" entries, and init keeps the last one it puts, so UK3 becomes the
		 * read-only DC for UK.
		 */
		UK1(Region.UK, "uk1", "rw"), UK2(Region.UK, "uk2", "ro"), UK3(Region.UK, "uk3", "ro"),
		CSEZ(Region.CSEZ, "csez", "rw"),
		/**
		 * CT1 shares the id "local" with LOCAL, so a search for "local" finds LOCAL first, and
		 * getDC reaches CT1 only through its "ct1" special case; in init, CT1 comes after LOCAL
		 * and becomes the rw DC for the LOCAL region.
		 */
		LOCAL(Region.LOCAL, "local", "rw"), CT1(Region.LOCAL, "local", "rw"), CT2(Region.LOCAL, "ct2", "ro"),
		ADMINLABS(Region.ADMINLABS, "adminlabs", "rw"),
		CHARMUS4(Region.CHARM, "charmus4", "rw"), CHARMUS3(Region.CHARM, "charmus3", "ro"),
		AR1(Region.ARATTAI, "ar1", "rw"), AR2(Region.ARATTAI, "ar2", "ro"),
		UBI1(Region.UBI, "ubi1", "rw"), UBI2(Region.UBI, "ubi2", "ro"),
		SA1(Region.SA, "sa1", "rw"), SA2(Region.SA, "sa2", "ro"),
		NICLABS1(Region.NICLABS, "niclabs1", "rw"), NICLABS2(Region.NICLABS, "niclabs2", "ro"),
		IN2NIC(Region.NIC, "in2nic", "rw"), IN1NIC(Region.NIC, "in1nic", "ro"),
		AWSCRM(Region.AWSCRM, "awscrm", "rw"),
		NCC1(Region.NCC, "ncc1", "rw"), NCC2(Region.NCC, "ncc2", "ro"),
		UAE1(Region.UAE, "uae1", "rw"), UAE2(Region.UAE, "uae2", "ro"),
		IN1ZCORP(Region.INZCORP, "in1zcorp", "rw"), IN2ZCORP(Region.INZCORP, "in2zcorp", "ro"),
		NRC1(Region.NRC, "nrc1", "rw"), NRC2(Region.NRC, "nrc2", "ro"),
		SG1(Region.SG, "sg1", "rw"), SG2(Region.SG, "sg2", "ro"),
		INEC1(Region.INEC, "inec1", "rw"), INEC2(Region.INEC, "inec2", "ro");

		private final String dcid;
		private final Region region;
		/**
		 * Mutable through setServingMode, but the per-region tables only reflect the change if
		 * init runs again.
		 */
		private String servingMode;
		private String accountsDomainName;
		private String topLevelDomainName;

		private DC(Region region, String dcId, String servingMode) {
			this.dcid = dcId;
			this.region = region;
			this.servingMode = servingMode;
		}

		public String getDCId() {
			return this.dcid;
		}

		public Region getRegion() {
			return this.region;
		}

		public String getServingMode() {
			return this.servingMode;
		}

		public void setAccountsDomainName(String accountsDomainName) {
			this.accountsDomainName = accountsDomainName;
		}

		public void setTopLevelDomainName(String topLevelDomainName) {
			this.topLevelDomainName = topLevelDomainName;
		}

		public void setServingMode(String servingMode) {
			this.servingMode = servingMode;
		}

		public String getAccountsDomainName() {
			return this.accountsDomainName;
		}

		public String getTopLevelDomainName() {
			return this.topLevelDomainName;
		}

		public static String getTopLevelDomainName(String dcid) {
			DC dc = getDC(dcid);
			if (dc != null) {
				return dc.getTopLevelDomainName();
			}
			return null;
		}

		public static String getAccountsDomainName(String dcid) {
			DC dc = getDC(dcid);
			if (dc != null) {
				return dc.getAccountsDomainName();
			}
			return null;
		}

		/**
		 * Each match is a put keyed by region, so when several DCs of one region share a mode, the
		 * last one declared wins. Modes other than ro and rw are skipped. Running init again
		 * overwrites entries but never removes a DC from the table it was put in earlier.
		 */
		public static void init() {
			for (DC dc : values()) {
				if ("ro".equalsIgnoreCase(dc.getServingMode())) {
					RO_DC.put(dc.getRegion(), dc);
				} else if ("rw".equalsIgnoreCase(dc.getServingMode())) {
					RW_DC.put(dc.getRegion(), dc);
				}
			}
		}

		public static DC getRWDC(Region region) {
			return RW_DC.get(region);
		}

		public static DC getRODC(Region region) {
			return RO_DC.get(region);
		}
	}

	public static boolean isAllowedDC(String dc) {
		return getDC(dc) != null;
	}

	/**
	 * Returns the first DC in declaration order whose id equals the name, ignoring case, or null
	 * for an empty or unknown name; for example "EU2" gives EU2.
	 */
	public static DC getDC(String dcName) {
		if (CommonUtil.isEmpty(dcName)) {
			return null;
		} else if (dcName.equalsIgnoreCase("ct1")) {
			return DC.CT1;
		}
		for(DC dc : DC.values()) {
			if (dcName.equalsIgnoreCase(dc.getDCId())) {
				return dc;
			}
		}
		return null;
	}

	static {
		// Static initializers run in textual order, so RW_DC and RO_DC already exist when this
		// fills them, before any lookup can read them.
		DC.init();
	}
}
