-- WFS's keyspace on the node's Cassandra cluster (the _inventoryinfo cluster that serves "WFS"): one row per stored
-- file version (ctime, the version's time UUID; newest first), the WFD as its value.
CREATE KEYSPACE IF NOT EXISTS "WFS" WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
CREATE TABLE IF NOT EXISTS "WFS".wfsfilemapping (storage text, entityid text, foldername text, filepath text, ctime text, value text, PRIMARY KEY ((storage, entityid), foldername, filepath, ctime))
    WITH CLUSTERING ORDER BY (foldername ASC, filepath ASC, ctime DESC);
