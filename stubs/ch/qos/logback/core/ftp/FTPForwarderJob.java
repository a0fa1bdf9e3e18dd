/*
 * Stand-in for logback's FTP forwarder, which no registry serves: only what RCMSLogFactory and
 * SimpleFTPTransfer use. It sends the files waiting in the forward folder with commons-net.
 */
package ch.qos.logback.core.ftp;

import ch.qos.logback.core.rolling.helper.FileNamePattern;
import ch.qos.logback.core.spi.ContextAwareBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPForwarderJob extends ContextAwareBase implements Runnable {

    private String ftpHost;
    private int ftpPort;
    private String userID;
    private String password;
    private String remoteDir;
    private String forwardFolder;
    private String localBackup;

    /**
     * Sends the waiting files, oldest first, each then moved into the local backup folder. It stops
     * at the first failure, so the files left wait for the next run in their order.
     */
    @Override
    public synchronized void run() {
        File[] files = new File(forwardFolder).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        File backup = new File(new FileNamePattern(localBackup, getContext()).convert(new Date()));
        backup.mkdirs();
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(ftpHost, ftpPort);
            if (!ftp.login(userID, password)) {
                throw new IOException("login refused: " + ftp.getReplyString());
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            if (!remoteDir.isEmpty() && !ftp.changeWorkingDirectory(remoteDir)) {
                throw new IOException("no remote folder " + remoteDir);
            }
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    if (!ftp.storeFile(file.getName(), in)) {
                        throw new IOException("store " + file.getName() + " refused: " + ftp.getReplyString());
                    }
                }
                if (!file.renameTo(new File(backup, file.getName()))) {
                    addWarn("Cannot move " + file + " into " + backup);
                }
                addInfo("Sent " + file.getName() + " to " + ftpHost);
            }
            ftp.logout();
        } catch (IOException ex) {
            addError("FTP transfer to " + ftpHost + " failed", ex);
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ex) {
            }
        }
    }

    public String getForwardFolder() {
        return forwardFolder;
    }

    public void setFtpHost(String ftpHost) {
        this.ftpHost = ftpHost;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }

    public void setForwardFolder(String forwardFolder) {
        this.forwardFolder = forwardFolder;
    }

    public void setLocalBackup(String localBackup) {
        this.localBackup = localBackup;
    }
}
