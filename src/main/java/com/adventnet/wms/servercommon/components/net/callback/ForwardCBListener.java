/*
 * Forwards a response received from another hop into a response object held by the caller. Each
 * constructor stores one target, V1 or V2. onResponse and onError copy headers, code, data and
 * string from the incoming response into that target and send it; send failures are logged. The V1
 * callbacks use only the V1 target and the V2 callbacks only the V2 target, so the listener must
 * be built with the response type of the callbacks it will receive.
 */
package com.adventnet.wms.servercommon.components.net.callback;

import com.zoho.wms.wcp.common.callback.WCPResponseCBListener;
import com.zoho.wms.wcp.common.servlet.WCPRequest;
import com.zoho.wms.wcp.common.servlet.WCPResponse;
import com.zoho.wms.wcp.common.wds.servlet.WCPRequestV2;
import com.zoho.wms.wcp.common.wds.servlet.WCPResponseV2;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ForwardCBListener implements WCPResponseCBListener{
	
	private static Logger logger = Logger.getLogger(ForwardCBListener.class.getName());
		
	/**
	 * Set only by the first constructor; the V2 constructor leaves it null.
	 */
	WCPResponse res = null;
	
	WCPResponseV2 resV2 = null;
	
	public ForwardCBListener(WCPResponse res) {
		this.res = res;
	}

	public ForwardCBListener(WCPResponseV2 resV2) {
		this.resV2 = resV2;
	}

	
	/**
	 * The parameter res shadows the field: this.res is the outgoing target, res is the incoming
	 * reply.
	 */
	public void onResponse(WCPRequest req,WCPResponse res) {
		this.res.setHeaders(res.getResponseHeaders());
		this.res.setResponseCode(res.getResponseCode());
		this.res.setResponseData(res.getResponseData());
		this.res.setResponseStr(res.getResponseStr());
		try	{
			this.res.sendResponse();			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "[ForwardCBListener-onResponse][ForwardRequestError] servlet="+req.getURI()+" resCode="+res.getResponseCode()+" reqHeaders="+req.getHeaders(),e);			
		}
	}	
	
	/**
	 * Errors are forwarded in the same way as responses, so the caller receives the remote error
	 * code and body; the failure is also logged at INFO.
	 */
	public void onError(WCPRequest req,WCPResponse res) {
			this.res.setHeaders(res.getResponseHeaders());
			this.res.setResponseCode(res.getResponseCode());
			this.res.setResponseData(res.getResponseData());
			this.res.setResponseStr(res.getResponseStr());
			try	{
				this.res.sendResponse();					
			} catch (Exception e) {
				logger.log(Level.SEVERE, "[ForwardCBListener-onError][ForwardRequestError] servlet="+req.getURI()+" resCode="+res.getResponseCode()+" reqHeaders="+req.getHeaders(),e);			
			}
			logger.log(Level.INFO, "[ForwardCBListener-onError][Failed] servlet={0} resCode={1} reqHeaders={2}", new Object[]{req.getURI(), res.getResponseCode(), req.getHeaders()});
	}

	/**
	 * The target resV2 is set only by the V2 constructor.
	 */
	public void onResponse(WCPRequestV2 req,WCPResponseV2 res) {
		resV2.setHeaders(res.getResponseHeaders());
		resV2.setResponseCode(res.getResponseCode());
		resV2.setResponseData(res.getResponseData());
		resV2.setResponseStr(res.getResponseStr());
		try	{
			resV2.sendResponse();			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "[ForwardCBListener-onResponseV2][ForwardRequestError] servlet="+req.getURI()+" resCode="+res.getResponseCode()+" reqHeaders="+req.getHeaders(),e);			
		}
	}

	/**
	 * Here the URI and response code are converted with getString for the SEVERE message, while
	 * the INFO log passes the objects themselves.
	 */
	public void onError(WCPRequestV2 req,WCPResponseV2 res) {
			resV2.setHeaders(res.getResponseHeaders());
			resV2.setResponseCode(res.getResponseCode());
			resV2.setResponseData(res.getResponseData());
			resV2.setResponseStr(res.getResponseStr());
			try	{
				resV2.sendResponse();					
			} catch (Exception e) {
				logger.log(Level.SEVERE, "[ForwardCBListener-onErrorV2][ForwardRequestError] servlet="+req.getURI().getString()+" resCode="+res.getResponseCode().getString()+" reqHeaders="+req.getHeaders(),e);			
			}
			logger.log(Level.INFO, "[ForwardCBListener-onErrorV2][Failed] servlet={0} resCode={1} reqHeaders={2}", new Object[]{req.getURI(), res.getResponseCode(), req.getHeaders()});
	}

}
