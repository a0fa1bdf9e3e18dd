/*
 * Maps each configuration getter to a property key and a default, reading from the properties
 * loaded by EnhanceProperties. Per-technology getters build their key from the lowercased
 * technology name, so a null name throws. Thread-count defaults are derived from memory: the
 * available_memory setting in gigabytes, times 1024, divided by the megabytes given to one
 * process.
 */
package com.briravia.rcms.common.config;

public class RCMSConfigFile extends EnhanceProperties implements IRCMSConfigService{
    protected static String KEYSPACE_NAME = "keyspace_name";
    protected static String CLUSTER_NAME = "cluster_name";
    protected static String HOST = "cassandra_host";
    protected static String PORT = "cassandra_port";
    protected static String CQL_VERSION = "cql_version";
    protected static String CASSANDRA_VERSION = "cassandra_version";
    protected static String MAX_CONNS_HOST = "max_conns_host";
    protected static String CONNECTION_POOL_NAME = "connection_pool_name";
    protected static String REPLICATION_FACTOR = "replication_factor";
    protected static String STRATEGY_CLASS = "strategy_class";
    
    public RCMSConfigFile(){
        
    }
   
    public String getClusterName(){
        return getStringVal(CLUSTER_NAME, DEFAULT_CLUSTER_NAME);
    }
    public String getKeyspaceName(){
        return getStringVal(KEYSPACE_NAME, DEFAULT_KEYSPACE_NAME);
    }
    public String getCqlVersion(){
        return getStringVal(CQL_VERSION, DEFAULT_CQL_VERSION);
    }
    
    public String getVersion(){
        return getStringVal(CASSANDRA_VERSION, DEFAULT_CASSANDRA_VERSION);
    }
    
    public int getConnectionTimeout(){
        // The setting is in seconds; the default 240 becomes 240,000 milliseconds.
        return getIntVal("cassandra_connection_timeout", 240)*1000;
    }
    
    public String getConnectionPoolName(){
        return getStringVal(CONNECTION_POOL_NAME, DEFAULT_CONNECTION_POOL_NAME);
    }
    
    public int getPort(){
        return getIntVal(PORT, DEFAULT_PORT);
    }
    public int getMaxConnectionPerHost(){
        return getIntVal(MAX_CONNS_HOST, DEFAULT_MAX_CONNS_HOST);
    }
    
    public String getCassandraHost(){
        return getStringVal(HOST, DEFAULT_HOST);
    }
    
    public String getReplicationFactor(){
        return getStringVal(REPLICATION_FACTOR, DEFAULT_REPLICATION_FACTOR);
    }
    
    public String getStrategyClass(){
        return getStringVal(STRATEGY_CLASS, DEFAULT_STRATEGY_CLASS);
    }
    public String getCassandraHome(){
        // Read from the environment, not from the properties file.
        String cassandraHome = System.getenv("CASSANDRA_HOME");
        if (cassandraHome == null) {
            cassandraHome = "C:\\cassandra";
        }
        return cassandraHome;
    }
    
    public String getDatePattern(){
        // DateUtil uses this pattern for all of its parsing and formatting.
        return getStringVal("date_pattern", "yyyyMMdd");
    }
    
    public long getWaitForNextImport(){
        return getLongVal("wait_for_next_import", 5000);
    }
    
    public void reload(String configFilePath){
        // Loads into the same table, so keys absent from the new file keep their earlier values.
        init(configFilePath);
    }
    
    public String getDataDirectory(){
        return getStringVal("data_directory", "D:\\Data");
    }
    
    public long getWaitOnNewData(){
        return getLongVal("wait_on_new_data", 60000);
    }
    
    public int getBulkLoaderBufSize(){
        return getIntVal("bulkloader_bufsize", 8);
    }
    
    /**
     * size of a group are ready to compare
     */
    @Deprecated
    public long getFileSizeThreshold(String nodeTechnology) {
    	// The key is the lowercased technology plus a suffix; for example, "Abc" reads
    	// abc_group_size_threshold.
    	return getLongVal(nodeTechnology.toLowerCase() + "_group_size_threshold", 10000);
    }
    
    /**
     * Total memory supply for comparison process
     */
    public String getCompareMemory(){
    	return getStringVal("comparison_memory", "4G");
    }
    
    /**
     * Converts a memory size string with an M or G suffix to megabytes
     */
    public long getLongCompareMemory(String baseMem) {
    	// Values are in megabytes: "512m" gives 512, "4G" gives 4096, and a string with neither
    	// suffix gives 1; a non-numeric prefix before the suffix throws NumberFormatException.
    	long result = 1;
    	if(baseMem.endsWith("M") || baseMem.endsWith("m")) {
    		return Long.valueOf(baseMem.substring(0, baseMem.length() - 1));
    	} else if(baseMem.endsWith("G") || baseMem.endsWith("g")) {
    		return 1024 * Long.valueOf(baseMem.substring(0, baseMem.length() - 1));
    	}
    	return result;
    }
    
    /**
     * true if Garbage Collection is launched one per group, otherwise false.
     */
    public boolean isGCPerGroup(){
    	return getBooleanVal("gc_per_group", false);
    }
    
    /**
     * true if Garbage Collection is launched one per technology, otherwise false.
     */
    public boolean isGCPerTech(){
    	return getBooleanVal("gc_per_tech", false);	
    }
    
    /**
     * true if Garbage Collection is launched at the end of the comparison process, otherwise false.
     */
    public boolean isGCAtTheCompletion(){
    	return getBooleanVal("gc_at_completion", false);	
    }
    
    /**
     * true if Re-Indexing is enabled
     */
    public boolean isReIndexing(){
    	return getBooleanVal("indexing", false);
    }
    
    /**
     * Get default number of threads for Comparison process from supplied memory
     * Total memory/Required memory for a comparison process
     */
    int getDefaultNumberOfThreads(String baseMem) {
        long mem = getLongCompareMemory(baseMem);
        // available_memory is in gigabytes; the default 22 gives 22528 MB.
        long remainMem = 1024 * getIntVal("available_memory", 22);
    	
        // Integer division truncates: 22528 / 4096 for the 4G default gives 5, and a size of 0
        // throws ArithmeticException.
        int threads = (int)(remainMem / mem);
    	return threads;
    }
    
    /**
     * Number of threads processing MO comparison, by default derived from
     * the available memory and the comparison memory
     */
    public int getMOCompareExecuteThread(String nodeTechnology) {
    	
        // The default is computed before the lookup, so a comparison_memory whose number before
        // the M or G does not parse throws even when the per-technology key is set.
        return getIntVal(nodeTechnology.toLowerCase() + "_mo_compare_execute_thread"
        		, getDefaultNumberOfThreads(getCompareMemory()));
    }
    
    /**
     * Return the queue size of MO comparison process.
     */
    public int getNumberOfQueue(String nodeTechnology) {
        return getIntVal(nodeTechnology.toLowerCase() + "_mo_compare_queue_size", 16000);
    }
    
    /**
     * Return numbers of threads to process comparison in technology level
     */
    public int getTechExecuteThread() {
    	return getIntVal("tech_execute_thread", 1);
    }
    
    @Deprecated
    public int getMoType(String nodeTechnology) {
        // Reads the key comparision_ plus the lowercased technology; only the exact value high_mo
        // gives 1, and anything else, including a missing key, gives -1.
        String value= getStringVal("comparision_" + nodeTechnology.toLowerCase(), "low_mo");
        if("high_mo".equals(value)){
            return 1;
        }
        else{
            return -1;
        }
    }
    
    @Deprecated
    public String getCompareTye(String nodeTechnology) {
        // Same key as getMoType, returned as the raw string.
        return getStringVal("comparision_" + nodeTechnology.toLowerCase(), "low_mo");
    }
    
    @Deprecated
    public int getReportQueueSize(String nodeTechnology){
        // The technology argument is not used; one report_queue_size applies to all technologies.
        return getIntVal("report_queue_size", -1);
    }
    
    @Deprecated
    public int getNoOfImport(String nodeTech){
        return getIntVal("typeofimport_" + nodeTech.toLowerCase(), 1);
    }
    
    /**
     * Number of import threads, by default derived from the available memory
     * and the importer memory
     */
    public int getImporterThread(String nodeTech){
        // The default always uses the shared importer memory, not the per-technology one; with the
        // 3G default and 22 GB available, that is 22528 / 3072 = 7 threads.
        return getIntVal("importer_thread_" + nodeTech.toLowerCase(), getDefaultNumberOfThreads(getImporterMemory("all")));
    }

    /**
     * Allocated memory of import process
     */
    public String getImporterMemory(String nodeTech){
    	if("all".equalsIgnoreCase(nodeTech)){
    		// Both "all" in any case and an empty name read the shared key.
    		return getStringVal("importer_memory_all", "3G");
    	} else if(nodeTech.isEmpty()) {
    		return getStringVal("importer_memory_all", "3G");
    	}
        // A missing per-technology key falls back to 3G, not to the value of importer_memory_all.
        return getStringVal("importer_memory_" + nodeTech.toLowerCase(), "3G") ;
    }
    
    @Deprecated
    public String getCompareType(String nodeTech){
    	// The key has no separator, so technology "Abc" reads compare_typeabc.
    	return getStringVal("compare_type" + nodeTech.toLowerCase(), "tree");
    }
    
    public String getWebFtpHost(String defaultVal){
        return getStringVal("web_ftp_host", defaultVal);
    }
    
    public String getWebFtpUser(String defaultVal){
        return getStringVal("web_ftp_user", defaultVal);
    }
    
    public String getWebFtpPassword(String defaultVal){
        return getStringVal("web_ftp_password", defaultVal);
    }
    
    public String getRCMSHome(){
        return PropertyHelper.getEnv("RCMS_HOME", "C:\\RCMS");
    }
    
    public String getPluginNames() {
    	return getStringVal("plugin_names", "");
    }
    
    public String getJmxOption() {
    	return getStringVal("jmx_option", "");
    }
    
    public static void main(String[] args){
    	RCMSConfigFile file = new RCMSConfigFile();
    	// No init call is made here, so props stays null, every setting takes its default, and
    	// this prints 7.
    	System.out.println(file.getDefaultNumberOfThreads("3G"));
    	System.exit(0);
    }
    
    public String getStringVal(String key){
        // Returns null when the key is missing.
        return super.getStringVal(key, null);
    }
}
