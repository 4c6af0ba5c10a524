// Stand-in for com.amap.api.location.AMapLocationListener (AMap SDK cannot run here): receives the
// fix of the stand-in AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
