/*
 * Base type for data tied to a date and a technology name. From those two values it builds the
 * data directories under the configured root and maps the name to a TECH_TYPE. Node and MoItem
 * extend it, and their subclass code reads and writes these fields directly.
 */
package com.briravia.rcms.common.entities;

import com.briravia.rcms.common.config.RCMSConfigFactory;

import java.io.File;

public class Technology {

    /**
     * Compared and printed as text; this type does not parse it.
     */
    protected String date;
    protected String techName;

    public Technology() {
    }

    public Technology(Technology tech) {
        this(tech.getDate(), tech.getTechName());
    }

    public Technology(String date, String techName) {
        this.date = date;
        this.techName = techName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTechName() {
        return techName;
    }

    public String getTechNameToLowerCase() {
        return techName.toLowerCase();
    }

    public void setTechName(String techName) {
        this.techName = techName;
    }
    
    /**
     * With data root "/data", date D and technology LTE on a Unix file system, this gives
     * "/data/D/NODE_LTE". It needs RCMSConfigFactory.configService to be set first.
     */
    public String getDirectory() {        
            return RCMSConfigFactory.configService.getDataDirectory() + File.separator + date + File.separator + "NODE_" + techName;        
    }

    public String getDayDirectory() {
            return RCMSConfigFactory.configService.getDataDirectory() + File.separator + date;
    }

    public TECH_TYPE getTechType() {
        // Throws IllegalArgumentException for a name with no matching constant and
        // NullPointerException for a null name.
        return TECH_TYPE.valueOf(techName);
    }

    @Override
    public String toString() {
        return "Technology{" + "date=" + date + ", techName=" + techName + '}';
    }

}
