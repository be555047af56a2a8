package com.miririx;

/**
 * 支付信息: the game's order (product, amount in fen, extra). The order id, prepay id, time and
 * sign are set from the NK server's order reply.
 */
public class NKPayInfo {

    private String productId;
    private String productName;
    //单位是分
    private int amount;
    private String extra;
    private String orderID;
    private String prepayid;
    private String time;
    private String sign;

    public NKPayInfo(String productId, String productName, int amount, String extra) {
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
        this.extra = extra;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getAmount() {
        return amount;
    }

    public String getExtra() {
        return extra;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
