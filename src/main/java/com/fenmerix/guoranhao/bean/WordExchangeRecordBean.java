/*
 * One word-exchange record with id, goods name, creation time, an origin flag and a status code.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 集字兑换记录
 */
public class WordExchangeRecordBean {

    private String id;
    private String goodsName;
    private String createTime;
    /**
     * A missing value reads as 0, so the record then counts as joined rather than started.
     */
    private int groupNewMemberIsCreate; //0 我参与的，其他 我发起的
    private int status;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getGroupNewMemberIsCreate() {
        return groupNewMemberIsCreate;
    }

    public int getStatus() {
        return status;
    }
}
