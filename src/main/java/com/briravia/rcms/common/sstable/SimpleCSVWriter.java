/*
 * Writes row maps as comma-separated lines into gzip files split into numbered parts. Each part is
 * named by the subclass path plus "__" and the part number. write rolls over to the next part by
 * calling initExporter again.
 */
package com.briravia.rcms.common.sstable;

import com.google.common.base.Joiner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SimpleCSVWriter implements IExporter {

    private BufferedWriter csvWriter;
    protected int part = 0;
    protected int numberOfRows = 0;

    @Override
    public void initExporter() {
        try {
            // Closing the current part first writes its gzip trailer. Any existing file for the
            // new part is deleted, so append mode starts from empty.
            closeExporter();
            String filePath = createAndGetCSVPath() + "__" + part;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileFOS = new FileOutputStream(file, true);
            csvWriter = new BufferedWriter(new OutputStreamWriter(new NewGzipOS(fileFOS), "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void write(Map<String, Object> itemRow) throws IOException {
        // Values go out in the map's key iteration order, with no header and no quoting, so commas
        // inside values are not escaped. An empty map gives a blank line.
        Iterator<String> items = itemRow.keySet().iterator();
        if (items.hasNext()) {
            csvWriter.append(convertToString(itemRow.get(items.next())));
            while (items.hasNext()) {
                csvWriter.append(",");
                csvWriter.append(convertToString(itemRow.get(items.next())));
            }
        }
        breakLine();
        csvWriter.flush();

        // start a new split part after 100000 rows
        numberOfRows += 1;
        // The count is checked after incrementing, so a part holds 100001 rows. The 100001st write
        // pushes the count above 100000, resets it and opens part 1.
        if (numberOfRows > 100000) {
            numberOfRows = 0;
            part += 1;
            initExporter();
        }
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

    protected String convertToString(Object value) {
        // Maps become "k=v;k=v" and lists become "a;b". Any other non-String value throws
        // ClassCastException, and null passes through, which Writer.append writes as "null".
        if (value instanceof Map) {
            return Joiner.on(";").withKeyValueSeparator("=").join((Map<String, Object>) value);
        } else if (value instanceof List) {
            return Joiner.on(";").join((List<String>) value);
        } else {
            return (String) value;
        }
    }

    abstract protected String createAndGetCSVPath();
}
