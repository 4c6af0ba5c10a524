// Stand-in for com.amap.api.maps.model.BitmapDescriptor (AMap SDK cannot run here): a marker image,
// kept as the view it was made from.
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptor {

    final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
