/*
 * Clips drawing to a rounded rectangle covering the whole view. The corner radii come from
 * getCornerRadii, so subclasses can round only some corners.
 */
package com.fenmerix.guoranhao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenmerix.guoranhao.utils.DisplayUtils;

/**
 * An ImageView whose four corners are rounded (5dp).
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    protected final float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5dp converted to whole pixels, so density 3 gives 15.
        radius = DisplayUtils.dp2px(context, 5);
    }

    /**
     * @return the x/y radii of the top-left, top-right, bottom-right and bottom-left corners
     */
    protected float[] getCornerRadii() {
        // Eight values, an x and a y radius per corner, in the order Path.addRoundRect reads them.
        return new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The rectangle and radii are rebuilt on every draw, so size changes are followed.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), getCornerRadii(), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
