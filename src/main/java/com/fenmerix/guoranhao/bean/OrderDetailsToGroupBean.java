/*
 * A group-buy order's detail: the server time, the order with its line items, the pickup store,
 * the group's progress and the activity, all read-only and filled by deserialization. Its nested
 * OrderInfoBean shares its name with the package-level type and hides it inside this file. Any
 * mention of OrderInfoBean here therefore means the nested one.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 拼团订单详情
 */
public class OrderDetailsToGroupBean {

    private String systemTime; //yyyy-MM-dd HH:mm:ss
    private OrderInfoBean orderInfo;
    private FirmInfoBean firmInfo;
    private GroupInfoBean groupInfo;
    /**
     * Typed Object because the server may send "" instead of an object. A deserializer then yields
     * a String for the empty case and a generic structure otherwise, so callers must test the type
     * before reading activity fields.
     */
    private Object groupActivity; //活动对象，没有时为 ""

    public String getSystemTime() {
        return systemTime;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public FirmInfoBean getFirmInfo() {
        return firmInfo;
    }

    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

    public Object getGroupActivity() {
        return groupActivity;
    }

    public static class OrderInfoBean {

        private String orderCode;
        /**
         * An int with no codes listed here; absent, it reads 0.
         */
        private int orderStatus;
        /**
         * Values other than 1 and 2, including 0 when absent, match neither pickup method.
         */
        private int pickUpMethod; //1 门店自提，2 快递
        private String receiveAddress;
        private String customName;
        private String customMobile;
        private String createTime;
        private String payTime;
        private String payMethod;
        private String couponMoney;
        private String orderMoney;
        private List<OrderDetailsListBean> orderDetailsList;

        public String getOrderCode() {
            return orderCode;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public int getPickUpMethod() {
            return pickUpMethod;
        }

        public String getReceiveAddress() {
            return receiveAddress;
        }

        public String getCustomName() {
            return customName;
        }

        public String getCustomMobile() {
            return customMobile;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public String getCouponMoney() {
            return couponMoney;
        }

        public String getOrderMoney() {
            return orderMoney;
        }

        public List<OrderDetailsListBean> getOrderDetailsList() {
            return orderDetailsList;
        }

        public static class OrderDetailsListBean {

            private String goodsName;
            private String goodsLogo;
            /**
             * Prices and buyNumber are text and must be parsed before any arithmetic.
             */
            private String nowPrice;
            private String nomalPrice;
            private String buyNumber;

            public String getGoodsName() {
                return goodsName;
            }

            public String getGoodsLogo() {
                return goodsLogo;
            }

            public String getNowPrice() {
                return nowPrice;
            }

            public String getNomalPrice() {
                return nomalPrice;
            }

            public String getBuyNumber() {
                return buyNumber;
            }
        }
    }

    /**
     * Holds fewer fields than OrderDetailsToGoodsBean.FirmInfoBean, which also has an id.
     */
    public static class FirmInfoBean {

        private String address;
        private String linkTel;
        private String latitude;
        private String longitude;

        public String getAddress() {
            return address;
        }

        public String getLinkTel() {
            return linkTel;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    public static class GroupInfoBean {

        private String id;
        /**
         * Reads 0 when absent, the same as in progress.
         */
        private int status; //0 进行中，1 成团成功，2 拼团失败
        /**
         * An int here, unlike the text memberLimit in GroupDetailsBean.
         */
        private int memberLimit;
        /**
         * Each member carries only a logo address.
         */
        private List<MembersBean> members;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public int getMemberLimit() {
            return memberLimit;
        }

        public List<MembersBean> getMembers() {
            return members;
        }

        public static class MembersBean {

            private String logo;

            public String getLogo() {
                return logo;
            }
        }
    }

    /**
     * Shape of groupActivity when it is an object; because that field is declared Object, an
     * instance of this class is only obtained by converting its value.
     */
    public static class GroupActivityBean {

        private String id;
        /**
         * Text in the noted pattern, so parse it before comparing it with systemTime.
         */
        private String endTime; //yyyy-MM-dd HH:mm:ss
        private String pickUpSelfStartTime;
        private String pickUpSelfEndTime;

        public String getId() {
            return id;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPickUpSelfStartTime() {
            return pickUpSelfStartTime;
        }

        public String getPickUpSelfEndTime() {
            return pickUpSelfEndTime;
        }
    }
}
