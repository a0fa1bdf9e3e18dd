/*
 * Builds pipe-delimited string keys from a date, technology, node name, MO name and MO id, where
 * each longer key extends the shorter one; for example D, LTE, N1, Cell and 7 give
 * "D|LTE|N1|Cell|7".
 */
package com.briravia.rcms.common.entities;

public class MOItems {

    /**
     * Reads the id through MoItem.getMoIdAsString, which builds and caches the value on its first
     * call.
     */
    public static String buildRawXMLMOID(MoItem mo) {
        return buildRawXMLMONameID(mo.getDate(), mo.getTechName(), mo.getNodeName(), mo.getMoName()) + "|" + mo.getMoIdAsString();
    }

    public static String buildRawXMLMONameID(String date, String techName, String nodeName, String moName) {
        return buildRawXMLNodeNameID(date, techName, nodeName) + "|" + moName;
    }

    public static String buildRawXMLNodeNameID(String date, String techName, String nodeName) {
        return date + "|" + techName + "|" + nodeName;
    }

    public static String buildRawXMLID(String moNameId, String moId) {
        return moNameId + "|" + moId;
    }

    public static String buildRawXMLMOID(String date, String techName, String nodeName, String moName, String moId) {
        return buildRawXMLMONameID(date, techName, nodeName, moName) + "|" + moId;
    }
}
