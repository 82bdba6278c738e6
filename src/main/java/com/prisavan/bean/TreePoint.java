package com.prisavan.bean;

import java.io.Serializable;

/**
 * One node of a catalogue tree shown as a flat list: ID and PARENTID link the nodes ("0" marks a
 * root), ISLEAF tells the level and DISPLAY_ORDER the place among siblings. A node carries the
 * bean it was built from (a class-list leaf, or a chapter and lesson of ChaptersAndLessons).
 */
public class TreePoint implements Serializable {

    private String ID;
    private String NNAME;
    private String PARENTID;
    private String ISLEAF;
    private int DISPLAY_ORDER;
    private ClassListBaen.FstBean.SndBean.TrdBean trdBean;
    private ChaptersAndLessons.ListBean listBean1;
    private ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean1;
    private boolean flag;
    private boolean expand = false;// 是否展开

    public TreePoint(String ID, String NNAME, String PARENTID, String ISLEAF, int DISPLAY_ORDER,
                     ClassListBaen.FstBean.SndBean.TrdBean trdBean) {
        this.ID = ID;
        this.NNAME = NNAME;
        this.PARENTID = PARENTID;
        this.ISLEAF = ISLEAF;
        this.DISPLAY_ORDER = DISPLAY_ORDER;
        this.trdBean = trdBean;
    }

    public TreePoint(String ID, String NNAME, String PARENTID, String ISLEAF, int DISPLAY_ORDER,
                     ClassListBaen.FstBean.SndBean.TrdBean trdBean, boolean flag) {
        this(ID, NNAME, PARENTID, ISLEAF, DISPLAY_ORDER, trdBean);
        this.flag = flag;
    }

    public TreePoint(String ID, String NNAME, String PARENTID, String ISLEAF, int DISPLAY_ORDER,
                     ChaptersAndLessons.ListBean listBean1,
                     ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean1, boolean flag) {
        this(ID, NNAME, PARENTID, ISLEAF, DISPLAY_ORDER, null, flag);
        this.listBean1 = listBean1;
        this.twolistBean1 = twolistBean1;
    }

    public String getID() {
        return ID;
    }

    public String getNNAME() {
        return NNAME;
    }

    public String getPARENTID() {
        return PARENTID;
    }

    public String getISLEAF() {
        return ISLEAF;
    }

    public int getDISPLAY_ORDER() {
        return DISPLAY_ORDER;
    }

    public ClassListBaen.FstBean.SndBean.TrdBean getTrdBean() {
        return trdBean;
    }

    public ChaptersAndLessons.ListBean getListBean1() {
        return listBean1;
    }

    public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getTwolistBean1() {
        return twolistBean1;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
