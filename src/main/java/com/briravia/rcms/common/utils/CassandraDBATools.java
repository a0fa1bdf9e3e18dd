/*
 * Maintenance helpers for a local Cassandra. Most steps run nodetool.bat through
 * CommandLines.runCmd, building each command by string concatenation. Depending on the method, the
 * Cassandra home comes from the config service or from the CASSANDRA_HOME environment variable.
 * cleanDBAll runs the flush, then a remote garbage collection over JMX; index rebuilds take table
 * and index names from fixed strings and the technology name.
 */
package com.briravia.rcms.common.utils;

import com.briravia.rcms.common.config.IRCMSConfigService;
import com.briravia.rcms.common.config.RCMSConfigFactory;
import com.briravia.rcms.common.entities.Technology;
import com.briravia.rcms.common.sstable.XMLFiles;

import java.io.File;
import java.io.IOException;
import java.lang.management.MemoryMXBean;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.cassandra.service.StorageServiceMBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraDBATools {
	/** The rcms logger service */
	private  static final Logger logger = LoggerFactory.getLogger("RCMS");
	
	private static final IRCMSConfigService configService = RCMSConfigFactory.build();

	/**
	 * Cassandra default keyspace
	 */
	public static final String DEFAULT_KEYSPACE = "ran";
	
	/**
	 * rebuildIndexBaselineSecondary replaces TABLE_NAME in both places and INDEX_NAME once, giving
	 * "rebuild_index ran baseline_secondary_schema
	 * baseline_secondary_schema.baseline_secondary_schema_nodetechnology".
	 */
	public static final String REBUILINDEX="\\bin\\nodetool.bat rebuild_index ran TABLE_NAME TABLE_NAME.INDEX_NAME";

	public static String logExtension = ".CSV";
	
	private static void cleanDBMemory(){
		JMXConnector connector = null;
		try {
			 String host = "127.0.0.1";
			 int port = 7199;

			// create remote connection
			JMXServiceURL jmxUrl = new JMXServiceURL(String.format(
					"service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi", host, port));
			Map<String, Object> env = new HashMap<String, Object>();
			connector = JMXConnectorFactory.connect(jmxUrl, env);
			MBeanServerConnection mbeanServerConn = connector
					.getMBeanServerConnection();
			// create StorageService MXBean proxy
			ObjectName name = new ObjectName(
					"org.apache.cassandra.db:type=StorageService");
			
			StorageServiceMBean storageBean = JMX.newMBeanProxy(
					mbeanServerConn, name, StorageServiceMBean.class);

			ObjectName memoryName = new ObjectName(
					"java.lang:type=Memory");
			
			MemoryMXBean memoryMXBean = JMX
					.newMBeanProxy(mbeanServerConn, memoryName, MemoryMXBean.class);
			// The result is discarded; an exception from this call skips the gc through the catch.
			storageBean.getAllDataFileLocations();
			memoryMXBean.gc();
			logger.info("DB is Cleaned");
		} catch (Exception ex) {
			logger.error("Clean db failed. Error message: ", ex);
		} finally {
			try {
				if (connector != null) connector.close();
			} catch (IOException ex) {
			}
		}
	
	}
	
	/**
	 * Errors from either step are caught and logged with their message only, so callers never see
	 * a failure.
	 */
	public static void cleanDBAll(){
		try {
			flushAndCompact();
			cleanDBMemory();
			logger.info("Cleaned database");
		} catch (Exception e) {
			logger.error("Clean DB failed. Error message: " + e.getMessage());
		}
	}
	
	public static void rebuildIndexBaselineSecondary() throws Exception{
		 String cassandraHome = System.getenv("CASSANDRA_HOME");
		 String rebuildIndexBaselineSecondary= cassandraHome +REBUILINDEX.replace("TABLE_NAME", "baseline_secondary_schema").replace("INDEX_NAME", "baseline_secondary_schema_nodetechnology");
		CommandLines.runCmd(rebuildIndexBaselineSecondary);
		
	}

	/**
	 * runCmd returns only stdout and no exit code, so a failing nodetool is not detected here.
	 */
	public static void flush() throws IOException, InterruptedException {
		String cassandraHome = configService.getCassandraHome();
		String command = cassandraHome + File.separator + "bin\\nodetool.bat flush "+DEFAULT_KEYSPACE;
		
		CommandLines.runCmd(command);		
	}
	
	/**
	 * Issues the same flush command as flush; no separate compaction command is run.
	 */
	public static void flushAndCompact() throws IOException, InterruptedException {
		String cassandraHome = configService.getCassandraHome();
		String command = cassandraHome + File.separator + "bin\\nodetool.bat flush "+DEFAULT_KEYSPACE;
		
		CommandLines.runCmd(command);		
	}
	
	/**
	 * The technology name is lower-cased and a fixed version suffix is appended, so "LTE" gives
	 * "lte" plus that suffix.
	 */
	public static String getSchemaVersionByNodeTech(String techName){
		return techName.toLowerCase()+"_v20131122";
	}
	
	public static String getSchemaVersionByNodeTech(Technology tech){
		return tech.getTechNameToLowerCase()+"_v20131122";
	}
	
	/**
	 * Runs only when the config enables reindexing. It rebuilds three indexes on
	 * baseline_report_search_<tech> and one on each summary table; HashMap iteration gives no
	 * fixed order for the summary tables.
	 */
	public static void reIndexing(String techName){
		if(configService.isReIndexing()){
			logger.info("Starting reindexing ...");
			Map<String, String> indexMap = new HashMap<String, String>();
			indexMap.put("daily_summary_report", "daily_summary_node_name");
			indexMap.put("baseline_summary_report", "baseline_summary_node_name");
			String ext = techName.toLowerCase();
			// the search table has several indexes, so they cannot share one map key
			reIndexing("baseline_report_search_"+ext, "BSS_CELL_NAME_INDEX" + "baseline_report_search_"+ext);
			reIndexing("baseline_report_search_"+ext, "BSS_DATE_ID_INDEX" + "baseline_report_search_"+ext);
			reIndexing("baseline_report_search_"+ext, "BSS_PARAMETER_MONAME_INDEX" + "baseline_report_search_"+ext);
			for(String tableName : indexMap.keySet()){
				reIndexing(tableName, indexMap.get(tableName));
			}
			logger.info("Indexing finished.");
		}
		
	}
	
	/**
	 * Example: "<home>\bin\nodetool.bat rebuild_index ran daily_summary_report
	 * daily_summary_report.daily_summary_node_name". Failures are logged so the remaining rebuilds
	 * still run.
	 */
	public static void reIndexing(String tableName, String indexName){
		String cassandraHome = System.getenv("CASSANDRA_HOME");
		String nodetoolBat = cassandraHome + "\\bin\\nodetool.bat rebuild_index ";
		String command = nodetoolBat + DEFAULT_KEYSPACE + " " + tableName + " " + tableName + "." + indexName;
		try {
			CommandLines.runCmd(command);
		} catch (Exception ex) {
			logger.error("Rebuil index " + tableName + ", " + indexName + " failed. Error message: " + ex.getMessage());
		}
	}
	
	/**
	 * Creates the sstable data directory of the table and deletes any old files in it.
	 *
	 * @param nodeTech
	 * @param keyspace
	 * @param tableName
	 * @return the path of the sstable data directory
	 */
	public static String createSSTableDir(Technology nodeTech, String keyspace, String tableName) {
		String sstableDir = XMLFiles.getTechDirectory(nodeTech)
				+ File.separator + "sstables" + File.separator
				+ keyspace + File.separator + keyspace + "."
				+ tableName;
		File dir = new File(sstableDir);
		if (!dir.exists()) {
			logger.info("Created new sstable data dir " + sstableDir);
			dir.mkdirs();
		}
		// File.delete leaves non-empty subfolders in place, and its result is ignored.
		if (dir.isDirectory()) {
			logger.info("Delete all old data files " + sstableDir);
			File[] oldFiles = dir.listFiles();
			for (File listFile : oldFiles) {
				listFile.delete();
			}
		}
		return sstableDir;
	}
}
