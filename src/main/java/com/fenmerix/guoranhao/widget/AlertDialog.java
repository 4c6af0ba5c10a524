/*
 * Wraps a platform Dialog around an inflated view_alert_dialog layout and exposes chainable
 * setters for its title, message and two buttons. builder must run first: it creates the dialog
 * and finds the four text views that every later setter and show use. Calling any of them before
 * builder throws NullPointerException.
 */
package com.fenmerix.guoranhao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmerix.guoranhao.R;

/**
 * A confirm dialog built by chaining: new AlertDialog(ctx).builder().setTitle(..).setMsg(..)
 * .setNegativeButton(..).setPositiveButton(..).show(). A button tap closes the dialog, then calls
 * its listener if one was given.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvNegative;
    private TextView tvPositive;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // No parent is passed, because the dialog becomes the view's container when setContentView
        // runs below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        tvTitle = view.findViewById(R.id.tv_alert_title);
        tvMsg = view.findViewById(R.id.tv_alert_msg);
        tvNegative = view.findViewById(R.id.tv_alert_negative);
        tvPositive = view.findViewById(R.id.tv_alert_positive);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    /**
     * colorRes is a color resource id resolved through ContextCompat, not a color value.
     */
    public AlertDialog setNegativeButton(String text, int colorRes, View.OnClickListener listener) {
        return setButton(tvNegative, text, colorRes, listener);
    }

    public AlertDialog setPositiveButton(String text, int colorRes, View.OnClickListener listener) {
        return setButton(tvPositive, text, colorRes, listener);
    }

    private AlertDialog setButton(TextView button, String text, int colorRes, final View.OnClickListener listener) {
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, colorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog or finish the screen
                // without this one staying up. A null listener just closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Shows whatever has been set; setters called after show still change the visible views.
     */
    public void show() {
        dialog.show();
    }
}
