// Stand-in for com.amap.api.maps.model.Marker (AMap SDK cannot run here): a marker kept by the
// stand-in AMap.
package com.amap.api.maps.model;

public class Marker {

    private final LatLng position;
    private final boolean visible;
    private final BitmapDescriptor icon;
    private Object object;

    public Marker(MarkerOptions options) {
        position = options.position;
        visible = options.visible;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
