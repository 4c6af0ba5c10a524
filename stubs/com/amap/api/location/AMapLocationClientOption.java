// Stand-in for com.amap.api.location.AMapLocationClientOption (AMap SDK cannot run here): the
// options the app sets. The stand-in client reports one fix per startLocation whatever they say.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationPurpose {
        SignIn
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setLocationPurpose(AMapLocationPurpose purpose) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setOnceLocationLatest(boolean onceLatest) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setHttpTimeOut(long timeout) {
    }
}
