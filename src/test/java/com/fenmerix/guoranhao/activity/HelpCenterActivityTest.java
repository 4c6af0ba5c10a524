/*
 * Drives the help centre against the test server. MainActivity runs first, so that its start
 * request stores the feedback phone, and the help page must then show that phone. Each text row is
 * clicked in turn. The intent it starts must carry the expected code, and that intent opens a
 * DescToRuleActivity whose loaded content must equal the server's stored desc for the code. The
 * policy row and the call row are checked last, the call row through its dial intent.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.rule.DescToRuleActivity;
import com.fenmerix.guoranhao.activity.rule.DescToSafetyActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The help centre: the service phone from the start's configuration, and the rule and policy texts. */
public class HelpCenterActivityTest extends ServerTest {

    @Test
    public void helpCentreShowsThePhoneAndOpensEachText() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // HelpCenterActivity reads the phone from preferences, so it is built only once the start
        // request has stored a non-empty value.
        waitFor(() -> !SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method).isEmpty());
        String phone = server.state().config("feedback_method");
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        assertEquals(phone, ((TextView) help.findViewById(R.id.tv_call)).getText().toString());

        int[] rows = {R.id.ll_link_method, R.id.ll_return_rule, R.id.ll_used_red_envelope, R.id.ll_inspection_and_receipt, R.id.ll_about_us};
        String[] codes = {"LXFS-DESC", "BYFW-COUPON-DESC", "YHQ-DESC", "YHQS-DESC", "GUWM-DESC"};
        String[] titles = {"联系方式", "包月服务优惠说明", "红包使用", "验货与签收", "关于我们"};
        // The three arrays are parallel: index i pairs a row with the code its intent carries and
        // the title heading its page, e.g. i=0 pairs ll_link_method with "LXFS-DESC".
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // fresh and never an earlier one.
            Intent rule = shadowOf(help).getNextStartedActivity();
            assertEquals(codes[i], rule.getStringExtra("code"));
            DescToRuleActivity page = Robolectric.buildActivity(DescToRuleActivity.class, rule).setup().get();
            TextView content = page.findViewById(R.id.tv_content);
            waitFor(() -> content.getText().length() > 0);
            assertEquals(server.state().obj("descs").get(codes[i]).getAsString(), content.getText().toString());
            // The decor view's text starts with the back label followed by the title, so this
            // check also fixes that layout order.
            assertTrue(screenText(page.getWindow().getDecorView()).startsWith("返回\n" + titles[i]));
        }

        help.findViewById(R.id.ll_protocol).performClick();
        Intent policy = shadowOf(help).getNextStartedActivity();
        TextView content = Robolectric.buildActivity(DescToSafetyActivity.class, policy).setup().get().findViewById(R.id.tv_content);
        waitFor(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().startsWith("隐私政策"));

        help.findViewById(R.id.ll_call).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }
}
