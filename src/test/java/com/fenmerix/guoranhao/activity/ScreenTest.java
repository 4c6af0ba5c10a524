package com.fenmerix.guoranhao.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmerix.guoranhao.ServerTest;

/** Typing, reading and clicking on a screen for the start and account tests. */
public abstract class ScreenTest extends ServerTest {

    protected static String toastOf(Activity a, int id) {
        return toastOf(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An SMS code that is not the one sent to the mobile. */
    protected String wrongSms(String mobile) {
        return "000000".equals(server.lastSms(mobile)) ? "111111" : "000000";
    }
}
