// Stand-in for com.amap.api.location.AMapLocation (AMap SDK cannot run here): one fix, or one
// failure, as reported by the stand-in AMapLocationClient. Error code 0 means success.
package com.amap.api.location;

/**
 * Immutable holder of one location result; only classes in this package can build it, through the
 * package-private constructor, and its getters return the stored values.
 */
public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String city;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String address, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    // 本替身不给城市编码与区域编码
    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", latitude=" + latitude + ", longitude=" + longitude
                + ", address=" + address + ", city=" + city + "}";
    }
}
