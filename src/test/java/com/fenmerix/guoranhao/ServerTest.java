package com.fenmerix.guoranhao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ViolentClickUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.ApiServer;
import backend.User;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the jobs' tests: the backend stand-in runs in-process on a free port and the app's
 * requests go to it through the server.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        lastTapLongAgo();
        server = ApiServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    /**
     * Runs the main looper until the app has no request in flight and the condition holds, 10 s
     * at most. Waiting for the requests too keeps the answers of requests sent together from
     * landing after the test has gone on.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            boolean quiet = requestsInFlight() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int requestsInFlight() {
        try {
            Field client = MyHttpRequest.class.getDeclaredField("client");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(MyHttpRequest.getInstance())).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view as a user would, a while after the last tap (ViolentClickUtils drops a tap within 500 ms of the last). */
    protected static void tapLater(View view) {
        lastTapLongAgo();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void lastTapLongAgo() {
        try {
            Field last = ViolentClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A registered user, logged in as LoginActivity stores a login. */
    protected User loginAs(String mobile) {
        User user = server.state().newUser();
        user.mobile = mobile;
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, true);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.tokenId, server.state().issueToken(user));
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.secretKey, user.secretKey);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userId, user.id);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.source, "userId" + user.id);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.sign, user.secretKey);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userAccount, mobile);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isVip, user.vipFlag());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.payPassword, user.payPassword);
        return user;
    }

    /** Posts a form to the server as the app does (name, value, ...); the reply's text, or "png" for an image. */
    protected String post(String... params) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            body.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + "server/api.do").post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.header("Content-Type", "").startsWith("image/png") ? "png" : response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form as {@link #post} does; the reply as JSON, which must succeed. */
    protected JsonObject api(String... params) {
        JsonObject reply = new JsonParser().parse(post(params)).getAsJsonObject();
        assertEquals(reply.toString(), "100000", reply.get("statusCode").getAsString());
        return reply;
    }

    /** The screen a dialog was built on. */
    protected static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first visible view under root showing exactly this text, or null. */
    protected static View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The row of the list at the position, laid out. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** How many observers are registered on the cart's URI. */
    protected static int cartObservers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Uri.parse("content://com.grhao.CartProvider/goods_cart")).size();
    }

    /** Clicks and returns the toast it leads to (after the request, if any). */
    protected static String toastOf(View button) {
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        return toastAfter(shown);
    }

    /** The next toast after the count shown so far. */
    protected static String toastAfter(int count) {
        waitFor(() -> ShadowToast.shownToastCount() > count);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast shows the text. */
    protected static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest toast once the app has no request in flight. */
    protected static String latestToast() {
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the keys of the pay keypad in the dialog by their labels (digits, "<<" back, "完成" done). */
    protected static void press(Dialog sheet, String... keys) {
        press((ViewGroup) sheet.findViewById(R.id.Keyboard_pay), keys);
    }

    /** Taps the keys of a pay keypad by their labels (digits, "<<" back, "完成" done). */
    protected static void press(ViewGroup keyboard, String... keys) {
        for (String key : keys) {
            for (int r = 0; r < keyboard.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (((TextView) row.getChildAt(i)).getText().toString().equals(key)) {
                        row.getChildAt(i).performClick();
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types digits on the pay keypad of the dialog. */
    protected static void type(Dialog sheet, String digits) {
        press(sheet, digits.split(""));
    }

    /** Types digits on a pay keypad. */
    protected static void type(ViewGroup keyboard, String digits) {
        press(keyboard, digits.split(""));
    }

    /** The texts a user sees on a view tree, in order, one line each. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
