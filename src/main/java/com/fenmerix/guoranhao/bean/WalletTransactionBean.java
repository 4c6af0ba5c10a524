/*
 * One wallet transaction record with name, time, serial number and amount, all strings taken as
 * sent with no parsing here.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 钱包交易记录
 */
public class WalletTransactionBean {

    private String name;
    private String time;
    private String serialNum; //交易流水号
    private String money;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getMoney() {
        return money;
    }
}
