/*
 * Exercises LoginActivity's three ways in against the test server: password, SMS code after the
 * image code, and WeChat followed by phone binding in LoginToWxActivity. Each test seeds users in
 * server state and opens the screen once its captcha image has arrived. It then types into fields
 * and reads the toast each button gives, ending in assertLoggedInAs. The WeChat profile comes from
 * the wx.profile system property, which the @After hook clears so it stays out of other tests.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.Png;
import backend.User;

/** Logging in: by password, by SMS code, and by WeChat with the phone binding. */
public class LoginActivityTest extends ScreenTest {

    @After
    public void noWeChatProfile() {
        System.clearProperty("wx.profile");
    }

    /**
     * Stores the password in Md5Util.encryptt form, the form RegisteredActivityTest finds on the
     * server after registering; the test types the plain one.
     */
    private User registered(String mobile, String password) {
        User u = server.state().newUser();
        u.mobile = mobile;
        u.password = Md5Util.encryptt(password);
        return u;
    }

    private static LoginActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The image code loads asynchronously; waiting for the drawable means server.lastCaptcha()
        // matches the picture on screen before any field is used.
        waitFor(() -> ((ImageView) login.findViewById(R.id.iv_code)).getDrawable() != null);
        return login;
    }

    /**
     * The login must start MainActivity with GO_TO_MAIN "mine" and finish the sender. source is
     * stored as "userId" plus the id, e.g. id 7 gives "userId7", and sign holds the user's
     * secretKey. Last, server state authenticates the stored tokenId and must return this very
     * user.
     */
    private void assertLoggedInAs(User u, android.app.Activity from) {
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mine", main.getStringExtra(MainApplication.GO_TO_MAIN));
        assertTrue(from.isFinishing());
        assertTrue(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false));
        assertEquals(u.id, SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        assertEquals(u.mobile, SharedPreferencesUtil.getValue(SharedPreferencesUtil.userAccount));
        assertEquals("userId" + u.id, SharedPreferencesUtil.getValue(SharedPreferencesUtil.source));
        assertEquals(u.secretKey, SharedPreferencesUtil.getValue(SharedPreferencesUtil.sign));
        String token = SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId);
        assertEquals(u, server.state().auth(java.util.Collections.singletonMap("tokenId", token)));
    }

    @Test
    public void passwordLoginChecksItsFieldsAndStoresTheLogin() throws Exception {
        User u = registered("13800000001", "abc123");
        LoginActivity login = open();
        // the image code shown is the server's picture
        Bitmap shown = ((BitmapDrawable) ((ImageView) login.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        // The server's picture is redrawn here with a new Random, so only width and height are
        // compared, not pixels.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(Png.digits(server.lastCaptcha(), new Random()).bytes));
        assertEquals(sent.getWidth(), shown.getWidth());
        assertEquals(sent.getHeight(), shown.getHeight());
        // The toasts show the order of checks: mobile, then password, then the privacy agreement,
        // and only then the server, which refuses the wrong password.
        assertEquals("请输入正确的手机号", toastOf(login, R.id.btn_login_mima));
        type(login, R.id.et_account, "13800000001");
        assertEquals("请输入密码", toastOf(login, R.id.btn_login_mima));
        type(login, R.id.et_password, "wrong1");
        assertEquals("同意相关隐私政策才可登录", toastOf(login, R.id.btn_login_mima));
        login.findViewById(R.id.iv_agree).performClick();
        assertEquals("账号或密码错误", toastOf(login, R.id.btn_login_mima));

        // An unknown mobile gets a dialog rather than a toast, and its positive button opens
        // RegisteredActivity.
        type(login, R.id.et_account, "13900000009");
        login.findViewById(R.id.btn_login_mima).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("该手机号尚未注册，请先注册", ((TextView) offer.findViewById(R.id.tv_alert_msg)).getText().toString());
        offer.findViewById(R.id.tv_alert_positive).performClick();
        assertEquals(RegisteredActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The same activity is reused, so the agreement ticked earlier still holds for this
        // successful login.
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "abc123");
        assertEquals("登录成功", toastOf(login, R.id.btn_login_mima));
        assertLoggedInAs(u, login);
    }

    @Test
    public void smsLoginNeedsTheImageCodeCountsDownAndLogsIn() {
        User u = registered("13800000001", "abc123");
        LoginActivity login = open();
        // Switches to the SMS panel; ll_login_yanzheng must be visible before its fields are used.
        login.findViewById(R.id.tv_dynamic_login).performClick();
        assertTrue(login.findViewById(R.id.ll_login_yanzheng).isShown());
        type(login, R.id.et_phone, "13800000001");
        assertEquals("请输入图形验证码", toastOf(login, R.id.btn_get_yanzheng));
        type(login, R.id.et_code, "x");
        // A wrong image code is refused at the send button, before any SMS code is sent.
        assertEquals("图片验证码错误", toastOf(login, R.id.btn_get_yanzheng));

        type(login, R.id.et_code, server.lastCaptcha());
        assertEquals("验证码已发送", toastOf(login, R.id.btn_get_yanzheng));
        TextView send = login.findViewById(R.id.btn_get_yanzheng);
        assertFalse(send.isEnabled());
        assertEquals("(60s后可重试)", send.getText().toString());
        // After sending, the button is disabled and counts down from 60; idling the main looper 61
        // seconds runs the count past zero, which re-enables the button with its retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());

        type(login, R.id.et_number, "12345");
        // The length is checked in the app: five digits are refused because the code has six.
        assertEquals("短信验证码为6位", toastOf(login, R.id.btn_login_yanzhengma));
        type(login, R.id.et_number, server.lastSms("13800000001"));
        // Ticking the agreement after typing the code still works, because the check runs when the
        // button is pressed.
        login.findViewById(R.id.iv_agree).performClick();
        assertEquals("登录成功", toastOf(login, R.id.btn_login_yanzhengma));
        assertLoggedInAs(u, login);
    }

    @Test
    public void weChatLoginBindsAPhoneThenLogsIn() {
        User other = registered("13800000002", "abc123");
        // The profile is a list of key=value pairs separated by semicolons; openid o-1 reaches the
        // binding screen and name becomes the new user's petName.
        System.setProperty("wx.profile", "name=小果;screen_name=xg;iconurl=https://img.example/a.png;profile_image_url=;gender=男;unionid=u-1;openid=o-1");
        LoginActivity login = open();
        // Without the agreement, the WeChat button only shows a toast.
        assertEquals("同意相关隐私政策才可登录", toastOf(login, R.id.iv_used_wx));
        login.findViewById(R.id.iv_agree).performClick();
        login.findViewById(R.id.iv_used_wx).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginToWxActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("o-1", bind.getStringExtra("openId"));
        // The WeChat login creates a server user with an empty mobile and does not log in yet; the
        // userId extra names that user.
        User wx = server.state().userById(bind.getStringExtra("userId"));
        assertEquals("小果", wx.petName);
        assertEquals("", wx.mobile);
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false));

        LoginToWxActivity lwx = Robolectric.buildActivity(LoginToWxActivity.class, bind).setup().get();
        assertEquals("请输入正确的手机号", toastOf(lwx, R.id.btn_get_yanzheng));
        type(lwx, R.id.et_phone, "13800000002");
        assertEquals("验证码已发送", toastOf(lwx, R.id.btn_get_yanzheng));
        assertEquals("请输入短信验证码", toastOf(lwx, R.id.btn_login_yanzhengma));
        type(lwx, R.id.et_number, server.lastSms("13800000002"));
        // A mobile already held by another user gives a toast and a confirm dialog; confirming
        // moves the mobile from other to wx and leaves other's mobile empty.
        assertEquals("该手机号已经被绑定", toastOf(lwx, R.id.btn_login_yanzhengma));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(screenText(confirm.getWindow().getDecorView()).contains("该手机号已经被绑定，是否更换，请慎重考虑。"));
        confirm.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> shadowOf(lwx).peekNextStartedActivity() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", wx.mobile);
        assertEquals("", other.mobile);
        assertLoggedInAs(wx, lwx);

        // the bound WeChat account now logs straight in
        SharedPreferencesUtil.clearData();
        LoginActivity again = open();
        again.findViewById(R.id.iv_agree).performClick();
        again.findViewById(R.id.iv_used_wx).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The wx.profile property is still set, so the same WeChat identity maps to the bound user
        // and logs in with no binding screen.
        assertLoggedInAs(wx, again);
    }
}
