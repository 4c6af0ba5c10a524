/*
 * Robolectric tests that bind GoodsSpecificationAdapter and GiftAdapter into a real RecyclerView
 * on a bare Activity and read the bound rows back. The specification test first puts one chip's
 * line into a CartManager, because the adapter counts units already in the cart against that
 * chip's stock. After each bind or click the main looper is drained, since layout, binding and
 * click follow-ups run only when it idles.
 */
package com.fenmerix.guoranhao.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The specification chips of the goods dialogs (sold-out rule) and the gift choice of the checkout. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSpecificationAdapterTest {

    /**
     * JUnit makes a new instance for each test, so each test binds into its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Setting the list as content view attaches it, and idling runs the pending layout that
     * creates and binds the holders; without the idle, row would find no holder.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /**
     * Works only for a position with a bound holder; for any other,
     * findViewHolderForAdapterPosition returns null and this throws.
     */
    private static View row(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theFirstInStockChipIsSelectedPastSoldOutOnes() {
        // sold by sales; sold by the cart (10-7 left, 3 in the cart); no stock limit; sold by sales
        GoodsBean goods = new Gson().fromJson("{\"id\":\"101\",\"goodsName\":\"苹果\",\"goodsTypeType\":\"0\","
                + "\"specificationList\":["
                + "{\"id\":\"a\",\"specificationDetails\":\"500g\",\"nowPrice\":\"6.80\",\"initNum\":\"5\",\"saleNum\":\"5\"},"
                + "{\"id\":\"b\",\"specificationDetails\":\"1kg\",\"nowPrice\":\"12.80\",\"initNum\":\"10\",\"saleNum\":\"7\"},"
                + "{\"id\":\"c\",\"specificationDetails\":\"2kg\",\"nowPrice\":\"24.00\",\"initNum\":\"\",\"saleNum\":\"\"},"
                + "{\"id\":\"d\",\"specificationDetails\":\"5kg\",\"nowPrice\":\"55.00\",\"initNum\":\"4\",\"saleNum\":\"4\"}]}",
                GoodsBean.class);
        CartManager cart = new CartManager(activity);
        cart.registerOberver();
        cart.setCartUpdateListener(() -> { });
        // Empties the stored cart so only the line added below counts against stock.
        cart.deleteGoods();
        // Index 1 is the 1kg chip, so a count of 3 uses up the 3 units it has left.
        CommitCart line = cart.addCommitCart(goods, 1);
        cart.insertGoods(line);
        cart.updateGoodsCount(line.getOnly_id(), 3, "add");

        List<String> refreshed = new ArrayList<>();
        GoodsSpecificationAdapter adapter = new GoodsSpecificationAdapter(activity, cart, goods.getSpecificationList());
        adapter.setOnItemClickListener(new GoodsSpecificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks only move the selection, so anything recorded comes from the adapter's
                // own choice while binding.
                adapter.setSelectPost(position, false);
            }

            @Override
            public void refreshPrice(int position, boolean isNoNull) {
                // Records each callback as position:flag, keeping the order in which the selection
                // moved.
                refreshed.add(position + ":" + isNoNull);
            }
        });
        RecyclerView rv = show(adapter);
        // Positions 1 and 2 in that order and nothing for 3: the selection ends on the 2kg chip,
        // the first with stock, while 500g (5 - 5) and 5kg (4 - 4) have none.
        assertEquals(Arrays.asList("1:true", "2:true"), refreshed);
        for (int i = 0; i < 4; i++) {
            // Only the selected 2kg chip hides its sold-out label; the 5kg chip after it keeps it.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, row(rv, i, R.id.tv_null_stock).getVisibility());
        }
        assertEquals(Color.WHITE, ((TextView) row(rv, 2, R.id.tv_size)).getCurrentTextColor());

        // rebinding (scrolling) does not move the selection again
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is unchanged, so a rebind keeps the chosen chip instead of searching again.
        assertEquals(Arrays.asList("1:true", "2:true"), refreshed);
        assertEquals(Color.WHITE, ((TextView) row(rv, 2, R.id.tv_size)).getCurrentTextColor());
    }

    @Test
    public void aGiftIsChosenByItsMark() {
        // The first gift has one specification priced 6.9, the second an empty specification list.
        List<GoodsBean> gifts = Arrays.asList(new Gson().fromJson("[{\"id\":\"201\",\"goodsName\":\"圣女果（赠品）\","
                + "\"specificationList\":[{\"id\":\"2011\",\"nowPrice\":\"6.9\"}]},"
                + "{\"id\":\"203\",\"goodsName\":\"无规格赠品\",\"specificationList\":[]}]", GoodsBean[].class));
        GiftAdapter adapter = new GiftAdapter(activity, gifts);
        // The position is passed as a string, the form setSelectPost takes.
        adapter.setChoosedListener(position -> adapter.setSelectPost(position + ""));
        RecyclerView rv = show(adapter);
        // A gift sells at zero, and its specification price shows as the normal price with two
        // decimals, 6.9 becoming 6.90; without a specification the zero has no decimals.
        assertEquals("¥0.00", ((TextView) row(rv, 0, R.id.tv_now_price)).getText().toString());
        assertEquals("¥6.90", ((TextView) row(rv, 0, R.id.tv_nomal_price)).getText().toString());
        assertEquals("¥0", ((TextView) row(rv, 1, R.id.tv_now_price)).getText().toString());

        // The click goes through the choice listener to setSelectPost("1").
        row(rv, 1, R.id.iv_choose_goods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_un_choosed, mark(rv, 0));
        assertEquals(R.mipmap.ic_choosed, mark(rv, 1));
    }

    /**
     * Reads the resource id the drawable was loaded from through its Robolectric shadow, so marks
     * compare as mipmap ids.
     */
    private static int mark(RecyclerView rv, int position) {
        return shadowOf(((ImageView) row(rv, position, R.id.iv_choose_goods)).getDrawable()).getCreatedFromResId();
    }
}
