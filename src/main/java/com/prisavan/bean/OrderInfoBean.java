/*
 * Carries the fields of one payment-order record: an errcode and errmsg, the alipay_orderinfo
 * text, trade number, partner, seller, fee and description fields. Each field has a plain getter
 * and setter and starts as null; the only logic is toString, which joins all of them into one
 * readable line.
 */
package com.prisavan.bean;

public class OrderInfoBean {
    private String screatepayorderubject;
    private String out_trade_no;
    private String partner;
    private String payment_type;//支付类型
    private String body;
    private String alipay_orderinfo;
    /**
     * Boxed Integer, so it is null until set; an expression such as getErrcode() == 0 unboxes it
     * and throws NullPointerException when it is null.
     */
    private Integer errcode;
    private String errmsg;
    private String alipayseller;//支付宝公司的ID
    private String total_fee;//支付金额

    public String getScreatepayorderubject() {
        return screatepayorderubject;
    }

    public void setScreatepayorderubject(String screatepayorderubject) {
        this.screatepayorderubject = screatepayorderubject;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAlipay_orderinfo() {
        return alipay_orderinfo;
    }

    public void setAlipay_orderinfo(String alipay_orderinfo) {
        this.alipay_orderinfo = alipay_orderinfo;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public void setErrcode(Integer errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getAlipayseller() {
        return alipayseller;
    }

    public void setAlipayseller(String alipayseller) {
        this.alipayseller = alipayseller;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    @Override
    public String toString() {
        // Lists errcode and errmsg first, then the rest alphabetically rather than in declaration
        // order; null fields print as the text null, for example errcode=null, and string values
        // are wrapped in single quotes.
        return "OrderInfoBean{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", alipay_orderinfo='" + alipay_orderinfo + '\'' +
                ", alipayseller='" + alipayseller + '\'' +
                ", body='" + body + '\'' +
                ", out_trade_no='" + out_trade_no + '\'' +
                ", partner='" + partner + '\'' +
                ", payment_type='" + payment_type + '\'' +
                ", screatepayorderubject='" + screatepayorderubject + '\'' +
                ", total_fee='" + total_fee + '\'' +
                '}';
    }
}
