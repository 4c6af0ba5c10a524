/*
 * VIP explanation page data: the user's profile and VIP status, three title-and-description blocks
 * and a list of benefits with name and logo. VipGainMethodBean, VipMemberDeadlineBean and
 * VipMemberEquityBean have the same fields yet stay separate types, so one cannot be assigned
 * where another is expected. This CuserInfoBean is distinct from UserInfoBean.CuserInfoBean and
 * adds faceImg, petName and vipEndTime.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * VIP 说明
 */
public class VipBean {

    private CuserInfoBean cuserInfo;
    private VipGainMethodBean vipGainMethod;
    private VipMemberDeadlineBean vipMemberDeadline;
    private VipMemberEquityBean vipMemberEquity;
    private List<VipEquityListBean> vipEquityList;

    public CuserInfoBean getCuserInfo() {
        return cuserInfo;
    }

    public VipGainMethodBean getVipGainMethod() {
        return vipGainMethod;
    }

    public VipMemberDeadlineBean getVipMemberDeadline() {
        return vipMemberDeadline;
    }

    public VipMemberEquityBean getVipMemberEquity() {
        return vipMemberEquity;
    }

    public List<VipEquityListBean> getVipEquityList() {
        return vipEquityList;
    }

    public static class CuserInfoBean {

        private String faceImg;
        private String petName;
        /**
         * Both flags are string codes checked against "1"; isVip "0" with beforeIsVip "1" is the
         * case of a user who was a member before but is not now.
         */
        private String isVip; //"1" 会员
        private String beforeIsVip; //"1" 曾是会员
        /**
         * remainingDays and vipEndTime stay as sent, so any date or day arithmetic is left to the
         * caller.
         */
        private String remainingDays;
        private String vipEndTime;

        public String getFaceImg() {
            return faceImg;
        }

        public String getPetName() {
            return petName;
        }

        public String getIsVip() {
            return isVip;
        }

        public String getBeforeIsVip() {
            return beforeIsVip;
        }

        public String getRemainingDays() {
            return remainingDays;
        }

        public String getVipEndTime() {
            return vipEndTime;
        }
    }

    /**
     * Each block is a title with its descriptive text.
     */
    public static class VipGainMethodBean {

        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static class VipMemberDeadlineBean {

        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static class VipMemberEquityBean {

        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static class VipEquityListBean {

        private String name;
        private String logo;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
