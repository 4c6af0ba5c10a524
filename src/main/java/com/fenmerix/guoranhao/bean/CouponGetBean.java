/*
 * One coupon in the claim list, read-only and filled by deserialization; isCanReceive picks among
 * three states, and reason only matters for state 3.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 领券中心的优惠券
 */
public class CouponGetBean {

    private String id;
    private String name;
    /**
     * money and leastOrderMoney are text, so comparing them needs numeric parsing first.
     */
    private String money;
    private String leastOrderMoney; //满多少可用
    private String firmName;
    /**
     * These int fields read 0 when the key is absent, a value outside the documented codes.
     */
    private int couponTypeRange; //1 仅限拼团类商品
    private int userRange; //1 仅限某门店使用
    private int isCanReceive; //1 可领取，2 已领取，3 不可领取（见 reason）
    private String reason; //不可领取的原因

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getLeastOrderMoney() {
        return leastOrderMoney;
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

    public int getIsCanReceive() {
        return isCanReceive;
    }

    public String getReason() {
        return reason;
    }
}
