/*
 * Online recharge data: one strategy id plus the list of amount tiers, each tier carrying its own
 * gift-bag entries.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 在线充值档位
 */
public class WalletOnlineRechargeBean {

    private RechargeTacticsBean rechargeTactics;
    private List<RsListBean> rsList;

    public RechargeTacticsBean getRechargeTactics() {
        return rechargeTactics;
    }

    public List<RsListBean> getRsList() {
        return rsList;
    }

    /**
     * 充值策略
     */
    public static class RechargeTacticsBean {

        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * 充值档位
     */
    public static class RsListBean {

        private String id;
        private String money;
        /**
         * giveCouponMoney and giveMoney are ints, so a missing value reads as 0, the same as no
         * bonus; a tier with money "100", giveMoney 20 and giveCouponMoney 0 offers only the
         * balance bonus.
         */
        private int giveCouponMoney; //赠送红包金额，0 表示不赠送
        private int giveMoney; //赠送余额，0 表示不赠送
        private List<WalletRechargeGiftBagListBean> rechargeGiftBagList;

        public String getId() {
            return id;
        }

        public String getMoney() {
            return money;
        }

        public int getGiveCouponMoney() {
            return giveCouponMoney;
        }

        public int getGiveMoney() {
            return giveMoney;
        }

        public List<WalletRechargeGiftBagListBean> getRechargeGiftBagList() {
            return rechargeGiftBagList;
        }
    }
}
