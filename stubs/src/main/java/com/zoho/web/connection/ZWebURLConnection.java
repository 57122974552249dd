/*
 * Stand-in for the connection type of the outside web-connector library (com.zoho.web): sends the
 * requests of one web source, keeps its OAuth tokens, and downloads paginated JSON sources.
 */
package com.zoho.web.connection;

import com.zoho.web.error.ZWebConnectorException;
import com.zoho.web.fileconversion.ZWebFileConversionMain;

import java.io.File;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.util.List;

import org.json.JSONObject;

public interface ZWebURLConnection {

	/**
	 * Sends one request (method GET or POST, payload the POST body) and returns the reply, whose
	 * status is below 400.
	 */
	HttpResponse<InputStream> request(String url, String method, String payload) throws ZWebConnectorException;

	/**
	 * Downloads the JSON pages from url on, following the next-page path of the connection, and
	 * writes their records as one CSV file. method 1 is POST. rowNodes/rowHeaders, when given, fix
	 * the columns and their names.
	 */
	File downloadPage(String url, int method, Long maxSize, JSONObject payload, ZWebFileConversionMain conversion, List<String> rowHeaders, List<String> rowNodes, Boolean retainColumns) throws ZWebConnectorException;

	/**
	 * The nodes that became columns in the last downloadPage.
	 */
	List<String> getJsonNodeList();

	/**
	 * True once the tokens were refreshed, so the caller has to store the new ones.
	 */
	boolean isRefreshTokenExpired();

	String getAccessToken();

	String getRefreshToken();

	long getExpiryTime();
}
