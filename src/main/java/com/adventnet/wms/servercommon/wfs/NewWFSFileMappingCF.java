package com.adventnet.wms.servercommon.wfs;

import com.adventnet.wms.servercommon.cassandra.datastax.QueryExecutor;
import com.adventnet.wms.servercommon.dc.DC;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The WFS file mapping column family: one row per stored file version, keyed by
 * (storage, entityid) and clustered by foldername, filepath and ctime (the version's time UUID),
 * holding the WFD as its value. Statements take their values as bound parameters.
 */
class NewWFSFileMappingCF
{
	private static final String TABLE = "wfsfilemapping";
	private static final String COLUMNS = "storage, entityid, foldername, filepath, ctime, value";

	private static List<Row> select(String where, int limit, Object... values) throws Exception
	{
		SimpleStatement statement = new SimpleStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + where + " LIMIT " + Math.max(limit, 1), values);
		return new ArrayList<Row>(QueryExecutor.execute(WFSCassandraManager.getSession(), statement).all());
	}

	static boolean insert(WFD wfd) throws Exception
	{
		long start = System.currentTimeMillis();
		String cql = "INSERT INTO " + TABLE + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)";
		Object[] values = {wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), wfd.getTuuid(), wfd.toString()};
		if (wfd.getTTL() > 0)
		{
			// the WFD's TTL is in milliseconds, Cassandra's in seconds
			cql += " USING TTL ?";
			values = new Object[]{wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), wfd.getTuuid(), wfd.toString(), (int) (wfd.getTTL() / 1000)};
		}
		QueryExecutor.execute(WFSCassandraManager.getSession(), new SimpleStatement(cql, values));
		WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS_CASSANDRA", "INSERT", System.currentTimeMillis() - start);
		return true;
	}

	/**
	 * Deletes as narrowly as the WFD allows: the whole entity, a folder, a file, or one version.
	 */
	static boolean delete(WFD wfd) throws Exception
	{
		long start = System.currentTimeMillis();
		StringBuilder where = new StringBuilder("storage = ? AND entityid = ?");
		List<Object> values = new ArrayList<Object>();
		values.add(wfd.getStorage());
		values.add(wfd.getEntityID());
		if (wfd.getFolderName() != null)
		{
			where.append(" AND foldername = ?");
			values.add(wfd.getFolderName());
			if (wfd.getSourcePath() != null)
			{
				where.append(" AND filepath = ?");
				values.add(wfd.getSourcePath());
				if (wfd.getTuuid() != null)
				{
					where.append(" AND ctime = ?");
					values.add(wfd.getTuuid());
				}
			}
		}
		QueryExecutor.execute(WFSCassandraManager.getSession(), new SimpleStatement("DELETE FROM " + TABLE + " WHERE " + where, values.toArray()));
		WFSStats.addWFSOverallStat(DC.getServertype(), wfd.getStorage(), wfd.getFolderName(), "WFS_CASSANDRA", "DELETE", System.currentTimeMillis() - start);
		return true;
	}

	/**
	 * The entity's versions when the WFD names no folder; else those of its file (none for a folder alone), newest
	 * first (conf/cassandra/wfs.cql).
	 */
	static List<Row> get(WFD wfd, int limit, String type) throws Exception
	{
		if (wfd.getFolderName() == null)
		{
			return select("storage = ? AND entityid = ?", limit, wfd.getStorage(), wfd.getEntityID());
		}
		if (wfd.getSourcePath() == null)
		{
			// a folder's files come from getFilePaths, which WFSDB adds to this
			return new ArrayList<Row>();
		}
		if (wfd.getTuuid() != null)
		{
			// a version's WFD (or a page's next one) reads from that version on, newest first
			return select("storage = ? AND entityid = ? AND foldername = ? AND filepath = ? AND ctime <= ?", limit, wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath(), wfd.getTuuid());
		}
		return select("storage = ? AND entityid = ? AND foldername = ? AND filepath = ?", limit, wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), wfd.getSourcePath());
	}

	/**
	 * Files of the WFD's folder after its file path (the next page of a listing); for the first page by prefix
	 * (WFSDB.getAllPrefix: no type yet) its path is the prefix's exclusive upper bound, so from the prefix up to it.
	 */
	static List<Row> getFilePaths(WFD wfd, int limit) throws Exception
	{
		String path = wfd.getSourcePath() == null ? "" : wfd.getSourcePath();
		if (wfd.getSourcePath() != null && wfd.getAddlProp("type") == null)
		{
			return select("storage = ? AND entityid = ? AND foldername = ? AND filepath >= ? AND filepath < ?", limit, wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), prefix(path), path);
		}
		return select("storage = ? AND entityid = ? AND foldername = ? AND filepath > ?", limit, wfd.getStorage(), wfd.getEntityID(), wfd.getFolderName(), path);
	}

	/**
	 * Folders of the WFD's entity after its folder name (the next page of a listing); by prefix as getFilePaths.
	 */
	static List<Row> getFolders(WFD wfd, int limit) throws Exception
	{
		String folder = wfd.getFolderName() == null ? "" : wfd.getFolderName();
		if (wfd.getFolderName() != null && wfd.getAddlProp("type") == null)
		{
			return select("storage = ? AND entityid = ? AND foldername >= ? AND foldername < ?", limit, wfd.getStorage(), wfd.getEntityID(), prefix(folder), folder);
		}
		return select("storage = ? AND entityid = ? AND foldername > ?", limit, wfd.getStorage(), wfd.getEntityID(), folder);
	}

	/** The prefix whose upper bound (WFSDB's ALTER_PREFIX: its last character raised by one) is the given one. */
	private static String prefix(String bound)
	{
		return bound.substring(0, bound.length() - 1) + (char) (bound.charAt(bound.length() - 1) - 1);
	}

	/**
	 * The entity that follows (storage, entityID) in token order, for a walk over every entity;
	 * from the first one when both are null.
	 */
	static List<Row> cleanup(String storage, String entityID) throws Exception
	{
		if (storage == null || entityID == null)
		{
			return new ArrayList<Row>(QueryExecutor.execute(WFSCassandraManager.getSession(), new SimpleStatement("SELECT " + COLUMNS + " FROM " + TABLE + " LIMIT 1")).all());
		}
		return new ArrayList<Row>(QueryExecutor.execute(WFSCassandraManager.getSession(), new SimpleStatement("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE token(storage, entityid) > token(?, ?) LIMIT 1", storage, entityID)).all());
	}
}
