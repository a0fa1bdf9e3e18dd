/*
 * Single-method contract for closing an SSTable writer; it may throw any exception.
 */
package com.briravia.rcms.common.sstable;

public interface ISStableWriter {
    void closeWriter() throws Exception;
}
