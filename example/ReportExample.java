/*
 * Builds one day's MO report. Every RNC node of the date is parsed with its own RowWriter, which
 * logs each finished MO item as a row to one shared MultJVMFileLogger and counts it. The counts
 * are summed over all nodes. The logger is then stopped, and rollOver zips the CSV files of the
 * log folder into <date>.zip under RCMS_HOME/logs.
 */
import com.briravia.rcms.common.entities.MoItem;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.entities.Technology;
import com.briravia.rcms.common.file.MultJVMFileLogger;
import com.briravia.rcms.common.file.RCMSLogFactory;
import com.briravia.rcms.common.filter.NonFilter;
import com.briravia.rcms.common.parser.IMOHandler;
import com.briravia.rcms.common.parser.IXMLParser;
import com.briravia.rcms.common.parser.XMLParserFactory;
import com.briravia.rcms.common.sstable.XMLFiles;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The README's example: parses the RNC dumps of a day and writes one CSV row per MO item, then
 * bundles the day's reports into <date>.zip.
 */
public class ReportExample {

    public static void main(String[] args) throws Exception {
        String date = args.length > 0 ? args[0] : "20261216";
        // The cast needs the factory to return a MultJVMFileLogger. That one logger is shared by
        // every node, so all rows land in a single report.
        MultJVMFileLogger report = (MultJVMFileLogger) RCMSLogFactory.getLogger("mo_report", date);
        int rows = 0;
        for (Node node : XMLFiles.getTechNodes(new Technology(date, "RNC")).values()) {
            // A fresh writer per node counts only that node's rows, and the count is added to the
            // total once execute returns.
            RowWriter writer = new RowWriter(report);
            IXMLParser parser = XMLParserFactory.create(node);
            // The filter and the handler must be set before execute, which drives all the
            // callbacks.
            parser.setFilter(new NonFilter());
            parser.addHandler(writer);
            parser.execute();
            rows += writer.rows;
        }
        report.stop();
        // The logger is stopped before the bundle is made, so no row is written while the CSV
        // files are being zipped.
        RCMSLogFactory.rollOver(date);
        System.out.println(rows + " rows written to " + report.getActiveFile());
        // This only prints the expected path. With FTP enabled, DailyBundleTest shows the zip is
        // moved out of the log folder after upload.
        System.out.println("Daily zip: " + new File(System.getenv("RCMS_HOME"), "logs/" + date + ".zip"));
    }

    /** Writes each finished MO item as a row: node, MO, and its parameters joined by ';'. */
    static class RowWriter implements IMOHandler {
        /**
         * The logger is shared with the other writers and is stopped by main, never by a writer.
         */
        final MultJVMFileLogger report;
        int rows;

        RowWriter(MultJVMFileLogger report) {
            this.report = report;
        }

        public void onMoItem(MoItem item) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("node", item.getNodeName());
            row.put("mo", item.getMoName());
            // Map.toString gives {A=1, B=2}; replacing ", " with ';' and then removing the braces
            // leaves A=1;B=2.
            row.put("parameters", item.getAttributes().toString().replace(", ", ";").replaceAll("[{}]", ""));
            // CsvLoggerTest shows that the first map's keys become the CSV header and that later
            // maps are matched to it by key.
            report.info(row);
            System.out.println(row);
            rows++;
        }

        public void onStartFile(IXMLParser parser) {
        }

        public void onStartMoClass(IXMLParser parser, String moClass) {
        }

        public void onStartMoObject(IXMLParser parser, String moObject) {
        }

        public void onStartParameter(IXMLParser parser, String name, String value) {
        }

        public void onEndMoClass(IXMLParser parser, String moClass) {
        }

        public void onEndFile(IXMLParser parser) {
        }

        public void finish() {
        }
    }
}
