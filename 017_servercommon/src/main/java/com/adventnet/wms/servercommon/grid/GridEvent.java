package com.adventnet.wms.servercommon.grid;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
* GridEvent is a place to listen/report about RCV checks/changes, Server Failure, grid suspend, grid resume, MP Down etc., for the servers on the cluster.<br>
* MWS and WmsServer needs to override the appropriate methods <br>
*
*/
public class GridEvent
{
        protected static final Logger logger = Logger.getLogger(GridEvent.class.getName());
        private  DatagramSocket dsoc=null;
       	private static final int RCV_CHECK=0;
        private static final int RCV_CHANGE=1;
        private static final int SERVER_UP=2;
        private static final int SERVER_FAILURE=3;
        private static final int GRID_SUSPEND=4;
        private static final int GRID_RESUME=5;
        private static final int MP_DOWN=6;
	private  InetAddress multicastAddress=null;
	private  InetAddress clusterAddress=null;
	private int defaultPort;
	private Hashtable vmcl= new Hashtable();

	/**
	* The method to initialize gridevent service
	* @param clusterip IP and port of WmsServer in the cluster without native LAN multicast support
	* @param multicastip IP of the multicast LAN enabled server they all join on to.
	* @param unicastip IP of the server that listens for unicast packet
	* @param port port on which server listens for udp packets
	* @return true if initialized otherwise false
	*/
	public final boolean init(String clusterip, String unicastip, String multicastip,int port)
	{
		try
            	{
			defaultPort=port;
			clusterAddress = InetAddress.getByName(clusterip.split(":")[0]);
			if(multicastip != null)
			{
				multicastAddress=InetAddress.getByName(multicastip);
		 		dsoc = new MulticastSocket(port);
				((MulticastSocket)dsoc).joinGroup(multicastAddress);
			}
			else{
				dsoc=new DatagramSocket(port,InetAddress.getByName(unicastip));
			}

                	new PacketListener().start();
			return true;
            	}
            	catch(Exception e)
            	{
			e.printStackTrace();
			if(dsoc != null)
				dsoc.close();
                	return false;
            	}
        }

	/**
	* To set the default port
	* @param port default port
	*/
	public void setDefaultPort(int port)
	{
		defaultPort=port;	
	}

	/**
	* To update the virtual multicast connect list
	* @param wnet ip:port details of WmsNotifcationServer of WmsServer
	* @param mcp UDP port for RCVChange, Server failure notification etc.,
	*/
	public void updateVmcl(String wnet,String mcp)
	{
		vmcl.put(wnet,mcp);
	}
	/**
	* To send to all servers on VMCL
	*/
	 private void virtualMulticast(byte[] data)
    {
		System.out.println("GS --> sending broadcast to "+ vmcl+" data="+new String(data));
		Enumeration e=vmcl.keys();
		while(e.hasMoreElements())
		{
			try
			{
				String wnet=(String)e.nextElement();
				String mcp=(String)vmcl.get(wnet);
				InetAddress address=InetAddress.getByName(wnet.split(":")[0]);
				int port=Integer.parseInt(mcp);
    				DatagramPacket packet = new DatagramPacket(data, data.length,address,port);
    				dsoc.send(packet);
			}catch(Exception exp){exp.printStackTrace();}
		}
    }
    
	/**
	* To send multicast to all servers on CLAN
	*/
	private void sendMulticast(int opcode,String msg)
    {
        try
        {
            String strMsg=""+opcode;
            if(msg != null && msg.length() >0)
				strMsg=strMsg+","+msg;
	    byte[] data = strMsg.getBytes();
	    if(multicastAddress != null)
	    {
            	DatagramPacket packet=new DatagramPacket(data, data.length,multicastAddress,defaultPort);
            	dsoc.send(packet);
	    }
	    else
		virtualMulticast(data);
        }
        catch(Exception e){e.printStackTrace();}
    }

    private void sendUnicast(int opcode,String msg,InetAddress address,int port)
    {
	try
        {
            String strMsg=""+opcode;
            if(msg != null && msg.length() >0)
                strMsg=strMsg+","+msg;
            byte[] data = strMsg.getBytes();
            DatagramPacket packet=new DatagramPacket(data, data.length,address,port);
            dsoc.send(packet);
        }
        catch(Exception e){e.printStackTrace();}
    }
    
	/**
	* This is the listener thread for the udp packets
	*/
	class PacketListener extends Thread {

        public PacketListener()
		{
            		super("UDP-PacketListener");
        	}

        	public void run()
		{
            		while(true)
            		{
                		try
                		{
                    			byte[] data = new byte[65535];
                    			DatagramPacket packet=new DatagramPacket(data,data.length);
                    			dsoc.receive(packet);
                    			String event=new String(packet.getData(),0,packet.getLength());
                    			handleEvent(event,packet.getAddress(),packet.getPort());
                		}
                		catch(Exception e){e.printStackTrace();}
            		}
        	}
   	}

    private void handleEvent(String event,InetAddress fromIP,int fromPort)
    {
	try
	{
	System.out.println("received event from "+fromIP+":"+fromPort+" data="+event);
	int opcode=-1;
	String msg="";
	int pos=event.indexOf(",");
	if(pos==-1)
		opcode=Integer.parseInt(event);
	else
	{
		opcode=Integer.parseInt(event.substring(0,pos));
		if(pos+1<event.length())
			msg=event.substring(pos+1);
	}
	switch(opcode)
	{
		case RCV_CHECK:
				//a non-null reply is sent back to the sender as RCV_CHANGE
				String rmsg=handleRCVCheck(msg);
				if(rmsg != null)
					sendUnicast(RCV_CHANGE,rmsg,fromIP,fromPort);
				break;
	
		case RCV_CHANGE:
				handleRCVChange(msg);
				break;

		case SERVER_UP: //message format should be "servername,serverType"
				{
				String[] s=msg.split(",");
				handleServerUp(s[0],s[1]);
				break;
				}
		case SERVER_FAILURE: 
				handleServerFailure(msg);
				break;
		
		case GRID_SUSPEND:
				handleGridSuspend(msg);
				break;

		case GRID_RESUME:
				handleGridResume(msg);
				break;

		case MP_DOWN:
				handleMPDown(msg);
				break;
	}
	}catch(Exception e){e.printStackTrace();}
    }

   /*
    * handle RCV checks received from the cluster
    */
	protected String handleRCVCheck(String rcv) 
	{
		return null;
	}

	/*
	* handle ServerFailure received from the cluster
	*/
	protected void handleServerFailure(String wnet) 
	{
		
	}

	/*
	* handle RCVChanges received from the cluster
	*/
	protected void handleRCVChange(String rcv) 
	{
		
	}

	/*
	* handle ServerUP message received from the cluster
	*/
protected void handleServerUp(String wnet, String serverType) 
	{		
	}

	/*
	* handle GridSuspend received from the cluster
	*/
	protected void handleGridSuspend(String msg) 
	{
		
	}
	/*
	* handle GridResume received from the cluster
	*/
	protected void handleGridResume(String msg) 
	{
		
	}
    
	/*
	* handle MPDown received from the cluster
	*/
    protected void handleMPDown(String msg) 
	{
		
	}

	/*
	* send RCVCheck to the cluster server
	*/
	public void doRCVCheck(String rcv)
	{
		sendUnicast(RCV_CHECK, rcv,clusterAddress,defaultPort);
	}

        /*
    * notify the cluster server about a server failure
    */
    	public void notifyServerFailure(String wnet)
	{
		sendUnicast(SERVER_FAILURE, wnet,clusterAddress,defaultPort);
	}

	/*
    * broadcast server up message to all servers on clan
    */
    	public void broadcastServerUp(String wnet,String serverType) //message format should be "servername,serverType"
	{
		sendMulticast(SERVER_UP, wnet+","+serverType);
	}

	/*
    * broadcast MP Down message to all servers on clan
    */
   	public void broadcastMPDown(String wnet)
	{
		sendMulticast(MP_DOWN, wnet);	
	}
    
	/*
    * broadcast recently updated rcv_id after rcv file change
    */
	public void broadcastRCVChange(String rcv) 
	{
		sendMulticast(RCV_CHANGE, rcv);
	}

	/*
	* broadcasting Grid Suspend message when grid upgrade is in progress
	*/
	public void broadcastGridSuspend()
	{
		sendMulticast(GRID_SUSPEND, "Grid Upgrade going on..");
	}

	/*
    * broadcasting Grid Resume message  once the Grid Upgrade is completed
    */
    public void broadcastGridResume() 
	{
		sendMulticast(GRID_RESUME, "Grid Upgrade completed..");
	}

}
