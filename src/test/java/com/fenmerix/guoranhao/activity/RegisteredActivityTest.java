/*
 * Walks RegisteredActivity's checks one field at a time against the test server, reading the toast
 * each click gives, then confirms the account the server created. open waits for the captcha image
 * so server.lastCaptcha() matches the picture shown. byMobile looks up users while synchronized on
 * the server state. The second test covers a cancelled account, whose mobile leads to a
 * re-registration dialog instead of an immediate finish.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.utils.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.User;

/** Registering: image code, SMS code, the input checks, check_user_mobile and regist2. */
public class RegisteredActivityTest extends ScreenTest {

    private static RegisteredActivity open() {
        RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        waitFor(() -> ((ImageView) reg.findViewById(R.id.iv_code)).getDrawable() != null);
        return reg;
    }

    private User byMobile(String mobile) {
        // Synchronizing on the state object keeps the lookup from interleaving with other code
        // that locks the same object.
        synchronized (server.state()) {
            return server.state().userByMobile(mobile);
        }
    }

    @Test
    public void registerChecksEachFieldThenMakesTheAccount() {
        User old = server.state().newUser();
        old.mobile = "13800000002";
        RegisteredActivity reg = open();
        assertEquals("请输入正确的手机号", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_phone, "13800000002");
        assertEquals("请输入图形验证码", toastOf(reg, R.id.btn_get_yanzheng));
        type(reg, R.id.et_code, server.lastCaptcha());
        // Once the image code is right, the send button refuses a mobile that is already
        // registered.
        assertEquals("该手机号已注册，请直接登录", toastOf(reg, R.id.btn_get_yanzheng));

        type(reg, R.id.et_phone, "13800000001");
        assertEquals("验证码已发送", toastOf(reg, R.id.btn_get_yanzheng));
        assertEquals("请输入短信验证码", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_number, "123");
        assertEquals("短信验证码为6位", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_number, server.lastSms("13800000001"));
        assertEquals("请设置密码", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_pwd, "abc123");
        assertEquals("请再次输入密码", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_pwd_again, "abc124");
        assertEquals("两次输入的密码不一致", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_pwd_again, "abc123");
        // Emptying the image code after the SMS step shows that btn_reg checks it again, so it
        // must still be filled at submit.
        type(reg, R.id.et_code, "");
        assertEquals("请输入图形验证码", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_code, server.lastCaptcha());

        // Submit repeats the registered-mobile check, so switching to a taken mobile after the SMS
        // was sent is still caught.
        type(reg, R.id.et_phone, "13800000002");
        assertEquals("该手机号已注册，请直接登录", toastOf(reg, R.id.btn_reg));
        type(reg, R.id.et_phone, "13800000001");
        assertEquals("注册成功，请登录", toastOf(reg, R.id.btn_reg));
        assertTrue(reg.isFinishing());
        // The server holds the new password in Md5Util.encryptt form.
        assertEquals(Md5Util.encryptt("abc123"), byMobile("13800000001").password);
    }

    @Test
    public void aCancelledAccountsMobileIsOfferedReRegistration() {
        User gone = server.state().newUser();
        gone.mobile = "13800000001";
        // A cancelled account's mobile passes the send step, but submit shows a confirm dialog and
        // the activity keeps running.
        gone.cancelled = true;
        RegisteredActivity reg = open();
        type(reg, R.id.et_phone, "13800000001");
        type(reg, R.id.et_code, server.lastCaptcha());
        assertEquals("验证码已发送", toastOf(reg, R.id.btn_get_yanzheng));
        type(reg, R.id.et_number, server.lastSms("13800000001"));
        type(reg, R.id.et_pwd, "abc123");
        type(reg, R.id.et_pwd_again, "abc123");
        reg.findViewById(R.id.btn_reg).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("确定重新注册吗？", ((TextView) again.findViewById(R.id.tv_alert_title)).getText().toString());
        assertFalse(reg.isFinishing());
        // Confirming registers anew: the mobile now maps to a different User object from the
        // cancelled one.
        assertEquals("注册成功，请登录", toastOf(again.findViewById(R.id.tv_alert_positive)));
        assertNotNull(byMobile("13800000001"));
        assertTrue(byMobile("13800000001") != gone);
    }
}
