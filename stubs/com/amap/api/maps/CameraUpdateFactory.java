// Stand-in for com.amap.api.maps.CameraUpdateFactory (AMap SDK cannot run here).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, false);
    }

    public static CameraUpdate zoomBy(float step) {
        return new CameraUpdate(null, step, true);
    }
}
