package com.telvanex.main.model;

import android.text.TextUtils;

import com.telvanex.core.common.PinYinConverterUtil;

import java.util.Comparator;

/**
 * A node of the organisation tree: a department (id, name, parent id, head count) or an employee
 * (id, name, login name, department id in the parent slot). Nodes are equal when their ids are.
 */
public class Node {

    public enum NodeType {
        dept, employee
    }

    private NodeType nodeType;
    private String nodeID;
    private String nodeName;
    private String loginName;
    private String pid;
    private int employeeCount;
    private String pinYin;

    /**
     * Builds a lookup probe that only carries the id.
     */
    public Node(String nodeID) {
        this.nodeID = nodeID;
    }

    public Node(NodeType nodeType, String nodeID, String nodeName, String loginName, String pid) {
        this.nodeType = nodeType;
        this.nodeID = nodeID;
        this.nodeName = nodeName;
        this.loginName = loginName;
        this.pid = pid;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * A new name also drops the cached pinyin, so it is built again from the new name.
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
        this.pinYin = null;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPid() {
        return pid;
    }

    public int getEmployeeCount() {
        return employeeCount;
    }

    public void setEmployeeCount(int employeeCount) {
        this.employeeCount = employeeCount;
    }

    /**
     * Pinyin of the name with its first letter upper-cased, built on first use. Names that do not
     * start with a letter A-Z, and empty names, give "#".
     */
    public String getPinYin() {
        if (TextUtils.isEmpty(pinYin)) {
            pinYin = PinYinConverterUtil.getPin(nodeName, true);
        }
        if (TextUtils.isEmpty(pinYin)) {
            pinYin = "#";
        }
        pinYin = Character.toUpperCase(pinYin.charAt(0)) + pinYin.substring(1);
        char first = pinYin.charAt(0);
        return (first >= 'A' && first <= 'Z') ? pinYin : "#";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Node)) {
            return false;
        }
        String other = ((Node) o).nodeID;
        return nodeID == null ? other == null : nodeID.equals(other);
    }

    @Override
    public int hashCode() {
        return nodeID == null ? 0 : nodeID.hashCode();
    }

    /**
     * Orders nodes by pinyin, with the "#" group after every lettered one.
     */
    public static class ComparatorIndexNode implements Comparator<Node> {
        @Override
        public int compare(Node l, Node r) {
            String lp = l.getPinYin();
            String rp = r.getPinYin();
            boolean lh = "#".equals(lp);
            boolean rh = "#".equals(rp);
            if (lh && rh) {
                return 0;
            }
            if (lh) {
                return 1;
            }
            if (rh) {
                return -1;
            }
            return lp.compareTo(rp);
        }
    }
}
