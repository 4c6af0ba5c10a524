/*
 * Gift-card recharge option with an id, a logo and its gift-bag entries, sharing
 * WalletRechargeGiftBagListBean with the online recharge tiers.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 礼品卡充值
 */
public class WalletGiftcardRechargeBean {

    private String id;
    private String logo;
    private List<WalletRechargeGiftBagListBean> rechargeGiftBagList;

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public List<WalletRechargeGiftBagListBean> getRechargeGiftBagList() {
        return rechargeGiftBagList;
    }
}
