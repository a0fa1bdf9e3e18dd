/*
 * Declares the configuration lookups: Cassandra connection settings, the date pattern, import and
 * comparison tuning that may vary by node technology, FTP settings and home paths. The constants
 * are implicitly public static final and serve as defaults when a key is absent.
 */
package com.briravia.rcms.common.config;

public interface IRCMSConfigService {
    final String DEFAULT_KEYSPACE_NAME = "ran";
    final String DEFAULT_CLUSTER_NAME = "Test Cluster";
    final String DEFAULT_HOST = "localhost";
    final int DEFAULT_PORT = 9160;
    final String DEFAULT_CQL_VERSION = "3.2.0";
    final String DEFAULT_CASSANDRA_VERSION = "2.1.2";
    final int DEFAULT_MAX_CONNS_HOST = 500;
    final String DEFAULT_CONNECTION_POOL_NAME = "Thrift connection pool";
    final String DEFAULT_REPLICATION_FACTOR = "1";
    final String DEFAULT_STRATEGY_CLASS = "SimpleStrategy";
    
    public String getStringVal(String key, String defaultVal);
    /**
     * In RCMSConfigFile this form returns null for a missing key.
     */
    public String getStringVal(String key);
    public String getClusterName();
    public String getKeyspaceName();
    public String getCqlVersion();
    public String getVersion();
    public String getConnectionPoolName();
    public int getPort();
    public int getMaxConnectionPerHost();
    public String getCassandraHost();
    public String getReplicationFactor();
    public String getStrategyClass();
    public String getDatePattern();
    public long getWaitForNextImport();
    public String getCassandraHome();
    public String getDataDirectory();
    public long getWaitOnNewData();
    public int getBulkLoaderBufSize();
    public long getFileSizeThreshold(String nodeTechnology);
    public String getCompareMemory();
    public boolean isGCPerGroup();
    public boolean isGCPerTech();
    public boolean isGCAtTheCompletion();
    public boolean isReIndexing();
    public int getMOCompareExecuteThread(String nodeTechnology);
    public int getConnectionTimeout();
    public int getTechExecuteThread();
    public int getMoType(String nodeTechnology);
    public int getNumberOfQueue(String nodeTechnology);
    public int getReportQueueSize(String nodeTechnology);
    /**
     * Distinct from getCompareType: in RCMSConfigFile the two read different keys with different
     * defaults.
     */
    public String getCompareTye(String nodeTechnology);
    public int getNoOfImport(String nodeTech);
    public int getImporterThread(String nodeTech);
    public String getImporterMemory(String nodeTech);
    public String getCompareType(String nodeTech);
    /**
     * In RCMSConfigFile the argument of these three FTP getters is the fallback returned when the
     * key is absent, not a key to look up.
     */
    public String getWebFtpHost(String defaultVal);
    public String getWebFtpUser(String defaultVal);
    public String getWebFtpPassword(String defaultVal);
    public String getRCMSHome();
    public String getPluginNames();
    public String getJmxOption();
}
