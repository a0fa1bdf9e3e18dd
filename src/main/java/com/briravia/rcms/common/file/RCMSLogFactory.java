/*
 * Keeps one shared MultJVMFileLogger for each final file path and, on a daily roll-over, zips the
 * day's CSV logs and can send them by FTP. The two-argument getLogger overloads place a short name
 * under LOG_HOME, or under RCMS_HOME when LOG_HOME is empty, in a logs folder. getLogger then
 * reuses the cached logger or creates and starts a new one, and a cached logger is moved to the
 * given date. rollOver compresses every .csv file in the log folder into date.zip. When enable_ftp
 * is true, it sends the zip and an empty .complete file, then records the date. Logger creation
 * and roll-over run under one fair lock.
 */
package com.briravia.rcms.common.file;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.ftp.FTPForwarderJob;
import ch.qos.logback.core.ftp.SimpleFTPTransfer;
import ch.qos.logback.core.rolling.helper.CompressionMode;

import com.briravia.rcms.common.config.IRCMSConfigService;
import com.briravia.rcms.common.config.RCMSConfigFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCMSLogFactory {
    static final Logger rcmsLogger = LoggerFactory.getLogger("RCMS");
    /**
     * Date used by the getLogger overloads that take none; it is set by getLogger(name, date),
     * setActiveDate and rollOver.
     */
    static String activeDate;
    protected static final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Keyed by the final path string passed to the three-argument getLogger; entries are never
     * removed.
     */
    static Map<String, RCMSLogger> loggers = new HashMap<String, RCMSLogger>();
    static ZipCompressor compressor = new ZipCompressor(CompressionMode.ZIP);
    private static final String RCMS_LOG_DIR = "logs";
    final static IRCMSConfigService config = RCMSConfigFactory.build();

    static SimpleFTPTransfer forwarder;

    /**
     * Runs under the lock, so only one roll-over compresses or transfers at a time. initFtp is
     * retried on each call until it builds a forwarder, which happens only when enable_ftp is not
     * false.
     */
    public static void rollOver(String date) throws IOException {
        lock.lock();
        try {
            if (forwarder == null) {
                initFtp();
            }
            // Null when the log folder does not exist; nothing is then sent, but activeDate still
            // moves to the new date.
            String path = compress(date);
            rcmsLogger.debug("create daily report file " + path);
            if (path != null && "true".equalsIgnoreCase(config.getStringVal("enable_ftp", "false"))) {
                forwarder.onRollOver(path);
                // send complete request.
                String completePath = path + ".complete";
                // The marker is created next to the archive and sent after it.
                File completeFile = new File(completePath);
                completeFile.createNewFile();
                forwarder.onRollOver(completePath);
                String enableOneDay = System.getenv("ENABLE_ONEDAY");
                // With ENABLE_ONEDAY set to true, the forwarder is shut down after this transfer.
                // forwarder stays non-null, so initFtp does not run again.
                if ("true".equalsIgnoreCase(enableOneDay)) {
                    try {
                        forwarder.shutdown();
                    } catch (Exception ex) {
                    }
                }
                rcmsLogger.debug("Transferred daily report file " + path);
            }
            activeDate = date;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns without a forwarder when enable_ftp is false. Otherwise it builds the FTP job from
     * config values on port 21 and starts it. Pending files go in a transferring folder and sent
     * files go in a per-year transferred folder under the log folder.
     */
    static void initFtp() {
        if ("false".equalsIgnoreCase(config.getStringVal("enable_ftp", "false"))) {
            return;
        }
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        FTPForwarderJob ftpForwarder = new FTPForwarderJob();
        forwarder = new SimpleFTPTransfer();
        forwarder.setContext(lc);
        ftpForwarder.setContext(lc);
        String host = config.getWebFtpHost("192.168.1.121");
        int port = 21;
        String userName = config.getWebFtpUser("ftpuser");
        String password = config.getWebFtpPassword("ftpuser");
        System.out.println("Connect to " + host + " user=[" + userName + "];pass=[******]");
        String remoteDir = config.getStringVal("web_ftp_folder");
        if (remoteDir == null) remoteDir = "";
        ftpForwarder.setFtpHost(host);
        ftpForwarder.setFtpPort(port);
        ftpForwarder.setUserID(userName);
        ftpForwarder.setPassword(password);
        ftpForwarder.setRemoteDir(remoteDir);
        ftpForwarder.setForwardFolder(getLogFolder() + File.separator + "transferring");
        ftpForwarder.setLocalBackup(getLogFolder() + File.separator + "transferred" + File.separator + "%d{yyyy}");
        forwarder.setFtpForwarder(ftpForwarder);
        forwarder.onStart();
    }

    /**
     * Uses the same fallback from LOG_HOME to RCMS_HOME that the getLogger overloads and compress
     * repeat inline.
     */
    static String getLogFolder() {
        String rcmsHome = System.getenv("LOG_HOME");
        if (rcmsHome == null || "".equals(rcmsHome)) {
            rcmsHome = System.getenv("RCMS_HOME");
        }
        return rcmsHome + File.separator + RCMS_LOG_DIR;
    }
    public static void setActiveDate(String activeDate) {
        RCMSLogFactory.activeDate = activeDate;
    }

    /**
     * Uses the name as given, without the log folder, with the current activeDate and a 30 MB
     * limit.
     */
    public static RCMSLogger getLogger(String name) {
        return getLogger(name, activeDate, 30);
    }

    /**
     * For example, LOG_HOME=/app and the name trades give /app/logs/trades, so the date 20151130
     * leads to /app/logs/trades_20151130.0.csv. The date also becomes the shared activeDate.
     */
    public static RCMSLogger getLogger(String name, String date) {
        activeDate = date;
        String rcmsHome = System.getenv("LOG_HOME");
        if (rcmsHome == null || "".equals(rcmsHome)) {
            rcmsHome = System.getenv("RCMS_HOME");
        }

        if (rcmsHome != null) {
            name = rcmsHome + File.separator + RCMS_LOG_DIR + File.separator + name;
        }
        return getLogger(name, activeDate, 30);
    }

    /**
     * Like the date overload, but it keeps the current activeDate and takes the size limit in
     * megabytes.
     */
    public static RCMSLogger getLogger(String name, long maxFileSize) {
        String rcmsHome = System.getenv("LOG_HOME");
        if (rcmsHome == null || "".equals(rcmsHome)) {
            rcmsHome = System.getenv("RCMS_HOME");
        }

        if (rcmsHome != null) {
            name = rcmsHome + File.separator + RCMS_LOG_DIR + File.separator + name;
        }
        return getLogger(name, activeDate, maxFileSize);
    }

    /**
     * A cached logger is moved to date, which closes its file and restarts at index 0 if the date
     * differs; maxFileSize is then ignored. A new logger writes events unchanged and is started
     * before it is cached.
     */
    public static RCMSLogger getLogger(String name, String date, long maxFileSize) {
        lock.lock();
        try {
            if (loggers.containsKey(name)) {
                RCMSLogger logger = loggers.get(name);
                logger.rollOverByDate(date);
                return logger;
            } else {
                MultJVMFileLogger logger = new MultJVMFileLogger();
                logger.setFilePath(name);
                logger.setRcmsDate(date);
                logger.setMaxFileSize(maxFileSize);
                logger.setLayout(new Encoder<String>() {
                    @Override
                    public String layout(String event) {
                        return event;
                    }
                });
                logger.start();
                loggers.put(name, logger);
                return logger;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deletes any existing date.zip first, so the archive is rebuilt from the current .csv files.
     */
    private static String compress(String date) {
        String rcmsHome = System.getenv("LOG_HOME");
        if (rcmsHome == null || "".equals(rcmsHome)) {
            rcmsHome = System.getenv("RCMS_HOME");
        }
        String logPath = "";
        if (rcmsHome != null) {
            logPath = rcmsHome + File.separator + RCMS_LOG_DIR + File.separator;
        }

        File logDir = new File(logPath);


        String backupPath = logPath + File.separator + date + ".zip";
        File bak = new File(backupPath);
        if (bak.exists()) bak.delete();
        if (logDir != null && logDir.exists()) {
            File[] files = logDir.listFiles();
            for (File file : files) {
                // Only .csv files are passed to the compressor, each with the archive path and its
                // own file name.
                if (file.getName().endsWith(".csv")) {
                    compressor.compress(file.getAbsolutePath(), backupPath, file.getName());
                }
            }
            return backupPath;
        } else {
            System.out.println(logPath + " does not exist.");
        }

        return null;
    }
}
