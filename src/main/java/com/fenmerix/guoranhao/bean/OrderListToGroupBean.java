/*
 * Read-only row of the group-buy order list in three parts filled by the JSON parser: a short
 * order summary, the group's member counts and an activity entry. The activity entry is declared
 * Object because it may arrive as a parsed object or as an empty string, so callers check its type
 * before turning it into GroupActivityBean; nothing in this class does that conversion.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 拼团订单列表项
 */
public class OrderListToGroupBean {

    private OrderInfoBean orderInfo;
    private GroupInfoBean groupInfo;
    private Object groupActivity; //活动对象，没有时为 ""

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

    public Object getGroupActivity() {
        return groupActivity;
    }

    /**
     * Inside this class OrderInfoBean means this nested type, not the top-level OrderInfoBean of
     * the same name; it holds only the list-summary fields.
     */
    public static class OrderInfoBean {

        private String orderCode;
        private int orderStatus;
        private int pickUpMethod; //1 门店自提，2 配送
        private String createTime;
        private String orderLogo;
        private String allGoodsName;
        private String allGoodsCount;
        private String goodsMoney;
        private String realPayMoney;

        public String getOrderCode() {
            return orderCode;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public int getPickUpMethod() {
            return pickUpMethod;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getOrderLogo() {
            return orderLogo;
        }

        public String getAllGoodsName() {
            return allGoodsName;
        }

        public String getAllGoodsCount() {
            return allGoodsCount;
        }

        public String getGoodsMoney() {
            return goodsMoney;
        }

        public String getRealPayMoney() {
            return realPayMoney;
        }
    }

    public static class GroupInfoBean {

        private int status; //团状态
        /**
         * memberLimit and memberSize are ints, so seats left, such as 5 minus 3 giving 2, needs no
         * parsing; missing keys read as 0.
         */
        private int memberLimit;
        private int memberSize;

        public int getStatus() {
            return status;
        }

        public int getMemberLimit() {
            return memberLimit;
        }

        public int getMemberSize() {
            return memberSize;
        }
    }

    public static class GroupActivityBean {

        private String pickUpSelfStartTime;
        private String pickUpSelfEndTime;

        public String getPickUpSelfStartTime() {
            return pickUpSelfStartTime;
        }

        public String getPickUpSelfEndTime() {
            return pickUpSelfEndTime;
        }
    }
}
