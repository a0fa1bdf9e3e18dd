/*
 * Lists the supported node technologies and matches technology names against them, with "ALL"
 * acting as a wildcard. Each constant also holds a mutable version suffix, and getVersion joins it
 * to a lowercase technology prefix. Since enum constants are single shared instances, a version
 * set through setBasicVersionName applies everywhere the constant is used.
 */
package com.briravia.rcms.common.entities;

public enum TECH_TYPE {

    RNC("RNC"),
    BSC("BSC"),
    LTE("LTE"),
    NDB("NDB"),
    HYB("HYB");

    String techName;
    /**
     * Stays null until setBasicVersionName is called, so before that getVersion gives "lte_null"
     * for LTE.
     */
    String basicVersionName;

    TECH_TYPE(String nodeTech) {
        this.techName = nodeTech;
    }

    /**
     * None of the constants listed here use this constructor.
     */
    TECH_TYPE(String nodeTechnology, String version) {
        this.techName = nodeTechnology;
        // Strip a leading "<tech>_" prefix from the version
        if (version.startsWith(nodeTechnology.toLowerCase())) {
            // Cuts off the first four characters, which covers a three-letter technology plus '_',
            // so "lte_L17" becomes "L17".
            this.basicVersionName = version.substring(4);
        } else {
            this.basicVersionName = version;
        }

    }

    public String getTechName() {
        return techName;
    }

    public String getVersionPrefix() {
        return techName.toLowerCase() + "_";
    }

    public String getBasicVersionName() {
        return basicVersionName;

    }

    public void setBasicVersionName(String basicVersionName) {
        if (basicVersionName.startsWith(techName.toLowerCase())) {
            this.basicVersionName = basicVersionName.substring(4);
        } else {
            this.basicVersionName = basicVersionName;
        }
    }

    public String getVersion() {
        return techName.toLowerCase() + "_" + basicVersionName;
    }

    /**
     * The check is exact and case sensitive, so "lte" does not match LTE.
     */
    public boolean equalsString(String nodeTechnologyName) {
        if ("ALL".equals(nodeTechnologyName)) {
            return true;
        }
        return techName.equals(nodeTechnologyName);
    }

    public boolean isPartOf(String nodeTechnologyName) {
        if ("ALL".equals(nodeTechnologyName)) {
            return true;
        }
        // Substring containment, so "RNC,LTE" matches both RNC and LTE. A null name throws a
        // NullPointerException.
        return nodeTechnologyName.contains(techName);
    }

}
