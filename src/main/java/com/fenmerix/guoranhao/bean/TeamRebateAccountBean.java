/*
 * Holds one account record with its id, owner id, pay type and creation time as plain strings
 * behind getters and setters, with no logic or checks.
 */
package com.fenmerix.guoranhao.bean;

public class TeamRebateAccountBean {
    private String account;
    private String cuserId;
    private String id;
    /**
     * Kept as text rather than an enum, so any value the source sends is accepted, and an unset
     * value stays null.
     */
    private String offlinePayType;
    private String createTime;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCuserId() {
        return cuserId;
    }

    public void setCuserId(String cuserId) {
        this.cuserId = cuserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOfflinePayType() {
        return offlinePayType;
    }

    public void setOfflinePayType(String offlinePayType) {
        this.offlinePayType = offlinePayType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
