/*
 * Read-only view of one user coupon, filled by deserialization; amounts and the end time stay as
 * text. The two range fields are ints that read 0 when the server omits them, while isCanUse is a
 * string flag.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 用户优惠券
 */
public class CouponBean {

    private String id;
    private String couponName;
    private String couponMoney;
    private String leastOrderMoney; //满多少可用
    private String endTime;
    private String firmName;
    private int couponTypeRange; //1 仅限拼团类商品
    private int userRange; //1 仅限某门店使用
    /**
     * A text "1" here, whereas CouponGetBean reports its state as an int.
     */
    private String isCanUse; //"1" 可用

    public String getId() {
        return id;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getLeastOrderMoney() {
        return leastOrderMoney;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFirmName() {
        return firmName;
    }

    public int getCouponTypeRange() {
        return couponTypeRange;
    }

    public int getUserRange() {
        return userRange;
    }

    public String getIsCanUse() {
        return isCanUse;
    }
}
