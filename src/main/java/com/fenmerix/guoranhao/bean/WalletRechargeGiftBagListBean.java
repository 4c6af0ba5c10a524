/*
 * One gift-bag entry with name, quantity and validity period, all text; both recharge beans use
 * it.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 充值礼包中的一项
 */
public class WalletRechargeGiftBagListBean {

    private String name;
    private String num;
    private String realDays; //有效期

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getRealDays() {
        return realDays;
    }
}
