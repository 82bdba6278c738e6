/*
 * Describes one category in a tree: each Exam may hold child Exam objects in smallclass, along
 * with a title, a short title and a local selection flag.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Exam implements Serializable {
    /**
     * A fixed serialization id keeps previously serialized instances readable after compatible
     * field changes, instead of failing on a recomputed id.
     */
    private static final long serialVersionUID = 4914748790453340156L;
    /**
     * 类别ID
     */
    private String id;
    /**
     * 小类别
     */
    private List<Exam> smallclass = new ArrayList<Exam>();
    /**
     * 类别名称
     */
    private String title;
    /// <summary>
    ///类别简称
    /// </summary>
    private String shorttitle;
    /**
     * 是否选择状态
     */
    private boolean isSelect;

    public String getId() {
        // Returns "" in place of null, so callers can compare ids without a null check. The other
        // getters here do not do this.
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSmallclass(List<Exam> smallclass) {
        this.smallclass = smallclass;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The list starts empty, so this returns a non-null list unless setSmallclass(null) was
     * called. The stored list itself is returned.
     */
    public List<Exam> getSmallclass() {
        return smallclass;
    }

    public String getTitle() {
        return title;
    }

    public void setShorttitle(String shorttitle) {
        this.shorttitle = shorttitle;
    }

    public String getShorttitle() {
        return shorttitle;
    }
}
