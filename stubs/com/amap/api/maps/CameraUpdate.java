// Stand-in for com.amap.api.maps.CameraUpdate (AMap SDK cannot run here): a camera move to a zoom
// level, and to a point when one is given.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
