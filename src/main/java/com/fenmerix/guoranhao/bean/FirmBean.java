/*
 * One store's details as read-only text fields filled by deserialization: contact, opening hours,
 * image address, coordinates and distance.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 门店
 */
public class FirmBean {

    private String id;
    private String firmName;
    private String address;
    private String linkMan;
    private String linkTel;
    /**
     * Splitting on "-" gives the open and close times; for example "08:00-21:00" gives "08:00" and
     * "21:00".
     */
    private String pickUpTime; //营业时间 HH:mm-HH:mm
    private String faceImgUrl;
    private String latitude;
    private String longitude;
    /**
     * Text, so a value such as "1250" must be parsed before converting it to kilometres.
     */
    private String distance; //距离，单位米

    public String getId() {
        return id;
    }

    public String getFirmName() {
        return firmName;
    }

    public String getAddress() {
        return address;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public String getFaceImgUrl() {
        return faceImgUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }
}
