package com.adventnet.wms.servercommon.grid;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

public class GridEvent {
	
	
	protected static final Logger logger = Logger.getLogger(GridEvent.class.getName());
	
	
    
    private DatagramSocket dsoc = null;
    
    private static final int RCV_CHECK = 0;
    private static final int RCV_CHANGE = 1;
    private static final int SERVER_UP = 2;
    private static final int SERVER_FAILURE = 3;
    
    private static final int GRID_SUSPEND = 4;
    private static final int GRID_RESUME = 5;
    private static final int MP_DOWN=6;
    private static final int CLIENTCONF_CHECK = 7;
    private static final int CLIENTCONF_CHANGE = 8;
    
   private InetAddress multicastAddress = null;
   private InetAddress clusterAddress = null;
   private int defaultPort;
   
   private Hashtable vmcl = new Hashtable();
   
   public final boolean init(String clusterip, String unicastip, String multicastip, int port){
	   try{
		   
		   defaultPort = port;
		   if(clusterip.indexOf("[") != -1){
			   clusterAddress = InetAddress.getByName(clusterip.substring(clusterip.indexOf("[") +1, clusterip.indexOf("]")));
		   }else{
			   clusterAddress = InetAddress.getByName(clusterip.split(":")[0]);
		   }
		   if (multicastip != null){
			   multicastAddress = InetAddress.getByName(multicastip);
			   dsoc =new java.net.MulticastSocket(port);
			   try{
				   ((MulticastSocket) dsoc).joinGroup(multicastAddress);
			   }catch(java.io.IOException ioe){
				   dsoc.close();
				   throw ioe;
			   }
		   }else{
			   dsoc = new DatagramSocket(port, InetAddress.getByName(unicastip));
		   }
		   new PacketListener().start();
		   return true;
	   }catch(Exception e){
		   e.printStackTrace();
		   return false;
	   }
   }
   
   public void setDefaultPort(int port){
	   defaultPort = port;
   }
   
   public void updateVmcl(String wnet, String mcp){
	   vmcl.put(wnet, mcp);
   }
   private void virtualMulticast(byte[] data){
	   System.out.println("GS --> sending broadcast to "+vmcl +" data="+new String(data));
	   InetAddress address = null;
	   DatagramPacket packet;
	    Enumeration e = vmcl.keys();
	    while(e.hasMoreElements()) {
	       try{
	    	   String wnet = (String) e.nextElement();
	    	   String mcp = (String) vmcl.get(wnet);
	    	   address = null;
	       if(wnet.indexOf("[") != -1){
			   address = InetAddress.getByName(wnet.substring(wnet.indexOf("[") +1, wnet.indexOf("]")));
		   }else{
			   address = InetAddress.getByName(wnet.split(":")[0]);
		   }
	       int port = Integer.parseInt(mcp);
		   packet = new DatagramPacket(data, data.length, address, port);
	       dsoc.send(packet);
	        }catch(Exception exp){
	        	exp.printStackTrace();
	        }
	    }
	}
   
   private void sendMulticast(int opcode, String msg){
		try{	
			String strMsg = ""+opcode;
			if(msg != null && msg.length() > 0){
				strMsg += ","+msg;
			}
			byte[] data = strMsg.getBytes();
			if(multicastAddress != null){
		        DatagramPacket packet = new DatagramPacket(data, data.length, multicastAddress, defaultPort);
		        dsoc.send(packet);
		    }else{
		    	virtualMulticast(data);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void sendUnicast(int opcode, String msg, InetAddress address, int port){
		try{
			String strMsg = ""+opcode;
			if(msg != null && msg.length() > 0){
				strMsg += ","+msg;
			}
			byte[] data = strMsg.getBytes();
	        DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
	        dsoc.send(packet);
	        
		}catch(Exception e){
			e.printStackTrace();
		}
	}

     class PacketListener extends Thread{
     	public PacketListener(){
     		super("UDP-PacketListener");
     	}
        public void run(){
         while(true){
           try{
     	
               byte[] data = new byte[65535];
               DatagramPacket packet = new DatagramPacket(data, data.length);
               dsoc.receive(packet);
               String event =new String(packet.getData(), 0, packet.getLength());
              
              handleEvent(event, packet.getAddress(), packet.getPort());
                 
          }catch(Exception e){
        	  e.printStackTrace();
          }
       }
     }
    }
   
   private void handleEvent(String event, InetAddress fromIP, int fromPort){
	   try{
	   System.out.println("received event from "+fromIP+":"+fromPort+" data="+event);
	   int opcode = -1;
	   String msg = "";
	   int pos = event.indexOf(",");
	   if(pos == -1){
		   opcode = Integer.parseInt(event); 
	   }else{
		   opcode = Integer.parseInt(event.substring(0, pos));
		   if(pos +1 < event.length()){
			   msg = event.substring(pos+1);
		   }
	   }
	   
	   switch(opcode){
	   		case RCV_CHECK:
	   			String rmsg = handleRCVCheck(msg);
	   			if(rmsg != null){
	   				sendUnicast(RCV_CHANGE, rmsg,fromIP, fromPort);
	   			}
	    		break;
	    	case RCV_CHANGE:
	   			handleRCVChange(msg);
	   			break;
	    	case SERVER_UP:
	   			String[] s = msg.split(",");
	    		handleServerUp(s[0],s[1]);
	    		break;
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
	    	case CLIENTCONF_CHECK:
	   			String cconf = handleClientConfCheck(msg);
	   			if(cconf != null){
	   				sendUnicast(CLIENTCONF_CHANGE, cconf,fromIP, fromPort);
	   			}
	    		break;
	    	case CLIENTCONF_CHANGE:
	   			handleClientConfChange(msg);
	    		break;
	    	
	    	
	   }
	   }catch(Exception e){
		   e.printStackTrace();
	   }
   }
   
   
   
   protected String handleRCVCheck(String rcv){
    	return null;
    }
   
   protected String handleClientConfCheck(String props){
   	return null;
   }
   
   /**
    * Called when a server fails on the cluster.
    * @param wnet Server details in the form host:port
    */
   protected void handleServerFailure(String wnet){
	   
   }
   
   /**
    * Called when distribution is changed, this must be implemented by client controller
    * and must reconnect to the new mp specified in the distribution.
    * @param rcv Distribution xml
    */
   protected void handleRCVChange(String rcv){
	   
   }
   
   /**
    * Called when client conf is changed, this must be implemented by client controller
    * to reset the client configs
    * @param rcv Client conf data
    */
   protected void handleClientConfChange(String rcv){
	   
	   
   } 
      
   /**
    * Called when a server joins the cluster.
    * @param wnet Server details in the form host:port
    * @param serverType Type of the server to be added to the cluster
    */
   protected void handleServerUp(String wnet, String serverType){
	   
   }
   
   /**
    * Called when Grid Suspended message is broadcasted by initiator server
    * (typically when upgrade is going). Client controller must reconnect to 
    * replacement
    */
   protected void handleGridSuspend(String msg){
	   
   }
   
   /**
    * Called when Grid Resume message is broadcasted by initiator server
    * (usually when upgrade is done). Client controller must reconnect to 
    * original server
    */
   protected void handleGridResume(String msg){
	   
   }
   
   /**
    * Called when MP is down message is broadcasted by one of the servers
    * this controller must reconnect to the MP immediately.
    */
   protected void handleMPDown(String msg){
	   
   }
   
   public void doRCVCheck(String rcv){
   	sendUnicast(RCV_CHECK, rcv, clusterAddress, defaultPort);
   }
   
   public void doClientPropsCheck(String clientconf){
   	sendUnicast(CLIENTCONF_CHECK, clientconf, clusterAddress, defaultPort);
   }
   
   /**
    * Notifies the cluster controller about a server failure.
    * @param wnet - server details(host:port)
    */
   public void notifyServerFailure(String wnet){
     	sendUnicast(SERVER_FAILURE, wnet, clusterAddress, defaultPort);      
   }
   
   public void broadcastServerUp(String wnet, String serverType){
	   	sendMulticast(SERVER_UP, wnet+","+serverType);    
   }
   
   public void broadcastMPDown(String wnet){
     	sendMulticast(MP_DOWN, wnet);  
   }
   
    public void broadcastRCVChange(String rcv){
     	sendMulticast(RCV_CHANGE, rcv);      
    }
    
    public void broadcastGridSuspend(){
    	sendMulticast(GRID_SUSPEND, "Grid Upgrade going on..");
    }
    
    public void broadcastGridResume(){
    	sendMulticast(GRID_RESUME, "Grid Upgrade completed..");
    }
    
    
    
   
}
