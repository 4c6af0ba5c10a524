package com.fenmerix.guoranhao.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RoundedImageView with only its two top corners rounded, for card headers.
 */
public class RoundedImageView2 extends RoundedImageView {

    public RoundedImageView2(Context context) {
        super(context);
    }

    public RoundedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] getCornerRadii() {
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }
}
