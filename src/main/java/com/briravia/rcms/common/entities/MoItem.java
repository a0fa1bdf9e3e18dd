/*
 * Holds one managed object of a node: its parameter values in attributes, its key parameters in
 * keyList and moIds, and its cell fields and search group. Key values are joined into
 * moIdAsString, which is cached on its first use. compareTo, equals and hashCode depend on that
 * string alone. For this reason moIds must be filled, through setKeyList after the attributes are
 * added or through setMoIds, before anything reads the id.
 */
package com.briravia.rcms.common.entities;

import com.briravia.rcms.common.config.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoItem extends Node implements Comparable {

    /**
     * Placeholder used for missing cell fields, labels and ids; the methods below write the same
     * literal "n/a" directly.
     */
    public static String EMPTY_VAL = "n/a";

    static Logger logger = LoggerFactory.getLogger("RCMS");

    String cellName;
    String cellId;
    String cellType;
    String activeStatus;
    String adminStatus;
    String cellStatus;

    String moName;
    Map<String, String> moIds;
    /**
     * Stays null until setSearchGroup is called, so getGroup throws a NullPointerException before
     * that call.
     */
    Map<String, String> searchGroup;
    /**
     * Cache for getMoIdAsString. A null value means it has not been computed yet, and no method
     * except setMoIdAsString resets it.
     */
    String moIdAsString;
    List<String> keyList;
    Map<String, String> attributes;
    List<String> parameterOOB;
    Map<String, String> parmPriorities;

    /**
     * Sorted TreeMaps keep the attribute and id order stable. The search group, parameter
     * priorities and status fields start as null.
     */
    public MoItem(Node node, String moName) {
        super(node);
        this.moName = moName;
        moIds = new TreeMap<String, String>();
        keyList = new ArrayList<String>();
        attributes = new TreeMap<String, String>();
        cellName = "n/a";
        cellId = "n/a";
        cellType = "n/a";
        moIdAsString = null;
        parameterOOB = new ArrayList<String>();
    }

    /**
     * Copied maps and lists are new containers and are not shared with the source. parameterOOB
     * and parmPriorities are not copied and stay null in the copy.
     */
    public MoItem(MoItem mo) {
        super(mo);
        this.cellId = mo.getCellId();
        this.cellType = mo.getCellType();
        this.cellName = mo.getCellName();
        this.activeStatus = mo.getActiveStatus();
        this.adminStatus = mo.getAdminStatus();
        this.cellStatus = mo.getCellStatus();
        this.moName = mo.getMoName();
        if (mo.getMoIds() != null) {
            this.moIds = new TreeMap<String, String>(mo.getMoIds());
        }
        if (mo.getSearchGroup() != null) {
            this.searchGroup = new TreeMap<String, String>(mo.getSearchGroup());
        }
        this.moIdAsString = mo.getMoIdAsString();
        if (mo.getKeyList() != null) {
            this.keyList = new ArrayList<String>(mo.getKeyList());
        }
        if (mo.getAttributes() != null) {
            this.attributes = new TreeMap<String, String>(mo.getAttributes());
        }
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getMoName() {
        return moName;
    }

    public void setMoName(String moName) {
        this.moName = moName;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        // An empty name is stored as "n/a". A null name throws a NullPointerException at isEmpty,
        // and the same holds for setCellId and setCellType.
        if (cellName.isEmpty()) {
            this.cellName = "n/a";
        } else {
            this.cellName = cellName;
        }
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        if (cellId.isEmpty()) {
            this.cellId = "n/a";
        } else {
            this.cellId = cellId;
        }
    }

    public String getGroup(String objectGroup) {
        return searchGroup.get(objectGroup);
    }

    public String getParameterId() {
        // Gives the same "date|tech|node|mo" form as MOItems.buildRawXMLMONameID.
        return date + "|" + techName + "|" + nodeName + "|" + moName;
    }

    public String getPreviousParameterId() {

        // Same key as getParameterId, with the date replaced by the result of
        // DateUtil.getPreviousDateStr for this item's date.
        return DateUtil.getPreviousDateStr(this.date) + "|" + techName + "|" + nodeName + "|" + moName;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        if (cellType.isEmpty()) {
            this.cellType = "n/a";
        } else {
            this.cellType = cellType;
        }

    }

    public void addParameter(String parameterName, String parameterValue) {
        this.attributes.put(parameterName, parameterValue);
    }

    public Set<String> getMoLabelList() {
        return moIds.keySet();
    }

    /**
     * Only a non-empty attribute map fills moIds, so the parameters must be added before this
     * call. Each key is stored even when it has no attribute: with attributes {a=1,b=2} and keys
     * [a,c], moIds becomes {a=1,c=null}, and the id string then reads "1|null". moIds is not
     * cleared first.
     */
    public void setKeyList(List<String> kList) {
        this.keyList = new ArrayList<String>(kList);
        // Key parameters already present in the attributes become MO ids
        if (attributes.size() > 0) {
            for (String key : kList) {
                moIds.put(key, attributes.get(key));
            }
        }
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public Map<String, String> getMoIds() {
        return moIds;
    }

    public void setMoIds(Map<String, String> newMOIds) {
        // Null keys are skipped. keyList is appended to rather than replaced, so calling this
        // twice with the same keys lists each key twice.
        this.moIds.clear();
        for (String key : newMOIds.keySet()) {
            if (key != null) {
                this.moIds.put(key, newMOIds.get(key));
                this.keyList.add(key);
            }
        }
    }

    public String getMoLabel() {
        // The labels are the id keys joined by '|' in sorted key order, so {b=2,a=1} gives "a|b";
        // an empty or null moIds gives "n/a".
        if (moIds != null && !moIds.isEmpty()) {
            String moLabel = "";
            for (String key : moIds.keySet()) {
                moLabel += key + "|";
            }
            // Drops the trailing '|' added after the last key.
            moLabel = moLabel.substring(0, moLabel.length() - 1);
            return moLabel;
        } else {
            return "n/a";
        }
    }

    public String getTableExtension() {
        return "_" + techName;
    }

    /**
     * Level 0 and the LTE technology (any case) use "_" plus the technology only. Other
     * technologies add the lowercased node name, so RNC with node "Rnc01" at level 1 gives
     * "_RNC_rnc01".
     */
    public String getTableExtension(int extensionLevel) {
        if (extensionLevel == 0) {
            return "_" + techName;
        } else if ("lte".equals(techName.toLowerCase())) {
            return "_" + techName;
        } else {
            return "_" + techName + "_" + nodeName.toLowerCase();
        }
    }

    public String getMoIdAsString() {
        if (this.moIdAsString != null) {
            return moIdAsString;
        } else {
            // Built lazily from the MO id values joined by '|'
            if (moIds != null && !moIds.isEmpty()) {
                // The values are joined in sorted key order, so {a=1,b=2} gives "1|2". A null
                // value shows up as "null".
                moIdAsString = "";
                for (String key : moIds.keySet()) {
                    moIdAsString += moIds.get(key) + "|";
                }
                if (moIdAsString.isEmpty()) {
                    moIdAsString = "n/a";
                } else {
                    moIdAsString = moIdAsString.substring(0, moIdAsString.length() - 1);
                }
            } else {
                moIdAsString = "n/a";
            }
            return moIdAsString;
        }
    }

    public void setMoIdAsString(String moIdAsString) {
        this.moIdAsString = moIdAsString;
    }

    public String getParameterValue(String parmName) {
        return this.attributes.get(parmName);
    }

    /**
     * For example, moName "Cell" and parameter "x" give "Cell_x".
     */
    public String buildParameterMoName(String parameterName) {
        return moName + "_" + parameterName;
    }

    @Deprecated
    public String buildParameterId(String date, String nodeTechnology, String nodeName) {
        return date + "|" + nodeTechnology + "|" + nodeName;
    }

    @Deprecated
    public String buildParameterId() {
        return date + "|" + techName + "|" + nodeName;
    }

    /**
     * Each entry overwrites any existing value with the same parameter name.
     */
    public void addParameter(Map<String, String> parametersValues) {

        for (String parmName : parametersValues.keySet()) {
            this.attributes.put(parmName, parametersValues.get(parmName));
        }

    }

    /**
     * The cached moIdAsString is kept, so the item still compares and hashes as it did before
     * clear.
     */
    public void clear() {
        this.attributes.clear();
        this.keyList.clear();
        this.moIds.clear();
    }

    @Override
    public int compareTo(Object o) {
        // Orders items lexicographically by their id strings. An argument that is not a MoItem
        // throws a ClassCastException.
        return getMoIdAsString().compareTo(((MoItem) o).getMoIdAsString());

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only exactly the same class matches, so a MoItem never equals a subclass instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MoItem other = (MoItem) obj;
        // Date, node and attributes are ignored, so items with the same key values on different
        // dates count as equal.
        if (!Objects.equals(this.getMoIdAsString(), other.getMoIdAsString())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same id string.
        return this.getMoIdAsString().hashCode();

    }

    public void setSearchGroup(Map<String, String> currentSearchGroup) {

        // A fresh TreeMap replaces any earlier group, so later changes to the argument do not
        // reach this item; a null argument leaves an empty group.
        searchGroup = new TreeMap<String, String>();
        if (currentSearchGroup != null) {
            for (String s : currentSearchGroup.keySet()) {
                searchGroup.put(s, currentSearchGroup.get(s));
            }
        }

    }

    public Map<String, String> getSearchGroup() {
        return searchGroup;
    }

    public void addParameterByValue(String parameterName, String parameterValue) {
        // Only reached after setAttributes(null). The map created here is a HashMap, so attributes
        // are no longer kept in sorted order.
        if (attributes == null) {
            attributes = new HashMap<String, String>();
        }
        attributes.put(parameterName, parameterValue);
    }

    public void addOOB(String parameterName) {
        this.parameterOOB.add(parameterName);
    }

    public Map<String, String> getParmPriorities() {
        return parmPriorities;
    }

    public void setParmPriorities(Map<String, String> parmPriorities) {
        this.parmPriorities = parmPriorities;
    }

    @Override
    public String toString() {
        // Prints the cached id field, which is null if getMoIdAsString has not run yet.
        return "MoItem{"
                + "nodeTechnology=" + techName
                + ", cellName=" + cellName
                + ", cellId=" + cellId
                + ", cellType=" + cellType
                + ", moName=" + moName
                + ", date=" + date
                + ", nodeName=" + nodeName
                + ", searchGroup=" + searchGroup
                + ", moIdAsString=" + moIdAsString
                + ", keyList=" + keyList
                + ", attributes=" + attributes
                + '}';
    }

    public String getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(String adminStatus) {
        this.adminStatus = adminStatus;
    }

    public String getCellStatus() {
        return cellStatus;
    }

    public void setCellStatus(String cellStatus) {
        this.cellStatus = cellStatus;
    }

}
