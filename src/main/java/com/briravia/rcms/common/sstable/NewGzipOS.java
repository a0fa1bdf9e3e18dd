/*
 * Gzip stream with a 1024-byte buffer and sync flush enabled, so flush pushes compressed bytes to
 * the underlying stream.
 */
package com.briravia.rcms.common.sstable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class NewGzipOS extends GZIPOutputStream {

    public NewGzipOS(OutputStream out, int size) throws IOException {
        super(out, 1024, true);
    }

    public NewGzipOS(OutputStream out) throws IOException {
        super(out, 1024, true);
    }

    @Override
    public void close() throws IOException {
        // finish writes the gzip trailer and its errors propagate; errors from the following close
        // are ignored.
        super.finish();
        try {
            super.close();
        } catch (Exception ex) {
        }
    }
}
