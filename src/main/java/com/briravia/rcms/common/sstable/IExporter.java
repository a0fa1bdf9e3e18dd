/*
 * Export lifecycle: initExporter once, write for each row map, then closeExporter.
 */
package com.briravia.rcms.common.sstable;

import java.io.IOException;
import java.util.Map;

public interface IExporter {
    void initExporter() ;
    void write(Map<String, Object> items) throws Exception;
    void closeExporter() throws IOException;
}
