// Stand-in for com.amap.api.maps.model.MarkerOptions (AMap SDK cannot run here): what a marker is
// to show.
package com.amap.api.maps.model;

public class MarkerOptions {

    LatLng position;
    boolean visible = true;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
