/*
 * Records statistics for every Cassandra query in four places: in-memory totals per operation and
 * per table, an optional stats handler from DatastaxManager, StatsDB data points, and counts on
 * dependency-matrix tree nodes kept per connection. Callers call start before a query to get a
 * handler reference, then one of the hit or hitFailure overloads afterwards, and all of these
 * funnel into the ten-argument hit. That method works out the operation and table from the result
 * set, prepared statement or query text via getOperation and getCfName, and sends failures to
 * recordErrorInStatsDB. initDMTreeNodes must run for a connection before its hits, or the
 * tree-node lookup throws and that count is silently skipped. getStats reads the in-memory
 * counters and reset clears them.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxManager;
import com.adventnet.wms.servercommon.cassandra.datastax.DatastaxSession;
import com.adventnet.wms.servercommon.cassandra.datastax.QueryExecutor;
import com.adventnet.wms.servercommon.components.constants.ComponentConstants;
import com.adventnet.wms.servercommon.counters.RangeCounter;
import com.adventnet.wms.servercommon.dc.DC;
import com.adventnet.wms.servercommon.dependencymatrix.DMTree;
import com.adventnet.wms.servercommon.dependencymatrix.DMTreeNode;
import com.adventnet.wms.servercommon.stats.influx.StatsDB;
import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.CoordinatorException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.datastax.driver.core.exceptions.QueryExecutionException;
import com.datastax.driver.core.exceptions.QueryValidationException;
import com.datastax.driver.core.exceptions.ReadTimeoutException;
import com.datastax.driver.core.exceptions.UnsupportedFeatureException;
import com.datastax.driver.core.exceptions.WriteTimeoutException;
import com.datastax.driver.core.querybuilder.BuiltStatement;
import com.datastax.driver.core.querybuilder.Delete;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.querybuilder.Update;
import com.datastax.driver.core.schemabuilder.Create;
import com.datastax.driver.core.schemabuilder.Drop;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CassandraStats
{
	private static final Logger LOGGER = Logger.getLogger(CassandraStats.class.getName());
	
	/**
	 * Operation labels; the literal strings in the switches below use the same values, and UNKNOWN
	 * is the fallback whenever inference fails.
	 */
	public static final String PUT = "put";
	public static final String GET = "get";
	public static final String DEL = "del";
	public static final String INIT = "init";
	public static final String INCR = "incr";
	public static final String DROP = "drop";
	public static final String CREATE = "create";
	public static final String UNKNOWN = "unknown";
	
	/**
	 * Number of hit calls since the last reset, whatever their operation or outcome.
	 */
	private static AtomicLong total = new AtomicLong( 0 );
	/**
	 * Per-operation hit counts keyed by the opr the caller passed, before hit re-infers it from
	 * the statement.
	 */
	private static ConcurrentHashMap<String,AtomicLong> totalOps=new ConcurrentHashMap<String, AtomicLong>();
	/**
	 * Per-table counters keyed by the caller-supplied cfname, created on first hit and kept across
	 * reset.
	 */
	private static ConcurrentHashMap<String,CFStats> cf=new ConcurrentHashMap<String, CFStats>();
	
	/**
	 * connectionId -> table name -> operation label -> tree node; the inner map is emptied by
	 * initDMTreeNodes and filled lazily by getCfFromCassDMMap.
	 */
	private static final HashMap<String, HashMap<String, HashMap<String, DMTreeNode>>> CASS_DM_TREE_NODES_MAP = new HashMap<String, HashMap<String, HashMap<String, DMTreeNode>>>();
	/**
	 * Keyspace node per connection, used as the parent for every table node created for that
	 * connection.
	 */
	private static HashMap<String, DMTreeNode> keyspaceDMNodeMap = new HashMap<String, DMTreeNode>();

	/**
	 * Returns the handler's reference, or null when no handler is set; callers pass it back into
	 * hit so handleComplete can pair it with this start. Note the handler receives cfname first,
	 * then opr.
	 */
	public static Object start( String opr, String cfname ){
		if ( DatastaxManager.getStatsHandler() != null ){
			return DatastaxManager.getStatsHandler().handleStart(cfname, opr) ;
		}
		return null;
	}
	/**
	 * Builds the chain cassandra -> connection -> keyspace under the third-party component node.
	 * Because put replaces existing entries, calling this again for a connection discards its
	 * table nodes and starts afresh under the new keyspace node.
	 */
	public static void initDMTreeNodes(String keyspacename,DatastaxSession dsession) 
	{
		DMTreeNode cassandraDMTNode = new DMTreeNode("cassandra",DMTree.getTPComponentNode());
		DMTreeNode connectionDMTNode = new DMTreeNode(dsession.getConnectionId(),"connection-id",cassandraDMTNode);
		
		DMTreeNode keyspaceDMTNode = new DMTreeNode(keyspacename,"keyspace-"+keyspacename,connectionDMTNode);
		keyspaceDMNodeMap.put(dsession.getConnectionId(), keyspaceDMTNode);
		CASS_DM_TREE_NODES_MAP.put(dsession.getConnectionId(), new HashMap<String,HashMap<String,DMTreeNode>>());
	}
	/**
	 * Precondition: initDMTreeNodes ran for connectionId, otherwise the first get returns null and
	 * this throws. The method is already synchronized on the class, and the inner block re-checks
	 * under the map's lock. On a table's first appearance it creates one child node for each of
	 * the eight operation labels.
	 */
	private static synchronized HashMap<String, DMTreeNode> getCfFromCassDMMap(String connectionId,String cf)
	{
		if (!CASS_DM_TREE_NODES_MAP.get(connectionId).containsKey(cf))
		{
			synchronized(CASS_DM_TREE_NODES_MAP)
			{
				if (!CASS_DM_TREE_NODES_MAP.get(connectionId).containsKey(cf))
				{
					HashMap<String,DMTreeNode> oprNodesMap = new HashMap<String, DMTreeNode>();
					
					// Table node parented to the keyspace node recorded for this connection.
					DMTreeNode cfNode = new DMTreeNode(cf,keyspaceDMNodeMap.get(connectionId) );
					
					oprNodesMap.put( "get", new DMTreeNode("get",null,cfNode,true,true) );
					oprNodesMap.put( "put", new DMTreeNode("put",null,cfNode,true,true) );
					oprNodesMap.put( "del", new DMTreeNode("del",null,cfNode,true,true) );
					oprNodesMap.put( "init", new DMTreeNode("init",null,cfNode,true,true));
					oprNodesMap.put( "incr", new DMTreeNode("incr",null,cfNode,true,true));
					oprNodesMap.put( "drop", new DMTreeNode("drop",null,cfNode,true,true));
					oprNodesMap.put( "create", new DMTreeNode("create",null,cfNode,true,true));
					oprNodesMap.put( "unknown", new DMTreeNode("unknown",null,cfNode,true,true));
					
					CASS_DM_TREE_NODES_MAP.get(connectionId).put(cf, oprNodesMap);
				}
			}
		}
		return CASS_DM_TREE_NODES_MAP.get(connectionId).get(cf);
	}
	/**
	 * Success overloads pass true and failure overloads false; any result set, statement or
	 * exception not supplied is passed as null.
	 */
	public static void hit( DatastaxSession dSession, String opr, String cfname, long startTime, Object reference ){
		hit(dSession, opr, cfname, startTime, true, reference, null, null, null, null);
	}
	
	public static void hit( DatastaxSession dSession,String opr, String cfname, long startTime, Object reference, ResultSet rs,Statement queryStatement){	
		hit(dSession, opr, cfname, startTime, true, reference, rs,null, queryStatement, null);
	}
	public static void hit( DatastaxSession dSession,String opr, String cfname, long startTime, Object reference,PreparedStatement preparedStatement){	
		hit(dSession, opr, cfname, startTime, true, reference,null,preparedStatement, null, null);
	}
	public static void hitFailure( DatastaxSession dSession, String opr, String cfname, long startTime, Object reference ){
		hit(dSession, opr, cfname, startTime, false, reference,null,null, null, null);
	}
	
	public static void hitFailure( DatastaxSession dSession, String opr, String cfname, long startTime, Object reference, Statement statement, Exception failException ){
		hit(dSession, opr, cfname, startTime, false, reference,null,null,statement, failException);
	}
	
	public static void hitFailure( DatastaxSession dSession, String opr, String cfname, long startTime, Object reference, PreparedStatement preparedStatement, Exception failException ){
		hit(dSession, opr, cfname, startTime, false, reference,null,preparedStatement, null, failException);
	}
	
	/**
	 * These overloads pass null for whichever source is absent, so the full versions decide by
	 * null checks and instanceof.
	 */
	private static String getOperation(Statement statement){
		return getOperation(statement,null);
	}
	private static String getOperation(PreparedStatement preparedStatement){
		return getOperation(null,preparedStatement);
	}
	private static String getCfName(ResultSet rs, Statement statement,String opr,String keyspace){
		return getCfName(rs,null, statement, opr,keyspace);
	}
	private static String getCfName(ResultSet rs,PreparedStatement preparedStatement,String opr,String keyspace){
		return getCfName(rs,preparedStatement,null, opr,keyspace);
	}
	private static String getCfName(PreparedStatement preparedStatement,String opr,String keyspace){
		return getCfName(null,preparedStatement,null, opr,keyspace);
	}
	private static String getCfName(Statement statement,String opr,String keyspace){
		return getCfName(null,null, statement ,opr,keyspace);
	}
	/**
	 * Query-builder statements are classified by their class, schema-builder Create and Drop
	 * likewise, and anything else by the first word of its text. UPDATE maps to "incr". Example:
	 * "SELECT * FROM ks.t" has its first space at 6, so the word is "SELECT" and the result is
	 * "get". Lowercase text, text without a space (substring(0, -1) throws) and two null arguments
	 * all leave the result "unknown".
	 */
	private static String getOperation(Statement statement, PreparedStatement preparedStatement){
		String opr=UNKNOWN;
		
		try
		{
			if (statement instanceof BuiltStatement)
			{
				try
				{
					if (statement instanceof Select || statement instanceof Select.Where)
					{
						opr = "get";
					}
					else if (statement instanceof Insert || statement instanceof Insert.Options)
					{
						opr = "put";
					}
					else if (statement instanceof Delete || statement instanceof Delete.Conditions || statement instanceof Delete.Options || statement instanceof Delete.Where)
					{
						opr = "del";
					}
					else if (statement instanceof Update || statement instanceof Update.Assignments || statement instanceof Update.Conditions || statement instanceof Update.IfExists || statement instanceof Update.Options || statement instanceof Update.Where)
					{
						opr = "incr";
					}
				}
				catch (Exception e)
				{
					LOGGER.warning("CASS_STATS --> Error while getting opr from query (BuiltStatement) --> "+e);
				}
			}
			else if (statement instanceof Create)
				opr = "create";
			else if (statement instanceof Drop)
				opr = "drop";
			else
			{
				// The statement's text is used when both are given; the prepared query string only
				// when the statement is null.
				String queryStr = null;
				int idx = 0;
				try
				{
					if (statement != null)
						queryStr = statement.toString();
					else
						queryStr = preparedStatement.getQueryString();
					
					idx = queryStr.indexOf(" ");
					String oprStr = queryStr.substring(0, idx);
					switch (oprStr)
					{
						case "SELECT":
							opr = "get";
							break;
						case "INSERT":
							opr = "put";
							break;
						case "DELETE":
							opr = "del";
							break;
						case "UPDATE":
							opr = "incr";
							break;
						case "CREATE":
							opr = "create";
							break;
						case "DROP":
							opr = "drop";
							break;
					}
				}
				catch (Exception e)
				{
					LOGGER.warning("CASS_STATS --> Error while getting opr from query (string parsing) [endIdx: "+idx+"] --> "+e);
				}
			}
			return opr;
		}
		catch (Exception e)
		{
			LOGGER.warning("CASS_STATS --> Error while getting opr from query --> "+e);
			return opr;
		}
	}

	/**
	 * Prefers the table of the first result column, then that of the first bind variable, and only
	 * then parses the query text. The text parser locates the name with fixed prefix lengths,
	 * strips a keyspace prefix and surrounding quotes, and on any exception logs and returns
	 * "unknown".
	 */
	private static String getCfName(ResultSet rs, PreparedStatement preparedStatement, Statement statement,String opr,String keyspace)
	{
		String cfname=UNKNOWN;
		if ((rs != null) && (rs.getColumnDefinitions().size()>0) )
	         cfname = rs.getColumnDefinitions().getTable(0);
		else if ( (preparedStatement != null) && preparedStatement.getVariables().size() > 0 )
	         cfname = preparedStatement.getVariables().getTable(0);
	   else{
		   int idx = 0;
			int endIdx = 0;
			int checkDotIdx = 0;
			String queryStr = null;
			try
			{
				String keyspaceFromStatement;
		         // With a result set but empty column definitions, the statement's own keyspace
		         // and text are used.
		         if (rs != null && statement != null) {
		        	 keyspaceFromStatement = statement.getKeyspace();
		        	 queryStr = statement.toString();
		         }
				else if (preparedStatement != null)
				{
					keyspaceFromStatement = preparedStatement.getQueryKeyspace();
					queryStr = preparedStatement.getQueryString();
				}
				else
				{
					keyspaceFromStatement = statement.getKeyspace();
					queryStr = statement.toString();
				}
				
				// During preparation opr holds the PREPARE value, which matches no case below, so
				// the real operation is inferred first; otherwise idx would stay 0 and the name
				// would be the query's first word.
				if (opr.equals(QueryExecutor.Operation.PREPARE.value())) // preparedStatement creation
				{
					opr = getOperation(statement,preparedStatement);
				}
				
				switch (opr)
				{
					case "get":
						// " FROM " is searched after "SELECT " (7 chars) and skipped by its 6
						// chars. Example: "SELECT a FROM ks.users WHERE id=1" finds " FROM " at 8,
						// so idx is 14 and the next space at 22 gives "ks.users". If " FROM " is
						// absent, idx is -1 and substring throws, leaving "unknown".
						idx = queryStr.indexOf(" FROM ", 7);
						if (idx > 0)
							idx = idx + 6;
						break;
					case "put":
						// 12 is the length of "INSERT INTO ", so the name starts right after it;
						// likewise 7 below is the length of "UPDATE ".
						idx = 12;
						break;
					case "del":
						idx = queryStr.indexOf(" FROM ", 6);
						if (idx > 0)
							idx = idx + 6;
						break;
					case "incr":
						idx = 7;
						break;
					case "create":
						// Newlines and tabs are removed so that multi-line DDL still matches "
						// TABLE " and ends at the first "(".
						queryStr = queryStr.trim();
						queryStr = queryStr.replaceAll("\\n", "");
						queryStr = queryStr.replaceAll("\\t", "");
						boolean containsNotExistCondition = queryStr.contains(" IF NOT EXISTS "); 
						// Example: "CREATE TABLE IF NOT EXISTS ks.t(id int)" finds " TABLE " at 6,
						// idx becomes 13, then 27 after skipping "IF NOT EXISTS ", and "(" at 31
						// gives "ks.t".
						idx = queryStr.indexOf(" TABLE ", 6);
						if (idx > 0)
						{
							idx = idx + 7;
							if (containsNotExistCondition)
								idx = idx + 14; //length of "IF NOT EXISTS "
						}
						break;
					case "drop":
						queryStr = queryStr.trim();
						boolean containsExistCondition = queryStr.contains(" IF EXISTS "); 
						// Example: "DROP TABLE IF EXISTS ks.t" finds " TABLE " at 4, idx becomes
						// 11, then 21, and the name runs to the end of the text: "ks.t".
						idx = queryStr.indexOf(" TABLE ", 4);
						if (idx > 0)
						{
							idx = idx + 7;
							if (containsExistCondition)
								idx = idx + 10; //length of "IF EXISTS "
						}
						break;
				}
				if ("drop".equals(opr) && idx != 0)
				{
					endIdx = queryStr.length();
				}
				else if ("create".equals(opr) && idx != 0)
				{
					endIdx = queryStr.indexOf("(");
				}
				else
				{
					// With no space after the name, endIdx falls back to one before the end, so
					// the text's last character is excluded.
					endIdx = queryStr.indexOf(" ", idx);
					if (endIdx < 0)
						endIdx = queryStr.length() - 1;
				}
				
				cfname = queryStr.substring(idx, endIdx);
		         
	    		   // checkDotIdx is where the dot after a keyspace prefix is expected: the
	    		   // statement keyspace's length, or the session keyspace's length minus one, plus
	    		   // 3 when that keyspace starts with a quote. With no keyspace it stays 0.
	    		   if (keyspaceFromStatement != null )
		        		 checkDotIdx = keyspaceFromStatement.length();
		        	 else if ( keyspace != null ){
		        		 checkDotIdx = keyspace.length()-1;
		        		 
		        		 if ( keyspace.charAt(0) == '"' ){
		        			 checkDotIdx += 3;
		        		 }
		        	 }
	    		   
     			if (cfname.length() > checkDotIdx) {
	    		   
	                	 // If no dot sits at the expected position, the first dot anywhere is used
	                	 // instead. Example: session keyspace "ks" gives 1, "ks.users" has 's'
	                	 // there, so indexOf finds 2 and the name becomes "users". With no dot at
	                	 // all, indexOf returns -1 and the name is kept.
	                	 if ( cfname.charAt(checkDotIdx) != '.' ){
	                		 checkDotIdx = cfname.indexOf(".");
	                	 }
	                	 if (checkDotIdx > 0)
	                		 cfname = cfname.substring(checkDotIdx + 1);
	         	}
	            // A leading quote removes both the first and the last character. Tabs, newlines
	            // and carriage returns are then replaced by the NUL character, not removed.
	            if (cfname.charAt(0) == '"')
	            	cfname = cfname.substring(1, cfname.length() - 1);
	            cfname = cfname.replace('\t', '\0');
	            cfname = cfname.replace('\n', '\0');
	            cfname = cfname.replace('\r', '\0');
			}
			catch (Exception e)
			{
				LOGGER.warning("CASS_STATS --> Error while getting cfname [opr: "+opr+"][startIdx: "+idx+"][endIdx: "+endIdx+"][checkDotIdx: "+checkDotIdx+"][cfname: "+cfname+"] --> "+e);
			}
			
	      }
			return cfname;
		
	}
	/**
	 * Each exception is counted under one error code, the first check it matches; the timeout and
	 * invalid-query checks come before the broader QueryExecutionException and
	 * QueryValidationException checks. Anything unmatched is counted as unhandled.
	 */
	private static void recordErrorInStatsDB( Exception e, String cluster, String keyspace, String cfname, String ip, String opr )
	{
		if (e instanceof NoHostAvailableException)
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.NO_HOST_AVAILABLE_EXCEPTION.getErrorCode(), 1L );
		else if (e instanceof InvalidQueryException)
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.INVALID_QUERY_EXCEPTION.getErrorCode(), 1L );
		else if (e instanceof WriteTimeoutException) //write request - timeout at CL level	
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.WRITE_TIMEOUT.getErrorCode(), 1L );
		else if (e instanceof ReadTimeoutException) //read request - timeout at CL level
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.READ_TIMEOUT.getErrorCode(), 1L );
		else if (e instanceof UnsupportedFeatureException)
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.UNSUPPORTED_FEATURE_IN_PROTOCOL_VERSION.getErrorCode(), 1L );
		else if (e instanceof QueryValidationException)
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.QUERY_VALIDATION_EXCEPTION.getErrorCode(), 1L );
		else if (e instanceof QueryExecutionException)
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.QUERY_EXECUTION_EXCEPTION.getErrorCode(), 1L );
		else
			StatsDB.recordError( ComponentConstants.CASSANDRADB.getModuleCode(), ComponentConstants.CASSANDRADB.UNHANDLED_EXCEPTION.getErrorCode(), 1L );
		
		// Each error also becomes one cassandradberror point tagged with the exception's simple
		// class name.
		StatsDB.addData( "cassandradberror", cluster, keyspace, cfname, ip, DC.getServertype(), opr, e.getClass().getSimpleName(), 1 );
	}

	/**
	 * The in-memory counters and the stats handler use the caller's opr and cfname. StatsDB and
	 * the tree nodes use values re-inferred from the result set or statements, which fall back to
	 * "unknown" when none is given. Exceptions from any step are logged as warnings and never
	 * reach the caller.
	 */
	public static void hit( DatastaxSession dSession, String opr, String cfname, long startTime, boolean success, Object reference, ResultSet rs, PreparedStatement preparedStatement, Statement statement, Exception failException )
	{
		try
		{
			// Elapsed milliseconds since startTime; CFStats clamps a negative result to 0, but
			// StatsDB receives it as is.
			long duration = System.currentTimeMillis()-startTime;

			total.incrementAndGet();
			totalOps.computeIfAbsent(opr, k -> new AtomicLong(0)).incrementAndGet();

			CFStats cfstats = cf.computeIfAbsent(cfname, k -> new CFStats( k ));
			cfstats.hit(opr,duration);
			if(DatastaxManager.getStatsHandler() != null)
			{
				DatastaxManager.getStatsHandler().handleHit( cfname, opr );
				DatastaxManager.getStatsHandler().handleComplete( cfname, opr, duration, success, reference );
			}

			String keyspace = dSession.getKeyspace();
			String cluster = dSession.getClusterName();
			String ip = UNKNOWN;

			// Only the PREPARE label survives; every other caller-supplied opr and cfname is
			// discarded here so the branches below infer them.
			opr = opr.equals(QueryExecutor.Operation.PREPARE.value()) ? opr : UNKNOWN;
			cfname = UNKNOWN;

			if (rs != null)
			{
				// The IP is that of the host that answered. Without a result set it stays
				// "unknown" unless a failure names the coordinator.
				ip = rs.getExecutionInfo().getQueriedHost().getAddress().getHostAddress();

				// A bound statement is classified through the prepared statement it was bound
				// from, whose query string and variables carry the table.
				if (statement instanceof BoundStatement)
				{
					BoundStatement boundStatement = (BoundStatement) statement;
					opr = getOperation(boundStatement.preparedStatement());
					cfname = getCfName(rs,boundStatement.preparedStatement(), opr,keyspace);
				}
				else
				{
					opr = getOperation(statement);
					cfname = getCfName(rs, statement, opr,keyspace);
				}
			}
			else if (opr.equals(QueryExecutor.Operation.PREPARE.value())) // preparedStatement creation
			{
				if (preparedStatement != null)
				{
					cfname = getCfName(preparedStatement, opr,keyspace);
				}
				else if (statement != null)
				{
					cfname = getCfName(statement, opr,keyspace);
				}
			}
			else if (statement != null)
			{
				if (statement instanceof BoundStatement)
				{
					BoundStatement boundStatement = (BoundStatement) statement;
					opr = getOperation(boundStatement.preparedStatement());
					cfname = getCfName(boundStatement.preparedStatement(), opr,keyspace);
				}
				else
				{
					opr = getOperation(statement);
					cfname = getCfName(statement, opr,keyspace);
				}
			}
			if (failException != null)
			{
				// Coordinator failures report the node contacted, which overrides any IP taken
				// from a result set.
				if (failException instanceof CoordinatorException)
				{
					InetSocketAddress contactedHost = ((CoordinatorException) failException).getAddress();
					if (contactedHost != null)
						ip = contactedHost.getAddress().getHostAddress();
				}
				LOGGER.warning("CASS_STATS --> [keyspace : "+keyspace+"][columnFamily : "+cfname+"][cassandraIP: "+ip+"][operation: "+opr+"] Exception : "+failException);
				recordErrorInStatsDB(failException, cluster, keyspace, cfname, ip, opr);
			}			
			// Every hit produces a usage point and a query-time point, successful or not; failures
			// additionally produce the error records above.
			StatsDB.addData( "cassandra_usage", DC.getServertype(), cluster, keyspace, cfname, ip, opr, duration, 1 );

			StatsDB.addData( "cassandra_query_time_range", DC.getServertype(), cluster, keyspace, cfname, ip, opr, duration );
			// Errors here, such as a connection never passed to initDMTreeNodes, are swallowed
			// without the warning the outer catch would log.
			try
			{
				// Each of the seven named labels increments its own node; any other value,
				// including the PREPARE label, increments the "unknown" node.
				switch(opr)
				{
					case "get":
							getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("get").incrementCount();
						break;
					case "put":
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("put").incrementCount();
						break;
					case "del":
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("del").incrementCount();
						break;
					case "create":
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("create").incrementCount();
						break;
					case "drop":
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("drop").incrementCount();
						break;
					case "init":
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("init").incrementCount();
						break;
					case "incr":
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("incr").incrementCount();
						break;
					default:
						getCfFromCassDMMap(dSession.getConnectionId(), cfname).get("unknown").incrementCount();
						break;
				}
			}
			catch (Exception e)
			{
			}
		}
		catch( Exception e )
		{
			LOGGER.log( Level.WARNING, "CASS_STATS --> Error while recording stats for cassandra --> ", e );
		}
	}
	
	/**
	 * Adds one data point carrying the number of rows read; a failure is logged with all the tags
	 * and not thrown.
	 */
	public static void statRetrievedResultCount(String cluster, String keyspace, String cfname, String ip, int count)
	{
		try
		{
			StatsDB.addData( "cassandra_read_range", DC.getServertype(), cluster, keyspace, cfname, ip, count );
		}
		catch (Exception e)
		{
			LOGGER.warning("CASS_STATS --> Could not insert stats for [serverType: "+DC.getServertype()+"][cluster: "+cluster+"][keyspace: "+keyspace+"][cfname: "+cfname+"][ip: "+ip+"][count: "+count+"] error msg: "+e);
		}
	}

	/**
	 * Returns nested Hashtables: "totalSummary" holds the live AtomicLong rather than a copy,
	 * "opsSummary" holds long values read at call time, and "cf" holds each table's
	 * CFStats.getStats result.
	 */
	public static Hashtable getStats() {
		Hashtable stats = new Hashtable();
		stats.put( "totalSummary", total );

		Hashtable opsMap = new Hashtable();
		stats.put( "opsSummary", opsMap );

		Enumeration<String> e = totalOps.keys();
		while(e.hasMoreElements()) {
			String opr = e.nextElement();
			opsMap.put(opr, totalOps.get(opr).get() );
		}


		Hashtable cfMap=new Hashtable();
		stats.put( "cf", cfMap );

		Enumeration<String> e1 = cf.keys();
		while(e1.hasMoreElements()) {
			String cfname = e1.nextElement();
			cfMap.put(cfname,cf.get(cfname).getStats());
		}
		return stats;
	}

	/**
	 * total is zeroed and the per-operation map is replaced by a new empty one. Table entries stay
	 * in place with their counters reset, so getStats still lists every table seen before.
	 */
	public static void reset() {
		total.set(0);
		totalOps = new ConcurrentHashMap<String,AtomicLong>();
		Enumeration e = cf.elements();
		while (e.hasMoreElements())
			((CFStats)e.nextElement()).reset();
	}

	/**
	 * Per-table counters: a total hit count and one RangeCounter of durations for each operation
	 * label, created on first use.
	 */
	static class CFStats {
		private String cfname;
		private AtomicLong allOps = new AtomicLong( 0 );
		private ConcurrentHashMap<String,RangeCounter> ops;
		private long cfMaxRate;
		private long cfMaxRateTime;

		public CFStats(String cfname) {
			this.cfname=cfname;
			ops=new ConcurrentHashMap<String, RangeCounter>();
			cfMaxRate = 0;
			cfMaxRateTime = System.currentTimeMillis();
		}

		public void hit(String opr, long duration) {
			allOps.incrementAndGet();
			duration = ( duration < 0 ) ? 0 : duration;
			ops.computeIfAbsent(opr, k -> new RangeCounter(10L, 1000L)).add(duration);
		}

		/**
		 * "total" is the live AtomicLong; each operation maps to its RangeCounter's getHash
		 * result.
		 */
		public Hashtable getStats() {
			Hashtable stats=new Hashtable();
			stats.put("total",allOps);
			stats.put("maxRate",cfMaxRate);
			stats.put("maxRateTime", cfMaxRateTime);
			Hashtable dbops=new Hashtable();
			stats.put("ops",dbops);
			Enumeration<String>e=ops.keys();
			while(e.hasMoreElements()) {
				String opr=e.nextElement();
				dbops.put(opr,ops.get(opr).getHash());
			}
			return stats;
		}

		/**
		 * Operation keys are kept and their counters reset rather than removed.
		 */
		public void reset() {
			cfMaxRate = 0;
			cfMaxRateTime = System.currentTimeMillis();
			allOps.set(0);
			Enumeration e=ops.elements();
			while(e.hasMoreElements()) {
				((RangeCounter)e.nextElement()).reset();
			}
		}
	}
	
}
