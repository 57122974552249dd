/*
 * Declares the stats callbacks that NIO TCP code reports to: timings and counts per port and type
 * for three processing stages and overall, plus connection counts per type. Subclasses decide
 * where these values go.
 */
package com.adventnet.wms.nioclient.wmsstats.tcp;

public abstract class NioTcpAbstractStatsHandler {
	
	/**
	 * Only subclasses that take these values set them. Where a subclass does not, getPrd and
	 * getApiName return null.
	 */
	protected String prd;
	protected String apiName;
	
	public abstract void addTCPEventDispatcherStats(Integer port,String type,Long timeTaken, Integer count);
	
	public abstract void addNetDataProcessorStats(Integer port,String type,Long timeTaken, Integer count);
	
	public abstract void addTCPWriteProcessorStats(Integer port,String type,Long timeTaken, Integer count);
	
	public abstract void addConnectionStats(String type, Integer count);
	
	public abstract void addNioTimeTaken(Integer port, String type, Long timeTaken);
	
	
	public String getPrd() {
		return this.prd;
	}
	
	public String getApiName() {
		return this.apiName;
	}
}
