/*
 * Holds two lists of strings, indexes and resources, which start empty and can be replaced through
 * setters; toString prints both lists in full.
 */
package com.bokecc.sdk.mobile.live.parse.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放meta数据解析规则
 */
public class ReplayMetaRule {
    // indexes
    private List<String> indexes;

    // resources
    private List<String> resources;

    public ReplayMetaRule() {
        indexes = new ArrayList<String>();
        resources = new ArrayList<String>();
    }

    public List<String> getIndexes() {
        return indexes;
    }

    public List<String> getResources() {
        return resources;
    }

    public void setIndexes(List<String> indexes) {
        this.indexes = indexes;
    }

    /**
     * Setters store the given list reference as is, so passing null makes the getter return null.
     */
    public void setResources(List<String> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        return "CCReplayMetaDataRule{" +
                "indexes=" + indexes +
                ", resources=" + resources +
                '}';
    }
}
