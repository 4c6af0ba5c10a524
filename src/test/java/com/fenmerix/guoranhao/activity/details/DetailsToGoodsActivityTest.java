/*
 * Opens the goods detail screen for a store id put in preferences and a goods id put in the
 * intent, and checks what it shows against the test server's catalogue. open builds the screen;
 * shown also waits until the goods name arrives; text and shows read single views. The tests cover
 * several things. They check prices per goods kind (limited discount, VIP, combo, gift, machine
 * goods) and the refusal of machine goods at a shop. They check login-gated adding with a stock
 * limit, and that cart observers are released when a screen is destroyed. They also check saving
 * the share poster once storage permission is granted. The cart table is emptied before each test
 * because its rows outlive a single test.
 */
package com.fenmerix.guoranhao.activity.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.databaseUtils.CartUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The goods detail: prices by the goods' kind, adding and removing, and the share poster. */
public class DetailsToGoodsActivityTest extends ServerTest {

    @Before
    public void emptyCart() {
        CartUtils.getInstance(RuntimeEnvironment.getApplication()).delete("goods_cart", null, null); // kept across tests
    }

    private DetailsToGoodsActivity open(String firmId, String goodsId) {
        // The store id is written before the screen is built so that its first load uses that
        // store.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, firmId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsToGoodsActivity.class)
                .putExtra("goodsId", goodsId);
        return Robolectric.buildActivity(DetailsToGoodsActivity.class, intent).setup().get();
    }

    private DetailsToGoodsActivity shown(String firmId, String goodsId) {
        DetailsToGoodsActivity a = open(firmId, goodsId);
        // An empty goods name means the detail has not loaded yet.
        waitFor(() -> text(a, R.id.tv_goods_name).length() > 0);
        return a;
    }

    private static String text(DetailsToGoodsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(DetailsToGoodsActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsPricesByKindAndRefusesGoodsNotAtTheStore() {
        DetailsToGoodsActivity dis = shown("1", "102");
        assertEquals("库尔勒香梨", text(dis, R.id.tv_goods_name));
        // Goods 102 is a limited discount: the now price 4.90 against the usual 7.90, with the
        // limit of 2 pieces shown.
        assertEquals("¥4.90", text(dis, R.id.tv_now_price));
        assertEquals("¥7.90", text(dis, R.id.tv_nomal_price));
        assertEquals("4.90元限购2件", text(dis, R.id.tv_maxDisBuyNum));
        assertTrue(shows(dis, R.id.tv_maxDisBuyNum));
        // The banner view's first child is its ViewPager, which holds two images for this goods.
        ViewPager banner = (ViewPager) ((ViewGroup) dis.findViewById(R.id.bannerView)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());

        DetailsToGoodsActivity vip = shown("1", "103");
        assertEquals("¥5.90", text(vip, R.id.tv_now_price));
        // Goods 103 shows a separate VIP row at 4.90 under its now price of 5.90.
        assertTrue(shows(vip, R.id.ll_vip));
        assertEquals("¥4.90", text(vip, R.id.tv_vip_price));

        DetailsToGoodsActivity combo = shown("1", "107");
        assertEquals("¥79.00", text(combo, R.id.tv_now_price));
        assertEquals("¥88.00", text(combo, R.id.tv_nomal_price));

        DetailsToGoodsActivity gift = shown("1", "104");
        assertEquals("¥0.00", text(gift, R.id.tv_now_price));
        // A gift costs 0.00 and cannot be added, so its plus button is gone.
        assertEquals(View.GONE, gift.findViewById(R.id.iv_add).getVisibility());

        // Store 3 sells machine goods; goods 109 is priced 9.90 there against 12.00 usual.
        DetailsToGoodsActivity machine = shown("3", "109");
        assertEquals("¥9.90", text(machine, R.id.tv_now_price));
        assertEquals("¥12.00", text(machine, R.id.tv_nomal_price));

        // Asking for the same goods at store 1 gives only a toast, so open is used instead of
        // shown, which would wait for a name that never comes.
        open("1", "109"); // machine goods are not sold at a shop
        waitFor(() -> "该门店暂无此商品".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addAndRemoveMachineGoodsWithLoginAndStock() throws Exception {
        DetailsToGoodsActivity out = shown("3", "110");
        tapLater(out.findViewById(R.id.iv_add));
        // Without login, adding opens the login screen instead of changing the cart.
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000011");
        DetailsToGoodsActivity a = shown("3", "110");
        // The count badge stays hidden until a first piece is added.
        assertEquals(View.GONE, a.findViewById(R.id.tv_goods_count).getVisibility());
        tapLater(a.findViewById(R.id.iv_add));
        tapLater(a.findViewById(R.id.iv_add));
        assertEquals("2", text(a, R.id.tv_goods_count));
        // Removing uses a direct click and an idle main looper. The count goes from 2 to 1, the
        // cart total to ¥10.90 and the submit label to one piece.
        a.findViewById(R.id.iv_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(a, R.id.tv_goods_count));
        assertEquals("¥10.90", text(a, R.id.tv_cart_empty));
        assertEquals("提交订单(1)", text(a, R.id.tv_submit_cart));

        // Five more taps reach the 6 in stock; a seventh is refused with a toast and the count
        // stays at 6.
        for (int i = 0; i < 5; i++) { // 6 boxes in the machine
            tapLater(a.findViewById(R.id.iv_add));
        }
        assertEquals("6", text(a, R.id.tv_goods_count));
        tapLater(a.findViewById(R.id.iv_add));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("6", text(a, R.id.tv_goods_count));

        // A third screen on the same intent adds one more cart observer, making three with the two
        // earlier screens; destroying it must bring the count back to two.
        ActivityController<DetailsToGoodsActivity> again = Robolectric.buildActivity(DetailsToGoodsActivity.class, a.getIntent()).setup();
        waitFor(() -> text(again.get(), R.id.tv_goods_name).length() > 0);
        assertEquals(3, cartObservers());
        again.pause().stop().destroy(); // leaves the observers of the two screens still open
        assertEquals(2, cartObservers());
    }

    @Test
    public void sharePosterSavesTheImageOnceStorageIsAllowed() {
        DetailsToGoodsActivity a = shown("1", "101");
        a.findViewById(R.id.tv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The poster is the latest dialog; its content text joins the goods name and price with a
        // line break.
        View poster = ShadowDialog.getLatestDialog().findViewById(R.id.rl_content);
        String shown = screenText(poster);
        assertTrue(shown, shown.contains("红富士苹果\n¥6.80"));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        // Without storage permission, saving only asks for it with request code 103 and writes
        // nothing into the crm directory.
        assertEquals(103, shadowOf(a).getLastRequestedPermission().requestCode);
        File dir = new File(Environment.getExternalStorageDirectory(), "crm");
        assertTrue(!dir.exists() || dir.list().length == 0);

        // After granting, the same tap saves exactly one file ending in _share.jpg and broadcasts
        // a media-scan intent for it.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功，请前往图库查看", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].endsWith("_share.jpg"));
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }
}
