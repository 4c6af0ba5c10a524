/*
 * Keeps the entered digits in a StringBuilder and mirrors them on six bordered cells. Each add
 * marks the cell at the new last position with a dot, and each remove clears that cell. The
 * listener fires when the length reaches six; after that, add does nothing until remove shortens
 * the entry.
 */
package com.fenmerix.guoranhao.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.utils.DisplayUtils;

/**
 * A 6-digit password field shown as six masked cells. Digits come in through add and go out
 * through remove; when the sixth digit is added, OnInputFinishedListener gets the password.
 */
public class PayEditText extends LinearLayout {
    private static final int LENGTH = 6;

    private final StringBuilder password = new StringBuilder();
    private final TextView[] cells = new TextView[LENGTH];
    private OnInputFinishedListener onInputFinishedListener;

    public PayEditText(Context context) {
        this(context, null);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each cell is 45dp tall, with equal width from weight 1 and a 1 px grey border.
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(1, Color.GRAY);
            cell.setBackground(border);
            addView(cell, new LayoutParams(0, DisplayUtils.dp2px(context, 45), 1));
            cells[i] = cell;
        }
    }

    /**
     * 输入一位数字
     */
    public void add(String value) {
        if (password.length() < LENGTH) {
            password.append(value);
            cells[password.length() - 1].setText("●");
            // Fires only on the add that reaches six, so with no listener set at that moment the
            // full entry is never reported; getText still returns it.
            if (password.length() == LENGTH && onInputFinishedListener != null) {
                onInputFinishedListener.onInputFinished(password.toString());
            }
        }
    }

    /**
     * 删除最后一位
     */
    public void remove() {
        if (password.length() > 0) {
            // The cell is cleared before the character is deleted because its index comes from the
            // current length.
            cells[password.length() - 1].setText("");
            password.deleteCharAt(password.length() - 1);
        }
    }

    public String getText() {
        return password.toString();
    }

    public void setOnInputFinishedListener(OnInputFinishedListener listener) {
        this.onInputFinishedListener = listener;
    }

    public interface OnInputFinishedListener {
        void onInputFinished(String password);
    }
}
