/*
 * Extends Technology with an export name and an export file path. XMLFiles computes the path from
 * this object the first time it is requested, unless it was set beforehand.
 */
package com.briravia.rcms.common.sstable;

import com.briravia.rcms.common.entities.Technology;

public class ExporterInfo extends Technology {
    String exportName;
    String exportPath;
    
    public ExporterInfo(String exportName, String date, String nodeTech) {
        super(date, nodeTech);
        this.exportName = exportName;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public String getExportPath() {
        // The path is cached after the first call; setExportPath overrides it, and setting null
        // makes the next call recompute it.
        if (exportPath == null) {
            exportPath = XMLFiles.createExportFile(this);
        }
        return exportPath;
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    @Override
    public String toString() {
        return "ExporterInfo{" + "exportName=" + exportName + ", exportPath=" + exportPath + '}';
    }
}
