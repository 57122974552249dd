package com.zoho.agent.utils;

import java.util.HashMap;
import java.util.Map;

public class UploadUtil {

	/**
	 * The parameters every CSV import needs: comma separated, double-quoted, column types found by
	 * the server. A value the caller gave is kept.
	 */
	public static Map<String, String> getMandatoryCsvParams(Map<String, String> params) {
		Map<String, String> csvParams = new HashMap<>();
		csvParams.put("ZOHO_FILE_TYPE", params.getOrDefault("ZOHO_FILE_TYPE", "CSV"));
		csvParams.put("ZOHO_DELIMITER", params.getOrDefault("ZOHO_DELIMITER", "0"));
		csvParams.put("ZOHO_QUOTED", params.getOrDefault("ZOHO_QUOTED", "2"));
		csvParams.put("ZOHO_AUTO_IDENTIFY", params.getOrDefault("ZOHO_AUTO_IDENTIFY", "true"));
		csvParams.put("ZOHO_CREATE_TABLE", params.getOrDefault("ZOHO_CREATE_TABLE", "false"));
		return csvParams;
	}
}
