package com.adventnet.wms.servercommon.runtime;

import com.adventnet.wms.common.HttpDataWraper;
import com.zoho.wms.asyncweb.server.http.HttpRequest;
import com.zoho.wms.asyncweb.server.http.HttpResponse;
import com.zoho.wms.asyncweb.server.http.HttpServlet;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * The /runtime entry of a server node, that RuntimeAdmin.collectInfo and audit call.
 * opr=getinfo : details is the Hashtable of runtime name to its params; the answer is RuntimeAdmin.getInfo of it.
 * opr=audit   : msg is written to the audit log.
 */
public class RuntimeServlet extends HttpServlet{

	private static Logger logger=Logger.getLogger(RuntimeServlet.class.getName());
	private static Logger auditLogger=Logger.getLogger("wms.audit");

	public void service(HttpRequest request, HttpResponse response) throws Exception{
		String opr=request.getParameter("opr");
		if("getinfo".equals(opr)){
			Object details=HttpDataWraper.getObject(request.getParameter("details"));
			Hashtable rkeys=(details instanceof Hashtable) ? (Hashtable) details : new Hashtable();
			response.write(HttpDataWraper.getString(RuntimeAdmin.getInfo(rkeys)));
		}
		else if("audit".equals(opr)){
			auditLogger.info("["+request.getRemoteAddr()+"] "+request.getParameter("msg"));
		}
		else{
			logger.info("unknown runtime operation "+opr+" from "+request.getRemoteAddr());
			response.setStatus(400);
		}
	}
}
