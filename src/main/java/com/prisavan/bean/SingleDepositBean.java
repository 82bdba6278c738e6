/*
 * Describes one deposit order tied to a product: its state code, the deposit amount, the amount
 * already deducted, the remaining balance, and the ids used to continue payment. Every money value
 * is a string and the class performs no arithmetic. Because of that, the relation between deposit,
 * deducted and balance amounts is not checked here.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * @Description 保证金的具体数
 */

public class SingleDepositBean implements Serializable {
    /**
     * Codes 0 to 4 are described, and the getter returns any other code unchanged.
     */
    private String zyOrderState;// 保证金状态（0：未支付，1：已支付，2：已退定金，3：优惠退款，4：结算退款）
    private String depositAmount;// 保证金价格(定金)
    private String cutPrice;// 已抵扣的商品金额(已减)
    private String balancePrice;// 需补齐的商品金额
    private String commodityId;// 商品Id
    /**
     * number, isBuy and type have no documented meaning here, and the int fields default to 0 when
     * unset.
     */
    private int number;

    public String getBalancePrice() {
        return balancePrice;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCutPrice() {
        return cutPrice;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    /**
     * Reads a field declared near the end of the class; in Java that placement changes nothing for
     * the accessors.
     */
    public String getId() {
        return id;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getNumber() {
        return number;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRate() {
        return rate;
    }

    public String getType() {
        return type;
    }

    public String getZyOrderState() {
        return zyOrderState;
    }

    public void setBalancePrice(String balancePrice) {
        this.balancePrice = balancePrice;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setCutPrice(String cutPrice) {
        this.cutPrice = cutPrice;
    }

    public void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZyOrderState(String zyOrderState) {
        this.zyOrderState = zyOrderState;
    }

    private String id;// 保证金订单Id
    private String orderGuid;
    private String orderId;// 补差价后需跳转支付的Id
    /**
     * The value is only stored and passed along, and no code here applies it to any amount.
     */
    private String rate;// 返现利率（返现服务器处理，不在客户端计算）
    private int isBuy;
    private String type;

}
