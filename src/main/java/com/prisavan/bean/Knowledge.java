/*
 * Models one node of a nested tree. Each node has an id, a name, a unit id, three count values
 * kept as strings, and a childlist of further Knowledge nodes. Only masterkpcount has a setter;
 * every other field can only be read through this class.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Knowledge implements Serializable {

    private String nodeId;
    private String nodeName;
    private String unitid;
    private String kpcount;
    private String masterkpcount;
    private String chlidcount;
    private ArrayList<Knowledge> childlist;

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getKpcount() {
        return kpcount;
    }

    public String getMasterkpcount() {
        return masterkpcount;
    }

    public void setMasterkpcount(String masterkpcount) {
        this.masterkpcount = masterkpcount;
    }

    public String getChlidcount() {
        return chlidcount;
    }

    public ArrayList<Knowledge> getChildlist() {
        return childlist;
    }
}
