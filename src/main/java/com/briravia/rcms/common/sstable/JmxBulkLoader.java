/*
 * Connects over JMX RMI to a Cassandra node, proxies its StorageService MBean and asks the node to
 * bulk load SSTables from a directory path. The constructor connects, so an instance is usable
 * until close. It also offers recursive directory purging and a command-line entry point that
 * loads one directory from a configured path.
 */
package com.briravia.rcms.common.sstable;

import com.briravia.rcms.common.config.PropertyHelper;

import java.io.File;
import java.io.IOException;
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

public class JmxBulkLoader {

    private static final Logger logger = LoggerFactory.getLogger("RCMS");

    private JMXConnector connector;

    private StorageServiceMBean storageBean;

    public JmxBulkLoader(String host, int port) throws Exception {
        connect(host, port);
    }

    private void connect(String host, int port) throws Exception {
        JMXServiceURL jmxUrl = new JMXServiceURL(String.format(
                "service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi", host, port));
        Map<String, Object> env = new HashMap<>();
        // tcp timeout = 30 seconds
        env.put("sun.rmi.transport.tcp.responseTimeout", 30000);
        // socket timeout = 30 seconds
        env.put("jmx.remote.x.server.connection.timeout", 30000);
        // heartbeat = don't check
        env.put("jmx.remote.x.client.connection.check.period", 0);
        // Connection failures propagate out of the constructor, so no instance exists without an
        // open connector.
        connector = JMXConnectorFactory.connect(jmxUrl, env);
        MBeanServerConnection mbeanServerConn = connector.getMBeanServerConnection();
        ObjectName name = new ObjectName("org.apache.cassandra.db:type=StorageService");
        storageBean = JMX.newMBeanProxy(mbeanServerConn, name, StorageServiceMBean.class);
    }

    public void close() throws IOException {
        connector.close();
    }

    public void bulkLoad(String path) {
        storageBean.bulkLoad(path);
    }
    
    /**
     * Flushes table columnFamily of keyspace "ran" after the load. A failure in either step is
     * only logged, so the caller cannot tell that it failed.
     */
    public void bulkLoad(String path, String columnFamily) {
        try {
            storageBean.bulkLoad(path);
            storageBean.forceKeyspaceFlush("ran", new String[]{columnFamily});
        } catch (Exception ex){
            logger.error("BulkLoad columnfamily " + columnFamily + " failed. Plz retry it manual");
        }
    }

    /**
     * dir must be an existing directory, since listFiles returns null otherwise and the loop
     * throws NullPointerException. Each entry is deleted after its own contents, plain file sizes
     * are summed before deletion, and dir itself is kept. Example: a.db of 10 bytes plus sub/b.db
     * of 5 bytes returns 15 and attempts to delete b.db, sub and a.db.
     */
    public long purgeDirectory(File dir) {
        logger.debug("Purging directory " + dir.getAbsolutePath());
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                size += purgeDirectory(file);
            } else {
                size += file.length();
            }
            file.delete();
        }
        logger.debug("Purged directory " + dir.getAbsolutePath());
        return size;
    }

    public long purgeDirectory(String dirPath) {
        File dir = new File(dirPath);
        return purgeDirectory(dir);
    }

    public static void main(String[] args) throws Exception {
        try {
            String host = "localhost";
            // The first argument, when given, replaces localhost as the target host. The directory
            // comes from the sstableFile setting read through PropertyHelper, with a built-in
            // default.
            if (args.length > 0) {
                host = args[0];
            }
            String file = PropertyHelper.getEnv("sstableFile", "B:\\ProgramData\\rcms\\data\\20141211\\NODE_RNC\\GRAIN_DATA\\main_data_rnc_berh3.0.csv\\ran\\ran.main_data_rnc_berh3");
            JmxBulkLoader jmxBulkLoader = new JmxBulkLoader(host, 7199);

            File currentDir = new File(file);
            System.out.println("start bulkload from " + currentDir.getAbsolutePath());
            jmxBulkLoader.bulkLoad(currentDir.getAbsolutePath());

            // close is skipped if bulkLoad throws; the exception is only printed.
            jmxBulkLoader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
