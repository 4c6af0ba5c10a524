/*
 * Tests of the home tab run MainActivity against the local server of ServerTest, wait until known
 * goods appear, then tap entries and check what starts. Started intents are read through the
 * activity's Robolectric shadow; next takes them one at a time, so assertions follow the tap
 * order, and a final null shows nothing extra started. Login, permission grants and activity
 * results are driven by hand through loginAs and the shadow.
 */
package com.fenmerix.guoranhao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.ScanCodeActivity;
import com.fenmerix.guoranhao.activity.SearchGoodsActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponGetActivity;
import com.fenmerix.guoranhao.activity.details.DetailsToGroupActivity;
import com.fenmerix.guoranhao.activity.firm.FirmListActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.MyMapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.User;

/** The home tab: store header, ads, entrances, goods sections and group buys; its entries. */
public class HomeFragmentTest extends ServerTest {

    /**
     * Built by home; its shadow queues the intents and permission requests the taps start.
     */
    private MainActivity main;

    @Before
    public void noRedEnvelopeAskedYet() {
        // The flag is static, so it is cleared before each test; a value left by an earlier test
        // would mark the red envelope as already asked.
        MainApplication.CLICK_FIRM_RED = false;
    }

    private View home() {
        // A fresh activity per call; the wait ends once two goods names and the entrance list are
        // present, so the sections read below are loaded.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(R.id.layout);
        waitFor(() -> screenText(root).contains("阳光玫瑰葡萄 2串装") && screenText(root).contains("红富士苹果")
                && rv(root, R.id.rv_active) != null);
        return root;
    }

    private static RecyclerView rv(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Each call removes the intent it returns, and returns null once none are left.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheStoreAdsEntrancesGoodsAndGroupsAndTheirTapsGoOn() {
        View root = home();
        String text = screenText(root);
        // Prints the home text to the test output.
        System.out.println("== home\n" + text);
        assertTrue(text.contains("鲜果铺·文三路店\n"));
        assertTrue(text.contains("浙江省杭州市西湖区文三路100号"));
        assertTrue(text.contains("新人专享红包\n满39元免配送费\n产地直采 安心到家"));
        assertTrue(text.contains("当季鲜果\n"));
        assertTrue(text.contains("果篮礼盒\n"));
        assertFalse(text.contains("鲜切西瓜盒")); // sold only at the vending machine store
        assertFalse(text.contains("车厘子 2斤装")); // ended group buys stay off the home tab
        // Loading the home stores store 1 as the current store.
        assertEquals("1", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        // 11 entrances: two pages of at most 10, so two dots
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.ll_active_dot)).getChildCount());
        // The entrance list holds the first page's 10.
        assertEquals(10, rv(root, R.id.rv_active).getAdapter().getItemCount());

        // banner page 0 is the group buy ad
        ViewGroup pager = (ViewGroup) ((ViewGroup) root.findViewById(R.id.bannerView)).getChildAt(0);
        // The tap starts an intent whose GO_TO_MAIN extra names the group tab.
        pager.getChildAt(0).performClick();
        assertEquals("group", next().getStringExtra(MainApplication.GO_TO_MAIN));

        // entrances: 当季鲜果 opens its category; 领券中心 needs a login
        RecyclerView entrances = rv(root, R.id.rv_active);
        // Row 1 goes to the shopping tab with its category id 1001 as params.
        row(entrances, 1).performClick();
        Intent shopping = next();
        assertEquals("shopping", shopping.getStringExtra(MainApplication.GO_TO_MAIN));
        assertEquals("1001", shopping.getStringExtra("params"));
        // With no user logged in, row 4 opens the login instead.
        row(entrances, 4).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // the "more" link of the second category
        row(rv(root, R.id.rv_cat1), 1).findViewById(R.id.ll_goto_more).performClick();
        // The second category's more link passes its id 1002.
        assertEquals("1002", next().getStringExtra("params"));

        // a group buy row opens its detail; "more" opens the group tab
        row(rv(root, R.id.rv_group), 0).performClick();
        Intent detail = next();
        assertEquals(DetailsToGroupActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the group activity id as actId.
        assertEquals("301", detail.getStringExtra("actId"));
        root.findViewById(R.id.ll_group_more).performClick();
        assertEquals("group", next().getStringExtra(MainApplication.GO_TO_MAIN));
        // No further activity was started by these taps.
        assertNull(next());
    }

    @Test
    public void searchScanChangeOfStoreAndTheStoreSheet() {
        View root = home();
        root.findViewById(R.id.rl_search).performClick();
        // Search opens without a login.
        assertEquals(SearchGoodsActivity.class.getName(), next().getComponent().getClassName());

        // scanning needs a login, then the camera permission
        root.findViewById(R.id.rl_scan).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        loginAs("13800000001");
        // Logged in, the tap asks for the camera permission; Robolectric records the request as a
        // started intent with that action.
        root.findViewById(R.id.rl_scan).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        // 104 is the request code the result below is delivered with.
        assertEquals(104, shadowOf(main).getLastRequestedPermission().requestCode);
        // The notice shows while the permission is being asked.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_permission_notice).getVisibility());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer a permission request itself: the grant is set on the shadow
        // and the result delivered by hand.
        main.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // On the grant the notice hides and the scanner opens.
        assertEquals(View.GONE, root.findViewById(R.id.ll_permission_notice).getVisibility());
        assertEquals(ScanCodeActivity.class.getName(), next().getComponent().getClassName());
        root.findViewById(R.id.rl_scan).performClick();
        // With the permission held, a second tap opens the scanner directly.
        assertEquals(ScanCodeActivity.class.getName(), next().getComponent().getClassName());

        // change of store: the list comes back with the new store stored, and the home reloads
        root.findViewById(R.id.rl_firm_list).performClick();
        // The store list is started for a result.
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FirmListActivity.class.getName(), list.getComponent().getClassName());
        // Stored before the result arrives, so the reload finds store 3.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "3");
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent());
        // Store 3 is the machine store, so goods sold only there now show.
        waitFor(() -> screenText(root).contains("鲜切西瓜盒"));
        assertTrue(screenText(root).contains("鲜果铺·西溪自助售货机"));
        // The reload also stores the new store's phone.
        assertEquals("057188880003", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmLinkTel));

        // the store sheet: hours, map on the store, and the call confirmation
        root.findViewById(R.id.rl_firm_info).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        String sheetText = screenText(sheet.getWindow().getDecorView());
        assertTrue(sheetText, sheetText.contains("浙江省杭州市西湖区西溪路500号") && sheetText.contains("00:00-23:59"));
        // The sheet's map is centred on the store at latitude 30.27 with one marker.
        AMap map = ((MyMapView) sheet.findViewById(R.id.mapview)).getMap();
        assertEquals(30.27, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, map.getMapScreenMarkers().size());
        sheet.findViewById(R.id.tv_firm_mobile).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation joins the store hours and its phone.
        assertEquals("营业时间：00:00-23:59\n确定拨打电话：057188880003吗？",
                ((TextView) call.findViewById(android.R.id.message)).getText().toString());
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is drained before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills the number in the dialer; no call is placed.
        assertEquals("tel:057188880003", dial.getDataString());
        sheet.findViewById(R.id.tv_firm_cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void redEnvelopeOnceWhileCouponsAreLeftAndAgainAfterAStoreChange() {
        // Logged in before the home loads, so the prompt can appear with the first load.
        User user = loginAs("13800000002");
        View root = home();
        // Waits until the check has set the flag and a dialog is shown.
        waitFor(() -> MainApplication.CLICK_FIRM_RED && ShadowDialog.getLatestDialog() != null);
        Dialog red = ShadowDialog.getLatestDialog();
        // Tapping the envelope closes it and opens the coupon center.
        red.findViewById(R.id.iv_red).performClick();
        assertFalse(red.isShowing());
        assertEquals(CouponGetActivity.class.getName(), next().getComponent().getClassName());

        // the home tab shown again does not ask again
        main.findViewById(R.id.ll_home).performClick();
        View again = main.findViewById(R.id.layout);
        waitFor(() -> screenText(again).contains("阳光玫瑰葡萄 2串装"));
        // The latest dialog is still the same one, so no second prompt appeared.
        assertEquals(red, ShadowDialog.getLatestDialog());

        // a store change asks again: with every coupon claimed there is none to offer
        for (String[] c : new String[][]{{"新人红包"}, {"文三路店专享"}, {"拼团立减"}, {"拼团立减"}}) {
            com.google.gson.JsonObject held = new com.google.gson.JsonObject();
            held.addProperty("couponName", c[0]);
            user.coupons.add(held);
        }
        // Cleared by hand so the check can run again after the store change.
        MainApplication.CLICK_FIRM_RED = false;
        again.findViewById(R.id.rl_firm_list).performClick();
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "2");
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent());
        // The flag set again shows the check ran; the unchanged latest dialog shows it found no
        // coupon to offer.
        waitFor(() -> MainApplication.CLICK_FIRM_RED);
        assertEquals(red, ShadowDialog.getLatestDialog());
    }
}
