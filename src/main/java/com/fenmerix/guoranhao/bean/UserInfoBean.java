/*
 * User-center data parsed from the server: a nested VIP-status block plus wallet balance, coupon
 * count, invite figures and a list of VIP benefit texts, all read through getters only.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 用户中心数据：余额、红包数、团队人数、返利
 */
public class UserInfoBean {

    private CuserInfoBean cuserInfo;
    private String userMonthCard; //钱包余额
    private String couponCount;
    private String inviterNum;
    private String inviteAccount;
    private List<String> vipEquityList; //VIP 权益说明

    public CuserInfoBean getCuserInfo() {
        return cuserInfo;
    }

    public String getUserMonthCard() {
        return userMonthCard;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public String getInviterNum() {
        return inviterNum;
    }

    public String getInviteAccount() {
        return inviteAccount;
    }

    public List<String> getVipEquityList() {
        return vipEquityList;
    }

    public static class CuserInfoBean {

        /**
         * isVip is compared as the string "1"; beforeIsVip and remainingDays are also text, so the
         * day count must be parsed before any arithmetic.
         */
        private String isVip; //"1" 会员
        private String beforeIsVip;
        private String remainingDays;

        public String getIsVip() {
            return isVip;
        }

        public String getBeforeIsVip() {
            return beforeIsVip;
        }

        public String getRemainingDays() {
            return remainingDays;
        }
    }
}
