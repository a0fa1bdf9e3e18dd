/*
 * Checks rollOver's daily bundle. Every CSV file in RCMS_HOME/logs goes into <date>.zip. With FTP
 * enabled, the zip is uploaded and then an empty .complete marker follows; afterwards a copy is
 * kept under transferred/<year> and the zip is gone from the log folder. An embedded FTP server on
 * the loopback address records the uploads as they end, which is how the order is checked.
 */
package com.briravia.rcms.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briravia.rcms.common.TestData;
import com.briravia.rcms.common.config.RCMSConfigFactory;
import com.briravia.rcms.common.config.RCMSConfigFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

public class DailyBundleTest {
    static final File LOGS = new File(System.getenv("RCMS_HOME"), "logs");

    /**
     * Only the file names matter; each file gets a header and one row.
     */
    static void writeCsv(String name) throws IOException {
        LOGS.mkdirs();
        try (FileWriter w = new FileWriter(new File(LOGS, name))) {
            w.write("a,b\n1,2\n");
        }
    }

    @Test
    public void zipsEveryCsvOfTheLogFolder() throws Exception {
        writeCsv("one_20261207.0.csv");
        writeCsv("two_20261207.0.csv");
        // A file that is not CSV, in the same folder, must stay out of the zip.
        new File(LOGS, "note.txt").createNewFile();
        RCMSLogFactory.rollOver("20261207");

        Set<String> entries = new TreeSet<>();
        try (ZipFile zip = new ZipFile(new File(LOGS, "20261207.zip"))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        // The expected set is read from the folder after rollOver, so CSV files left there by
        // other tests count too. The zip must hold exactly the CSV files, under their bare names.
        Set<String> csv = new TreeSet<>();
        for (File file : LOGS.listFiles()) {
            if (file.getName().endsWith(".csv")) {
                csv.add(file.getName());
            }
        }
        assertTrue(entries.contains("two_20261207.0.csv"));
        assertEquals(csv, entries);
    }

    @Test
    public void sendsTheZipThenItsMarkerByFtp() throws Exception {
        File root = new File(LOGS.getParentFile(), "ftp-root");
        new File(root, "reports").mkdirs();
        List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Loopback port 21 is the standard FTP port; binding it can need extra privileges.
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("rcms");
        user.setPassword("rcms");
        // The user's home is ftp-root with write permission, and reports, made above, is the
        // folder that web_ftp_folder names.
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        // The ftplet records each finished upload's file name in a synchronized list, because the
        // server calls it from its own threads; the list's order is the order asserted at the end.
        factory.getFtplets().put("order", new DefaultFtplet() {
            @Override
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
                uploads.add(request.getArgument());
                return FtpletResult.DEFAULT;
            }
        });
        FtpServer server = factory.createServer();
        server.start();
        // The cast gives access to reload and holds only while build returns an RCMSConfigFile.
        RCMSConfigFile config = (RCMSConfigFile) RCMSConfigFactory.build();
        try {
            // FTP is turned on for this test alone; finally turns it off again so rollOvers in
            // other tests do not upload.
            config.reload(TestData.properties("enable_ftp=true\nweb_ftp_folder=reports\n"));
            writeCsv("three_20261208.0.csv");
            RCMSLogFactory.rollOver("20261208");
            // The uploads may end after rollOver returns, so the test waits up to 200 × 50 ms, ten
            // seconds, for both files.
            for (int i = 0; i < 200 && uploads.size() < 2; i++) {
                Thread.sleep(50);
            }
        } finally {
            config.reload(TestData.properties("enable_ftp=false\n"));
            server.stop();
        }
        assertEquals(java.util.Arrays.asList("20261208.zip", "20261208.zip.complete"), uploads);
        // The kept copy is filed under the current year taken from the clock, not under the year
        // in the file name.
        File copy = new File(LOGS, "transferred/" + Calendar.getInstance().get(Calendar.YEAR) + "/20261208.zip");
        assertArrayEquals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(new File(root, "reports/20261208.zip").toPath()));
        // The marker is an empty file, sent after the zip.
        assertEquals(0, new File(root, "reports/20261208.zip.complete").length());
        assertFalse(new File(LOGS, "20261208.zip").exists());
    }
}
