// Stand-in for com.amap.api.location.AMapLocationClient (AMap SDK cannot run here; the device is a
// GPS): each startLocation reports one fix to the listener on the main thread, read from the system
// properties location.lat, location.lng, location.address and location.city. With location.lat or
// location.lng unset it reports a failure whose error code is the property location.error
// (default 1; the app treats 4 as a network and 12 as a permission failure).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(readLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readLocation() {
        String lat = System.getProperty("location.lat");
        String lng = System.getProperty("location.lng");
        if (lat == null || lng == null) {
            int code = Integer.getInteger("location.error", 1);
            return new AMapLocation(code, "no location set (location.lat / location.lng)", 0, 0, "", "");
        }
        return new AMapLocation(0, "success", Double.parseDouble(lat), Double.parseDouble(lng),
                System.getProperty("location.address", ""), System.getProperty("location.city", ""));
    }
}
