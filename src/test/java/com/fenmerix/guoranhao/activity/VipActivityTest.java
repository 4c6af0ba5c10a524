/*
 * Checks the VIP screen's three states against the test server: active with the days left, lapsed,
 * and never a member. It changes the logged-in user's vipEnd and pauses and resumes the same
 * activity to show that the status is read again on each resume. It also checks the fixed equity
 * titles, the four-item equity grid and the recharge button that leads to the wallet.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.User;

/** The VIP zone: status and remaining days, the equity texts and grid, recharge to the wallet. */
public class VipActivityTest extends ScreenTest {

    @Test
    public void vipZoneShowsTheStatusTheEquitiesAndLeadsToTheWallet() {
        User u = loginAs("13800000001");
        u.petName = "小果";
        // Ten days minus one minute from now, so the time left is just under ten days and the
        // screen still reads 10天.
        u.vipEnd = System.currentTimeMillis() + 10L * 24 * 3600 * 1000 - 60000;
        ActivityController<VipActivity> c = Robolectric.buildActivity(VipActivity.class).setup();
        VipActivity vip = c.get();
        waitFor(() -> text(vip, R.id.tv_user_name).equals("小果"));
        // The end date shown is the user's own formatted vipEndTime, so the text matches whatever
        // format the server uses.
        assertEquals("您的VIP将在10天后（" + u.vipEndTime() + "）到期", text(vip, R.id.tv_vip_status));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_user_vip).getVisibility());
        assertEquals("续费", text(vip, R.id.tv_goto_recharge));
        assertEquals("获取方式", text(vip, R.id.tv_vipGain_title));
        assertEquals("会员期限", text(vip, R.id.tv_vipMember_title));
        assertEquals("会员权益", text(vip, R.id.tv_vipMemberEquity_title));
        RecyclerView grid = vip.findViewById(R.id.rv_vip);
        // The grid fills in after its data arrives, so the test waits for all four cells before
        // reading their text.
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("会员专享价\n专属红包\n团队返利\n生日礼包\n", screenText(grid));

        // lapsed, then never a VIP: the status is read again on each resume
        u.vipEnd = 1;
        // Pausing then resuming the same activity triggers the status reload without rebuilding
        // the screen.
        c.pause().resume();
        waitFor(() -> text(vip, R.id.tv_goto_recharge).equals("立即充值"));
        // A lapsed member has no days-left line; the plain user status line is shown instead.
        assertEquals(View.GONE, vip.findViewById(R.id.tv_vip_status).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_user_status).getVisibility());
        u.vipEnd = 0;
        c.pause().resume();
        waitFor(() -> text(vip, R.id.tv_goto_recharge).equals("充值成为VIP"));

        // The recharge button opens the wallet in every state; it is only checked here in the
        // never-a-member state.
        vip.findViewById(R.id.tv_goto_recharge).performClick();
        assertEquals(WalletActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
    }
}
