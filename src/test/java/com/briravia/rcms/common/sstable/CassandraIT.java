/*
 * Integration tests against a local Cassandra node, reached over Thrift on port 9160 and over JMX
 * on port 7199. schema() opens one shared Thrift client before any test runs, and creates the
 * report and ran keyspaces, their tables and an indexed table. cql() sends statements through that
 * client. writeSSTables drives DefaultImporterAndExporter to export three rows and turn them into
 * SSTable files. Two tests bulk-load those files, through BulkLoaderUtil and through
 * JmxBulkLoader, and check row counts, leftover threads and purged bytes. The third test runs the
 * CassandraDBATools flush, index rebuild and clean, and checks the node log and the RCMS log
 * messages.
 */
package com.briravia.rcms.common.sstable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briravia.rcms.common.entities.ReportInfo;
import com.briravia.rcms.common.utils.CassandraDBATools;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cassandra.config.Config;
import org.apache.cassandra.thrift.Cassandra;
import org.apache.cassandra.thrift.Compression;
import org.apache.cassandra.thrift.ConsistencyLevel;
import org.apache.cassandra.thrift.CqlResult;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Runs against the Cassandra 2.1.2 node that the build starts (stubs/cassandra/start.sh).
 */
public class CassandraIT {
    /**
     * The report day that writeSSTables gives each ReportInfo.
     */
    static final String DAY = "20261211";
    /**
     * Matches an SSTable's data component, used to check that an export or flush produced table
     * data.
     */
    static final FilenameFilter DATA = (dir, name) -> name.endsWith("-Data.db");
    /**
     * Set by schema(), so cql() can run only after it.
     */
    static Cassandra.Client client;

    @BeforeClass
    public static void schema() throws Exception {
        // Puts cassandra-all into client mode, since this JVM is not a node.
        Config.setClientMode(true);
        // A Cassandra node's Thrift server expects framed transport.
        TFramedTransport transport = new TFramedTransport(new TSocket("127.0.0.1", 9160));
        transport.open();
        client = new Cassandra.Client(new TBinaryProtocol(transport));
        // cassandra-all 2.1.2 writes SSTables of one table per keyspace in a client JVM
        for (String table : Arrays.asList("report.items", "ran.loaded")) {
            // The keyspace is the part before the dot, e.g. report from report.items; IF NOT
            // EXISTS lets a rerun against the same node pass.
            cql("CREATE KEYSPACE IF NOT EXISTS " + table.split("\\.")[0]
                    + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
            cql("CREATE TABLE IF NOT EXISTS " + table + " (id timeuuid PRIMARY KEY, items map<text,text>)");
        }
        // Table with a secondary index on nodetechnology, which adminCommandsReachTheNode later
        // rebuilds.
        cql("CREATE TABLE IF NOT EXISTS ran.baseline_secondary_schema (id int PRIMARY KEY, nodetechnology text)");
        cql("CREATE INDEX IF NOT EXISTS baseline_secondary_schema_nodetechnology ON ran.baseline_secondary_schema (nodetechnology)");
    }

    /**
     * Prepares the query and then executes it at consistency ONE, binding each value in order as
     * UTF-8 bytes; with no values the query must have no markers.
     */
    static CqlResult cql(String query, String... values) throws Exception {
        List<ByteBuffer> bound = new java.util.ArrayList<>();
        for (String value : values) {
            bound.add(ByteBuffer.wrap(value.getBytes(StandardCharsets.UTF_8)));
        }
        int id = client.prepare_cql3_query(ByteBuffer.wrap(query.getBytes(StandardCharsets.UTF_8)), Compression.NONE).itemId;
        return client.execute_prepared_cql3_query(id, bound, ConsistencyLevel.ONE);
    }

    /** The live threads named prefix..., after waiting up to 5 s for them to fall to at most max. */
    static long threads(String prefix, long max) throws InterruptedException {
        long live;
        // Counts the threads whose names start with prefix, up to 51 times at 100 ms intervals;
        // with max at Long.MAX_VALUE the first count already ends the loop, giving a snapshot
        // without waiting.
        for (int wait = 0; (live = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith(prefix)).count()) > max && wait < 50; wait++) {
            Thread.sleep(100);
        }
        return live;
    }

    /** Exports three rows of the table and turns them into SSTables; returns their folder. */
    static String writeSSTables(String keyspace, String table) throws Exception {
        // The same ReportInfo is passed as both constructor arguments of the exporter.
        ReportInfo info = new ReportInfo(DAY, "RNC", keyspace, table);
        DefaultImporterAndExporter exporter = new DefaultImporterAndExporter(info, info) {
            // Overridden so the SSTables match the table that schema() created; now() gives each
            // row a fresh timeuuid key.
            protected String buildCreateTableCommand() {
                return "CREATE TABLE " + keyspace + "." + table + " (id timeuuid PRIMARY KEY, items map<text,text>)";
            }

            protected String buildInsertTableCommand() {
                return "INSERT INTO " + keyspace + "." + table + " (id, items) VALUES (now(), ?)";
            }
        };
        // Order matters: the rows are written and the exporter closed before the written file is
        // imported to produce SSTables.
        exporter.initExporter();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> row = new HashMap<>();
            // Three rows, N1 to N3, which is why the bulk-load tests expect three rows.
            row.put("node", "N" + i);
            row.put("mo", "CELL");
            exporter.write(row);
        }
        exporter.closeExporter();
        exporter.initImporter();
        exporter.importFile();
        exporter.closeImporter();
        // For report.items this gives the SSTable home followed by /report/report.items.
        String dir = XMLFiles.getSSTableHome(info) + "/" + keyspace + "/" + keyspace + "." + table;
        assertTrue(new File(dir).list(DATA).length > 0);
        return dir;
    }

    @Test
    public void exportsRowsIntoSSTablesAndBulkLoadsThem() throws Exception {
        String dir = writeSSTables("report", "items");
        // Snapshot of executor threads (named pool-…) before loading; afterwards their count must
        // fall back to it within 5 s, so bulkLoad is expected not to leave pool threads running.
        long workers = threads("pool-", Long.MAX_VALUE);
        BulkLoaderUtil.bulkLoad("items", dir);
        assertEquals(3, cql("SELECT items FROM report.items").getRows().size());
        assertEquals(workers, threads("pool-", workers));
    }

    @Test
    public void jmxBulkLoaderLoadsFlushesAndPurges() throws Exception {
        String dir = writeSSTables("ran", "loaded");
        // The summed size of every written file, which purgeDirectory is expected to report before
        // the folder is left empty.
        File[] written = new File(dir).listFiles();
        long bytes = 0;
        for (File file : written) {
            bytes += file.length();
        }
        JmxBulkLoader loader = new JmxBulkLoader("127.0.0.1", 7199);
        try {
            loader.bulkLoad(dir, "loaded");
            assertEquals(3, cql("SELECT items FROM ran.loaded").getRows().size());
            assertEquals(bytes, loader.purgeDirectory(dir));
            assertEquals(0, new File(dir).list().length);
        } finally {
            // In finally, so the JMX connection is closed even when an assertion fails.
            loader.close();
        }
    }

    @Test
    public void adminCommandsReachTheNode() throws Exception {
        cql("INSERT INTO ran.baseline_secondary_schema (id, nodetechnology) VALUES (1, ?)", "RNC");
        CassandraDBATools.flush();
        File data = new File("target/cassandra/data/ran");
        // A Cassandra 2.1 table folder is named after the table, then a dash and its id, hence the
        // prefix match.
        File[] tables = data.listFiles((dir, name) -> name.startsWith("baseline_secondary_schema-"));
        assertTrue(tables[0].list(DATA).length > 0);

        CassandraDBATools.rebuildIndexBaselineSecondary();
        // The index rebuild shows only in the node's own log, so the test searches that log for
        // the build message.
        String log = new String(Files.readAllBytes(Paths.get("target/cassandra/node.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("index build of [baseline_secondary_schema.baseline_secondary_schema_nodetechnology]"));

        ListAppender<ILoggingEvent> events = new ListAppender<>();
        events.start();
        ((Logger) LoggerFactory.getLogger("RCMS")).addAppender(events);
        // The count of JMX heartbeat threads must return to this value within 5 s, so cleanDBAll
        // is expected to close the JMX connections it opens.
        long connections = threads("JMX client heartbeat", Long.MAX_VALUE);
        CassandraDBATools.cleanDBAll();
        assertEquals(connections, threads("JMX client heartbeat", connections));
        // These two messages must be the first captured events, in this order.
        assertEquals(Arrays.asList("DB is Cleaned", "Cleaned database"), Arrays.asList(
                events.list.get(0).getMessage(), events.list.get(1).getMessage()));
    }
}
