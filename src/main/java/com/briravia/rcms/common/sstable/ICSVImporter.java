/*
 * Import lifecycle, called in order: initImporter, importFile, then closeImporter.
 */
package com.briravia.rcms.common.sstable;

public interface ICSVImporter {
    void initImporter() throws Exception;
    void importFile() throws Exception;
    void closeImporter() throws Exception;
}
