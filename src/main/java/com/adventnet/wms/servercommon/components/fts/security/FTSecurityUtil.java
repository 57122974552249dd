/*
 * Issues and checks short-lived tokens that let one server prove to another that it may use a
 * given file-transfer stream, in three token schemes. getAccessToken and verifyAccessToken wrap
 * the string "<sourceDC>-<destinationDC>-<streamId>" in a DC inter-DC access key that lasts one
 * minute. getInternalAccessToken and verifyInternalAccessToken AES-encrypt a string of the same
 * layout through WMSSecurityUtil. getIntraWMSAccessToken and getWMSAccessToken put source and
 * destination DC, source and destination cluster, and stream id into WMSSecurityAgent claims, and
 * verifyIntraWMSAccessToken and verifyInterWMSAccessToken check each claim against this server and
 * the caller's arguments. Verifiers answer false instead of throwing, and every failure is
 * recorded through FTStats.addSecurityFailure.
 */
package com.adventnet.wms.servercommon.components.fts.security;

import com.adventnet.wms.common.CommonUtil;
import com.adventnet.wms.common.dc.WMSDC;
import com.adventnet.wms.servercommon.components.fts.FTStats;
import com.adventnet.wms.servercommon.components.security.CryptoAlgorithm;
import com.adventnet.wms.servercommon.components.security.WMSSecurityUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.grid.VerifyIDCAccessKeyInfo;
import com.zoho.wms.security.server.WMSAccessToken;
import com.zoho.wms.security.server.WMSSecurityAgent;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements Security Activities
 */

public class FTSecurityUtil {

	private static final Logger LOGGER = Logger.getLogger(FTSecurityUtil.class.getName());

	/**
	 * Sender side of verifyAccessToken. With this DC "A", destDc "B" and streamId "7", the data is
	 * "A-B-7", handed to DC with a lifetime of 1 minute. No exception is caught here, so a failure
	 * inside DC reaches the caller.
	 */
	public static String getAccessToken(String streamId, String destDc) {

		LOGGER.log(Level.INFO, "FTS SECURITY --> getAccessToken. streamId = {0} destDc = {1}", new Object[] {streamId,destDc});

		// <SourceDC>-<DestinationDC>-<StreamID>
		StringBuilder data = new StringBuilder();
		// This DC goes first and destDc second, so that verifyAccessToken, which running on the
		// destination puts sourceDc first and its own id second, rebuilds the identical string.
		data.append(DC.getDCId());
		data.append("-");
		data.append(destDc);
		data.append("-");
		data.append(streamId);
		return DC.getIDCAccessKeyWithData(data.toString(), destDc, 1L, TimeUnit.MINUTES);
	}

	/**
	 * Receiver side of getAccessToken: true only when the key decoded from sourceDc carries
	 * exactly "<sourceDc>-<thisDC>-<streamId>" and its status is 0. Every other path records a
	 * reason in FTStats and returns false.
	 */
	public static boolean verifyAccessToken(String accessToken, String streamId, String sourceDc) {

		// This check sits outside the try, so it runs before any DC call and never reaches the
		// catch below.
		if (CommonUtil.isEmpty(accessToken)) {
			LOGGER.log(Level.INFO, "FTS Security Error --> verifyAccessToken. accessToken is null. accessToken = {0} streamId = {1} sourceDc = {2}", new Object[]{accessToken, streamId, sourceDc});
			FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", "accessToken is NULL");
			return false;
		}
		try {
			//<SourceDC>-<DestinationDC>-<StreamID>
			int accessTokenStatus = -1;
			StringBuilder data = new StringBuilder();
			data.append(sourceDc);
			data.append("-");
			data.append(DC.getDCId());
			data.append("-");
			data.append(streamId);

			// If info comes back null, the getData call throws; the catch below turns that into
			// false.
			VerifyIDCAccessKeyInfo info = DC.verifyIDCAccessKeyAndGetData(accessToken, sourceDc);
			String accesskey = info.getData();

			// The empty case and the mismatch case below record the same reason string, so FTStats
			// alone cannot tell them apart.
			if (CommonUtil.isEmpty(accesskey)) {
				LOGGER.log(Level.INFO, "FTS SECURITY --> Inter Dc verifyAccessToken failed. accesskey is null.  accesskey = {0} streamId = {1}", new Object[]{accesskey, streamId});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", "accesskey data mismatch");

				return false;
			}
			// Data is compared before the status is read, so a valid key issued for another stream
			// is rejected. For example, "A-B-7" presented at B for stream 8 is compared with
			// "A-B-8" and fails.
			if (!accesskey.equals(data.toString())) {
				LOGGER.log(Level.INFO, "FTS SECURITY --> Inter Dc verifyAccessToken failed. accesskey mismatch. streamId = {0} sourceDc = {1} ", new Object[]{streamId, sourceDc});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", "accesskey data mismatch");

				return false;
			}
			accessTokenStatus = info.getStatus();
			// Going by the log messages, status 0 means valid, 1 invalid and 2 expired. Any other
			// value goes to default.
			switch (accessTokenStatus) {
				case 0:
					LOGGER.log(Level.INFO, "FTS SECURITY --> InterDc verifyAccessToken success. streamid = {0} sourceDc = {1}", new Object[]{streamId, sourceDc});
					return true;
				case 1:
					LOGGER.log(Level.WARNING, "FTS SECURITY --> InterDc verifyAccessToken Invalid accessTokenStatus. streamid = {0} sourceDc = {1}", new Object[]{streamId, sourceDc});
					FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", "Invalid AccessToken");

					return false;
				case 2:
					LOGGER.log(Level.WARNING, "FTS SECURITY --> InterDc verifyAccessToken EXPIRED. streamid = {0} sourceDc = {1}", new Object[]{streamId, sourceDc});
					FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", "AccessToken Expired");

					return false;
				// The break leaves the switch and falls through to the final return false.
				default:
					LOGGER.log(Level.WARNING, "FTS SECURITY --> InterDc verifyAccessToken failed. Internal Server Error. streamid = {0} sourceDc = {1}", new Object[]{streamId, sourceDc});
					FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", "Invalid AccessToken-Internal Server Error");

					break;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FTS SECURITY --> Exception in Intra DC verifyAccessToken. streamId = {0} sourceDc = {1} exception = {2}", new Object[]{streamId, sourceDc, e});
			FTStats.addSecurityFailure(streamId, sourceDc, "verifyAccessToken", e.getMessage());

			return false;
		}
		// Reached only from the default branch, since every other path returns earlier.
		return false;
	}

	/**
	 * Produces an AES ciphertext of "<thisDC>-<destDc>-<streamId>" that carries no expiry of its
	 * own. If encryption throws, the failure is recorded and null is returned, so callers must
	 * handle a null token.
	 */
	public static String getInternalAccessToken(String streamId, String destDc) {
		LOGGER.log(Level.INFO, "FTS SECURITY --> getInternalAccessToken. streamId= {0} destDc= {1}", new Object[]{streamId, destDc});
		String accessKey = null;
		try {
			//AccessKey = <SourceDC>-<DestinationDC>-<StreamID>
			StringBuilder data = new StringBuilder();
			data.append(DC.getDCId());
			data.append("-");
			data.append(destDc);
			data.append("-");
			data.append(streamId);
			// The algorithm and the three selector arguments ("server2server", "fts", destDc) must
			// match the decrypt call in verifyInternalAccessToken exactly, or decryption cannot
			// give back this string.
			accessKey = WMSSecurityUtil.encrypt(CryptoAlgorithm.ALGORITHM.AES, "server2server", "fts",destDc, data.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FTS SECURITY --> Exception in getInternalAccessToken. streamId = {0}  destDc = {1} exception = {2}", new Object[]{streamId, destDc, e});
			FTStats.addSecurityFailure(streamId, destDc, "getInternalAccessToken", e.getMessage());

		}
		return accessKey;
	}

	/**
	 * Rebuilds the expected string in the same order as getInternalAccessToken, with this server's
	 * own DC id first. It therefore succeeds only on a server whose DC id matches the issuer's,
	 * given the same destDc and streamId that were used to issue the token.
	 */
	public static boolean verifyInternalAccessToken(String accessKey, String streamId, String destDc) {

		if (CommonUtil.isEmpty(accessKey)) {
			LOGGER.log(Level.INFO, "FTS Security Error --> verifyInternalAccessToken. accessToken is null. accessKey = {0} streamId = {1} destDC = {2}", new Object[]{accessKey, streamId, destDc});
			FTStats.addSecurityFailure(streamId, destDc, "verifyInternalAccessToken", "accessToken is NULL");
			return false;
		}
		try {
			//<SourceDC>-<DestinationDC>-<StreamID>
			StringBuilder data = new StringBuilder();
			data.append(DC.getDCId());
			data.append("-");
			data.append(destDc);
			data.append("-");
			data.append(streamId);
			// A decrypt failure, or a null result that makes equals throw, lands in the catch and
			// yields false.
			String securityKey = WMSSecurityUtil.decrypt(CryptoAlgorithm.ALGORITHM.AES, "server2server", "fts",destDc, accessKey);
			if (securityKey.equals(data.toString())) {
				return true;
			} else {
				LOGGER.log(Level.WARNING, "FTS SECURITY --> verifyInternalAccessToken. accessKey mismatch. streamId = {0} destDc = {1}", new Object[]{streamId, destDc});
				FTStats.addSecurityFailure(streamId, destDc, "verifyInternalAccessToken", "accesskey data mismatch");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FTS SECURITY --> Exception in verifyInternalAccessToken. streamId = {0}  destDc = {1} exception = {2}", new Object[]{streamId, destDc, e});
			FTStats.addSecurityFailure(streamId, destDc, "verifyInternalAccessToken", e.getMessage());

		}

		// Reached after a mismatch or an exception, both of which have already been recorded in
		// FTStats.
		return false;
	}

	/**
	 * Builds a token through this cluster's WMSSecurityAgent, addressed to destCluster, with the
	 * five claims read back by the verify methods. The claim names here and there must stay
	 * identical. Any exception is recorded and null is returned.
	 */
	public static String getIntraWMSAccessToken(String streamId, String destDc,String destCluster){
		try{
			// Hashtable rejects null keys and null values. A null destDc, destCluster or streamId,
			// or a null from DC, therefore throws NullPointerException here, which the catch turns
			// into a null return.
			Hashtable<String,String> data=new Hashtable<>();
			data.put("source-dc",DC.getDCId());
			data.put("source-cluster",DC.getCluster());
			data.put("destination-dc",destDc);
			data.put("destination-cluster",destCluster);
			data.put("stream-id",streamId);
			String wmsAccessToken=WMSSecurityAgent.getInstance(DC.getCluster())
					.getAccessTokenBuilder(destCluster)
					.setClaims(data)
					.setExpiration(60 * 1000l)
					.compact();
			LOGGER.log(Level.INFO, "FTS WMSSecurity Successfully generated intraWMSAccessToken for streamId = {0} destDc {1} destCluster = {2}", new Object[]{streamId, destDc,destCluster});
			return wmsAccessToken;
		}catch(Exception wmse){
			LOGGER.log(Level.SEVERE, "FTS WMSSecurity  --> Exception in getIntraWMSAccessToken. streamId = {0} destDc= {1} destCluster = {2} exceptionMess = {3}", new Object[]{streamId, destDc,destCluster,wmse.getMessage()});
			FTStats.addSecurityFailure(streamId, destDc, "getIntraWMSAccessToken", wmse.getMessage());

		}
		return null;
	}

	/**
	 * Parses the token with this cluster's agent, then checks in order: stream id, destination DC
	 * against this DC, destination cluster against this cluster, source DC and source cluster
	 * against the arguments, and finally expiry. The first failing check records its reason and
	 * returns false.
	 */
	public static boolean verifyIntraWMSAccessToken(String wmsaccessToken, String streamId, String sourceDc, String sourceClus){
		if (CommonUtil.isEmpty(wmsaccessToken)) {
			LOGGER.log(Level.INFO, "FTS WMSSecurity Error --> verifyIntraWMSAccessToken. wmsaccessToken is null. wmsaccesstoken = {0} streamId = {1} sourceDc = {2} sourceClus = {3}", new Object[]{wmsaccessToken, streamId, sourceDc, sourceClus});
			FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "wmsaccessToken is NULL");
			return false;
		}

		try{

			WMSAccessToken token = WMSSecurityAgent.getInstance(DC.getCluster())
					.getAccessToken(wmsaccessToken);
			// A claim that is not a String makes its cast throw, and a null stream-id, source-dc
			// or source-cluster claim makes the equals below throw. Both are caught and give
			// false.
			String sourceDC = (String) token.getClaim("source-dc");
			String sourceCluster = (String)token.getClaim("source-cluster");
			String destinationDC = (String) token.getClaim("destination-dc");
			String destinationCluster = (String) token.getClaim("destination-cluster");
			String streamID = (String) token.getClaim("stream-id");
			long expireTime = token.getExpirationTimeInMillis();
			if(!streamID.equals(streamId)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyIntraWMSAccessToken. streamID mismatch. streamId = {0}", streamId);
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "streamID mismatch");
				return false;
			}
			// equals is called on the local id here, so a null destination claim counts as a
			// mismatch and throws nothing.
			if(!DC.getDCId().equals(destinationDC)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyIntraWMSAccessToken. destinationDC mismatch. streamId = {0} destinationDC = {1}", new Object[]{streamId,destinationDC});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "destinationDC mismatch");
				return false;
			}
			if(!DC.getCluster().equals(destinationCluster)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyIntraWMSAccessToken. destinationCluster mismatch. streamId = {0} destinationCluster = {1}", new Object[]{streamId,destinationCluster});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "destinationCluster mismatch");
				return false;
			}
			if(!sourceDC.equals(sourceDc)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyIntraWMSAccessToken. sourceDc mismatch. streamId = {0} sourceDc = {1}", new Object[]{streamId,sourceDc});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "sourceDc mismatch");
				return false;
			}
			if(!sourceCluster.equals(sourceClus)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyIntraWMSAccessToken. sourceCluster mismatch. streamId = {0} sourceClus = {1}", new Object[]{streamId,sourceClus});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "sourceCluster mismatch");
				return false;
			}
			// The comparison is strict, so a token is still accepted at exactly its expiration
			// time. With expireTime 1000, a current time of 1000 passes and 1001 is rejected,
			// logged as 1 ms over. The clock is read a second time for the log, so the logged
			// figure may differ slightly.
			if(System.currentTimeMillis()>expireTime){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyIntraWMSAccessToken. wmsaccessToken time expired. streamId = {0} time = {1} ms", new Object[]{streamId,(System.currentTimeMillis()-expireTime)});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", "wmsaccessToken time expired");
				return false;
			}
			LOGGER.log(Level.INFO, "FTS WMSSECURITY --> verifyIntraWMSAccessToken. Successfully verified for streamId = {0} sourceDc {1} sourceClus = {2}", new Object[]{streamId,sourceDc,sourceClus});
			return true;
		}catch(Exception wmse){
			LOGGER.log(Level.SEVERE, "FTS WMSSECURITY --> Exception in verifyIntraWMSAccessToken. streamId = {0} sourceDc = {1} sourceClus = {2} exceptionMess = {3}", new Object[]{streamId,sourceDc,sourceClus,wmse.getMessage()});
			FTStats.addSecurityFailure(streamId, sourceDc, "verifyIntraWMSAccessToken", wmse.getMessage());

		}
		// Reached only after an exception.
		return false;
	}

	/**
	 * Same claims and expiry as getIntraWMSAccessToken, but the builder also receives
	 * WMSDC.getDC(destDc), so the token is addressed to a cluster in the named DC. Failures are
	 * recorded under "getInterWMSAccessToken", and the method returns null.
	 */
	public static String getWMSAccessToken(String streamId, String destDc,String destCluster){
		try{
			Hashtable<String,String> data=new Hashtable<>();
			data.put("source-dc",DC.getDCId());
			data.put("source-cluster",DC.getCluster());
			data.put("destination-dc",destDc);
			data.put("destination-cluster",destCluster);
			data.put("stream-id",streamId);
			String wmsAccessToken=WMSSecurityAgent.getInstance(DC.getCluster())
					.getAccessTokenBuilder(WMSDC.getDC(destDc), destCluster)
					.setClaims(data)
					.setExpiration(60 * 1000l)
					.compact();
			LOGGER.log(Level.INFO, "FTS WMSSecurity Successfully generated interWMSAccessToken for streamId = {0} destDc = {1} destCluster = {2}", new Object[]{streamId, destDc,destCluster});
			return wmsAccessToken;
		}catch(Exception wmsse){
			LOGGER.log(Level.SEVERE, "FTS WMSSecurity --> Exception in getInterWMSAccessToken. streamId = {0} destDc = {1} destCluster = {2} exceptionMess = {3} ", new Object[]{streamId, destDc,destCluster,wmsse.getMessage()});
			FTStats.addSecurityFailure(streamId, destDc, "getInterWMSAccessToken", wmsse.getMessage());

		}
		return null;
	}

	/**
	 * Applies the same checks in the same order as verifyIntraWMSAccessToken and differs only in
	 * its log and stats labels. A change to either method's rules needs the same change in the
	 * other to keep the two schemes consistent.
	 */
	public static boolean verifyInterWMSAccessToken(String wmsaccessToken, String streamId, String sourceDc, String sourceClus){
		if (CommonUtil.isEmpty(wmsaccessToken)) {
			LOGGER.log(Level.INFO, "FTS WMSSecurity Error --> verifyInterWMSAccessToken. wmsaccessToken is null. wmsaccessToken = {0} streamId = {1} sourceDc = {2} sourceClus = {3}", new Object[]{wmsaccessToken, streamId, sourceDc,sourceClus});
			FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "wmsaccessToken is NULL");
			return false;
		}

		try{

			// The token is parsed with this cluster's agent, whichever DC it came from.
			WMSAccessToken token = WMSSecurityAgent.getInstance(DC.getCluster())
					.getAccessToken(wmsaccessToken);
			String sourceDC = (String) token.getClaim("source-dc");
			String sourceCluster = (String)token.getClaim("source-cluster");
			String destinationDC = (String) token.getClaim("destination-dc");
			String destinationCluster = (String) token.getClaim("destination-cluster");
			String streamID = (String) token.getClaim("stream-id");
			long expireTime = token.getExpirationTimeInMillis();
			if(!streamID.equals(streamId)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyInterWMSAccessToken. streamID mismatch. streamId = {0}", streamId);
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "streamID mismatch");
				return false;
			}
			if(!DC.getDCId().equals(destinationDC)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyInterWMSAccessToken. destinationDC mismatch. streamId = {0} destinationDC = {1}", new Object[]{streamId,destinationDC});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "destinationDC mismatch");
				return false;
			}
			if(!DC.getCluster().equals(destinationCluster)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyInterWMSAccessToken. destinationCluster mismatch. streamId = {0} destinationCluster = {1}", new Object[]{streamId,destinationCluster});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "destinationCluster mismatch");
				return false;
			}
			if(!sourceDC.equals(sourceDc)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyInterWMSAccessToken. sourceDc mismatch. streamId = {0} sourceDc = {1}", new Object[]{streamId,sourceDc});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "sourceDc mismatch");
				return false;
			}
			if(!sourceCluster.equals(sourceClus)){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyInterWMSAccessToken. sourceCluster mismatch. streamId = {0} sourceClus = {1}", new Object[]{streamId,sourceClus});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "sourceCluster mismatch");
				return false;
			}
			// Same strict comparison as in the intra check: a token is rejected only once the
			// current time is past expireTime.
			if(System.currentTimeMillis()>expireTime){
				LOGGER.log(Level.SEVERE, "FTS WMSSECURITY Error --> verifyInterWMSAccessToken. wmsaccessToken time expired. streamId = {0} time = {1} ms", new Object[]{streamId,(System.currentTimeMillis()-expireTime)});
				FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", "wmsaccessToken time expired");
				return false;
			}
			LOGGER.log(Level.INFO, "FTS WMSSECURITY --> verifyInterWMSAccessToken. Successfully verified for streamId = {0} sourceDc = {1} sourceClus = {2}", new Object[]{streamId,sourceDc,sourceClus});
			return true;
		}catch(Exception wmse){
			LOGGER.log(Level.SEVERE, "FTS WMSSECURITY --> Exception in verifyInterWMSAccessToken. streamId = {0} sourceDc = {1} sourceClus = {2} exceptionMess = {3}", new Object[]{streamId,sourceDc,sourceClus,wmse.getMessage()});
			FTStats.addSecurityFailure(streamId, sourceDc, "verifyInterWMSAccessToken", wmse.getMessage());

		}

		// Reached only after an exception, which has already been logged and recorded.
		return false;
	}

}
