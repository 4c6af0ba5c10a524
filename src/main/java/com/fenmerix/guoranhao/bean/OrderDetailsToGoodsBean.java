/*
 * A goods order's detail: the server time, the pickup store and the order itself, filled by
 * deserialization with read-only getters.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 商品订单详情
 */
public class OrderDetailsToGoodsBean {

    private String systemTime; //yyyy-MM-dd HH:mm:ss
    private FirmInfoBean firmInfo;
    /**
     * Uses the package-level OrderInfoBean, unlike OrderDetailsToGroupBean, whose nested
     * OrderInfoBean hides that name.
     */
    private OrderInfoBean orderInfo;

    public String getSystemTime() {
        return systemTime;
    }

    public FirmInfoBean getFirmInfo() {
        return firmInfo;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public static class FirmInfoBean {

        private String id;
        private String address;
        private String linkTel;
        private String latitude;
        /**
         * The coordinates are text and need parsing before any map use.
         */
        private String longitude;

        public String getId() {
            return id;
        }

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
}
