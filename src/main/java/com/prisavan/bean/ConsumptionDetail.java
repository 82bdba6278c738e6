/*
 * Carries one spending record: a time label, an order id, a title and an amount, exposed through
 * plain getters and setters with no logic.
 */
package com.prisavan.bean;

public class ConsumptionDetail {
    /**
     * addtime : 2020-06
     * orderid : 24
     * title : IT-信息处理技术员考试(双产品)
     * amount : -13000.00
     */

    private String addtime;
    private String orderid;
    private String title ;
    /**
     * Boxed Double, so it is null when never set and unboxing it then throws NullPointerException;
     * the sample above shows the value can be negative.
     */
    private Double amount;

    public String getAddtime() {
        return addtime;
    }

    public Double getAmount() {
        return amount;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getTitle() {
        return title;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
