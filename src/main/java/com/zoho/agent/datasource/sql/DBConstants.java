/*
 * Shared string keys, numeric limits, date patterns and message fragments for the SQL data source
 * code, plus two static helpers: one logs an exception's stack trace at SEVERE and one reads the
 * query timeout from the agent configuration. Interface fields are implicitly public static final,
 * so the explicit modifiers on some of them change nothing. Classes implementing the interface can
 * use every constant unqualified. The helpers keep no state between calls, and the timeout is
 * looked up again on each call.
 */
package com.zoho.agent.datasource.sql;

import com.zoho.agent.utils.AgentConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface DBConstants
{
  String STATUS="STATUS";
  int SYNCFAILURE=2;
  int SYNCUPLOADED=7;
  String OBJID="OBJID";
  String MATCHINGCOLS="MATCHINGCOLS";
  String CONNECTIONID="CONNECTIONID";
  String SCHEDULEIMPORTTYPE="SCHEDULEIMPORTTYPE";
  String ONIMPERROR="ONIMPERROR";
  String CLOUDSOURCETABLENAME="CLOUDSOURCETABLENAME";
  String CLOUDSOURCESCHEMANAME="CLOUDSOURCESCHEMANAME";
  String REPORTSTABLENAME="REPORTSTABLENAME";
  String QUERYTOEXECUTE="QUERYTOEXECUTE";
  String RESULT="RESULT";
  String DATEFORMAT="DATEFORMAT";
  String REASON="REASON";
  String VALS="VALS";
  String IMPORTTYPE="IMPORTTYPE";
  String IMPORTSTR="IMPORT_STR";
  String CANADDNEWCOLUMN="CANADDNEWCOLUMN";
  String FIRSTROWISFIELDS="FIRSTROWISFIELDS";
  String METATOBEFETCHED = "METATOBEFETCHED";
  String ID="ID";
  String TABLE="TABLE";
  String COLUMN="COLUMN";
  String EXPORTEDKEYS="EXPORTEDKEYS";
  String IMPORTEDKEYS="IMPORTEDKEYS";
  String PRIMARYKEYS="PRIMARYKEYS";
  
  
  /**
   * Comma delimiter and double-quote character, the usual pair for splitting and quoting delimited
   * text.
   */
  public static final char CONSTDELIM = ',';
  public static final char CONSTQUOTE = '"';
  /**
   * The connector limit is exactly half of the general limit.
   */
  int MAX_BATCH_SIZE = 1000000;
  int MAX_BATCH_SIZE_FOR_CONNECTOR = 500000;
  
  public static final String SCHEMAPATTERN = "SCHEMAPATTERN";
  public static final String TABLENAMEPATTERN = "TABLENAMEPATTERN";
  public static final String COLUMNNAMEPATTERN = "COLUMNNAMEPATTERN";
  public static final String CATALOG = "CATALOG";
  
  String DBMODULES = "dbmodules";
  String MODTYPE="MODTYPE";
  String PREVIEW = "PREVIEW";
  String DBDATASOURCE="DBDATASOURCE";
  String TABLECONFIG="TABLECONFIG";
  String FETCHDOCUMENTSIZE = "FETCHDOCUMENTSIZE";
  String ONPREMISEDBNAME="ONPREMISEDBNAME";
  
  String ONPREMISEQUERYTYPE="ONPREMISEQUERYTYPE";
  String ONPREMISETBNAME="ONPREMISETBNAME";
  String ONPREMISECUSTOMQUERY="ONPREMISECUSTOMQUERY";

  String PARENTTABLE="PARENT_TABLE";
  String TBL_NAME="TBL_NAME";
  String SOURCETABLENAME="SOURCETABLENAME";
  String METADATA = "METADATA";
  /**
   * Day-first pattern with a 24-hour clock. The pattern below is year-first, so strings in that
   * form sort in time order.
   */
  String DATEFORMATTOIMPORT="dd/MM/yyyy HH:mm:ss";
  String TIMESTAMPFORMAT = "yyyy-MM-dd HH:mm:ss";

  String DS_CREDENTIAL = "DS_CREDENTIAL";
  String ZR_CREDENTIAL = "ZR_CREDENTIAL";
  String DS_CRED_TYPE = "ds_Cred_Type";
  String DB_TYPE = "DB_TYPE";
  String AGENT_ID = "AGENT_ID";
  String TASK_ID = "TASK_ID";
  String TASK_STATUS = "TASK_STATUS";
  String DB_NAME = "DB_NAME";
  String SQL_CREDENTIAL = "SQL_CREDENTIAL";
  String MODULE = "MODULE";
  String AUTH_TOKEN = "AUTH_TOKEN";
  String DB_OWNER_EMAIL_ID = "DB_OWNER_EMAIL_ID";
  String OWNER_EMAIL_ID = "OWNER_EMAIL_ID";
  String TABLE_NAME = "TABLE_NAME";
  String TABLE_SCHEM = "TABLE_SCHEM";
  String AGENTRESPONSEHANDLER="AgentResponseHandler";
  String DB_TO_BE_IMPORTED = "DB_TO_BE_IMPORTED";
  String TABLE_TO_BE_IMPORTED = "TABLE_TO_BE_IMPORTED";
  String NAME="NAME";

  public static final String DBTYPE = "dbd";
  public static final String DBTYPEJSON = "dbjson";
  public static final String PASSWORD = "dbpw";
  public static final String USERNAME = "dbpu";
  public static final String USESSH = "dbu";
  public static final String USESSL = "dbl";
  public static final String DRIVERCLASS = "dcn";
  public static final String JDBC = "jdbc";
  public static final String MINFETCHSIZE = "mfs";
  
  public static final String USERNAMEFORTABLESLIST = "unt";
  public static final String SELECTQUERY = "seq";
  public static final String SAMPLEQUERY = "saq";
  public static final String SELECTQUERYWITHSCHEMA = "seqws";
  public static final String SAMPLEQUERYWITHSCHEMA = "saqws";
  /**
   * Despite the name, these are literal placeholder tokens. Angle brackets have no special meaning
   * in Java regular expressions, so passing a token to replaceAll matches it literally.
   */
  public static final String TABLENAMEREGEX="<TABLENAME>";
  public static final String SCHEMANAMEREGEX="<SCHEMANAME>";
  
  String ADDITIONALPROPERTY="addprop";
  String FILETYPE="filetype";
  
  String DEFAULT_TASK_RESPONSE_HANDLER = "com.zoho.reports.agent.response.handler.DefaultAgentTaskResponseHandler";
  
  String TASK_TYPE = "T";
  String TASK_CATEGORY = "tc";
  String STATUS_RES = "S";
  String RESPONSE = "R";
  String HANDLER = "H";
  String RESPONSETYPE = "RT";
  String SUCCESS = "SU";
  String RESPONSEARRAY = "RS";
  String BATCH = "BATCH";
  String DEFAULT = "DEFAULT";
  
  String ERRORCODE="errCode";
  String ERRORNAME="errorName";
  String ERROR="error";
  String VALUES="values";
  String I18NKEY="i18nKey";
  String EXCEPTIONMESSAGE="exceptionMessage";
  
  String TASK_MESSAGE = "MSG";
  String REQUEST_TYPE = "REQUESTTYPE";
  /**
   * The name without an underscore holds the value with one, and the reverse, so choose these two
   * by the value the message must carry.
   */
  String REQUESTTYPE = "REQUEST_TYPE";

  
  String AGENT_REQUEST_ID = "AGENT_REQUEST_ID";
  String REQUESTLIST = "RequestList";
  String CONTENT = "content";
  String LOG_FETCH_TYPE = "LOGFETCHTYPE";
  String PROPERTYKEY = "PROPERTYKEY";
  String PROPERTYVALUE = "PROPERTYVALUE";
  String MYSQL = "MySQL";
  String MARIADB = "MariaDB";
  String CONNSTR="connstr";
  String SRCTBLNAME="srcTblName";
  String DOCFETCHSIZE="docFetchSize";
  String PROCESSDOCSIZE="processDocSize";
  String DONOTDELETE="DONOTDELETE";
  
  String ZOHO_ON_IMPORT_ERROR = "ZOHO_ON_IMPORT_ERROR";
  String ZOHO_ON_FORMAT_ERROR = "ZOHO_ON_FORMAT_ERROR";
  String SKIP_ROW = "SKIPROW";
  String ABORT = "ABORT";
  String SET_COLUMN_EMPTY = "SETCOLUMNEMPTY";
  String FILESTRING = "FILESTRING";
  String NORM_JSON_BATCH_COUNT="NORMJSONBATCHCOUNT";
  String PERFORM_TASK = "performtask";
  String USE_TUNNEL = "USE_TUNNEL";
  String SSH_TUNNEL = "SSH_TUNNEL";
  String DB_DETAILS = "DB_DETAILS";
  String RESPONSE_JSON_ARRAY="RESPONSEJSONARRAY";
  String RESULT_SET = "RESULTSET";
  String QUERY_RESULT = "QUERYRESULT";
  String FETCH_TYPE = "FETCHTYPE";
  
  /**
   * The second value is the standard JSSE system property that gives the trust store file path.
   * The first is a placeholder token of the same kind as the table and schema tokens.
   */
  public static final String TRUSTSTOREREGEX="<TRUSTSTORE>";
  public static final String SSLTRUSTSTOREPROP = "javax.net.ssl.trustStore";
  
  /**
   * Fixed positions 0, 1 and 2, matching in name the set-column-empty, skip-row and abort choices
   * above. Keep them distinct if they are reordered.
   */
  int SETCOLUMNEMPTYIDX=0;
  int SKIPROWIDX=1;
  int ABORTIDX=2;
  
  /**
   * Although not written as final, interface fields are final, so these cannot be reassigned. The
   * timeout texts differ in wording and case, so a case-sensitive contains check must test each
   * one separately.
   */
  public static String CONNECTIION_REFUSED = "Connection refused";
  public static String NO_ROUTE_TO_HOST = "No route to host";
  public static String CONNECTION_TIME_OUT = "Connection timed out";
  public static String SOCKET_TIME_OUT = "connect timed out";
  
  /**
   * The trace is rendered to a string and used as the log message, and the exception is also
   * passed as the thrown value. A handler that prints throwables will therefore show the trace
   * twice. Every caller's errors go to the logger named after this interface.
   */
  public static void printErrorLog(Exception e)
  {
    final StringWriter writer = new StringWriter();
    e.printStackTrace(new java.io.PrintWriter(writer));
    Logger.getLogger(DBConstants.class.getName()).log(Level.SEVERE,writer.toString(),e);
  }
  
  /**
   * Reads "QUERYTIMEOUT" and trims it before parsing, so " 30 " yields 30. If the lookup returns
   * null, trim throws NullPointerException. Text that is not an integer throws
   * NumberFormatException. Neither case is caught here.
   */
  public static int getQueryTimeOut()
  {
    return Integer.parseInt(AgentConstants.getAgentConfig().getProperty("QUERYTIMEOUT").trim());
  }

}
