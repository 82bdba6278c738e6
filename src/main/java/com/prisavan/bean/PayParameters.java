/*
 * Holds one payment gateway entry as three strings, a type, a gateway address and a parameter
 * text, with plain accessors and Serializable so it can be passed whole.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 支付网关
 */
public class PayParameters implements Serializable {
    /**
     * Compare with equals, for example against "10".
     */
    private String type;            // 订单支付应用: 0、安卓Wap；10安卓App
    private String gateway;         // 网关地址
    private String parameter;       // 参数

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
