/*
 * Runs one bulk load as a Callable. call builds a JmxBulkLoader for the host and port, loads the
 * directory at path and returns true; any failure surfaces as the call's exception. close releases
 * that loader and clears the field, so a second close, or a close before call, does nothing.
 */
package com.briravia.rcms.common.sstable;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * One bulk load of an SSTable directory over JMX, run by BulkLoaderUtil's executor.
 */
public class JmxThread implements Callable<Boolean> {

    private final String host;
    private final String path;
    private final int port;
    private JmxBulkLoader loader;

    public JmxThread(String host, String path, int port) {
        this.host = host;
        this.path = path;
        this.port = port;
    }

    @Override
    public Boolean call() throws Exception {
        loader = new JmxBulkLoader(host, port);
        loader.bulkLoad(path);
        return true;
    }

    public void close() throws IOException {
        if (loader != null) {
            loader.close();
            loader = null;
        }
    }
}
