package com.fenmerix.guoranhao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ViolentClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.ApiServer;
import backend.User;
import okhttp3.OkHttpClient;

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
