/*
 * Drives MainActivity under Robolectric, switches to the mine tab, and checks its headers, its
 * account figures and which screen each tap starts. Each test sets up the user first, through
 * loginAs, fields of the returned User and preferences, and only then opens the tab with mineTab,
 * so the figures the tab loads already hold those values. Taps are read back by opened, which
 * takes the next started intent off the queue. The logged-in and logged-out tests share the
 * ENTRIES list, and the logged-in test pairs it index by index with SCREENS.
 */
package com.fenmerix.guoranhao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.ScreenTest;
import com.fenmerix.guoranhao.activity.HelpCenterActivity;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.RegisteredActivity;
import com.fenmerix.guoranhao.activity.SettingActivity;
import com.fenmerix.guoranhao.activity.VipActivity;
import com.fenmerix.guoranhao.activity.address.AddressManagerActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponGetActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponTypeActivity;
import com.fenmerix.guoranhao.activity.order.OrderListToGoodsActivity;
import com.fenmerix.guoranhao.activity.order.OrderListToGroupActivity;
import com.fenmerix.guoranhao.activity.team.TeamActivity;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;

import backend.User;

/** The mine tab: headers, the account figures, the VIP invite poster, and every menu entry. */
public class MineFragmentTest extends ScreenTest {

    /**
     * Menu rows tapped in both login states. Logged out, every one of them must lead to
     * LoginActivity. Logged in, ENTRIES[i] must open SCREENS[i].
     */
    private static final int[] ENTRIES = {R.id.ll_address, R.id.ll_cart_order, R.id.ll_group_order, R.id.ll_coupon_center,
            R.id.ll_red, R.id.ll_group, R.id.ll_rebate, R.id.ll_wallet, R.id.rl_vip_02, R.id.ll_pay_pwd};
    /**
     * Must keep the length and order of ENTRIES, since the loop reads both arrays with the same
     * index. Two rows, ll_group and ll_rebate, both expect TeamActivity, and ll_pay_pwd expects
     * SettingActivity.
     */
    private static final Class<?>[] SCREENS = {AddressManagerActivity.class, OrderListToGoodsActivity.class,
            OrderListToGroupActivity.class, CouponGetActivity.class, CouponTypeActivity.class, TeamActivity.class,
            TeamActivity.class, WalletActivity.class, VipActivity.class, SettingActivity.class};

    /**
     * setup() takes the activity through create, start and resume. Tapping ll_me then switches to
     * the mine tab. The wait on rl_user_goto holds until the tab's layout exists, so callers can
     * look up its views at once.
     */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_me).performClick();
        waitFor(() -> main.findViewById(R.id.rl_user_goto) != null);
        return main;
    }

    /**
     * Pops the intent the tap started. An explicit intent gives its class name, and an implicit
     * one gives its action. A tap that starts nothing leaves next null, and the test then fails
     * with a NullPointerException.
     */
    private static String opened(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutEveryEntryAsksForTheLogin() {
        // No loginAs call here, so the tab opens logged out.
        MainActivity main = mineTab();
        // Logged out, the login prompt header shows and the profile header is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_user_goto).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_user_data).getVisibility());
        for (int id : ENTRIES) {
            assertEquals(LoginActivity.class.getName(), opened(main, id));
        }
        // Online service and the scan icon also need a login, unlike registering and the help
        // center below.
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_online_service));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.iv_saoyisao));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.tv_goto_login));
        assertEquals(RegisteredActivity.class.getName(), opened(main, R.id.tv_goto_reg));
        assertEquals(HelpCenterActivity.class.getName(), opened(main, R.id.ll_help_center));
    }

    @Test
    public void comingBackLoggedInShowsTheProfile() {
        // The controller is kept so the test can pause and resume the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ll_me).performClick();
        waitFor(() -> main.findViewById(R.id.rl_user_goto) != null);
        assertEquals(View.GONE, main.findViewById(R.id.rl_user_data).getVisibility());
        // Pausing before the login makes resume the only point where the tab can notice the new
        // session.
        controller.pause();
        loginAs("13800000003");
        controller.resume();
        waitFor(() -> true);
        // The headers have swapped, so resuming reread the login state.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_user_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_user_goto).getVisibility());
    }

    @Test
    public void loggedInShowsTheAccountFiguresAndEachEntryOpensItsScreen() {
        User u = loginAs("13800000001");
        // The displayed name comes from this preference rather than from the user record.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userName, "小果");
        // Changed after login but before the tab opens, so the tab's load already sees them. A
        // balance of 35.5 must show as 35.50 and a rebate of 2 as 2.00.
        u.balance = new BigDecimal("35.5");
        u.rebate = new BigDecimal("2");
        // One user invited by u, which the tab must count as 1 in tv_group_count.
        User invited = server.state().newUser();
        invited.inviterId = u.id;
        MainActivity main = mineTab();
        // Waiting for the wallet text is the sign that the account figures have arrived. The
        // asserts after it then read a settled screen.
        waitFor(() -> text(main, R.id.tv_wallet_money).equals("35.50"));
        assertEquals("小果", text(main, R.id.tv_user_name));
        assertEquals("13800000001", text(main, R.id.tv_user_mobile));
        assertEquals("0", text(main, R.id.tv_red_count));
        assertEquals("1", text(main, R.id.tv_group_count));
        assertEquals("2.00", text(main, R.id.tv_rebate_money));
        assertEquals("会员专享价", text(main, R.id.tv_vip_desc1));
        assertEquals("享4大权益", text(main, R.id.tv_vip_status));
        // This user is not a VIP here, so the poster row stays hidden; the next test sets vipEnd
        // to show it.
        assertEquals(View.GONE, main.findViewById(R.id.ll_vip_01).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_group_rebate).getVisibility());

        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(SCREENS[i].getName(), opened(main, ENTRIES[i]));
        }
        assertEquals(HelpCenterActivity.class.getName(), opened(main, R.id.ll_help_center));
        // Not done through opened, because the dial intent is implicit and the test checks its
        // data as well as its action.
        main.findViewById(R.id.ll_online_service).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialed is whatever the feedback_method preference holds, as a tel: URI.
        assertEquals("tel:" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method), dial.getDataString());
    }

    @Test
    public void aVipSavesTheInvitePosterOnceStorageIsAllowed() {
        User u = loginAs("13800000001");
        // Sets an end time just under five days ahead. The screen must still show 5 days left, so
        // part of a day counts as a whole day.
        u.vipEnd = System.currentTimeMillis() + 5L * 24 * 3600 * 1000 - 60000;
        MainActivity main = mineTab();
        waitFor(() -> main.findViewById(R.id.ll_vip_01).getVisibility() == View.VISIBLE);
        assertEquals("还剩5天到期", text(main, R.id.tv_vip_status));
        assertEquals("续费", text(main, R.id.tv_vip_goto));
        // Opening the tab as a VIP stores isVip as "1".
        assertEquals("1", SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip));

        main.findViewById(R.id.ll_vip_01).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog poster = ShadowDialog.getLatestDialog();
        assertNotNull(poster.findViewById(R.id.iv_qr_code));
        // The first save runs without storage permission. It must only request the permission,
        // with request code 103.
        poster.findViewById(R.id.tv_save).performClick();
        assertEquals(103, shadowOf(main).getLastRequestedPermission().requestCode);
        // The poster is saved into the crm folder of external storage. Before permission that
        // folder is missing or empty.
        File crm = new File(Environment.getExternalStorageDirectory(), "crm");
        assertTrue(!crm.exists() || crm.list().length == 0);

        // Once the permission is granted, the same save button writes exactly one file, named with
        // the _share.jpg ending.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        poster.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功，请前往图库查看", ShadowToast.getTextOfLatestToast());
        assertEquals(1, crm.list().length);
        assertTrue(crm.list()[0].endsWith("_share.jpg"));
    }
}
