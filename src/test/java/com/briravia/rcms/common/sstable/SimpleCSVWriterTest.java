/*
 * Checks that SimpleCSVWriter writes rows as gzip-compressed parts named path__0, path__1 and so
 * on, one CSV line per row. Map values are expected joined as key=value and lists joined by
 * semicolons. The anonymous subclass fixes the output path, so the test knows which files to read.
 */
package com.briravia.rcms.common.sstable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class SimpleCSVWriterTest {

    @Test
    public void writesGzipPartsOfJoinedValues() throws Exception {
        final String path = System.getenv("RCMS_HOME") + "/export/items.csv.gz";
        new File(path).getParentFile().mkdirs();
        // a part left by an earlier run is replaced, not appended to
        Files.write(Paths.get(path + "__0"), "stale".getBytes());
        SimpleCSVWriter writer = new SimpleCSVWriter() {
            @Override
            protected String createAndGetCSVPath() {
                return path;
            }
        };
        writer.initExporter();
        // LinkedHashMap keeps insertion order, which the expected column order node, params, ids
        // depends on.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("node", "N1");
        // A TreeMap keeps the keys sorted, so the joined text is predictable: A=1.
        row.put("params", new TreeMap<>(java.util.Collections.singletonMap("A", "1")));
        row.put("ids", Arrays.asList("x", "y"));
        // The loop writes 100001 rows and the next line one more, 100002 in all; part 0 is
        // expected to hold 100001 lines (one read, 100000 counted), so the last row must start
        // part 1.
        for (int i = 0; i <= 100000; i++) {
            writer.write(row);
        }
        writer.write(row);
        writer.closeExporter();

        // The stale part is plain text, not gzip, so GZIPInputStream would fail on it; reading
        // part 0 therefore also proves it was replaced.
        try (BufferedReader part0 = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(path + "__0"))))) {
            assertEquals("N1,A=1,x;y", part0.readLine());
            assertEquals(100000, part0.lines().count());
        }
        assertTrue(new File(path + "__1").length() > 0);
    }
}
