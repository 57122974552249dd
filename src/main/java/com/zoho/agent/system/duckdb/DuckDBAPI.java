/*
 * Keeps per-task object progress in an embedded DuckDB file: insertTaskObjectDetails adds a
 * STARTED row, updateFailedObjectInfo marks matching rows FAILED, and isUploadStarted asks whether
 * any row exists for a task and object. Every call opens its own connection, which also makes the
 * folder and the table when needed, and closes it when done. All database access runs under the
 * class lock.
 */
package com.zoho.agent.system.duckdb;

import com.zoho.agent.utils.AgentConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The agent's record of which tables (objects) of a task were started and which failed, kept in
 * an embedded DuckDB database in the data folder (agent.duckdb).
 */
public class DuckDBAPI {

	private static final Logger LOGGER = Logger.getLogger(DuckDBAPI.class.getName());

	/**
	 * The CREATE TABLE IF NOT EXISTS runs on each connection, so the first call on a fresh data
	 * folder makes the table; callers must close the returned connection.
	 */
	private static Connection getConnection() throws SQLException {
		new File(AgentConstants.DATA_FOLDER_PATH).mkdirs();
		Connection conn = DriverManager.getConnection("jdbc:duckdb:" + new File(AgentConstants.DATA_FOLDER_PATH, "agent.duckdb").getAbsolutePath());
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE IF NOT EXISTS TASK_OBJECT_DETAILS (TASK_ID VARCHAR, OBJ_ID BIGINT, STATUS VARCHAR, UPDATED_TIME TIMESTAMP DEFAULT current_timestamp)");
		}
		return conn;
	}

	private static synchronized int update(String sql, Object... values) {
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
			// Values bind in order to the ? placeholders, at i + 1 because JDBC counts from 1.
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			return stmt.executeUpdate();
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while updating the task records", ex);
			// Errors are logged and reported as 0 rows changed, so callers never see a
			// SQLException.
			return 0;
		}
	}

	public static synchronized boolean isUploadStarted(String taskId, Long objId) {
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(*) FROM TASK_OBJECT_DETAILS WHERE TASK_ID = ? AND OBJ_ID = ?")) {
			stmt.setString(1, taskId);
			stmt.setLong(2, objId);
			try (ResultSet rs = stmt.executeQuery()) {
				// Any existing row counts whatever its STATUS, so a FAILED object still reads as
				// started.
				return rs.next() && rs.getLong(1) > 0;
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "Error occurred while reading the task records", ex);
			return false;
		}
	}

	public static void insertTaskObjectDetails(String taskId, Long objId) {
		update("INSERT INTO TASK_OBJECT_DETAILS (TASK_ID, OBJ_ID, STATUS) VALUES (?, ?, 'STARTED')", taskId, objId);
	}

	public static void updateFailedObjectInfo(String taskId, long objId) {
		update("UPDATE TASK_OBJECT_DETAILS SET STATUS = 'FAILED', UPDATED_TIME = current_timestamp WHERE TASK_ID = ? AND OBJ_ID = ?", taskId, objId);
	}
}
