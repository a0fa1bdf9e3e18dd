/*
 * Describes one node's data file for a date and technology: its path, its size and a creation
 * timestamp taken from the file name. Two constructors fill these fields from the file system,
 * either by asking XMLFiles for the path or by using a given path. Another constructor takes the
 * values as given, and the copy constructor copies them. A missing path or file leaves size 0 and
 * an empty timestamp.
 */
package com.briravia.rcms.common.entities;

import com.briravia.rcms.common.sstable.XMLFiles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Node extends Technology {

    protected String nodeName;
    /**
     * Null when no file was found.
     */
    private String filePath;
    private long fileSize;
    /**
     * Holds the 14 characters before ".xml" in the file name, read with the yyyyMMddHHmmss
     * pattern. It is empty when there is no file.
     */
    private String creationTime;

    public Node(String nodeName, String date, String techName) {
        super(date, techName);
        this.nodeName = nodeName;
        searchFileMetaData();
    }

    public Node(String nodeName, String date, String techName, String filePath) {
        super(date, techName);
        this.nodeName = nodeName;
        searchFileMetaData(filePath);
    }

    public Node(String nodeName, String filePath, long filesize, String creationTime, String date, String techName) {
        super(date, techName);
        this.nodeName = nodeName;
        this.filePath = filePath;
        this.fileSize = filesize;
        this.creationTime = creationTime;
    }

    /**
     * A null argument leaves every field at its default, with null strings and size 0.
     */
    public Node(Node node) {
        if (node != null) {
            this.date = node.getDate();
            this.techName = node.getTechName();
            this.nodeName = node.getNodeName();
            this.filePath = node.getFilePath();
            this.fileSize = node.getFileSize();
            this.creationTime = node.getCreationTime();
        }
    }

    public void searchFileMetaData() {
        // XMLFiles resolves the path from this node's name, date and technology, so those fields
        // must be set before this call.
        this.filePath = XMLFiles.getNodePathByName(this);
        if (this.filePath == null) {
            this.fileSize = 0;
            this.creationTime = "";
        } else {
            File file = new File(this.filePath);
            String fileName = file.getName();
            if (file.exists()) {
                this.fileSize = file.length();
                // The 14-character timestamp right before the ".xml" extension
                this.creationTime = fileName.substring(fileName.indexOf(".xml") - 14, fileName.indexOf(".xml"));

            } else {
                this.fileSize = 0;
                this.creationTime = "";
            }
        }
    }

    /**
     * Works the same way as the lookup above, but uses the given path instead of asking XMLFiles.
     */
    public void searchFileMetaData(String filePath) {
        this.filePath = filePath;
        if (this.filePath == null) {
            this.fileSize = 0;
            this.creationTime = "";
        } else {
            File file = new File(this.filePath);
            String fileName = file.getName();
            if (file.exists()) {
                this.fileSize = file.length();
                this.creationTime = fileName.substring(fileName.indexOf(".xml") - 14, fileName.indexOf(".xml"));

            } else {
                this.fileSize = 0;
                this.creationTime = "";
            }
        }
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getCreationTime() {
        return creationTime;
    }
    
    /**
     * One formatter instance is shared by every Node.
     */
    static SimpleDateFormat ft = new SimpleDateFormat ("yyyyMMddHHmmss");

    /**
     * A timestamp that cannot be parsed, such as the empty value stored when no file exists,
     * returns the current time instead of failing.
     */
    public Date getCreationTimeAsDate() {
        try {
            return ft.parse(creationTime);
        } catch (Exception ex) {
            return new Date();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getNodeNameToLowerCase() {
        return nodeName.toLowerCase();

    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

}
