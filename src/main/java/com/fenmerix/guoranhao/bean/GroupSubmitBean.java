/*
 * Order-confirmation data for a group buy: the activity summary, the priced order, membership and
 * the usable coupons, read-only and filled by deserialization.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 拼团下单确认
 */
public class GroupSubmitBean {

    private GroupActivityBean groupActivity;
    private OrderBean order;
    /**
     * An int here, but a "1" string in LoginBean.CuserInfoBean.
     */
    private int isVip; //0 非会员
    /**
     * The count arrives separately from couponInfolist rather than being computed from it.
     */
    private int couponCanUseCount;
    private List<CouponBean> couponInfolist;

    public GroupActivityBean getGroupActivity() {
        return groupActivity;
    }

    public OrderBean getOrder() {
        return order;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getCouponCanUseCount() {
        return couponCanUseCount;
    }

    public List<CouponBean> getCouponInfolist() {
        return couponInfolist;
    }

    /**
     * A separate type from GroupDetailsBean.GroupActivityBean despite the shared name, carrying a
     * smaller set of fields.
     */
    public static class GroupActivityBean {

        private String goodsName;
        private String groupPrice;
        private String memberLimit;
        private String pickUpSelfStartTime;
        private String pickUpSelfEndTime;

        public String getGoodsName() {
            return goodsName;
        }

        public String getGroupPrice() {
            return groupPrice;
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

    public static class OrderBean {

        private String postCost;
        private String orderMoney;
        /**
         * Any value other than 1, including 0 when absent, is not the payable code.
         */
        private int isCanPay; //1 可支付
        /**
         * Line items reuse the detail row type nested in OrderInfoBean.
         */
        private List<OrderInfoBean.OrderDetailsListBean> orderDetailsList;

        public String getPostCost() {
            return postCost;
        }

        public String getOrderMoney() {
            return orderMoney;
        }

        public int getIsCanPay() {
            return isCanPay;
        }

        public List<OrderInfoBean.OrderDetailsListBean> getOrderDetailsList() {
            return orderDetailsList;
        }
    }
}
