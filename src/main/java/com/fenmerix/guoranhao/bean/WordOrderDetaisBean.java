/*
 * Detail of one word-exchange order: the pickup store's phone, address, coordinates and pickup
 * hours, the exchange record with its status and pickup window, and the goods. Its
 * GoodsLibraryBean has the same fields as WordActivityInfo.GoodsLibraryBean but is a separate type
 * and not Serializable, so the two cannot be swapped.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 集字兑换订单详情
 */
public class WordOrderDetaisBean {

    private FirmInfoBean firmInfo;
    private NewExchangeRcdDetailBean newExchangeRcdDetail;
    private GoodsLibraryBean goodsLibrary;

    public FirmInfoBean getFirmInfo() {
        return firmInfo;
    }

    public NewExchangeRcdDetailBean getNewExchangeRcdDetail() {
        return newExchangeRcdDetail;
    }

    public GoodsLibraryBean getGoodsLibrary() {
        return goodsLibrary;
    }

    public static class FirmInfoBean {

        private String linkTel;
        private String address;
        /**
         * Latitude and longitude are strings and must be parsed, for example "30.5" to a double,
         * before use as coordinates.
         */
        private String latitude;
        private String longitude;
        private String pickUpTime;

        public String getLinkTel() {
            return linkTel;
        }

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getPickUpTime() {
            return pickUpTime;
        }
    }

    public static class NewExchangeRcdDetailBean {

        private String id;
        /**
         * A missing status reads as 0, which is the pending-review state.
         */
        private int status; //0 待审核，1 待自提，2 已提货，3 兑换失败
        private String pickUpStatTime;
        private String pickUpEndTime;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getPickUpStatTime() {
            return pickUpStatTime;
        }

        public String getPickUpEndTime() {
            return pickUpEndTime;
        }
    }

    public static class GoodsLibraryBean {

        private String goodsLogo;
        private String goodsName;

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public String getGoodsName() {
            return goodsName;
        }
    }
}
