package com.fenmerix.guoranhao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.ApiServer;
import backend.User;

/**
 * Base of the jobs' tests: the backend stand-in runs in-process on a free port and the app's
 * requests go to it through the server.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    /** Runs the main looper until the condition holds (a background request has answered), 10 s at most. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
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

    /** A registered user, logged in as LoginActivity stores a login. */
    protected User loginAs(String mobile) {
        User user = server.state().newUser();
        user.mobile = mobile;
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, true);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.tokenId, server.state().issueToken(user));
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.secretKey, user.secretKey);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userId, user.id);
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
