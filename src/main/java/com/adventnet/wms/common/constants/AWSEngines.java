/*
 * Engine identifiers, one int per engine kind, numbered 0 to 4.
 */
package com.adventnet.wms.common.constants;

public class AWSEngines 
{   
     // Engine Constants - DMS,Mobile,Pub/Sub,LiveHTTP,WS
     public static final int DMS = 0;
     public static final int MOBILE = 1;
     public static final int PUBSUB = 2;
     public static final int LIVEHTTP = 3;
     public static final int WS = 4;
}
