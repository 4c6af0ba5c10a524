/*
 * Recharge order returned by the server, giving the order number in note and the amount to pay as
 * text.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 充值订单（支付宝充值用）
 */
public class WalletOrderBean {

    private String note; //订单号
    private String payMoney;

    public String getNote() {
        return note;
    }

    public String getPayMoney() {
        return payMoney;
    }
}
