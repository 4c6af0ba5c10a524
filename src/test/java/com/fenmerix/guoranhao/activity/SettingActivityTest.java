/*
 * Drives the settings screen and its password screens, checking each outcome both on screen and in
 * the server's user record. tokenValid asks the server state to authenticate a token and maps
 * ApiError to false, which lets the logout test show that the old token was revoked.
 * assertBackOnTheMineTab holds the shared ending of a logout: the main screen opened on its mine
 * tab, the calling screen finishing, and the login flag and token cleared from the preferences.
 * The SMS steps pair wrongSms with server.lastSms, so the wrong code always differs from the one
 * that was sent.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.ApiServer;
import backend.User;

/** Settings: logout, the login password by SMS, the pay password (SMS step, then the keypad twice). */
public class SettingActivityTest extends ScreenTest {

    /**
     * Sends only the tokenId parameter and holds the lock on the server state while doing so.
     * ApiError counts as an invalid token; any other exception propagates.
     */
    private boolean tokenValid(String token) {
        try {
            synchronized (server.state()) {
                server.state().auth(Collections.singletonMap("tokenId", token));
            }
            return true;
        } catch (ApiServer.ApiError e) {
            return false;
        }
    }

    /**
     * isLogin is read with a default of true, so a missing key also fails the check rather than
     * passing it.
     */
    private static void assertBackOnTheMineTab(Activity from) {
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mine", main.getStringExtra(MainApplication.GO_TO_MAIN));
        assertTrue(from.isFinishing());
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, true));
        assertEquals("", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
    }

    @Test
    public void logoutEmptiesTheCartAndTheLogin() {
        // Logs in and then puts one item into the local cart through CartManager, so the test can
        // see that logout empties it.
        loginAs("13800000001");
        String token = SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId);
        CartManager cart = new CartManager(RuntimeEnvironment.getApplication());
        cart.registerOberver();
        cart.setCartUpdateListener(() -> { });
        cart.insertGoods(cart.addCommitCart(new Gson().fromJson("{\"id\":\"1\",\"goodsName\":\"苹果\",\"goodsTypeType\":\"NORMAL\","
                + "\"specificationList\":[{\"id\":\"s1\",\"nowPrice\":\"10\"}]}", GoodsBean.class), 0));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The user starts with no passwords, so both rows offer to set one.
        assertEquals("设置登录密码", text(setting, R.id.tv_login_pwd));
        assertEquals("设置支付密码", text(setting, R.id.tv_pay_pwd));
        // Tapping logout shows its toast, then the shared check confirms the return to the mine
        // tab with the login cleared.
        assertEquals("退出登录成功", toastOf(setting, R.id.tv_logout));
        assertBackOnTheMineTab(setting);
        // The token saved before logout no longer authenticates on the server.
        assertFalse(tokenValid(token));
        // Counts the cart rows through the content provider rather than through CartManager, and
        // the try block closes the cursor.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void loginPasswordChangesBySmsAndLogsOut() {
        User u = loginAs("13800000001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_change_login_pwd).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(SettingLoginPwdActivity.class.getName(), next.getComponent().getClassName());
        SettingLoginPwdActivity pwd = Robolectric.buildActivity(SettingLoginPwdActivity.class, next).setup().get();
        assertEquals("13800000001", text(pwd, R.id.tv_account));
        // Requesting a code sends one, which server.lastSms later reads back.
        assertEquals("验证码已发送", toastOf(pwd, R.id.btn_get_yanzheng));
        // The save checks run in order: code, new password, confirmation, match. Only after those
        // does the server reject the wrong code, so each toast appears once the field before it is
        // filled.
        assertEquals("请输入手机验证码", toastOf(pwd, R.id.tv_save));
        type(pwd, R.id.et_number, wrongSms("13800000001"));
        assertEquals("新密码不能为空", toastOf(pwd, R.id.tv_save));
        type(pwd, R.id.et_newPassWord, "new123");
        assertEquals("请再次输入新密码", toastOf(pwd, R.id.tv_save));
        type(pwd, R.id.et_confirmPassword, "new124");
        assertEquals("两次输入密码不一致", toastOf(pwd, R.id.tv_save));
        type(pwd, R.id.et_confirmPassword, "new123");
        assertEquals("短信验证码错误", toastOf(pwd, R.id.tv_save));
        // The rejected attempt leaves the stored login password empty.
        assertEquals("", u.password);

        // With the real code the change goes through. The server keeps Md5Util.encryptt of the new
        // password, whereas the pay password below is stored with Md5Util.md5to.
        type(pwd, R.id.et_number, server.lastSms("13800000001"));
        pwd.findViewById(R.id.tv_save).performClick();
        // The save answer arrives asynchronously, so the test waits for the next screen to be
        // started.
        waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        assertEquals("登录密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Util.encryptt("new123"), u.password);
        assertBackOnTheMineTab(pwd);
    }

    @Test
    public void payPasswordIsSetAfterTheSmsStepWithTwoEqualEntries() {
        User u = loginAs("13800000001");
        // Keeps the controller so the settings screen can be destroyed at the end and its cart
        // observer checked.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = settings.get();
        setting.findViewById(R.id.ll_change_pay_pwd).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        // This first step only checks the SMS code, and a wrong code stops there.
        SettingPayPwdActivity sms = Robolectric.buildActivity(SettingPayPwdActivity.class, next).setup().get();
        assertEquals("验证码已发送", toastOf(sms, R.id.btn_get_yanzheng));
        type(sms, R.id.et_number, wrongSms("13800000001"));
        assertEquals("短信验证码错误", toastOf(sms, R.id.tv_check));
        type(sms, R.id.et_number, server.lastSms("13800000001"));
        sms.findViewById(R.id.tv_check).performClick();
        waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        next = shadowOf(sms).getNextStartedActivity();
        assertEquals(SettingPayPwd2Activity.class.getName(), next.getComponent().getClassName());

        SettingPayPwd2Activity keypad = Robolectric.buildActivity(SettingPayPwd2Activity.class, next).setup().get();
        ViewGroup keys = keypad.findViewById(R.id.Keyboard_pay);
        type(keys, "123");
        ((ViewGroup) keys.getChildAt(3)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(keys, "456");
        assertEquals("再次输入确认新的6位数字密码", text(keypad, R.id.tv_cash_tip));
        // A second entry that differs resets the screen to the first step and stores nothing.
        type(keys, "654321");
        assertEquals("提现密码设置失败，请重新设置", ShadowToast.getTextOfLatestToast());
        assertEquals("输入6位数字", text(keypad, R.id.tv_cash_tip));
        assertEquals("", u.payPassword);

        // Two equal entries set the password. The server keeps its md5to hash, and the app copies
        // the same value into its preferences.
        type(keys, "123456");
        type(keys, "123456");
        waitFor(() -> keypad.isFinishing());
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Util.md5to("123456"), u.payPassword);
        // Destroying the first settings screen must leave no cart observer registered.
        settings.pause().stop().destroy();
        assertEquals(0, cartObservers());
        assertEquals(u.payPassword, SharedPreferencesUtil.getValue(SharedPreferencesUtil.payPassword));
        // A freshly built settings screen now offers to change the pay password instead of setting
        // one.
        assertEquals("修改支付密码", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_pay_pwd));
    }
}
