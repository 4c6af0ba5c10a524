package com.fenmerix.guoranhao.widget;

import android.view.View;

import com.fenmerix.guoranhao.utils.ViolentClickUtils;

/**
 * A click listener that drops taps coming too fast after the previous one.
 */
public abstract class ViolentClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ViolentClickUtils.isFastClick()) {
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();
}
