/*
 * Runs a bulk load of a table's data directory against the configured Cassandra host. It submits a
 * JmxThread to a single-thread executor and waits up to 60 minutes for each attempt. Failed
 * attempts are retried with doubling delays, and errors end up only in the log.
 */
package com.briravia.rcms.common.sstable;

import com.briravia.rcms.common.config.IRCMSConfigService;
import com.briravia.rcms.common.config.RCMSConfigFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkLoaderUtil {

    private static Logger logger = LoggerFactory.getLogger("RCMS");
    private static IRCMSConfigService configService = RCMSConfigFactory.build();

    /**
     * Any failure is retried, including a timeout from future.get. The delays run 1, 2, 4 ... 256
     * seconds, so the tenth failed attempt sees 512000 ms and rethrows to the outer catch after
     * 511 seconds of waiting. The method returns 0 whether the load succeeded or gave up.
     */
    public static long bulkLoad(String tableName, String tableDataPath) {
        JmxThread jmx = null;
        ExecutorService exe = Executors.newFixedThreadPool(1);
        try {
            boolean stop = false;
            long sleepTime = 1000L;
            do {
                try {
                    // The host is read again on every attempt, so a changed configuration takes
                    // effect on the next retry.
                    String host = configService.getCassandraHost();
                    logger.debug("Starting load data files " + tableDataPath + " to " + host);
                    jmx = new JmxThread(host, tableDataPath, 7199);
                    Future<Boolean> future = exe.submit(jmx);
                    future.get(60, TimeUnit.MINUTES);
                    stop = true;
                } catch (Exception e) {
                    // give up once the retry delay exceeds five minutes
                    if (sleepTime > 5 * 60 * 1000L) {
                        throw e;
                    }
                    try {
                        // Closes the failed attempt's connection before sleeping; any error here
                        // is ignored so the retry still goes ahead.
                        jmx.close();
                    } catch (Exception ex) {
                    }
                    Thread.sleep(sleepTime);
                    logger.warn("JMX load data file " + tableDataPath + " failed.", e);
                    sleepTime = sleepTime * 2L;
                }
            } while (!stop);
        } catch (Exception ex) {
            logger.error("bulkload_loaddata, " + tableName + ", "
                    + ", Error message: " + ex.getMessage() + ", "
                    + tableDataPath);
        } finally {
            // shutdown lets the single worker thread end once its task finishes; it does not wait
            // for that task.
            exe.shutdown();
            if (jmx != null) {
                try {
                    jmx.close();
                } catch (Exception ex) {
                    logger.error("jmx_close, " + tableName + ", "
                            + ", Error message: " + ex.getMessage());
                }
            }
        }
        return 0;
    }
}
