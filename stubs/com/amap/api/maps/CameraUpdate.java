// Stand-in for com.amap.api.maps.CameraUpdate (AMap SDK cannot run here): a camera move, either to a
// point and zoom level or by a zoom step.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;
    final boolean zoomIsStep;

    CameraUpdate(LatLng target, float zoom, boolean zoomIsStep) {
        this.target = target;
        this.zoom = zoom;
        this.zoomIsStep = zoomIsStep;
    }
}
