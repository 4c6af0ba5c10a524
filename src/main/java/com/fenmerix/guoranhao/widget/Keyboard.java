/*
 * Builds its key views in code. setKeyboardKeys clears the pad and lays out the given labels in
 * rows of three. Each key reads the listener when tapped, so the listener may be set before or
 * after the keys.
 */
package com.fenmerix.guoranhao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.utils.DisplayUtils;

/**
 * A number pad: the keys given to setKeyboardKeys, three to a row. A tap reports the key's index
 * and text to the OnClickKeyboardListener.
 */
public class Keyboard extends LinearLayout {
    private OnClickKeyboardListener onClickKeyboardListener;

    public Keyboard(Context context) {
        this(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setKeyboardKeys(final String[] keys) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // A new row starts at indexes 0, 3, 6 and so on, so row is set before the first key is
            // added; ten keys make four rows.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getContext(), 50)));
            }
            // The anonymous listener captures this final copy of the index.
            final int position = i;
            TextView key = new TextView(getContext());
            key.setText(keys[i]);
            key.setTextSize(20);
            key.setGravity(Gravity.CENTER);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickKeyboardListener != null) {
                        onClickKeyboardListener.onKeyClick(position, keys[position]);
                    }
                }
            });
            // Zero width with weight 1 shares the row equally among its keys, so a last row with
            // fewer than three keys spreads them over the full width.
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnClickKeyboardListener(OnClickKeyboardListener listener) {
        this.onClickKeyboardListener = listener;
    }

    public interface OnClickKeyboardListener {
        void onKeyClick(int position, String value);
    }
}
