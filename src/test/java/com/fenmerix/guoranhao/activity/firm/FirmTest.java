/*
 * Exercises the store screens — the store list, the pickup-store chooser, the store map and the
 * main screen's store switch — with a faked location fix and the test server's stores. The
 * location is supplied through system properties, which clearLocation removes after each test;
 * grant gives both location permissions. cartWithALine builds a cart with one chosen line, so
 * tests can see that switching stores empties it. cartObservers checks that closed screens release
 * their cart observers. The h1200dp qualifier gives a tall screen so that more list rows are laid
 * out.
 */
package com.fenmerix.guoranhao.activity.firm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stores: the list with the location fix, the store sheet and switch, the pickup choice, the map. */
@Config(qualifiers = "h1200dp")
public class FirmTest extends ServerTest {

    /**
     * System property names through which the location fix, or a location error code, is supplied;
     * clearing them after each test keeps one test's fix from reaching the next.
     */
    private static final String[] PROPS = {"location.lat", "location.lng", "location.city", "location.address",
            "location.error"};

    @After
    public void clearLocation() {
        for (String k : PROPS) {
            System.clearProperty(k);
        }
    }

    /** The device stands at 湖滨 (湖滨店 is 0.1 km away, 文三路店 3.9 km, 西溪 6.3 km). */
    private static void locateAtHubin() {
        System.setProperty("location.lat", "30.2590");
        System.setProperty("location.lng", "120.1640");
        System.setProperty("location.city", "杭州市");
        System.setProperty("location.address", "浙江省杭州市上城区湖滨路1号");
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rv_firm)).getAdapter().getItemCount();
    }

    private static View row(Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.rv_firm)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A cart holding one chosen line of the current store. */
    private static CartManager cartWithALine() {
        // The cart registers as an observer with an empty update listener, so it counts toward
        // cartObservers. One goods line priced 10 is inserted and its count raised by one, giving
        // one chosen piece.
        CartManager cart = new CartManager(RuntimeEnvironment.getApplication());
        cart.registerOberver();
        cart.setCartUpdateListener(() -> { });
        CommitCart line = cart.addCommitCart(new Gson().fromJson("{\"id\":\"1\",\"goodsName\":\"苹果\","
                + "\"goodsTypeType\":\"NORMAL\",\"specificationList\":[{\"id\":\"s1\",\"nowPrice\":\"10\"}]}",
                GoodsBean.class), 0);
        cart.insertGoods(line);
        cart.updateGoodsCount(line.getOnly_id(), 1, "add");
        assertEquals(1, cart.queryCartCountToChoosed());
        return cart;
    }

    @Test
    public void storeListShowsTheNearestThreeThenAllAndSwitchesTheStore() {
        // A fourth store is copied from store 1 and moved to Xiaoshan, beyond 20 km, so the list's
        // first view holds only the nearest three.
        JsonObject far = server.state().find("firms", "id", "1").deepCopy();
        far.addProperty("id", "4");
        far.addProperty("firmName", "鲜果铺·萧山店");
        far.addProperty("latitude", "30.0500");
        far.addProperty("longitude", "120.3500");
        server.state().list("firms").add(far);
        // Store 1, 文三路店, is current, so its sheet will say it is already chosen.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "1");
        CartManager cart = cartWithALine();
        locateAtHubin();
        grant();

        ActivityController<FirmListActivity> screen = Robolectric.buildActivity(FirmListActivity.class).setup();
        FirmListActivity list = screen.get();
        // With a fix and permission, rows sort by distance: 湖滨店 at 0.10 km first, then 文三路店 before
        // 西溪. The fourth store appears only after show all, labelled >20km, and that button then
        // hides.
        waitFor(() -> rows(list) == 3);
        assertEquals("浙江省杭州市上城区湖滨路1号", text(list, R.id.tv_current_position));
        String shown = screenText(list.findViewById(R.id.rv_firm));
        assertTrue(shown, shown.startsWith("电话\n鲜果铺·湖滨店\n0.10km\n"));
        assertTrue(shown, shown.indexOf("文三路店") > 0 && shown.indexOf("文三路店") < shown.indexOf("西溪"));
        list.findViewById(R.id.tv_show_all).performClick();
        waitFor(() -> rows(list) == 4);
        assertEquals(View.GONE, list.findViewById(R.id.tv_show_all).getVisibility());
        assertTrue(screenText(list.findViewById(R.id.rv_firm)).contains("鲜果铺·萧山店\n>20km\n"));

        // to the map and back: the sheet's call dialog still belongs to this screen
        list.findViewById(R.id.iv_firm_map).performClick();
        Intent toMap = shadowOf(list).getNextStartedActivity();
        assertEquals(FirmMapActivity.class.getName(), toMap.getComponent().getClassName());
        ActivityController<FirmMapActivity> map = Robolectric.buildActivity(FirmMapActivity.class, toMap).setup();
        // Destroying the map screen must not take over the list's dialogs; the call dialog's owner
        // is checked to be the list.
        map.pause().stop().destroy();

        row(list, 1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("鲜果铺·文三路店", text(sheet, R.id.tv_firm_name));
        assertEquals("已选择当前门店", text(sheet, R.id.tv_choose_firm));
        sheet.findViewById(R.id.tv_firm_mobile).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(list, owner(call));
        // The call dialog shows the store hours and number; confirming starts a dial intent for
        // that number after the looper idles.
        assertEquals("营业时间：08:30-21:30\n确定拨打电话：057188880001吗？", text(call, android.R.id.message));
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:057188880001", dial.getAction() + " " + dial.getData());
        sheet.findViewById(R.id.tv_firm_cancel).performClick();
        assertTrue(!sheet.isShowing());

        // Row 0 is 湖滨店, id 2. Choosing it stores id 2, finishes the list with RESULT_OK and
        // empties the chosen cart lines of the old store.
        row(list, 0).performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("切换为当前门店", text(sheet, R.id.tv_choose_firm));
        sheet.findViewById(R.id.tv_choose_firm).performClick();
        assertEquals("2", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        assertEquals(0, cart.queryCartCountToChoosed());
        // Closing the list must unregister its own cart observer.
        screen.pause().stop().destroy();
        assertEquals(1, cartObservers()); // this test's own cart
    }

    @Test
    public void locationFailuresAndARefusedPermissionStillListTheStoresWithoutDistance() {
        // Without permission the notice shows; a denial for request code 4004 hides it, shows a
        // toast and still lists the stores, with the distance hidden.
        FirmListActivity refused = Robolectric.buildActivity(FirmListActivity.class).setup().get();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.ll_permission_notice).getVisibility());
        refused.onRequestPermissionsResult(4004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取权限失败，请手动打开定位", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refused.findViewById(R.id.ll_permission_notice).getVisibility());
        waitFor(() -> rows(refused) == 3);
        assertEquals(View.GONE, row(refused, 0).findViewById(R.id.tv_firm_distance).getVisibility());

        grant();
        // Location error codes 12 and 4 map to different messages in the position field, while the
        // three stores are still listed.
        String[][] cases = {{"12", "定位权限未开启，前往设置去打开"}, {"4", "定位失败，请重试"}};
        for (String[] c : cases) {
            System.setProperty("location.error", c[0]);
            FirmListActivity list = Robolectric.buildActivity(FirmListActivity.class).setup().get();
            waitFor(() -> rows(list) == 3);
            assertEquals(c[1], text(list, R.id.tv_current_position));
        }
    }

    @Test
    public void choosingAPickupStoreReturnsItsFields() {
        locateAtHubin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirmListChooseActivity.class);
        // chooseFirmId 1 marks store 1, which the distance sort places second, so the tick is on
        // row 1 and not row 0.
        intent.putExtra("chooseFirmId", "1");
        FirmListChooseActivity choose = Robolectric.buildActivity(FirmListChooseActivity.class, intent).setup().get();
        waitFor(() -> rows(choose) == 3);
        assertEquals(View.GONE, row(choose, 0).findViewById(R.id.iv_choosed).getVisibility());
        assertEquals(View.VISIBLE, row(choose, 1).findViewById(R.id.iv_choosed).getVisibility());
        // Tapping row 0 returns 湖滨店's id, name, address, pickup time and phone as result extras,
        // then finishes.
        row(choose, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("2|鲜果铺·湖滨店|浙江省杭州市上城区湖滨路20号|09:00-22:00|057188880002", String.join("|",
                result.getStringExtra("chooseFirmId"), result.getStringExtra("chooseFirmName"),
                result.getStringExtra("chooseFirmAddress"), result.getStringExtra("chooseFirmPickUpTime"),
                result.getStringExtra("chooseFirmLinkTel")));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aStoreSwitchedOnTheMapReachesTheHomeTabAndEmptiesTheCart() {
        locateAtHubin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findViewById(R.id.layout);
        // The home tab first shows 文三路店 as the current store.
        waitFor(() -> screenText(home).contains("鲜果铺·文三路店\n"));
        CartManager cart = cartWithALine();

        // home → the store list → its map
        home.findViewById(R.id.rl_firm_list).performClick();
        // Robolectric records the started intent but does not start the screen, so each next
        // screen is built from the recorded intent for result.
        Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
        FirmListActivity list = Robolectric.buildActivity(FirmListActivity.class, toList).setup().get();
        list.findViewById(R.id.iv_firm_map).performClick();
        Intent toMap = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FirmMapActivity.class.getName(), toMap.getComponent().getClassName());
        FirmMapActivity map = Robolectric.buildActivity(FirmMapActivity.class, toMap).setup().get();
        AMap aMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
        // Three markers are drawn; marker 1 carries store 1, and the camera ends at latitude
        // 30.27.
        waitFor(() -> aMap.getMapScreenMarkers().size() == 3);
        assertEquals("1", ((FirmBean) aMap.getMapScreenMarkers().get(1).getObject()).getId());
        assertEquals(30.27, aMap.getCameraPosition().target.latitude, 1e-6); // the last store drawn

        // a marker's sheet switches to its store; the map, then the list, close with the result
        Marker hubin = aMap.getMapScreenMarkers().get(0);
        assertEquals("2", ((FirmBean) hubin.getObject()).getId());
        aMap.clickMarker(hubin);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("鲜果铺·湖滨店", text(sheet, R.id.tv_firm_name));
        assertEquals("切换为当前门店", text(sheet, R.id.tv_choose_firm));
        sheet.findViewById(R.id.tv_choose_firm).performClick();
        assertEquals("2", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        assertTrue(map.isFinishing());
        // Results are passed back by hand. The map's result makes the list finish and clears the
        // cart, and the list's result makes the home tab show 湖滨店.
        shadowOf(list).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(0, cart.queryCartCountToChoosed());
        shadowOf(main).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> screenText(home).contains("鲜果铺·湖滨店\n"));
    }
}
