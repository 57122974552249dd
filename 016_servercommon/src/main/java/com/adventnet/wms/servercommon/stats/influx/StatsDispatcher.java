/*
 * Runs one background thread per stat type that batches line-formatted payloads per database and
 * posts them to the /write endpoint at the configured address. Producers call add, which appends
 * the bytes plus a newline to a StatsDBQueue keyed by database (and retention policy) and puts
 * that queue on lbqwd; run takes queues off lbqwd, removes a chunk and posts it. On an I/O failure
 * the chunk goes to the queue's addToNewFile, the dispatcher marks itself disconnected, and it
 * probes the endpoint with a socket connect until it answers. Non-204 replies are logged, counted
 * in a static map shared by every dispatcher, and can be dumped to debug files.
 */
package com.adventnet.wms.servercommon.stats.influx;

import com.adventnet.wms.servercommon.ServerUtil;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.stats.influx.conf.StatsConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

class StatsDispatcher extends Thread
{
	private static final Logger STATSLOGGER = Logger.getLogger("statslog");

	private String stattype = "";
	private Hashtable<String,StatsDBQueue> statsDBQueueMap = new Hashtable<String,StatsDBQueue>();
	private LBQWithoutDuplicates<StatsDBQueue> lbqwd = new LBQWithoutDuplicates<StatsDBQueue>();
	/**
	 * Starts true, so the first send is tried without a probe; an IOException in run sets it
	 * false, and a successful probe sets it true again.
	 */
	private boolean isconnected = true;
	private String wnetAddress = "";
	private String ip = "";
	private int port = -1;
	/**
	 * Maps each queue key to its full write URL; updateUrl fills it and run reads it for every
	 * post.
	 */
	private Hashtable<String, String> urls = new Hashtable<String, String>();
	/**
	 * Static, so all dispatchers share it: address, then database, then response code, then count.
	 */
	private static Hashtable<String,Hashtable<String,Hashtable<Integer, AtomicLong>>> errorresponsecodes = new Hashtable<String,Hashtable<String,Hashtable<Integer, AtomicLong>>>();
	private AtomicLong disconnectedCounts = new AtomicLong();
	private static long errorlogtime = System.currentTimeMillis();
	private static File directory = new File(ServerUtil.dataHome + "statsqueue/debug");
	
	public StatsDispatcher(final String stattype)
	{
		this.setName("StatsDispatcher_"+stattype);
		this.stattype = stattype;
		wnetAddress = StatsConf.getWnet(stattype);
		// The address is expected as host:port. With no port or a non-numeric port, the parse
		// fails silently and port keeps -1, so the probe falls back to 80; for example "statshost"
		// gives ip "statshost" and port -1.
		ip = wnetAddress.split(":")[0];
		try
		{
			port = Integer.parseInt(wnetAddress.split(":")[1]);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Synchronized so that two producers adding to a new key cannot each create a queue for it.
	 * Example: db "app" with rp "weekly" gives key "app_weekly", and a null or empty rp gives
	 * "app".
	 */
	protected synchronized void add(final String db,final String rp,final byte[] data)
	{
		String key = db;
		if(rp!=null && !rp.isEmpty())
		{
			key = db+"_"+rp;
		}
		try
		{
			StatsDBQueue queue = statsDBQueueMap.get(key);
			if(queue == null)
			{
				queue =  new StatsDBQueue(key,db,rp);
				// The URL is stored before the queue is put on lbqwd, so run always finds a URL
				// for any queue it takes.
				updateUrl(queue);
				statsDBQueueMap.put(key,queue);
				STATSLOGGER.info("StatsDispatchManager : New StatsDispatcher Started for key : "+key+" dcid :"+DC.getDCId());
			}
			queue.add(data);
			// The newline keeps successive payloads on separate lines once they are batched
			// together.
			queue.add("\n".getBytes());
			lbqwd.add(queue);
		}
		catch(Exception e)
		{
			STATSLOGGER.info("StatsDispatchManager : StatsDispatcher data cannot be recorder : "+key+" due to "+e.toString());
		}
	}
	
	private void updateUrl(StatsDBQueue dbq)
	{
		try
		{
			if(dbq.rp()!=null && !dbq.rp().isEmpty())
			{
				urls.put(dbq.key(), "http://" + wnetAddress+"/write?db="+ dbq.database() +"&rp="+ dbq.rp());
			}
			else
			{
				urls.put(dbq.key(), "http://" + wnetAddress+"/write?db="+ dbq.database());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();;
		}
	}
	
	/**
	 * Rereads the address and rebuilds the URL of every existing queue, so later posts go to the
	 * new endpoint; data already taken for sending is unaffected.
	 */
	public void updateConfig()
	{
		wnetAddress = StatsConf.getWnet(stattype);
		ip = wnetAddress.split(":")[0];
		try
		{
			port = Integer.parseInt(wnetAddress.split(":")[1]);
		}
		catch(Exception ex)
		{
		}
		Enumeration<StatsDBQueue> enu = statsDBQueueMap.elements();
		while(enu.hasMoreElements())
		{
			StatsDBQueue dbq = enu.nextElement();
			updateUrl(dbq);
		}
	}
	
	/**
	 * A probe only: it returns true when a TCP connect finishes within the HTTP connect timeout,
	 * and the socket is closed in finally either way.
	 */
	public boolean checkNetworkAvailability() 
	{
		Socket socket = null;
        try 
        {	
            socket = new Socket();
            try 
			{
				STATSLOGGER.log(Level.INFO, "StatsDB network check initiated for dispatcher "+ wnetAddress);
				socket.connect(new InetSocketAddress(ip, port < 0 ? 80 : port), StatsConf.getHttpConnectTimeout());
			} 
        	catch (IOException e) 
        	{
        		STATSLOGGER.log(Level.INFO, "StatsDB network check ended for dispatcher "+ wnetAddress);
			} 
            // A failed connect is caught just above, so the socket stays unconnected and this
            // yields false.
            boolean connected = socket.isConnected(); 
            if(connected)
            {
    			STATSLOGGER.log(Level.INFO, "StatsDB upload resumes for dispatcher "+ wnetAddress);
            }
            return connected;
        } 
        catch (Exception e) 
        {
			e.printStackTrace();
        }
        finally
		{
			try
			{
				if(socket != null)
				{
					socket.close();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
        return false;
    }
	
	public void run()
	{
		// Stats being disabled is only checked between iterations.
		while(StatsConf.isStatsEnabled())
		{
			try
			{
				// While disconnected, nothing is taken from lbqwd; the thread sleeps for the
				// checker interval and probes again.
				if(!isconnected)
				{
					if(!checkNetworkAvailability())
					{
						try
						{
							Thread.sleep(StatsConf.getNetworkCheckerInterval());
						}
						catch(Exception ex)
						{
						}
						continue;
					}
					else
					{
						isconnected = true;
					}
				}
				StatsDBQueue sq = lbqwd.take();
				if(sq.size()>0)
				{
					// Only one chunk is removed per pass; if more remains, the queue is put back
					// on lbqwd further down so it is sent on a later pass.
					byte[] data = sq.remove();
					int responseCode = 0;
					HttpURLConnection ht = null;
					try
					{
						ht = (HttpURLConnection) new URL(urls.get(sq.key())).openConnection();
			            ht.setDoOutput(true);
			            
						ht.setConnectTimeout(StatsConf.getHttpConnectTimeout());
						ht.setReadTimeout(StatsConf.getHttpReadTimeout());
	
						// make persistent
				        ht.setRequestProperty("Connection", "Keep-Alive");
	
						ht.getOutputStream().write(data);
						responseCode = ht.getResponseCode();
						// The last polled time is only updated once a response code has been read.
						sq.setLastPolledTime(System.currentTimeMillis());
					}
					catch(IOException ex)
					{
						// The unsent chunk is handed back to the queue through addToNewFile before
						// the dispatcher marks itself disconnected and counts the failure.
						sq.addToNewFile(data);
						STATSLOGGER.log(Level.INFO, "StatsDB upload stopped for dispatcher "+ wnetAddress +" due to ", ex);
						isconnected = false;
						disconnectedCounts.incrementAndGet();
					}
					catch(Exception ex)
					{
						STATSLOGGER.log(Level.INFO, " Unable to send statsdata ", ex);
					}
					
					if(sq.size()>0)
					{
						lbqwd.add(sq);
					}
					try
					{
						// responseCode stays 0 when an exception came before a reply was read, so
						// such failures are also logged and counted under code 0.
						if(responseCode != HttpURLConnection.HTTP_NO_CONTENT)
						{
							STATSLOGGER.log(Level.SEVERE, "INFLUX_HEADER_ERROR --> "+ ((ht!=null)?ht.getHeaderField("X-InfluxDB-Error"):"httpUrlConnection is NULL"));
							if(StatsConf.isDataDebugEnabled())
							{
								saveToFile(data, responseCode, sq.database());	
							}	
							updateErrorStatusMap(wnetAddress,sq.database(),responseCode);
							STATSLOGGER.log(Level.INFO, " Unable to send statsdata : db --> "+sq.database()+" : key --> "+sq.key()+": responseCode --> "+ responseCode +" : query --> "+new String(data));
						}
						if(responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
						{
							STATSLOGGER.log(Level.SEVERE, "INFLUX_ERROR --> 400 BAD_REQUEST in : Database --> "+sq.database()+" : query --> "+new String(data)+" --> may write different value type for field");
						}
						else if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
						{
							STATSLOGGER.log(Level.SEVERE, "INFLUX_ERROR --> 404 HTTP_NOT_FOUND : "+sq.database()+" not exists.");
						}
						else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
						{
							STATSLOGGER.log(Level.SEVERE, "INFLUX_ERROR --> 500 HTTP_INTERNAL_ERROR : Influx system overloaded, or writes in retention policy, that doesn't exists.  For Database --> "+sq.database()+" : query --> "+new String(data));
						}
						else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
						{
							STATSLOGGER.log(Level.SEVERE, "INFLUX_ERROR --> 401 HTTP_UNAUTHORIZED : Invalid authentication credentials.");
						}
					}
					catch(Exception e)
					{
						STATSLOGGER.log(Level.INFO, " Unable to send statsdata errorcode db["+sq.database()+"], key["+sq.key()+"] responseCode["+responseCode+"]",e);
					}
					// A 204 has no body and its connection is kept alive; any other answer is released.
					if(ht != null && responseCode != HttpURLConnection.HTTP_NO_CONTENT)
					{
						ht.disconnect();
					}
				}
			}
			catch(Exception e)
			{
				STATSLOGGER.log(Level.INFO, " Unable to send statsdata ",e);
			}
		} 
	}
	
	private void saveToFile(final byte[] data,final int response,final String database)
	{
		try
		{
			if(!directory.exists())
			{
				directory.mkdirs();
			}
			// The name joins the code, the database and Date.toString, for example 400app plus the
			// date plus .txt.
			File file = new File(directory,""+response+database+new Date()+".txt");
			file.createNewFile();
			FileOutputStream fout = null;
			try
			{
				fout = new FileOutputStream(file);
				try
				{
					if(data!=null)
					{
						fout.write(data);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(fout!=null)
					{
						fout.close();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				fout = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The ip argument receives the full address, port included. Each level uses putIfAbsent
	 * followed by get, so dispatchers racing on the shared static map end up incrementing the same
	 * counter.
	 */
	private void updateErrorStatusMap(String ip,String db,int response)
	{
		Hashtable<String,Hashtable<Integer, AtomicLong>> ipmap = errorresponsecodes.get(ip);
		if(ipmap==null)
		{
			errorresponsecodes.putIfAbsent(ip,new Hashtable<String,Hashtable<Integer, AtomicLong>>());
			ipmap = errorresponsecodes.get(ip);
		}
		Hashtable<Integer, AtomicLong> dbmap = ipmap.get(db);
		if(dbmap==null)
		{
			ipmap.putIfAbsent(db,new Hashtable<Integer, AtomicLong>());
			dbmap = ipmap.get(db);
		}
	
		AtomicLong counter = dbmap.get(response);
		if(counter==null)
		{
			dbmap.putIfAbsent(response,new AtomicLong(0));
			counter = dbmap.get(response);
		}
		counter.incrementAndGet();
	}
	
	public String getStatType()
	{
		return stattype;
	}
	
	public String getWnetAddress()
	{
		return wnetAddress;
	}
	
	public boolean isConnected()
	{
		return isconnected;
	}
	
	/**
	 * Returns the live static map itself, so callers see counts that keep changing.
	 */
	public static Hashtable getErrorResponseCodes()
	{
		return errorresponsecodes;
	}
	
	/**
	 * Counts the IOExceptions seen in run since this dispatcher was created.
	 */
	public long getDisConnectedCount()
	{
		return disconnectedCounts.get();
	}
}
