/*
 * Drives the shop tab of MainActivity against the test server and checks browsing, adding goods,
 * the cart panel with its full-reduction tiers, and submitting the cart. Before each test the
 * store preference is set and the cart table is emptied. Each test then builds its own activity,
 * mostly through openShop. Rows are found by the goods name they show, through inRow, and lists
 * are compared as the text screenText returns, where each visible text ends with a newline. Clicks
 * that reach the server are made with tapLater, and the answers are awaited with waitFor. The tall
 * screen qualifier gives the lists room to lay out more of their rows.
 */
package com.fenmerix.guoranhao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.SubmitGoodsOrderActivity;
import com.fenmerix.guoranhao.activity.details.DetailsToGoodsActivity;
import com.fenmerix.guoranhao.bean.GoodsSubmitBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.databaseUtils.CartUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The shop tab: categories, groups and goods, adding to the cart, the cart panel and its submit. */
@Config(qualifiers = "w400dp-h2400dp")
public class ShoppingFragmentTest extends ServerTest {
    /**
     * Set by openShop or by a test itself, and read by the helpers below.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void pickStoreWithAnEmptyCart() {
        // Selects store 1, whose goods the tests expect to see.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "1");
        // delete with a null where clause removes every row of goods_cart, so each test starts
        // with an empty cart.
        CartUtils.getInstance(RuntimeEnvironment.getApplication()).delete("goods_cart", null, null); // kept across tests
    }

    private void openShop() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.ll_shopping).performClick();
        // The first category's goods list has loaded once this apple appears.
        waitFor(() -> text(R.id.rv_right_goods).contains("红富士苹果"));
    }

    private String text(int id) {
        return screenText(main.findViewById(id));
    }

    /** The view with this id in the row (goods or cart line) that shows the goods name. */
    private View inRow(int listId, String name, int id) {
        // find gives the view showing the name. The loop climbs its parents until one contains the
        // wanted id. That ancestor is the row, so the id is taken from the same row as the name.
        // The assert names the goods if the list doesn't show it.
        View v = find(main.findViewById(listId), name);
        assertNotNull(name, v);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private String count(String name) {
        View count = inRow(R.id.rv_right_goods, name, R.id.tv_goods_count);
        // The count badge hidden reads as "", which is how goods with nothing in the cart appear.
        return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : "";
    }

    private static void idle(long ms) {
        // Moves the main looper's clock on by ms and then runs whatever is due. With 0 it only
        // runs the tasks already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseCategoriesGroupsTheCategoryAdAndTheGroupGrid() {
        openShop();
        assertTrue(text(R.id.rv_left_menu).contains("当季鲜果\n果篮礼盒"));
        // Categories show in the left menu one per line, in the order the assert expects.
        assertFalse(text(R.id.rv_left_menu).contains("自助售货")); // no machine goods at this store
        assertEquals("苹果梨\n柑橘\n浆果\n", text(R.id.rv_right_menu));
        assertTrue(text(R.id.rv_right_goods).contains("苹果梨\n红富士苹果\n"));
        assertEquals(View.GONE, main.findViewById(R.id.iv_right_logo).getVisibility());

        // The arrow opens a pop-up menu with the same subgroups as the right menu.
        main.findViewById(R.id.iv_right_arrow).performClick();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_pop_menu).getVisibility());
        inRow(R.id.rv_pop_menu, "浆果", R.id.ll_item).performClick();
        idle(0);
        // Picking 浆果 in the pop-up must mark it in main_color in both menus, so the two menus stay
        // in step.
        int green = main.getResources().getColor(R.color.main_color);
        assertEquals(green, ((TextView) find(main.findViewById(R.id.rv_right_menu), "浆果")).getCurrentTextColor());
        assertEquals(green, ((TextView) find(main.findViewById(R.id.rv_pop_menu), "浆果")).getCurrentTextColor());

        inRow(R.id.rv_left_menu, "果篮礼盒", R.id.ll_item).performClick();
        waitFor(() -> text(R.id.rv_right_goods).contains("四季果篮"));
        assertEquals("果篮套餐\n礼盒\n", text(R.id.rv_right_menu));
        // Only this category has the ad image. Tapping it opens the details of goods 108, while
        // tapping the 四季果篮 row opens goods 107.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_right_logo).getVisibility());
        main.findViewById(R.id.iv_right_logo).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsToGoodsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("108", ad.getStringExtra("goodsId"));

        inRow(R.id.rv_right_goods, "四季果篮", R.id.ll_item).performClick();
        assertEquals("107", shadowOf(main).getNextStartedActivity().getStringExtra("goodsId"));

        main.findViewById(R.id.ll_home).performClick(); // the shop tab's fragment goes, and its cart observer with it
        idle(0);
        // No cart observer may stay registered once the shop tab is left.
        assertEquals(0, cartObservers());
    }

    @Test
    public void deepLinkedCategoryStaysSelectedOnResume() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The intent sends MainActivity to the shopping tab and carries a params value that picks
        // the category. The test expects that category to be 果篮礼盒, with its goods and its name in
        // main_color.
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra(MainApplication.GO_TO_MAIN, "shopping").putExtra("params", "1002&from=home"));
        waitFor(() -> text(R.id.rv_right_goods).contains("四季果篮"));
        assertEquals(main.getResources().getColor(R.color.main_color),
                ((TextView) find(main.findViewById(R.id.rv_left_menu), "果篮礼盒")).getCurrentTextColor());

        controller.pause().resume(); // reloads the goods of the selected category
        int[] loops = {0};
        // The condition is false for the first 50 calls, so waitFor keeps going long enough for
        // the reload to be answered.
        waitFor(() -> ++loops[0] > 50); // about a second for the reload to answer
        // After the reload, the right menu must still hold the deep-linked category's subgroups
        // and not the first category's.
        assertEquals("果篮套餐\n礼盒\n", text(R.id.rv_right_menu));
    }

    @Test
    public void addFromTheListWithLoginStockDiscountLimitAndSpecificationPicker() {
        openShop();
        // Logged out, adding goods leads to LoginActivity instead of changing the cart.
        tapLater(inRow(R.id.rv_right_goods, "库尔勒香梨", R.id.iv_add));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001");
        tapLater(inRow(R.id.rv_right_goods, "库尔勒香梨", R.id.iv_add));
        waitFor(() -> count("库尔勒香梨").equals("1"));
        tapLater(inRow(R.id.rv_right_goods, "库尔勒香梨", R.id.iv_add));
        waitFor(() -> count("库尔勒香梨").equals("2"));
        // Going from 2 to 3 passes the pear's limit of 2 discounted items. The third is still
        // added, and the only effect is the warning toast.
        tapLater(inRow(R.id.rv_right_goods, "库尔勒香梨", R.id.iv_add)); // past the discount limit: a warning only
        waitFor(() -> count("库尔勒香梨").equals("3"));
        assertEquals("特价商品限购2份，超过2份恢复原价", ShadowToast.getTextOfLatestToast());
        inRow(R.id.rv_right_goods, "库尔勒香梨", R.id.iv_del).performClick();
        waitFor(() -> count("库尔勒香梨").equals("2"));

        // 1 blueberry box left in stock
        tapLater(inRow(R.id.rv_right_goods, "智利蓝莓", R.id.iv_add));
        waitFor(() -> count("智利蓝莓").equals("1"));
        // With one box in stock, the second add is refused with a toast and the count stays at 1.
        tapLater(inRow(R.id.rv_right_goods, "智利蓝莓", R.id.iv_add));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count("智利蓝莓"));

        // two specifications: the picker
        tapLater(inRow(R.id.rv_right_goods, "红富士苹果", R.id.iv_add));
        // The sheet is reached through its save button's root view.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).getRootView();
        assertEquals("¥6.80", ((TextView) sheet.findViewById(R.id.tv_now_price)).getText().toString());
        // Choosing the 2.5kg box switches the shown price from 6.80 to 29.90.
        find(sheet, "2.5kg整箱").performClick();
        idle(0);
        assertEquals("¥29.90", ((TextView) sheet.findViewById(R.id.tv_now_price)).getText().toString());
        // The count starts at 1 and the minus doesn't take it lower. Then two pluses make it 3: 1,
        // 1, 2, 3.
        sheet.findViewById(R.id.iv_del).performClick();
        sheet.findViewById(R.id.iv_add).performClick();
        sheet.findViewById(R.id.iv_add).performClick();
        assertEquals("3", ((TextView) sheet.findViewById(R.id.tv_goods_count)).getText().toString());
        // Saving adds all 3 to the cart and closes the sheet.
        sheet.findViewById(R.id.tv_save).performClick();
        waitFor(() -> count("红富士苹果").equals("3"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // "−" on goods with several specifications opens the cart panel
        inRow(R.id.rv_right_goods, "红富士苹果", R.id.iv_del).performClick();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_cart).getVisibility());
        // The cart line carries the chosen specification on the line after the name.
        assertTrue(text(R.id.rv_cart_goods).contains("红富士苹果\n2.5kg整箱\n"));
    }

    @Test
    public void cartPanelChoosesDeletesAndTakesTheFullReductionTier() {
        loginAs("13800000002");
        openShop();
        // The banner lists the store's three tiers. Even so, the cart area shows the empty-cart
        // message until goods are added.
        assertTrue(text(R.id.ll_full_reduction).contains("满39.00减3.00，满69.00减8.00，满99.00减15.00"));
        assertEquals("购物车是空的\n", text(R.id.tv_cart_empty)); // the tiers leave the empty cart's message
        main.findViewById(R.id.iv_shopping_bar).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_cart).getVisibility()); // empty cart: no panel

        // Three pears, one above their discount limit of 2, plus one basket added below.
        for (int i = 0; i < 3; i++) {
            tapLater(inRow(R.id.rv_right_goods, "库尔勒香梨", R.id.iv_add));
        }
        inRow(R.id.rv_left_menu, "果篮礼盒", R.id.ll_item).performClick();
        waitFor(() -> text(R.id.rv_right_goods).contains("四季果篮"));
        tapLater(inRow(R.id.rv_right_goods, "四季果篮", R.id.iv_add));
        // 79.00 (combo) + 2 x 4.90 (discount quota) + 7.90 reaches the 69 tier
        waitFor(() -> text(R.id.tv_cart_empty).equals("¥88.70\n"));
        // 79.00 + 9.80 + 7.90 = 96.70, which is at least 69 but below 99, so 8 comes off: 96.70 −
        // 8 = 88.70.
        assertEquals("已减8.0元\n", text(R.id.tv_reduction_money));
        // 4 counts items, not lines: 3 pears and 1 basket.
        assertEquals("提交订单(4)\n", text(R.id.tv_submit_cart));
        assertEquals("4\n", text(R.id.tv_cart_count));

        main.findViewById(R.id.iv_shopping_bar).performClick();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_cart).getVisibility());
        // The pear line shows its limit and how many of its 3 items get the discount price.
        assertTrue(text(R.id.rv_cart_goods).contains("库尔勒香梨\n500g\n4.90元限购2件\n含2件折扣商品\n¥7.90\n3\n"));
        // Unticking the basket leaves 2 × 4.90 + 7.90 = 17.70. That is below the first tier of 39,
        // so the reduction view is hidden.
        inRow(R.id.rv_cart_goods, "四季果篮", R.id.iv_choose_goods).performClick();
        waitFor(() -> text(R.id.tv_cart_empty).equals("¥17.70\n"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_reduction_money).getVisibility());
        assertEquals("提交订单(3)\n", text(R.id.tv_submit_cart));

        // The first tap ticks every line, giving 4. The second unticks them all, giving 0 items
        // and ¥0.00.
        main.findViewById(R.id.tv_choose_all_cart).performClick();
        waitFor(() -> text(R.id.tv_submit_cart).equals("提交订单(4)\n"));
        main.findViewById(R.id.tv_choose_all_cart).performClick();
        waitFor(() -> text(R.id.tv_submit_cart).equals("提交订单(0)\n"));
        assertEquals("¥0.00\n", text(R.id.tv_cart_empty));
        // With nothing ticked, delete only shows the toast.
        main.findViewById(R.id.tv_del_all_cart).performClick();
        idle(0);
        assertEquals("请勾选要删除的商品", ShadowToast.getTextOfLatestToast());

        // Ticking the pears again and deleting removes only them, leaving the basket line.
        inRow(R.id.rv_cart_goods, "库尔勒香梨", R.id.iv_choose_goods).performClick();
        waitFor(() -> text(R.id.tv_submit_cart).equals("提交订单(3)\n"));
        main.findViewById(R.id.tv_del_all_cart).performClick();
        waitFor(() -> !text(R.id.rv_cart_goods).contains("库尔勒香梨"));
        // the row now showing the basket shows none of the pears' limit lines
        assertEquals("四季果篮\n约4kg\n¥79.00\n1\n", text(R.id.rv_cart_goods));
        assertEquals("1\n", text(R.id.tv_cart_count));

        // the basket alone takes the 69 tier; deleting it empties the cart and drops the reduction
        inRow(R.id.rv_cart_goods, "四季果篮", R.id.iv_choose_goods).performClick();
        // 79.00 alone reaches 69 but not 99, so the 8.0 reduction shows again.
        waitFor(() -> text(R.id.tv_reduction_money).equals("已减8.0元\n"));
        main.findViewById(R.id.tv_del_all_cart).performClick();
        waitFor(() -> text(R.id.tv_cart_empty).equals("购物车是空的\n"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_reduction_money).getVisibility());
    }

    @Test
    public void submitCartNeedsAChoiceOpensTheCheckoutAndMarksGoodsThatCantBeBought() {
        openShop();
        // Logged out, submitting leads to LoginActivity.
        main.findViewById(R.id.tv_submit_cart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000003");
        // Logged in with an empty cart, submit only shows a toast.
        main.findViewById(R.id.tv_submit_cart).performClick();
        idle(0);
        assertEquals("请先选择商品在提交订单", ShadowToast.getTextOfLatestToast());

        tapLater(inRow(R.id.rv_right_goods, "智利蓝莓", R.id.iv_add));
        tapLater(inRow(R.id.rv_right_goods, "赣南脐橙", R.id.iv_add));
        waitFor(() -> text(R.id.tv_submit_cart).equals("提交订单(2)\n"));
        // Holds the state object's monitor during the edit. Code that synchronizes on the same
        // object can't run in between.
        synchronized (server.state()) { // the last blueberry box sold meanwhile
            // The saleNum change to 5 leaves goods 106, the blueberries, with none left to buy.
            server.state().find("goods", "id", "106").getAsJsonArray("specificationList")
                    .get(0).getAsJsonObject().addProperty("saleNum", "5");
        }
        // This submit finds the blueberries unbuyable, and the cart's invalid section appears.
        main.findViewById(R.id.tv_submit_cart).performClick();
        waitFor(() -> main.findViewById(R.id.ll_cart_invalid).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.iv_shopping_bar).performClick();
        idle(0);
        assertEquals("部分商品库存不足或已下架，请重新选择", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.rv_cart_invalid).contains("智利蓝莓"));
        // Only the orange is still chosen, so the count drops to 1.
        assertEquals("提交订单(1)\n", text(R.id.tv_submit_cart));
        // Clearing the invalid goods hides that section, so the next submit can go through.
        main.findViewById(R.id.tv_clear_invalid).performClick();
        waitFor(() -> main.findViewById(R.id.ll_cart_invalid).getVisibility() == View.GONE);

        main.findViewById(R.id.tv_submit_cart).performClick();
        // The checkout starts only after the server's reply, so the test waits for the intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmitGoodsOrderActivity.class.getName(), checkout.getComponent().getClassName());
        // The goodsList extra is JSON whose goodsList array holds one line per goods submitted.
        // Here that is only the orange, goods 103 with specification 1031.
        JsonObject line = new Gson().fromJson(checkout.getStringExtra("goodsList"), JsonObject.class)
                .getAsJsonArray("goodsList").get(0).getAsJsonObject();
        assertEquals("103", line.get("goodsId").getAsString());
        assertEquals("1031", line.get("specificationId").getAsString());
        // The result extra holds the server's order preview, read back as
        // ResultsData<GoodsSubmitBean>. The goods money and order money are both 5.90, the one
        // orange.
        GoodsSubmitBean preview = new Gson().<ResultsData<GoodsSubmitBean>>fromJson(checkout.getStringExtra("result"),
                new TypeToken<ResultsData<GoodsSubmitBean>>() { }.getType()).getData();
        assertEquals("5.90", preview.getOrder().getGoodsMoney());
        assertEquals("5.90", preview.getOrder().getOrderMoney());
        assertEquals("赣南脐橙", preview.getOrder().getOrderDetailsList().get(0).getGoodsName());
    }
}
