/*
 * Holds an error code and message together with order, user, state, module and banxing Strings,
 * through plain accessors only. It shares id, state and CXMark with CheckUserData, but unlike that
 * class it is not Serializable.
 */
package com.prisavan.bean;

public class CheckUserPower {
    /**
     * errcode is 0 until set, and every String field stays null until its setter runs.
     */
    private int errcode;
    private String errmsg;
    private String orderguid;
    private String privilegeUser;
    /**
     * CXState and CXMark are separate fields, each with its own accessor pair; neither is derived
     * from the other.
     */
    private String CXState;
    private String CXMark;
    private String id;
    /**
     * modules is a single String; nothing here splits it into parts.
     */
    private String modules;
    private String state;
    private String banxing;

    public String getBanxing() {
        return banxing;
    }

    public void setBanxing(String banxing) {
        this.banxing = banxing;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCXMark() {
        return CXMark;
    }

    public void setCXMark(String CXMark) {
        this.CXMark = CXMark;
    }
    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public void setOrderguid(String orderguid) {
        this.orderguid = orderguid;
    }

    public String getPrivilegeUser() {
        return privilegeUser;
    }

    public void setPrivilegeUser(String privilegeUser) {
        this.privilegeUser = privilegeUser;
    }

    public String getCXState() {
        return CXState;
    }

    public void setCXState(String CXState) {
        this.CXState = CXState;
    }

}
