// Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory (AMap SDK cannot run here).
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
