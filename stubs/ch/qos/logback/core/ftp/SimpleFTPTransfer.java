/*
 * Stand-in for logback's FTP transfer, which no registry serves: only what RCMSLogFactory uses.
 * One background worker sends the handed-over files through an FTPForwarderJob, in their order.
 */
package ch.qos.logback.core.ftp;

import ch.qos.logback.core.spi.ContextAwareBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SimpleFTPTransfer extends ContextAwareBase {

    private FTPForwarderJob ftpForwarder;
    private ExecutorService worker;

    public void setFtpForwarder(FTPForwarderJob ftpForwarder) {
        this.ftpForwarder = ftpForwarder;
    }

    public void onStart() {
        worker = Executors.newSingleThreadExecutor();
    }

    /**
     * Moves the file into the forward folder and has the worker send it.
     */
    public void onRollOver(String path) throws IOException {
        File file = new File(path);
        File folder = new File(ftpForwarder.getForwardFolder());
        folder.mkdirs();
        Files.move(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        worker.execute(ftpForwarder);
    }

    /**
     * Lets the worker send what is queued, then stops it.
     */
    public void shutdown() throws InterruptedException {
        worker.shutdown();
        worker.awaitTermination(1, TimeUnit.MINUTES);
    }
}
