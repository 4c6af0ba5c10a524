/*
 * Holds one delivery address as text fields with read-only getters. There are no setters or
 * constructor, so the values are filled by reflection when it is deserialized. Flags such as sex,
 * isDefault and overRange are string codes, not booleans.
 */
package com.fenmerix.guoranhao.bean;

import java.io.Serializable;

/**
 * 收货地址（经 Intent 传递，需可序列化）
 */
public class AddressBean implements Serializable {

    /**
     * Every field is a String, including the coordinates, so longitude and latitude must be parsed
     * before any distance or map use.
     */
    private String id;
    private String consignee;
    private String mobile;
    private String sex; //"1" 男，"0" 女
    private String isDefault; //"1" 默认地址
    private String provinceName;
    private String cityName;
    private String countyName;
    private String street; //门牌号
    private String addName;
    private String address;
    private String longitude;
    private String latitude;
    private String overRange; //"1" 超出配送范围

    public String getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getStreet() {
        return street;
    }

    public String getAddName() {
        return addName;
    }

    public String getAddress() {
        return address;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getOverRange() {
        return overRange;
    }
}
