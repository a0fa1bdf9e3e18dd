/*
 * Pairs a date and technology, held by the Technology superclass, with the keyspace and table name
 * that TableInfo exposes, so one object names both the report's day and the table it belongs to.
 */
package com.briravia.rcms.common.entities;

import com.briravia.rcms.common.sstable.TableInfo;

/**
 * The Cassandra table of one report, for a date and technology.
 */
public class ReportInfo extends Technology implements TableInfo {

    private String keyspace;
    private String tableName;

    public ReportInfo(String date, String techName, String keyspace, String tableName) {
        super(date, techName);
        this.keyspace = keyspace;
        this.tableName = tableName;
    }

    @Override
    public String getKeyspace() {
        return keyspace;
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
