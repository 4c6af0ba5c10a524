// Stand-in for the camera state of the AMap SDK (it cannot run here): where the stand-in AMap looks.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
