/*
 * Holds one note record as plain fields with getters and setters and no logic between them,
 * implementing Serializable so a whole record can be written and read back with Java
 * serialization.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * Every field is a String except type, an int that reads 0 when never set.
 */
public class NotesDataBean implements Serializable {
    private String id;
    private String moduleId;
    private String childTitle;
    private String configureChildId;
    private String catalogTitle;
    private String configureId;
    private String content;
    private String descriptions;
    private String moduleName;
    /**
     * Kept as a raw int; nothing here limits which values are allowed.
     */
    private int type;
    /**
     * The time is kept as text and never parsed or formatted in this class.
     */
    private String updateTime;

    public String getCatalogTitle() {
        return catalogTitle;
    }

    public String getChildTitle() {
        return childTitle;
    }

    public String getConfigureChildId() {
        return configureChildId;
    }

    public String getConfigureId() {
        return configureId;
    }

    public String getContent() {
        return content;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCatalogTitle(String catalogTitle) {
        this.catalogTitle = catalogTitle;
    }

    public void setChildTitle(String childTitle) {
        this.childTitle = childTitle;
    }

    public void setConfigureChildId(String configureChildId) {
        this.configureChildId = configureChildId;
    }

    public void setConfigureId(String configureId) {
        this.configureId = configureId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
