package com.fenmerix.guoranhao.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

/**
 * The map view of the store sheets (view_firm_detail); callers use MapView's onCreate, getMap
 * and onDestroy.
 */
public class MyMapView extends MapView {

    public MyMapView(Context context) {
        super(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
