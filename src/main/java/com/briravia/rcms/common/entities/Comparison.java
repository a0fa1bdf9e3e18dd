/*
 * Pairs two snapshots of one network node, with the same node name and technology but different
 * dates, as a left and a right Node. Every getter except getLeftNode and getLeftDate reads the
 * right node, so the right side supplies the date, name and technology. The left node may be null,
 * and getLeftDate and toString allow for that.
 */
package com.briravia.rcms.common.entities;

public class Comparison {

    private Node leftNode;
    private Node rightNode;

    public Comparison() {
    }

    /**
     * Both sides go through the three-argument Node constructor, so each side looks up its own
     * file path and metadata for its own date.
     */
    public Comparison(String leftDate, String rightDate, String nodeName, String techName) {
        this.leftNode = new Node(nodeName, leftDate, techName);
        this.rightNode = new Node(nodeName, rightDate, techName);
    }

    /**
     * The right node is copied field by field, while the left node is built for leftDate and so
     * runs its own file lookup.
     */
    public Comparison(Node rightNode, String leftDate) {
        this.leftNode = new Node(rightNode.getNodeName(), leftDate, rightNode.getTechName());
        this.rightNode = new Node(rightNode);
    }

    public Comparison(Comparison comparison) {
        this.leftNode = new Node(comparison.getLeftNode());
        this.rightNode = new Node(comparison.getRightNode());
    }

    public String getDate() {
        return rightNode.date;
    }

    public String getTechName() {
        return rightNode.getTechName();
    }

    public String getTechNameToLowerCase() {
        return rightNode.getTechNameToLowerCase();
    }

    public TECH_TYPE getTechType() {
        // Enum valueOf needs the technology name to match a constant exactly, such as "LTE"; any
        // other name throws IllegalArgumentException.
        return TECH_TYPE.valueOf(rightNode.getTechName());
    }

    public String getNodeName() {
        return rightNode.getNodeName();
    }

    public String getNodeNameToLowerCase() {
        return rightNode.getNodeNameToLowerCase();
    }

    public Node getLeftNode() {
        return leftNode;
    }

    public void setLeftNode(Node leftNode) {
        this.leftNode = leftNode;
    }

    public Node getRightNode() {
        return rightNode;
    }

    public void setRightNode(Node rightNode) {
        this.rightNode = rightNode;
    }

    public String getLeftDate() {
        if (leftNode != null) {
            return leftNode.getDate();
        }
        return null;
    }

    @Override
    public String toString() {
        String leftDate = "n/a";
        if (leftNode != null) {
            leftDate = leftNode.getDate();
        }
        // The right node prints through Technology.toString because Node does not override it, so
        // only its date and technology appear.
        return "Comparison{" + "leftDate=" + leftDate + ", rightNode=" + rightNode.toString() + '}';
    }
}
