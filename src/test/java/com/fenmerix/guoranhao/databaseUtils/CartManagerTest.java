/*
 * Robolectric tests of CartManager's SQLite rules: each test starts from an emptied cart, adds
 * goods parsed from server-style JSON and reads back stock, totals and counts. Lines enter through
 * add, which keeps the order the manager needs: build a CommitCart, insert it, then set its count.
 * Totals cover only chosen, valid lines with a count above zero, each line priced by a single
 * rule.
 */
package com.fenmerix.guoranhao.databaseUtils;

import static org.junit.Assert.assertEquals;

import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart's SQLite rules behind the cart panel: stock, and the money of the chosen lines. */
@RunWith(RobolectricTestRunner.class)
public class CartManagerTest {
    private CartManager cart;

    @Before
    public void setUp() {
        cart = new CartManager(RuntimeEnvironment.getApplication());
        cart.registerOberver();
        cart.setCartUpdateListener(() -> { });
        // Empties the table so lines stored by an earlier test enter no total.
        cart.deleteGoods();
    }

    /** Adds goods (JSON in the server's form) with its first specification and sets the count. */
    private CommitCart add(String json, int count) {
        // Always specification index 0; for machine goods, whose list is empty, the line gets no
        // specification id.
        CommitCart line = cart.addCommitCart(new Gson().fromJson(json, GoodsBean.class), 0);
        cart.insertGoods(line);
        // The count given here becomes the line's count, as the totals below show (2 × 7 = 14).
        cart.updateGoodsCount(line.getOnly_id(), count, "add");
        return line;
    }

    /**
     * flags must end with a comma, as they are spliced in before specificationList; spec fills the
     * single specification, whose id is s plus the goods id.
     */
    private static String goods(String id, String flags, String spec) {
        return "{\"id\":\"" + id + "\",\"goodsName\":\"g" + id + "\",\"goodsTypeType\":\"NORMAL\"," + flags
                + "\"specificationList\":[{\"id\":\"s" + id + "\"," + spec + "}]}";
    }

    @Test
    public void stockIsInitNumLessSaleNumWithEmptyInitNumCountingAs9999() {
        // initNum 0 counts as unlimited: 9999 - 3 = 9996.
        CommitCart line = add(goods("1", "", "\"nowPrice\":\"10\",\"initNum\":\"0\",\"saleNum\":\"3\""), 1);
        // The line id joins goods id and specification id with an underscore.
        assertEquals("1_s1", line.getOnly_id());
        assertEquals(9996, cart.queryGoodsByOnlyId("1_s1").getStockNum());
        // With initNum set, 8 - 3 = 5.
        assertEquals(5, add(goods("2", "", "\"nowPrice\":\"10\",\"initNum\":\"8\",\"saleNum\":\"3\""), 1).getStockNum());
    }

    @Test
    public void moneyTakesOnePriceRuleALineAndOnlyChosenValidLines() {
        add(goods("1", "\"isCombo\":\"1\",\"comboPrice\":\"7\",", "\"nowPrice\":\"10\""), 2);          // 14
        add(goods("2", "\"isGift\":\"1\",\"giftmoney\":\"1\",", "\"nowPrice\":\"10\""), 3);            // 3
        add(goods("3", "", "\"nowPrice\":\"10\",\"vipPrice\":\"6\""), 1);                              // 10, VIP 6
        CommitCart off = add(goods("4", "", "\"nowPrice\":\"100\""), 1);
        // The unchosen line here and the invalid one below add nothing to money or count.
        cart.updateGoodsChoosed(off.getOnly_id(), 0);
        CommitCart bad = add(goods("5", "", "\"nowPrice\":\"100\""), 1);
        cart.updateGoodsInvalid(bad.getOnly_id(), 1);
        // 2 × 7 combo + 3 × 1 gift money + 1 × 10 = 27.
        assertEquals(27.0, cart.queryCartMoneyToChoosed(), 0.001);
        // Units of the three counted lines: 2 + 3 + 1.
        assertEquals(6, cart.queryCartCountToChoosed());

        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isVip, "1");
        // With the VIP flag stored only the third line changes, 10 to 6: 14 + 3 + 6 = 23.
        assertEquals(23.0, cart.queryCartMoneyToChoosed(), 0.001);
    }

    @Test
    public void discountPriceCoversOnlyTheQuotaLeft() {
        // quota 3, 1 already bought: 2 units at 8, the other 3 at 10
        add(goods("1", "\"isDis\":\"1\",\"discount\":\"8\",",
                "\"nowPrice\":\"10\",\"maxDisBuyNum\":\"3\",\"buyNum\":\"1\""), 5);
        // 2 × 8 + 3 × 10 = 46.
        assertEquals(46.0, cart.queryCartMoneyToChoosed(), 0.001);
        // Clearing between cases keeps each total to one case.
        cart.deleteGoods();
        // quota used up: every unit at the normal price
        add(goods("2", "\"isDis\":\"1\",\"discount\":\"8\",",
                "\"nowPrice\":\"10\",\"maxDisBuyNum\":\"2\",\"buyNum\":\"2\""), 2);
        assertEquals(20.0, cart.queryCartMoneyToChoosed(), 0.001);
        cart.deleteGoods();
        // nothing bought yet, quota 2 of 5: 2 at 8, 3 at 10; no quota: every unit at the discount
        add(goods("3", "\"isDis\":\"1\",\"discount\":\"8\",",
                "\"nowPrice\":\"10\",\"maxDisBuyNum\":\"2\",\"buyNum\":\"0\""), 5);
        add(goods("4", "\"isDis\":\"1\",\"discount\":\"8\",", "\"nowPrice\":\"10\",\"maxDisBuyNum\":\"0\""), 3);
        // Goods 3 gives 2 × 8 + 3 × 10 = 46 and goods 4 gives 3 × 8 = 24, 70 together.
        assertEquals(70.0, cart.queryCartMoneyToChoosed(), 0.001);
    }

    @Test
    public void machineGoodsAreOneLineAtNowPriceWithThePackageAsStock() {
        // Machine goods carry their prices and packageNum on the goods and have no specifications.
        String box = "{\"id\":\"9\",\"goodsName\":\"g9\",\"goodsTypeType\":\"WATM\",\"nowPrice\":\"9.9\","
                + "\"nomalPrice\":\"12\",\"packageNum\":\"6\",\"specificationList\":[]}";
        CommitCart line = add(box, 2);
        // Without a specification the line id is the goods id alone.
        assertEquals("9", line.getOnly_id());
        // Stock is the packageNum, 6.
        assertEquals(6, line.getStockNum());
        // a second add refreshes the stored line from the goods: nothing to refresh for a machine
        cart.updateCart(new Gson().fromJson(box, GoodsBean.class), 0, cart.queryGoodsByOnlyId("9"));
        CommitCart gone = add(goods("1", "", "\"nowPrice\":\"100\""), 1);
        cart.updateGoodsCount(gone.getOnly_id(), 0, "del"); // count 0 lines are not in the cart
        // Only the machine line counts: 2 × 9.9 = 19.8.
        assertEquals(19.8, cart.queryCartMoneyToChoosed(), 0.001);
        // Two units, both from the machine line.
        assertEquals(2, cart.queryCartCount());
    }
}
