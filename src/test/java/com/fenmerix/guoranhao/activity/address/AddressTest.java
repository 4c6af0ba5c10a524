/*
 * Tests the address screens against the test server: the list in its manage and pick modes, adding
 * an address with field checks and a place picked on the map, searching the map, and editing and
 * deleting. Addresses are placed straight into the logged-in user's server-side list with the
 * address helper. The screens are then built from the intents that earlier screens started, and
 * results are passed back by hand. The map screen gets its position from location.* system
 * properties and the granted location permission, and the teardown clears these so one test's
 * position does not reach the next.
 */
package com.fenmerix.guoranhao.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.User;

/** Addresses: the list (manage and pick), add with the map pick, edit and delete. */
public class AddressTest extends ServerTest {

    @After
    public void clearLocation() {
        for (String k : new String[]{"location.lat", "location.lng", "location.city", "location.address"}) {
            System.clearProperty(k);
        }
        // The map screen writes the city it finds here, so it is reset along with the properties.
        MainApplication.city = "";
    }

    /**
     * Builds a server-side address where only the id, name, coordinates and default flag vary; the
     * other fields are fixed, so display and save assertions can use known text.
     */
    private static JsonObject address(String id, String name, String lat, String lng, String isDefault) {
        JsonObject a = new JsonObject();
        String[][] f = {{"id", id}, {"consignee", name}, {"mobile", "13800000001"}, {"sex", "0"},
                {"isDefault", isDefault}, {"provinceName", "浙江省"}, {"cityName", "杭州市"}, {"countyName", "西湖区"},
                {"street", "3幢201"}, {"addName", name + "小区"}, {"address", "文三路100号"},
                {"latitude", lat}, {"longitude", lng}};
        for (String[] kv : f) {
            a.addProperty(kv[0], kv[1]);
        }
        return a;
    }

    /**
     * "default" opens the list for managing, where a tap edits; "submitGoods" opens it for
     * picking, where a tap returns the address and closes the list.
     */
    private static AddressManagerActivity list(String isFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManagerActivity.class);
        intent.putExtra("isFrom", isFrom);
        return Robolectric.buildActivity(AddressManagerActivity.class, intent).setup().get();
    }

    private static void clickRow(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        // The tap goes to the row's ll_item, not the row root, because that view carries the click
        // listener.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item).performClick();
    }

    /**
     * Counts laid-out child views rather than adapter items, so it only equals the number of
     * addresses once the list has drawn them.
     */
    private static int rows(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getChildCount();
    }

    @Test
    public void listManagesAllAndPicksOnlyAddressesInTheStoresRange() {
        User user = loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_me).performClick();
        // Lets the switch to the Me tab finish on the main looper; the address entry is not in the
        // window before that.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_address).performClick();
        Intent fromMine = shadowOf(main).getNextStartedActivity();
        assertEquals(AddressManagerActivity.class.getName(), fromMine.getComponent().getClassName());
        AddressManagerActivity empty = Robolectric.buildActivity(AddressManagerActivity.class, fromMine).setup().get();
        // A user with no addresses gets the empty view and no list section.
        waitFor(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.ll_address).getVisibility());

        // 文三路店 (30.2790,120.1310) delivers 5 km: 青枫 is 1.8 km away, 滨江 10 km
        user.addresses.add(address("1", "青枫", "30.2770", "120.1500", "1"));
        user.addresses.add(address("2", "滨江", "30.2010", "120.2100", "0"));
        AddressManagerActivity manage = list("default");
        waitFor(() -> rows(manage, R.id.rv_address) == 2);
        assertEquals(View.GONE, manage.findViewById(R.id.ll_address_not).getVisibility());
        // Each row joins province, city and county, then a space, then addName, address and
        // street, after the leading tabs.
        assertTrue(screenText(manage.getWindow().getDecorView()).contains("\t\t\t\t\t浙江省杭州市西湖区 青枫小区文三路100号3幢201"));
        clickRow(manage, R.id.rv_address, 0);
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), edit.getComponent().getClassName());
        // Tapping a row in manage mode edits that address and passes its id to the editor.
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals("1", edit.getStringExtra("addrId"));

        // Pick mode measures range from the stored store id, here store 1, 文三路店.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "1");
        AddressManagerActivity pick = list("submitGoods");
        waitFor(() -> rows(pick, R.id.rv_address_not) == 1);
        // The split puts 青枫 in the in-range list and 滨江 in the out-of-range list.
        assertEquals(1, rows(pick, R.id.rv_address));
        RecyclerView not = pick.findViewById(R.id.rv_address_not);
        // Out-of-range rows stay visible but a tap only toasts; the list stays open.
        assertEquals("地址超出配送范围，不可操作", toastOf(not.getChildAt(0).findViewById(R.id.ll_item)));
        assertFalse(pick.isFinishing());
        clickRow(pick, R.id.rv_address, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        AddressBean chosen = (AddressBean) shadowOf(pick).getResultIntent().getSerializableExtra("addrBean");
        assertEquals("1", chosen.getId());
        // The returned address is marked in range ("0"), which the checkout relies on.
        assertEquals("0", chosen.getOverRange());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void addChecksTheFieldsPicksAPlaceOnTheMapAndSaves() {
        User user = loginAs("13800000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressEditActivity.class);
        intent.putExtra("type", "add");
        intent.putExtra("addrId", "-1");
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.tv_del).getVisibility());
        View save = edit.findViewById(R.id.tv_save);
        // Each save press toasts the first missing input. The loop then fills that field, so the
        // next press reports the next gap, and the fourth press finds only the map place missing.
        String[] steps = {"请填写收货人姓名", "请填写收货人手机号", "请填写门牌号", "请先添加收货地址"};
        int[] ids = {R.id.et_name, R.id.et_mobile, R.id.et_house_number};
        String[] values = {"张三", "13900000000", "5幢302"};
        ((EditText) edit.findViewById(R.id.et_name)).setText("  "); // blank counts as empty
        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i], toastOf(save));
            if (i < ids.length) {
                ((EditText) edit.findViewById(ids[i])).setText(values[i]);
            }
        }
        // None of the failed saves reached the server.
        assertTrue(user.addresses.isEmpty());

        edit.findViewById(R.id.tv_choose_address).performClick();
        Intent toMap = shadowOf(edit).getNextStartedActivity();
        assertEquals(AddressEditMapActivity.class.getName(), toMap.getComponent().getClassName());
        // The position is set before the map screen is built; the city check below shows the
        // screen took its city from it.
        System.setProperty("location.lat", "30.2770");
        System.setProperty("location.lng", "120.1500");
        System.setProperty("location.city", "杭州市");
        // Without this permission the map screen would not locate, and the nearby list would stay
        // empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddressEditMapActivity map = Robolectric.buildActivity(AddressEditMapActivity.class, toMap).setup().get();
        waitFor(() -> rows(map, R.id.rv_address) > 0);
        assertEquals("杭州市", MainApplication.city);
        String nearby = screenText(map.findViewById(R.id.rv_address));
        // The nearby list is built around the fake position, so the place at 30.2770,120.1500
        // comes first.
        assertTrue(nearby, nearby.startsWith("青枫花园小区\n杭州市西湖区文三路100号\n"));
        assertFalse(nearby, nearby.contains("湖滨步行街")); // 2 km away: not nearby

        EditText search = map.findViewById(R.id.et_search_content);
        search.setText("湖滨");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search replaces the map with the results list until it is cancelled.
        waitFor(() -> rows(map, R.id.rv_search) == 1);
        assertEquals(View.GONE, map.findViewById(R.id.mapview).getVisibility());
        clickRow(map, R.id.rv_search, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // Passes the map's chosen place back to the editor, which shows its name above its street
        // address.
        shadowOf(edit).receiveResult(toMap, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("湖滨步行街\n湖滨路1号", ((TextView) edit.findViewById(R.id.tv_choose_address)).getText().toString());

        ((Switch) edit.findViewById(R.id.switch_default)).setChecked(true);
        save.performClick();
        waitFor(edit::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = user.addresses.get(0);
        // The saved record holds the typed fields, the place, county and coordinates taken from
        // the map pick, and isDefault "1" from the switch.
        assertEquals("张三|13900000000|5幢302|湖滨步行街|湖滨路1号|上城区|30.259|120.164|1",
                String.join("|", str(saved, "consignee"), str(saved, "mobile"), str(saved, "street"),
                        str(saved, "addName"), str(saved, "address"), str(saved, "countyName"),
                        str(saved, "latitude"), str(saved, "longitude"), str(saved, "isDefault")));
    }

    @Test
    public void mapSearchWithNoMatchOrOnlyInAnotherCityTellsSoAndCancelRestoresTheMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddressEditMapActivity map = Robolectric.buildActivity(AddressEditMapActivity.class).setup().get();
        EditText search = map.findViewById(R.id.et_search_content);
        // No position is granted a fix here, so the search runs in the city set directly on
        // MainApplication.
        MainApplication.city = "上海市"; // no fix: the city the code last knew
        search.setText("湖滨");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A keyword with no match in the current city but matches elsewhere produces a suggestion
        // toast listing the other city.
        assertEquals("推荐城市\n城市名称:杭州市城市区号:0571城市编码:330100\n", ShadowToast.getTextOfLatestToast());
        search.setText("没有这个地方");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("对不起"));
        // With no match at all the search list stays empty.
        assertEquals(0, rows(map, R.id.rv_search));
        map.findViewById(R.id.tv_cancel).performClick();
        // Cancel clears the query and brings the map back in place of the results.
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.mapview).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.rv_search).getVisibility());
    }

    @Test
    public void editShowsTheAddressSavesAndDeletesOnlyWhenTheServerDoes() {
        User user = loginAs("13800000003");
        user.addresses.add(address("7", "青枫", "30.2770", "120.1500", "1"));
        AddressManagerActivity manage = list("default");
        waitFor(() -> rows(manage, R.id.rv_address) == 1);
        clickRow(manage, R.id.rv_address, 0);
        Intent toEdit = shadowOf(manage).getNextStartedActivity();

        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        assertTrue(screenText(edit.getWindow().getDecorView()).contains("编辑收货地址"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_del).getVisibility());
        assertEquals("青枫", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals("3幢201", ((EditText) edit.findViewById(R.id.et_house_number)).getText().toString());
        assertEquals("青枫小区\n文三路100号", ((TextView) edit.findViewById(R.id.tv_choose_address)).getText().toString());
        // The stored sex "0" is shown as the female button and isDefault "1" as the switch turned
        // on.
        assertTrue(((RadioButton) edit.findViewById(R.id.femalButtonId)).isChecked());
        assertTrue(((Switch) edit.findViewById(R.id.switch_default)).isChecked());
        ((EditText) edit.findViewById(R.id.et_name)).setText("李四");
        ((RadioButton) edit.findViewById(R.id.maleButtonId)).setChecked(true);
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // Choosing the male button saves sex "1"; fields left alone, such as street, county and
        // latitude, keep their old values.
        assertEquals("李四|1|3幢201|西湖区|30.2770", String.join("|", str(user.addresses.get(0), "consignee"),
                str(user.addresses.get(0), "sex"), str(user.addresses.get(0), "street"),
                str(user.addresses.get(0), "countyName"), str(user.addresses.get(0), "latitude")));

        // Two editors on the same address: one deletes it, the other then acts on an address the
        // server no longer has.
        AddressEditActivity del = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        AddressEditActivity stale = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        del.findViewById(R.id.tv_del).performClick();
        waitFor(del::isFinishing);
        assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(del).getNextStartedActivity()); // back to the list below, not a second one
        assertTrue(user.addresses.isEmpty());

        // The server refuses the second delete; the editor toasts and stays open instead of
        // finishing.
        stale.findViewById(R.id.tv_del).performClick();
        waitFor(() -> "地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        // The latest toast already says 地址不存在, so the test counts toasts to wait for a new one
        // from the save.
        int toasts = ShadowToast.shownToastCount();
        stale.findViewById(R.id.tv_save).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
        // Saving a deleted address fails in the same way and does not close the editor.
        assertFalse(stale.isFinishing());
    }

    /**
     * Reads a field as a string; Gson's get returns null for a missing key, so a missing field
     * ends the test with a NullPointerException.
     */
    private static String str(JsonObject o, String k) {
        return o.get(k).getAsString();
    }
}
