package com.zoho.agent.datasource.file.task;

import com.zoho.agent.datasource.credential.ZRCredential;
import com.zoho.agent.datasource.file.FileDataSource;
import com.zoho.agent.datasource.sql.DBConstants;
import com.zoho.agent.exception.ZRAgentException;
import com.zoho.agent.exception.errorcode.ZRAgentErrorCodes;
import com.zoho.agent.framework.task.AgentTaskMessage;
import com.zoho.agent.framework.task.intrface.AbstractAgentTask;
import com.zoho.agent.framework.task.intrface.AgentTask;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Base for local-file tasks. The source travels inside the task message under "FILEDATASOURCE";
 * the analytics host to upload to may come with it under "SERVERHOST".
 */
public abstract class AbstractFileTask extends AbstractAgentTask {

	protected AbstractFileTask(AgentTaskMessage taskMessage) {
		super(taskMessage);
	}

	protected AbstractFileTask(long agentId, FileDataSource fileDataSource) {
		super(agentId, AgentTask.TaskCategory.NORMAL_TASK);
		taskMessage.setJSONObject("FILEDATASOURCE", fileDataSource.getJSONObject());
	}

	protected AbstractFileTask(long agentId, long orgId, FileDataSource fileDataSource) {
		this(agentId, fileDataSource);
		taskMessage.getMessage().put("ORGID", orgId);
	}

	public FileDataSource getFileDataSource() {
		return new FileDataSource(taskMessage.getJsonObject("FILEDATASOURCE"));
	}

	/**
	 * null when the message names no host; the configured HOST is used then.
	 */
	public String getServerHost() {
		return taskMessage.getMessage().optString("SERVERHOST", null);
	}

	/**
	 * The file type that the extension of the path stands for, or null for an unknown one.
	 */
	public String getFileTypeFromPath(String filePath) {
		String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
		switch (extension) {
			case "csv": case "tsv": case "txt":
				return "CSV";
			case "xls": case "xlsx":
				return "EXCEL";
			case "htm": case "html":
				return "HTML";
			case "sas7bdat": case "sav": case "dta":
				return "STATISTICAL";
			case "json":
				return "JSON";
			case "xml":
				return "XML";
			case "parquet":
				return "PARQUET";
			case "avro":
				return "AVRO";
			default:
				return null;
		}
	}

	/**
	 * A failed module's entry of RESULT: STATUS 2 with the error's message key and code (an
	 * error that is not an agent error counts as UNKNOWN_ERROR).
	 */
	public JSONObject constructJSONResponseForErrorInTask(Long objId, String importType, ZRCredential zrCredential, Exception ex) {
		ZRAgentException zr = ex instanceof ZRAgentException ? (ZRAgentException) ex : new ZRAgentException(ZRAgentErrorCodes.UNKNOWN_ERROR, null, ex);
		JSONObject status = new JSONObject().put("OBJID", objId).put("IMPORTTYPE", importType).put("STATUS", DBConstants.SYNCFAILURE)
				.put("REASON", zr.getZrAgentErrorCode().errorMsgKey).put("ERRORCODE", zr.getZrAgentErrorCode().errorCode);
		if (zr.getValsToReplace() != null) {
			status.put("VALS", Arrays.toString(zr.getValsToReplace()));
		}
		return new JSONObject().put("FILESTATUS", status);
	}
}
