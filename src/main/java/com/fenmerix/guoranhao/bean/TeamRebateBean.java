/*
 * Holds three money totals as doubles plus a list of detail entries, each entry keeping its
 * amount, time and type name as strings. Fields are only stored and returned, never computed.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

public class TeamRebateBean {
    /**
     * Primitive doubles default to 0.0, so a total missing from the input cannot be told apart
     * from a real zero.
     */
    private double goWalletMoney;
    private double money;
    private double withdrawMoney;
    /**
     * Stays null, not empty, when the list was never set, so check for null before iterating.
     */
    private List<DetailsBean> details;

    public double getGoWalletMoney() {
        return goWalletMoney;
    }

    public void setGoWalletMoney(double goWalletMoney) {
        this.goWalletMoney = goWalletMoney;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(double withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }

    public static class DetailsBean {
        /**
         * Unlike the totals, this amount is a String, so summing entries requires parsing each
         * one.
         */
        private String detailMoney;
        private String createTime;
        private String rebateTypeName;

        public String getDetailMoney() {
            return detailMoney;
        }

        public void setDetailMoney(String detailMoney) {
            this.detailMoney = detailMoney;
        }

        public String getRebateTypeName() {
            return rebateTypeName;
        }

        public void setRebateTypeName(String rebateTypeName) {
            this.rebateTypeName = rebateTypeName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

}
