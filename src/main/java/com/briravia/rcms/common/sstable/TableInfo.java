package com.briravia.rcms.common.sstable;

/**
 * The keyspace and table name of one Cassandra table.
 */
public interface TableInfo {
    String getKeyspace();

    String getTableName();
}
