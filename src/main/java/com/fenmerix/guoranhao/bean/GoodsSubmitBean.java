/*
 * Groups the values of one order submission: a system time string, an OrderInfoBean, a usable
 * coupon count, a coupon list and a gift list. Each setter stores the given reference as is, with
 * no checks, so the lists stay shared with whoever passed them in.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

public class GoodsSubmitBean {

    private String systemTime;
    private OrderInfoBean order;
    /**
     * Reads 0 until set, and is never derived from the size of the coupon list; the two are filled
     * in separately.
     */
    private int couponCanUseCount;
    private List<CouponBean> CouponInfolist;
    private List<GoodsBean> giftItemList;

    public List<GoodsBean> getGiftItemList() {
        return giftItemList;
    }

    public void setGiftItemList(List<GoodsBean> giftItemList) {
        this.giftItemList = giftItemList;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public OrderInfoBean getOrder() {
        return order;
    }

    public void setOrder(OrderInfoBean order) {
        this.order = order;
    }

    public int getCouponCanUseCount() {
        return couponCanUseCount;
    }

    public void setCouponCanUseCount(int couponCanUseCount) {
        this.couponCanUseCount = couponCanUseCount;
    }

    public List<CouponBean> getCouponInfolist() {
        return CouponInfolist;
    }

    public void setCouponInfolist(List<CouponBean> couponInfoList) {
        CouponInfolist = couponInfoList;
    }


}
