/*
 * Wraps one StratusStorage SDK client, bound to a single region, and exposes object download,
 * upload, delete, existence and listing calls on named buckets. One of two constructors builds the
 * storage. The first uses a custom signer that adds a fixed signature query parameter to requests.
 * The second enables OAuth2 and puts the credential in the override configuration oc, which each
 * request then carries. Every operation first checks that the storage exists, then builds a
 * request from bucket and key, attaches oc when it is set, and calls the SDK. On failure it logs
 * the error, adds one to a StatsDB error counter tagged with this server's type and cluster, and
 * rethrows.
 */
package com.adventnet.wms.servercommon.stratus;

import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.zoho.nebula.requests.Request;
import com.zoho.stratus.sdk.Region;
import com.zoho.stratus.sdk.StratusStorage;
import com.zoho.stratus.sdk.StratusStorageBuilder;
import com.zoho.stratus.sdk.core.RequestOverrideConfiguration;
import com.zoho.stratus.sdk.core.exception.StratusServiceException;
import com.zoho.stratus.sdk.core.http.SdkRequestOverrideConfiguration;
import com.zoho.stratus.sdk.core.io.ContentInputStream;
import com.zoho.stratus.sdk.core.signer.Signer;
import com.zoho.stratus.sdk.rest.SdkAttribute;
import com.zoho.stratus.sdk.rest.model.DeleteObjectRequest;
import com.zoho.stratus.sdk.rest.model.DeleteObjectsRequest;
import com.zoho.stratus.sdk.rest.model.GetObjectRequest;
import com.zoho.stratus.sdk.rest.model.HeadObjectRequest;
import com.zoho.stratus.sdk.rest.model.ListObjectsRequest;
import com.zoho.stratus.sdk.rest.model.ObjectListing;
import com.zoho.stratus.sdk.rest.model.ObjectSummary;
import com.zoho.stratus.sdk.rest.model.PutObjectRequest;
import com.zoho.stratus.sdk.rest.model.PutObjectResponse;
import com.zoho.stratus.sdk.rest.model.StratusObject;
import com.zoho.stratus.sdk.rest.oauth2.Credential;
import com.zoho.stratus.sdk.utils.Attributes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

class StratusClient {

	private static Logger logger = Logger.getLogger(StratusClient.class.getName());
	
	/**
	 * Used only in log lines and messages; the storage itself is bound to the region when it is
	 * built.
	 */
	private Region region = null;
	/**
	 * Set once by a constructor and used by every operation. Each operation throws
	 * IllegalStateException inside its own try while this is null, so that case is logged and
	 * counted like any other failure.
	 */
	private StratusStorage stratusStorage = null;
	/**
	 * Set only by the OAuth2 constructor, and null after the signer constructor. Each operation
	 * attaches it to its request only when it is non-null, and that is how the OAuth2 credential
	 * reaches every call.
	 */
	private RequestOverrideConfiguration oc = null;

	/**
	 * Builds storage whose signer puts iscSign on requests as the raw query parameter
	 * iscsignature, and leaves oc null so requests carry no override. Any exception while building
	 * is logged with the region and rethrown, so no half-built client is handed back.
	 */
	public StratusClient(Region region, final String iscSign) {
		try {
			this.region = region;
			if(stratusStorage != null) {
				logger.warning("[STRATUS ALREADY INITIALIZED][REGION]["+region+"]");
			}
			Region stratusRegion = region;
			// When adding the parameter throws, the error is logged and the same request is
			// returned, so the call goes on without the parameter rather than failing inside the
			// signer.
			Signer customSigner = new Signer() {
				@Override
				public Request sign(Request request, Attributes attributes) {
					try {
						request.putRawQueryParameter("iscsignature",iscSign);
	                } catch (Exception e) {
						logger.log(Level.SEVERE,"[EXCEPTION IN SIGNING THE STRATUS REQUEST]["+request+"][ATTRIBUTES]["+attributes+"]" ,e);
	                }
					return request;
				}
			};
			stratusStorage = StratusStorageBuilder.builder().forRegion(stratusRegion)
					.withRequestSigner(customSigner).build();
			logger.info("[STRATUS INITIALIZED][REGION]["+region+"][AUTH_TYPE][ISC]");
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"[EXCEPTION IN INITIALIZE STRATUS ADAPTER][REGION]["+region+"]" ,ex);
			throw ex;
		}

	}
	
	/**
	 * The OAuth2 variant. The storage is built with OAuth2 switched on but holds no credential
	 * itself. The client id, secret and refresh token go into a Credential, and oc carries it as
	 * the CREDENTIAL attribute on each request.
	 */
	public StratusClient(Region region,String clientid,String clientsecret,String refreshtoken) {
		try {
			this.region = region;
			if(stratusStorage != null) {
				logger.warning("[STRATUS ALREADY INITIALIZED][REGION]["+region+"]");
			}
			Region stratusRegion = region;
			stratusStorage = StratusStorageBuilder.builder().forRegion(stratusRegion)
					.useOAuth2().build();
			// This line is logged before the Credential is built, so a failure in the next two
			// steps still follows an INITIALIZED WITH OAUTH entry. Only the later line carrying
			// AUTH_TYPE OAUTH marks full success.
			logger.info("[STRATUS INITIALIZED WITH OAUTH][REGION]["+region+"]");
			Credential userCredential = Credential.builder().clientId (clientid).clientSecret(clientsecret).refreshToken(refreshtoken).build(); 
			oc = SdkRequestOverrideConfiguration.builder()
                .putAttribute(SdkAttribute.CREDENTIAL, userCredential).build();
			logger.info("[STRATUS INITIALIZED][REGION]["+region+"][AUTH_TYPE][OAUTH]");
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"[EXCEPTION IN INITIALIZE STRATUS ADAPTER WITH OAUTH][REGION]["+region+"]" ,ex);
			throw ex;
		}
	}

	/**
	 * Closes the storage when one was built. A StratusServiceException is logged with its request
	 * id, status code, response and error, and any other exception with the region only; both are
	 * rethrown. The field is not cleared here.
	 */
	public void close() {
		try {
			if (stratusStorage != null) {
				stratusStorage.close();
				logger.info("[STRATUS CLOSED][REGION]["+region+"]");
			}
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN CLOSE STRATUS STORAGE]"
					+ "[REGION]["+region+"]["
					+ "REQ_ID]["+ se.serviceRequestId()+ "]["
					+ "ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]" ,se);
			throw se;
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"[EXCEPTION IN CLOSE STRATUS ADAPTER]"
					+ "[REGION]["+region+"]" ,ex);
			throw ex;
		}
	}

	/**
	 * Downloads the object at filePath into file, using the stream from getObjectStream and
	 * copying it one byte at a time until read returns -1. The stream is opened before this
	 * method's try, so a failure at that point is logged and counted once, inside getObjectStream.
	 * A failure while copying is logged and counted here under GET_FAILED.
	 */
	public void getObject(String bucketname, String filePath, File file)throws IOException {
		logger.info("[GET STRATUS OBJECT]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+ bucketname+"]"
				+ "[FILEPATH][" + filePath+"]");
		ContentInputStream stream = getObjectStream(bucketname, filePath);
		try {
			long start_time = System.currentTimeMillis();
			// Try-with-resources closes both the remote stream and the local file even when the
			// copy fails. The input was opened first, so it is still closed if creating the
			// FileOutputStream throws. An existing file is truncated before the first byte
			// arrives.
			try (ContentInputStream input = stream;
					FileOutputStream output = new FileOutputStream(file)) {

				int b = -1;
				while ((b = input.read()) != -1) {
					output.write(b);
				}
			} catch (IOException e) {
				// Rethrown unchanged, so an IOException reaches the outer handlers and is logged
				// and counted there.
				throw e;
			}
			long exeTime = (System.currentTimeMillis() - start_time);

		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN GET STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filePath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			// Each failed download adds 1 to the stratus_monitoring_error measurement under the
			// GET_FAILED tag, with this server's type and cluster.
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.GET_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"[EXCEPTION IN GET STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filePath+"]" ,e);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.GET_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw e;
		}
	}
	
	/**
	 * Returns the object's content stream without reading any of it. The caller owns the stream
	 * and has to close it, as getObject does with try-with-resources. Failures here are logged and
	 * counted under GET_FAILED before being rethrown.
	 */
	public ContentInputStream getObjectStream(String bucketname, String filepath) throws IOException {
		logger.info("[GET STRATUS OBJECT]"
			+ "[REGION]["+region+"]"
			+ "[BUCKET]["+ bucketname+"]"
			+ "[FILEPATH][" + filepath+"]");
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+ bucketname+"]"
						+ "[FILEPATH]["+ filepath+"]");
			}
			long start_time = System.currentTimeMillis();
			// The key is filepath exactly as given; no separator or prefix is added.
			GetObjectRequest.Builder requestBuilder = GetObjectRequest.builder().bucketName(bucketname).key(filepath);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			GetObjectRequest request = requestBuilder.build();
			StratusObject object = stratusStorage.getObject(request);
			return object.getContentStream();
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN GET STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.GET_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"[EXCEPTION IN GET STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]" ,e);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.GET_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw e;
		}
	}

	/**
	 * Uploads a file with ttl 0, which the ttl overload documents as keeping the object until it
	 * is deleted.
	 */
	public PutObjectResponse putObject(String bucketname, String filepath, File file) throws Exception {
		return putObject(bucketname, filepath, 0, file);
	}

	/**
	 * As putObject, for an object that lives ttl seconds (0: until deleted).
	 */
	public PutObjectResponse putObject(String bucketname, String filepath, long ttl, File file) throws Exception {
		logger.info("[PUT STRATUS OBJECT]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+bucketname+"]"
				+ "[FILEPATH]["+ filepath+"]");
		PutObjectResponse response = null;
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+ bucketname+"]"
						+ "[FILEPATH]["+ filepath+"]");
			}
			long starttime = System.currentTimeMillis();
			// replaceExisting lets the upload overwrite whatever object already sits at this key
			// instead of failing, so repeated uploads to one path are allowed.
			PutObjectRequest.Builder requestBuilder = PutObjectRequest.builder().bucketName(bucketname).key(filepath)
					.contentFile(file, false).replaceExisting().ttl(ttl);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			PutObjectRequest request = requestBuilder.build();
			// The response is returned only when the SDK call succeeds. Any failure throws and
			// skips the return below, so the initial null is never handed back by an exception
			// path.
			response = stratusStorage.putObject(request);
			long exe_time = (System.currentTimeMillis() - starttime);
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN PUT STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			// File and stream uploads share the PUT_FAILED tag and the same log prefix, so metrics
			// do not tell the two apart.
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.PUT_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"[EXCEPTION IN PUT STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]" ,ex);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.PUT_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw ex;
		}
		return response;
	}
	
	/**
	 * Stream upload with ttl 0, so the object is kept until it is deleted.
	 */
	public PutObjectResponse putObjectStream(String bucketname, String filepath, InputStream is) throws Exception {
		return putObjectStream(bucketname, filepath, 0, is);
	}

	/**
	 * Works like the file upload, with the same key, overwrite, ttl and oc handling, but takes its
	 * content from is instead of a file.
	 */
	public PutObjectResponse putObjectStream(String bucketname, String filepath, long ttl, InputStream is) throws Exception {
		logger.info("[PUT STRATUS OBJECT Stream]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+bucketname+"]"
				+ "[FILEPATH]["+filepath+"]");
		PutObjectResponse response = null;
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+ bucketname+"]"
						+ "[FILEPATH]["+ filepath+"]");
			}
			long starttime = System.currentTimeMillis();
			PutObjectRequest.Builder requestBuilder = PutObjectRequest.builder().bucketName(bucketname).key(filepath)
					.contentByteStream(is, false).replaceExisting().ttl(ttl);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			PutObjectRequest request = requestBuilder.build();
			response = stratusStorage.putObject(request);
			long exe_time = (System.currentTimeMillis() - starttime);
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN PUT STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.PUT_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"[EXCEPTION IN PUT STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]" ,ex);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.PUT_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw ex;
		}
		return response;
	}
	
	/**
	 * Deletes a single key and returns true once the SDK call completes. It never returns false:
	 * every failure comes back as a logged, counted exception under DELETE_FAILED. Whether a
	 * missing key counts as a failure is up to the SDK.
	 */
	public boolean deleteObject(String bucketname, String filepath) throws Exception{
		logger.info("[DELETE STRATUS OBJECT]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+bucketname+"]"
				+ "[FILEPATH]["+filepath+"]");
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+bucketname+"]"
						+ "[FILEPATH]["+filepath+"]");
			}
			long starttime = System.currentTimeMillis();
			DeleteObjectRequest.Builder requestBuilder = DeleteObjectRequest.builder().bucketName(bucketname).key(filepath);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			DeleteObjectRequest request = requestBuilder.build();
			stratusStorage.deleteObject(request);
			long exe_time = System.currentTimeMillis() - starttime;
			return true;
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN DELETE STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.DELETE_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"[EXCEPTION IN DELETE STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]" ,e);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.DELETE_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw e;
		}
	}
	
	/**
	 * Deletes every object whose key starts with prefix, in one SDK request. Like deleteObject it
	 * returns true or throws, and it shares the DELETE_FAILED counter with single deletes.
	 */
	public boolean deleteObjects(String bucketname,String prefix)throws Exception{
		logger.info("[DELETE STRATUS OBJECTS]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+bucketname+"]"
				+ "[PREFIX]["+prefix+"]");
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+bucketname+"]"
						+ "[PREFIX]["+prefix+"]");
			}
			long starttime = System.currentTimeMillis();
			DeleteObjectsRequest.Builder requestBuilder = DeleteObjectsRequest.builder().bucketName(bucketname).prefix(prefix);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			DeleteObjectsRequest request = requestBuilder.build();
			stratusStorage.deleteObjects(request);
			long exe_time = System.currentTimeMillis() - starttime;
			return true;
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN DELETE MULTIPLE STRATUS OBJECT]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[PREFIX]["+prefix+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.DELETE_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"[EXCEPTION IN DELETE MULTIPLE STRATUS OBJECTS]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[PREFIX]["+prefix+"]" ,e);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.DELETE_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw e;
		}
	}
	
	/**
	 * Checks existence with a head request and returns true when the Optional holds an object.
	 * Service and other errors are not turned into false; they are logged, counted as
	 * FILE_EXIST_FAILED and rethrown.
	 */
	public boolean isFileExist(String bucketname, String filepath)throws Exception{
		logger.info("[IS STRATUS FILE EXISTS API CALLED]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+bucketname+"]"
				+ "[FILEPATH]["+filepath+"]");
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+bucketname+"]"
						+ "[FILEPATH]["+filepath+"]");
			}
			HeadObjectRequest.Builder requestBuilder = HeadObjectRequest.builder().bucketName(bucketname).key(filepath);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			HeadObjectRequest headObjectRequest = requestBuilder.build();
			Optional<StratusObject> object = stratusStorage.headObject(headObjectRequest);
			return object.isPresent();
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN IS FILE EXIST]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.FILE_EXIST_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"[EXCEPTION IN IS FILE EXIST]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+filepath+"]" ,e);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.FILE_EXIST_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw e;
		}
	}
	
	/**
	 * True when the single listing under folderpath has at least one entry. Because folderpath is
	 * used as a plain key prefix, a value without a trailing separator also matches neighbouring
	 * keys: logs matches logs2/a as well as logs/a. List failures propagate from getFilesList,
	 * already counted.
	 */
	public boolean isFileExistsInFolder(String bucketname, String folderpath)throws Exception{
		return getFilesList(bucketname, folderpath).size() > 0;
	}

	/**
	 * The objects whose keys start with folderpath.
	 */
	public List<ObjectSummary> getFilesList(String bucketname, String folderpath)throws Exception{
		logger.info("[IS STRATUS FILE EXISTS IN FOLDER API CALLED]"
				+ "[REGION]["+region+"]"
				+ "[BUCKET]["+bucketname+"]"
				+ "[FOLDERPATH]["+folderpath+"]");
		try {
			if (stratusStorage == null) {
				throw new IllegalStateException("[STRATUS NOT INITIALIZED]"
						+ "[BUCKET]["+bucketname+"]"
						+ "[FILEPATH]["+folderpath+"]");
			}
			// Only the first listing response is read.
			ListObjectsRequest.Builder requestBuilder = ListObjectsRequest.builder().bucketName(bucketname).prefix(folderpath);
			if(oc != null) {
				requestBuilder.overrideConfiguration(oc);
			}
			ListObjectsRequest request = requestBuilder.build();
			// The contents of that one response are returned as the SDK gives them. Failures are
			// counted under FILE_EXIST_FAILED and logged with the IS FILE EXIST prefix, the same
			// as isFileExist, so the two calls are not distinguished in metrics.
			ObjectListing objl = stratusStorage.listObjects(request);
			return objl.getContents();
		} catch(StratusServiceException se) {
			logger.log(Level.SEVERE,"[EXCEPTION IN IS FILE EXIST]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+folderpath+"]"
					+ "[REQ_ID]["+ se.serviceRequestId()+ "]"
					+ "[ERROR_CODE]["+ se.statusCode()+ "]"
					+ "[RESPONSE]["+ se.response() + "]"
					+ "[ERROR]["+ se.error() + "]"
					,se);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.FILE_EXIST_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw se;
		} catch (Exception e) {
			logger.log(Level.SEVERE,"[EXCEPTION IN IS FILE EXIST]"
					+ "[REGION]["+region+"]"
					+ "[BUCKET]["+bucketname+"]"
					+ "[FILEPATH]["+folderpath+"]" ,e);
			StatsDB.addData("stratus_monitoring_error", ComponentConstants.STRATUS.FILE_EXIST_FAILED, DC.getServertype(), DC.getCluster(), 1);
			throw e;
		}
	}
	
	
}
