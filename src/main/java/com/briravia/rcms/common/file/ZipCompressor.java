package com.briravia.rcms.common.file;

import ch.qos.logback.core.rolling.helper.CompressionMode;

import java.io.File;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds files to a zip archive, creating it or keeping the entries it already holds. The source
 * file stays where it is.
 */
public class ZipCompressor {
    private static final Logger logger = LoggerFactory.getLogger("RCMS");

    /**
     * Only the zip format is written, whatever the mode.
     */
    public ZipCompressor(CompressionMode compressionMode) {
    }

    /**
     * Failures are logged; the archive then lacks that entry.
     */
    public void compress(String filePath, String zipPath, String entryName) {
        URI uri = URI.create("jar:" + new File(zipPath).toURI());
        try (FileSystem zip = FileSystems.newFileSystem(uri, Collections.singletonMap("create", "true"))) {
            Files.copy(Paths.get(filePath), zip.getPath(entryName), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ex) {
            logger.error("Compress " + filePath + " into " + zipPath + " failed", ex);
        }
    }
}
