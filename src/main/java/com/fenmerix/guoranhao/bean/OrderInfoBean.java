/*
 * Read-only holder for one goods order as parsed from the server, used for both order confirmation
 * and order detail. It has no constructor or setters, so every field is written by the JSON parser
 * and read through getters. Amounts, times and counts stay as the server's text, and each status
 * code keeps the type the server sends, int or string, so callers must compare it in that type.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 商品订单信息（下单确认与订单详情共用）
 */
public class OrderInfoBean {

    private String orderCode;
    /**
     * Being an int, a missing orderStatus reads as 0, which matches neither code listed here.
     */
    private int orderStatus; //7 全部取货成功，8 部分取货成功
    private int pickUpMethod; //1 门店自提，2 配送
    private String createTime; //yyyy-MM-dd HH:mm:ss
    private String payTime;
    private String payMethod;
    /**
     * The four amounts stay as text, for example "12.50", and nothing here parses them, so any sum
     * or difference is the caller's job.
     */
    private String goodsMoney;
    private String couponMoney;
    private String postCost;
    private String orderMoney;
    private String firmName;
    private String preSendTime;
    private String receiveAddress;
    private String customName;
    private String customMobile;
    private String pickUpCode;
    /**
     * Kept as a string, so the test is an equals on "1" rather than a numeric compare; a missing
     * value is null.
     */
    private String isMachineGoods; //"1" WATM 商品
    private String watmStatus; //"1" 全部取货成功，"-1" 取货未成功，"2" 已退款
    /**
     * A missing isCanPay defaults to 0, so the order then counts as not payable.
     */
    private int isCanPay; //1 可支付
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

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public String getGoodsMoney() {
        return goodsMoney;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getPostCost() {
        return postCost;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public String getFirmName() {
        return firmName;
    }

    public String getPreSendTime() {
        return preSendTime;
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

    public String getPickUpCode() {
        return pickUpCode;
    }

    public String getIsMachineGoods() {
        return isMachineGoods;
    }

    public String getWatmStatus() {
        return watmStatus;
    }

    public int getIsCanPay() {
        return isCanPay;
    }

    public List<OrderDetailsListBean> getOrderDetailsList() {
        return orderDetailsList;
    }

    /**
     * 订单中的商品
     */
    public static class OrderDetailsListBean {

        private String goodsName;
        private String goodsLogo;
        /**
         * buyNumber and takeAwayNum are both text, so comparing them, say "3" bought against "1"
         * taken, needs parsing to numbers first.
         */
        private String buyNumber;
        private String takeAwayNum; //已取货数量
        private String lastBuyPrice;
        private double initialPrice; //原价，0 表示不显示

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public String getBuyNumber() {
            return buyNumber;
        }

        public String getTakeAwayNum() {
            return takeAwayNum;
        }

        public String getLastBuyPrice() {
            return lastBuyPrice;
        }

        public double getInitialPrice() {
            return initialPrice;
        }
    }
}
