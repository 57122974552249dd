package com.adventnet.wms.servercommon.grid;

import com.adventnet.wms.common.grid.ClusterDistributionLogic;
import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.HttpDataWraper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * GeoMap contains list of IP's per country and region and its corresponding infomap.
 */
public class GeoMap extends ClusterDistributionLogic {
	private static final Logger LOGGER = Logger.getLogger(GeoMap.class.getName());
	/**
	 * Static, so one rotation position is shared by every GeoMap instance and carries across
	 * versions.
	 */
	private static AtomicInteger serversMapIndex = new AtomicInteger(0);
	/**
	 * Static and keyed by the upper-cased country code, shared by all instances like
	 * serversMapIndex.
	 */
	private static Map<String, AtomicInteger> countryWiseServersMapIndex = new ConcurrentHashMap<>();
	private long version;
	private Map<String, List<String>> countryWiseIPList = new HashMap<>();
	private Map<String, Map<String, List<String>>> regionWiseIPList = new HashMap<>();
	private Map<String, Object> ipMap = new HashMap<>();
	private HashMap<String, String> ipRegionMap = new HashMap<>();
	private HashMap<String, String> ipCountryCodeMap = new HashMap<>();

	/**
	 * @param version           : identifies the copy of the Object, compared in {@link #isSameVersion(GeoMap)}.
	 * @param geoMapDetails     : holds the ip map under the key "ipmap".
	 */
	public GeoMap(long version, Hashtable geoMapDetails) {
		this.version = version;
		// The "ipmap" entry must be nested as countryCode={region={ip=infomap}}; init walks
		// exactly three levels.
		init((Map) geoMapDetails.get("ipmap"));
	}

	/**
	 * Will prepare the datastore copy for quick access.
	 * <p>
	 * Creates a flat ipMap with the below map structure, <br>
	 * {IP=infomap}
	 * <p>
	 * Creates the following fields for quick access<br>
	 * CountryCode={Region=[IP]} <br>
	 * CountryCode=[IP]
	 * 
	 * @param ipMap
	 */
	public void init(Map<String, Map<String, Map<String, Object>>> ipMap) {
		// countryCode={region={ip=infomap}}
		for (String countryCode : ipMap.keySet()) {
			// Collects the IPs of every region of this country, so countryWiseIPList holds the
			// union of that country's region lists.
			List<String> countryIps = new ArrayList<>();
			Map<String, List<String>> regionIps = new HashMap<String, List<String>>();
			for (String region : ipMap.get(countryCode).keySet()) {
				List<String> ips = new ArrayList<>();
				for (String ip : ipMap.get(countryCode).get(region).keySet()) {
					// ipMap is flat, so an IP listed under two regions or countries keeps the
					// infomap visited last.
					this.ipMap.put(ip, ipMap.get(countryCode).get(region).get(ip));
					countryIps.add(ip);
					ips.add(ip);
				}
				regionIps.put(region, ips);
			}
			regionWiseIPList.put(countryCode, regionIps);
			countryWiseIPList.put(countryCode, countryIps);
		}

	}

	/**
	 * ipMap consists of all valid ip's from which the supplied ip is scanned.
	 *
	 * @param ip
	 * @return
	 */
	public boolean isValidIP(final String ip) {
		return (ipMap.containsKey(ip));
	}

	/**
	 * countryWiseIPList consists of all valid countries which can be used.
	 *
	 * @param country
	 * @return
	 */
	public boolean isValidCountry(final String country) {
		// Only the argument is upper-cased; country keys are stored exactly as given to init, so
		// they must already be upper case to match.
		return (countryWiseIPList.containsKey(country.toUpperCase()));
	}

	/**
	 * Picks the next IP out of all known IPs in round-robin order.
	 *
	 * @return an IP
	 */
	@Override
	public String getServer() {
		// Rebuilt on every call in HashMap iteration order, so the round-robin follows that order.
		List<String> set = new ArrayList<>(ipMap.keySet());

		// incrementAndGet returns 1 on the first call, so slot 0 is served only after a wrap. With
		// 3 IPs the indexes run 1, 2, 0, 1, 2, 0.
		int index = serversMapIndex.incrementAndGet();

		if (index >= set.size()) {
			serversMapIndex.set(0);
			index = 0;
		}

		return set.get(index);
	}

	public List<String> getServerList(String countryName) {
		countryName = countryName.toUpperCase();
		if (countryWiseIPList.containsKey(countryName))
			return Collections.unmodifiableList(countryWiseIPList.get(countryName));
		else
			return null;
	}

	/**
	 * Returns the live internal map, not a copy, so caller changes alter this GeoMap;
	 * getServerList wraps its result as unmodifiable instead.
	 */
	public Map getCountryWiseIPMap() {
		return countryWiseIPList;
	}
	
	public Map getRegionWiseIPMap() {
		return regionWiseIPList;
	}
	
	public List<String> getServerList(String countryName, String region) {
		countryName = countryName.toUpperCase();
		if (regionWiseIPList.containsKey(countryName)) {
			Map<String, List<String>> countryData = regionWiseIPList.get(countryName);
			if (countryData.containsKey(region)) {
				return Collections.unmodifiableList(countryData.get(region));
			}
		}
		return null;
	}

	/**
	 * Will return valid IP from mentioned countryName, in round-robin order per country.
	 *
	 * @param countryName
	 * @return an IP of the country
	 */
	@Override
	public String getServer(String countryName) {
		countryName = countryName.toUpperCase();
		List<String> set = countryWiseIPList.get(countryName);

		// The first request for a country creates its counter at 0 and serves index 0; later calls
		// increment first. With 3 IPs this gives 0, 1, 2, 0, 1, 2.
		int index = 0;
		AtomicInteger counter = countryWiseServersMapIndex.putIfAbsent(countryName, new AtomicInteger(0));
		if (counter != null)
			index = counter.incrementAndGet();

		if (index >= set.size()) {
			countryWiseServersMapIndex.get(countryName).set(0);
			index = 0;
		}

		return set.get(index);
	}

	@Override
	public String toString() {
		return "version=" + version + " ipMap=" + ipMap + " countryWiseIPList=" + countryWiseIPList;
	}

	public long getVersion() {
		return version;
	}

	public boolean isSameVersion(final GeoMap geoMap) {
		return getVersion() == geoMap.getVersion();
	}

	/**
	 * Returns the CountryCode from the available ipMap data.
	 * 
	 * @param ip
	 * @return
	 */
	public String getCountryCode(final String ip) {
		if (!isValidIP(ip)) {
			return null;
		}
		// Filled lazily; a miss scans every country list once and caches the result.
		if (ipCountryCodeMap.containsKey(ip)) {
			return ipCountryCodeMap.get(ip);
		}
		for(String countryCode : countryWiseIPList.keySet()) {
			if (countryWiseIPList.get(countryCode).contains(ip)) {
				ipCountryCodeMap.put(ip, countryCode);
				return countryCode;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the Region from the available ipMap data.
	 * 
	 * @param ip
	 * @return
	 */
	public String getRegion(final String ip, final String countryCode) {
		if (!isValidIP(ip)) {
			return null;
		}
		// The cache is keyed by IP alone, so once a region is resolved the countryCode argument no
		// longer matters.
		if (ipRegionMap.containsKey(ip)) {
			return ipRegionMap.get(ip);
		} else if (!CommonUtil.isEmpty(countryCode) && regionWiseIPList.containsKey(countryCode)) {
			// countryCode is used as passed, without upper-casing, unlike getServer and
			// getServerList.
			for (String region : regionWiseIPList.get(countryCode).keySet()) {
				if (regionWiseIPList.get(countryCode).get(region).contains(ip)) {
					ipRegionMap.put(ip, region);
					return region;
				}
			}
		}
		return null;
	}
	
	public Map<String,Map<String,List<String>>> getRegionWiseIPList(){
		return regionWiseIPList;
	}
	
	public Map<String,Object> getInfoMapForAllIps(){
		return ipMap;
	}
	
	/**
	 * @param ip
	 * @return infoMap for requested ip.
	 */
	public Map<String, List<String>> getInfoMapForIp(String ip) {
		Map<String, List<String>> infoMap;
		try {
			if (!ipMap.containsKey(ip)) {
				return null;
			}

			// The stored value is converted with toString and parsed by HttpDataWraper.getObject;
			// any exception is logged and null is returned.
			infoMap = (Map<String, List<String>>) HttpDataWraper.getObject((ipMap.get(ip)).toString());
			return infoMap;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "GeoMap--> Exception occurred while fetching infoMap for IP: " + ip, e);
		}
		return null;
	}
}
