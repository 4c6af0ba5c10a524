/*
 * Detail of one group-buy activity, split into an activity part, a goods part and the server's
 * time, all read-only and filled by deserialization. The nested classes are static so a
 * deserializer can create them without an outer instance.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 拼团活动详情
 */
public class GroupDetailsBean {

    private GroupActivityBean groupActivity;
    private GroupGoodsBean groupGoods;
    /**
     * Kept as text; parse it with the pattern above before any time arithmetic.
     */
    private String serverTime; //yyyy-MM-dd HH:mm:ss

    public GroupActivityBean getGroupActivity() {
        return groupActivity;
    }

    public GroupGoodsBean getGroupGoods() {
        return groupGoods;
    }

    public String getServerTime() {
        return serverTime;
    }

    public static class GroupActivityBean {

        /**
         * A missing value also reads 0, the same as not started.
         */
        private int actStatus; //0 未开始，1 进行中，2 已结束
        private String startTime;
        private String endTime;
        private String goodsName;
        /**
         * Text here, while OrderDetailsToGroupBean.GroupInfoBean holds memberLimit as an int.
         */
        private String memberLimit; //成团人数
        private String pickUpSelfStartTime;
        private String pickUpSelfEndTime;

        public int getActStatus() {
            return actStatus;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getMemberLimit() {
            return memberLimit;
        }

        public String getPickUpSelfStartTime() {
            return pickUpSelfStartTime;
        }

        public String getPickUpSelfEndTime() {
            return pickUpSelfEndTime;
        }
    }

    public static class GroupGoodsBean {

        /**
         * goodsName exists in both nested classes and is read from separate objects, so the two
         * may differ.
         */
        private String goodsName;
        private String goodsLogo;
        private String goodsPics; //以 @ 分隔的图片地址
        private String goodsDetailPics;
        private String groupPrice;
        private String normalPrice;
        private String sellNum;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public String getGoodsPics() {
            return goodsPics;
        }

        public String getGoodsDetailPics() {
            return goodsDetailPics;
        }

        public String getGroupPrice() {
            return groupPrice;
        }

        public String getNormalPrice() {
            return normalPrice;
        }

        public String getSellNum() {
            return sellNum;
        }
    }
}
