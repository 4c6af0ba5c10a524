/*
 * Walks account cancellation through its screens: ticking the agreement enables the delete button,
 * a confirm dialog sends the request, and the server's answer decides which screen starts next.
 * confirmCancellation performs those shared first steps and returns the started intent. Each test
 * launches that intent itself, because Robolectric only records started activities. On the success
 * path the SMS check screen rejects a short or wrong code before the user record is marked
 * cancelled, and the result screen's back key returns to the main screen's mine tab with login
 * state cleared. With money left in the wallet, the request goes straight to a failing result
 * screen whose back key only finishes it.
 */
package com.fenmerix.guoranhao.activity.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.ScreenTest;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import backend.User;

/** Cancelling the account: agreement, confirm, SMS check, result, logout on success. */
public class DeleteAccountActivityTest extends ScreenTest {

    /** Agrees, confirms the dialog, and returns the screen the request leads to. */
    private static Intent confirmCancellation() {
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        // The button stays disabled until the agreement is ticked, so without that tap the click
        // below would do nothing.
        assertFalse(delete.findViewById(R.id.btn_delete).isEnabled());
        delete.findViewById(R.id.iv_agree).performClick();
        assertTrue(delete.findViewById(R.id.btn_delete).isEnabled());
        delete.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定注销账号吗？注销后将不可恢复", ((TextView) confirm.findViewById(R.id.tv_alert_msg)).getText().toString());
        confirm.findViewById(R.id.tv_alert_positive).performClick();
        // The request is asynchronous: peek waits without consuming the intent, and the get that
        // follows removes it, so later checks see only newer starts.
        waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null);
        return shadowOf(delete).getNextStartedActivity();
    }

    @Test
    public void cancellingChecksTheSmsCodeAndLogsOut() {
        User u = loginAs("13800000001");
        Intent next = confirmCancellation();
        assertEquals(DeleteAccountCheckActivity.class.getName(), next.getComponent().getClassName());

        DeleteAccountCheckActivity check = Robolectric.buildActivity(DeleteAccountCheckActivity.class, next).setup().get();
        // The phone number shown comes from the user logged in before the flow began.
        assertEquals("请验证手机号13800000001", text(check, R.id.tv_phone));
        // Tapping send yields the success toast; the real code is later read back from the server
        // with lastSms.
        assertEquals("验证码发送成功", toastOf(check, R.id.tv_send));
        EditText code = check.findViewById(R.id.et_code);
        code.setText("12345");
        // A five-character code keeps next disabled, so no request is made for it.
        assertFalse(check.findViewById(R.id.btn_next).isEnabled());
        // A code of valid form but wrong value is refused with a toast, and the account is left
        // intact.
        code.setText(wrongSms("13800000001"));
        assertEquals("短信验证码错误", toastOf(check, R.id.btn_next));
        assertFalse(u.cancelled);

        // Only the code last sent to this number passes, and only then is the user marked
        // cancelled.
        code.setText(server.lastSms("13800000001"));
        check.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        next = shadowOf(check).getNextStartedActivity();
        assertTrue(u.cancelled);
        DeleteAccountResultActivity result = Robolectric.buildActivity(DeleteAccountResultActivity.class, next).setup().get();
        assertEquals("账户注销成功", text(result, R.id.tv_delete_status));
        assertEquals(View.GONE, result.findViewById(R.id.ll_fail).getVisibility());
        // Back on the success result opens the main screen with the mine tab requested. The
        // getValue default of true proves the login flag was stored as false rather than merely
        // missing.
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("mine", main.getStringExtra(MainApplication.GO_TO_MAIN));
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, true));
        assertEquals("", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
    }

    @Test
    public void anAccountWithMoneyLeftCannotBeCancelled() {
        User u = loginAs("13800000001");
        // A balance of 5 makes the server refuse, so confirmation leads directly to the result
        // screen without the SMS check.
        u.balance = new BigDecimal("5");
        Intent next = confirmCancellation();
        DeleteAccountResultActivity result = Robolectric.buildActivity(DeleteAccountResultActivity.class, next).setup().get();
        assertEquals("账户注销失败", text(result, R.id.tv_delete_status));
        assertEquals("钱包余额未使用完，暂不能注销账号", text(result, R.id.tv_result_fail));
        // Here back only finishes the screen and starts nothing; the default of false on the login
        // flag proves it is still stored as true.
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(result.isFinishing());
        assertEquals(null, shadowOf(result).getNextStartedActivity());
        assertTrue(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false));
        assertFalse(u.cancelled);
    }
}
