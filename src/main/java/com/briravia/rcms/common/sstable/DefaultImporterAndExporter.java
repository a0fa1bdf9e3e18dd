/*
 * Writes row maps to a gzip-compressed text file, one line per row, as key==value pairs joined by
 * ";;". It later reads that file back, parses each line into a map and adds it to a
 * CQLSSTableWriter that writes SSTables into a directory. The export side needs initExporter, then
 * write calls, then closeExporter, so the gzip trailer is written before importFile reads the
 * file. The import side needs initImporter before importFile and closeImporter. Both sides share
 * csvFilePath, and subclasses supply the CQL statements for the writer.
 */
package com.briravia.rcms.common.sstable;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.briravia.rcms.common.config.IRCMSConfigService;
import com.briravia.rcms.common.config.RCMSConfigFactory;
import com.briravia.rcms.common.entities.Technology;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.cassandra.io.sstable.CQLSSTableWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultImporterAndExporter implements IExporter, ICSVImporter {

    private static final Logger logger = LoggerFactory.getLogger("RCMS");
    private static final IRCMSConfigService configService = RCMSConfigFactory.build();

    private BufferedWriter csvWriter;
    protected Technology nodeTechInfo;
    protected TableInfo tableInfo;
    protected String csvFilePath;
    protected String sstableDir;
    /**
     * Set by initImporter; importFile and closeImporter need it set first.
     */
    CQLSSTableWriter writer;

    public DefaultImporterAndExporter(Technology nodeTechInfo, TableInfo tableInfo) {
        this.nodeTechInfo = nodeTechInfo;
        this.tableInfo = tableInfo;
        // Both paths come from XMLFiles at construction, so the export file and the SSTable
        // directory are fixed for this object's lifetime.
        csvFilePath = XMLFiles.createExportFile(nodeTechInfo, tableInfo.getTableName());
        sstableDir = XMLFiles.createSSTableDir(nodeTechInfo, tableInfo);
    }

    @Override
    public void initExporter() {
        try {
            File file = new File(csvFilePath);
            // deleteOnExit removes the file only when the JVM exits normally. Opening in append
            // mode keeps earlier content already at the same path.
            file.deleteOnExit();
            FileOutputStream fileFOS = new FileOutputStream(file, true);
            // NewGzipOS pushes compressed output on each flush, so every line finished by
            // breakLine reaches the file promptly.
            csvWriter = new BufferedWriter(new OutputStreamWriter(new NewGzipOS(fileFOS), "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void write(Map<String, Object> itemRow) throws IOException {
        // For example, a map {id=7, name=a} becomes "id==7;;name==a". A null key or value makes
        // Joiner throw NullPointerException, and values containing ";;" or "==" will not parse
        // back the same.
        csvWriter.append(mapToString(itemRow));
        breakLine();
    }

    public void append(String data) throws IOException {
        csvWriter.append(data);
    }

    public void breakLine() throws IOException {
        csvWriter.append("\r\n");
        csvWriter.flush();
    }

    @Override
    public void closeExporter() throws IOException {
        if (csvWriter != null) {
            csvWriter.close();
            csvWriter = null;
        }
    }

    @Override
    public void initImporter() throws Exception {
        String createTable = buildCreateTableCommand();
        String insertTable = buildInsertTableCommand();
        // Subclasses supply the CQL CREATE TABLE and INSERT statements. The writer buffers rows up
        // to the configured size in MB before writing SSTable files into sstableDir.
        writer = CQLSSTableWriter.builder().forTable(createTable).using(insertTable)
                .withBufferSizeInMB(configService.getBulkLoaderBufSize())
                .inDirectory(sstableDir)
                .build();
    }

    @Override
    public void importFile() throws Exception {
        try (FileInputStream fis = new FileInputStream(csvFilePath);
             BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(fis, 1024), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                Map<String, String> items = parseLine(line);
                // The whole parsed map is passed as the single bound value of the insert
                // statement.
                writer.addRow(new Object[]{items});
            }
        }
    }

    @Override
    public void closeImporter() throws Exception {
        try {
            // Closing the writer writes out any rows still buffered; the CSV file is then marked
            // for deletion at JVM exit.
            writer.close();
            File file = new File(csvFilePath);
            file.deleteOnExit();
        } catch (IOException ex) {
            logger.error("writer_close, "
                    + ", "
                    + ", "
                    + "Error message: " + ex.getMessage());
            throw ex;
        }
    }

    abstract protected String buildCreateTableCommand();

    abstract protected String buildInsertTableCommand();

    private Map<String, String> parseLine(String line) {
        // Guava throws IllegalArgumentException for an entry with no "==", for an entry with more
        // than one, or for a duplicate key. An empty line counts as such an entry.
        return Splitter.on(";;").withKeyValueSeparator("==").split(line);
    }

    private String mapToString(Map<String, Object> rows) {
        return Joiner.on(";;").withKeyValueSeparator("==").join(rows);
    }
}
