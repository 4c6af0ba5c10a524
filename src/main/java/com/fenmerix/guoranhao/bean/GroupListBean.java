/*
 * Holds one entry's values as plain fields, each with its own getter and setter, with no
 * validation or logic between them. Times, prices and the member limit are kept as strings, so any
 * comparison or arithmetic needs the caller to parse them first. onStatus, sort and actStatus are
 * ints that read 0 until set, while every other field reads null until set.
 */
package com.fenmerix.guoranhao.bean;

public class GroupListBean {

    private String id;
    private String groupGoodsId;
    private String goodsName;
    private String activityName;
    private String createTime;
    private String startTime;
    private String endTime;
    private String actPic;
    /**
     * An unset value and an explicit 0 look the same to callers, because int fields default to 0.
     */
    private int onStatus;
    private int sort;
    /**
     * actStatus is an int while sortByActStatus below is a String; both are stored independently
     * and nothing here keeps them in step.
     */
    private int actStatus;
    /**
     * Kept as a string, so using it as a limit needs parsing, and nothing checks it is a number at
     * all.
     */
    private String memberLimit;
    /**
     * Prices are strings, so sorting by them directly compares text: "10" orders before "9" unless
     * both are parsed to numbers first.
     */
    private String normalPrice;
    private String groupPrice;
    /**
     * The pickup window is two separate strings, and nothing checks that the start comes before
     * the end, or before endTime.
     */
    private String pickUpSelfStartTime;
    private String pickUpSelfEndTime;
    private String qrCode;
    private String sortByActStatus;
    private String ignoreId;
    private String groupGoodsLogo;

    /**
     * Each accessor only reads or writes its own field, so setting one value never changes
     * another.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupGoodsId() {
        return groupGoodsId;
    }

    public void setGroupGoodsId(String groupGoodsId) {
        this.groupGoodsId = groupGoodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActPic() {
        return actPic;
    }

    public void setActPic(String actPic) {
        this.actPic = actPic;
    }

    public int getOnStatus() {
        return onStatus;
    }

    public void setOnStatus(int onStatus) {
        this.onStatus = onStatus;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getActStatus() {
        return actStatus;
    }

    public void setActStatus(int actStatus) {
        this.actStatus = actStatus;
    }

    public String getMemberLimit() {
        return memberLimit;
    }

    public void setMemberLimit(String memberLimit) {
        this.memberLimit = memberLimit;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(String normalPrice) {
        this.normalPrice = normalPrice;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    public String getPickUpSelfStartTime() {
        return pickUpSelfStartTime;
    }

    public void setPickUpSelfStartTime(String pickUpSelfStartTime) {
        this.pickUpSelfStartTime = pickUpSelfStartTime;
    }

    public String getPickUpSelfEndTime() {
        return pickUpSelfEndTime;
    }

    public void setPickUpSelfEndTime(String pickUpSelfEndTime) {
        this.pickUpSelfEndTime = pickUpSelfEndTime;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getSortByActStatus() {
        return sortByActStatus;
    }

    public void setSortByActStatus(String sortByActStatus) {
        this.sortByActStatus = sortByActStatus;
    }

    public String getIgnoreId() {
        return ignoreId;
    }

    public void setIgnoreId(String ignoreId) {
        this.ignoreId = ignoreId;
    }

    public String getGroupGoodsLogo() {
        return groupGoodsLogo;
    }

    public void setGroupGoodsLogo(String groupGoodsLogo) {
        this.groupGoodsLogo = groupGoodsLogo;
    }
}
