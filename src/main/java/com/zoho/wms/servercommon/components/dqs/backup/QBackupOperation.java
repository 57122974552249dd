/*
 * Holds one queue backup record (queue id, server IP, operation code, timestamp and an optional
 * payload) as a slot-indexed custom data structure tied to a memory pool. The building
 * constructors wrap each value in its W type and register it under a Schema slot. The WByteBuffer
 * constructors hand the buffer to the superclass and read the same slots back through deserialize.
 * Both paths therefore depend on identical slot indices and identical superclass arguments.
 */
package com.zoho.wms.servercommon.components.dqs.backup;

import com.zoho.wms.util.v1.bbpool.MemPoolAllocator;
import com.zoho.wms.util.v1.bbpool.WByteBuffer;
import com.zoho.wms.util.v1.bbpool.WMSMemPool;
import com.zoho.wms.util.v1.wds.AbsCustomDataStructure;
import com.zoho.wms.util.v1.wds.BBDataStructure;
import com.zoho.wms.util.v1.wds.WInteger;
import com.zoho.wms.util.v1.wds.WLong;
import com.zoho.wms.util.v1.wds.WString;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QBackupOperation extends AbsCustomDataStructure {
		private static final long serialVersionUID = 1L;
		private static final Logger LOGGER = Logger.getLogger(QBackupOperation.class.getName());
		
		private transient WString qid = null;
		private transient WString ip = null;
		private transient WInteger opr = null;
		private transient WLong timeStamp = null;
		private transient BBDataStructure payload = null;
		
		/**
		 * Slot indices used by both construction and deserialize; renumbering one makes previously
		 * written records read back into the wrong fields or fail the casts.
		 */
		private static class Schema {
			static final int DS_USED_COUNT = 4;
			static final int QID 	  			 = 0;
			static final int IP 	  		     = 1;
			static final int OPR 	  			 = 2;
			static final int TIMESTAMP 			 = 3;
			static final int PAYLOAD 			 = 4;
		}
		
		public QBackupOperation(String qid, String ip, int opr, long timeStamp, WMSMemPool pool) {
			this(qid, ip, opr, timeStamp, null, pool );
		}

		public QBackupOperation(String qid, String ip, int opr, long timeStamp, BBDataStructure payload, WMSMemPool pool) {
			super(Schema.DS_USED_COUNT, 59, pool);
			try {
				this.qid= new WString(qid);
				this.ip = new WString(ip);
				this.opr = new WInteger(opr);
				this.timeStamp = new WLong(timeStamp);
				this.payload = payload;
				
				addDataStructure(Schema.QID, this.qid);
				addDataStructure(Schema.IP, this.ip);
				addDataStructure(Schema.OPR, this.opr);
				addDataStructure(Schema.TIMESTAMP, this.timeStamp);
				addDataStructure(Schema.PAYLOAD, this.payload);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "SH --> Exception QBackupOperation creation", e);
			}
		}
		
		public QBackupOperation(WByteBuffer bb){
			this(bb, MemPoolAllocator.getDefaultPool());
		}
		
		public QBackupOperation(WByteBuffer bb, WMSMemPool pool){
			super(Schema.DS_USED_COUNT, 59, bb, pool);
			// Runs only after the superclass has been given bb, since the slot lookups read from
			// it.
			deserialize();
		}
		
		private void deserialize() {
			qid = (WString)getDataStructure(Schema.QID);
			ip = (WString)getDataStructure(Schema.IP);
			opr = (WInteger)getDataStructure(Schema.OPR);
			timeStamp = (WLong)getDataStructure(Schema.TIMESTAMP);
			payload = getDataStructure(Schema.PAYLOAD);
		}
		
		public String getQid() {
			return qid.getString();
		}
		
		public String getIp() {
			return ip.getString();
		}
		
		public int getOpr() {
			return opr.getInt();
		}
		
		/**
		 * Returned wrapped, unlike qid, ip and opr.
		 */
		public WLong getTimeStamp() {
			return timeStamp;
		}
		
		public BBDataStructure getPayload() {
			return payload;
		}
}
