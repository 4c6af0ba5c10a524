/*
 * Read-only row of the goods-order list, filled by the JSON parser with no setters: order code,
 * store id, status codes, times and totals as sent, plus one logo string per item shown.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 商品订单列表项
 */
public class OrderListToGoodsBean {

    private String orderCode;
    private String firmId;
    private int orderStatus;
    private int pickUpMethod; //1 门店自提，2 配送
    private String isMachineGoods; //"1" WATM 商品
    private String createTime;
    private String preSendTime;
    /**
     * goodsNum and realPayMoney stay as text and are not parsed here.
     */
    private String goodsNum;
    private String realPayMoney;
    private List<String> goodsLogo;

    public String getOrderCode() {
        return orderCode;
    }

    public String getFirmId() {
        return firmId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPickUpMethod() {
        return pickUpMethod;
    }

    public String getIsMachineGoods() {
        return isMachineGoods;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPreSendTime() {
        return preSendTime;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getRealPayMoney() {
        return realPayMoney;
    }

    public List<String> getGoodsLogo() {
        return goodsLogo;
    }
}
