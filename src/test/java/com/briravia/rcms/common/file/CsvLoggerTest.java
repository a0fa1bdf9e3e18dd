/*
 * Checks MultJVMFileLogger's CSV output under RCMS_HOME/logs. The first row's keys become the
 * header, later rows are matched to it by key, and both a new date and a full file start a new
 * numbered file. Lines may be written after info returns, so waitForLines polls the file instead
 * of reading it at once.
 */
package com.briravia.rcms.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CsvLoggerTest {
    static final String LOGS = System.getenv("RCMS_HOME") + "/logs/";

    /**
     * Polls up to 500 times at 10 ms, about five seconds, then reads whatever is there. A timeout
     * therefore shows up as a failed line assertion, not as an exception.
     */
    static List<String> waitForLines(String path, int count) throws Exception {
        for (int i = 0; i < 500; i++) {
            File file = new File(path);
            if (file.exists() && Files.readAllLines(file.toPath()).size() >= count) {
                break;
            }
            Thread.sleep(10);
        }
        return Files.readAllLines(new File(path).toPath());
    }

    /**
     * Keys and values alternate. LinkedHashMap keeps their order, which becomes the column order.
     */
    static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    public void writesHeaderRowsAndStartsANewFileOnANewDate() throws Exception {
        MultJVMFileLogger logger = (MultJVMFileLogger) RCMSLogFactory.getLogger("report", "20261205");
        logger.info(row("node", "N1", "mo", "CELL"));
        // Only header columns are written: the missing node becomes n/a and the extra key is
        // dropped. A list fills the columns by position, and a null is also written as n/a.
        logger.info(row("mo", "URA", "extra", "x"));
        logger.info(Arrays.asList("N3", null));
        assertEquals(Arrays.asList("node,mo", "N1,CELL", "n/a,URA", "N3,n/a"), waitForLines(LOGS + "report_20261205.0.csv", 4));

        // The same name with another date returns the same logger, which then writes to that
        // date's file with a fresh header.
        assertTrue(logger == RCMSLogFactory.getLogger("report", "20261206"));
        logger.info(row("node", "N4", "mo", "GCELL"));
        assertEquals(Arrays.asList("node,mo", "N4,GCELL"), waitForLines(LOGS + "report_20261206.0.csv", 2));
    }

    @Test
    public void startsTheNextIndexAtTheSizeCap() throws Exception {
        // The third argument acts as a size cap of 1 MB: file 0 reaches at least 1024 × 1024 bytes
        // before index 1 starts.
        MultJVMFileLogger logger = (MultJVMFileLogger) RCMSLogFactory.getLogger(LOGS + "big", "20261205", 1);
        char[] value = new char[1000];
        Arrays.fill(value, 'v');
        // 1100 rows of about 1000 characters come to just over 1 MB, so the rows are split across
        // the two indexed files read below.
        for (int i = 0; i < 1100; i++) {
            logger.info(row("id", "" + i, "value", new String(value)));
        }
        logger.stop();
        List<String> first = Files.readAllLines(new File(LOGS + "big_20261205.0.csv").toPath());
        List<String> second = Files.readAllLines(new File(LOGS + "big_20261205.1.csv").toPath());
        assertEquals("id,value", first.get(0));
        assertEquals("id,value", second.get(0));
        // Each file repeats the header, hence the minus 2; no row is lost or duplicated across the
        // split.
        assertEquals(1100, first.size() + second.size() - 2);
        assertTrue(new File(LOGS + "big_20261205.0.csv").length() >= 1024 * 1024);
    }
}
