/*
 * Tests the wallet screen against the local server. open waits until the shown balance matches the
 * server user's balance, and text reads a TextView. The online recharge test picks amounts and
 * tries WeChat and Alipay, which both report failure. It then tries the ll_lakala option, after
 * the server's payMethod settings hide the other two. It ends by checking that three unpaid
 * recharge orders exist and that the balance is unchanged. The gift-card tests cover one
 * successful credit, the input checks, a wrong code and a second use of the same card.
 */
package com.fenmerix.guoranhao.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.LklWebViewActivity;
import com.fenmerix.guoranhao.wxapi.WXPayEntryActivity;
import com.example.library.banner.BannerLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.User;

/** The wallet: balance, online recharge (billing stand-ins answer unpaid), gift-card recharge. */
public class WalletActivityTest extends ServerTest {

    private WalletActivity open(User user) {
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // User.money gives two places, so a balance of 12.5 is waited for as "12.50".
        waitFor(() -> text(w, R.id.tv_yu_e).equals(User.money(user.balance)));
        return w;
    }

    private static String text(WalletActivity w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineRechargeShowsAmountsAndLeavesTheBalanceUnpaid() {
        User user = loginAs("13800000001");
        user.balance = new BigDecimal("12.5");
        WalletActivity w = open(user);
        // Under the default settings the WeChat and Alipay rows show and ll_lakala is hidden;
        // screenText joins the visible texts, each followed by a newline.
        waitFor(() -> w.findViewById(R.id.ll_lakala).getVisibility() == View.GONE
                && screenText(w.findViewById(R.id.ll_recharge_pay)).equals("支付方式\n微信支付\n支付宝支付\n"));
        RecyclerView amounts = w.findViewById(R.id.rv_recharge);
        waitFor(() -> amounts.getChildCount() == 3);
        // Three amounts, each shown with its bonus lines, for example 100元 with 再送5元.
        assertTrue(screenText(amounts).startsWith("100元\n再送5元\n200元\n赠10元红包礼品\n再送15元\n500元"));
        // The first amount is chosen from the start, so the pay label reads 100 before any tap.
        assertEquals("需支付100元", text(w, R.id.tv_goto_pay));
        assertEquals(View.GONE, w.findViewById(R.id.ll_table).getVisibility());

        // Choosing the second amount switches the label to 200 and fills the gift table that was
        // hidden until now.
        amounts.getChildAt(1).performClick();
        assertEquals("需支付200元", text(w, R.id.tv_goto_pay));
        waitFor(() -> screenText(w.findViewById(R.id.ll_table)).contains("VIP会员\n1\n30"));

        // WeChat (chosen by default): its pay result comes back cancelled to WXPayEntryActivity
        tapLater(w.findViewById(R.id.tv_goto_pay));
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        Intent wx = shadowOf(w).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The toast count is taken first, so that toastAfter returns only a toast shown after this
        // point.
        int toasts = ShadowToast.shownToastCount();
        // Building WXPayEntryActivity with the captured intent delivers the pay result, and the
        // wallet reports it as a failed recharge.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertEquals("充值失败", toastAfter(toasts));

        // Alipay: the pay task answers "6001"
        w.findViewById(R.id.iv_choose_ali).performClick();
        toasts = ShadowToast.shownToastCount();
        tapLater(w.findViewById(R.id.tv_goto_pay));
        assertEquals("充值失败", toastAfter(toasts));

        // Lakala, when the payment settings offer only Lakala: its pay page for the recharge
        server.state().obj("payMethod").addProperty("wx", 2);
        server.state().obj("payMethod").addProperty("ali", 2);
        WalletActivity w2 = open(user);
        waitFor(() -> w2.findViewById(R.id.ll_lakala).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, w2.findViewById(R.id.ll_weixin).getVisibility());
        assertEquals(View.GONE, w2.findViewById(R.id.ll_ali).getVisibility());
        waitFor(() -> text(w2, R.id.tv_goto_pay).equals("需支付100元"));
        tapLater(w2.findViewById(R.id.tv_goto_pay));
        waitFor(() -> shadowOf(w2).peekNextStartedActivity() != null);
        Intent lkl = shadowOf(w2).getNextStartedActivity();
        assertEquals(LklWebViewActivity.class.getName(), lkl.getComponent().getClassName());
        assertEquals("recharge", lkl.getStringExtra("orderType"));
        String url = lkl.getStringExtra("url");
        // The page URL goes to the server's lkl_page with a recharge order code starting "CZ" and
        // the amount with two decimals, 100.00.
        assertTrue(url, url.startsWith(server.url() + "server/api.do?method=lkl_page&orderCode=CZ"));
        assertTrue(url, url.endsWith("&orderType=recharge&money=100.00"));

        // nothing was paid: three recharge orders stay unpaid, the balance stays, no wallet record
        Map<String, JsonObject> orders = server.state().area("walletRecharges", LinkedHashMap::new);
        // One order each from the WeChat, Alipay and ll_lakala attempts, all with status "0".
        assertEquals(3, orders.size());
        orders.values().forEach(o -> assertEquals("0", o.get("status").getAsString()));
        assertEquals(new BigDecimal("12.5"), user.balance);
        assertEquals(0, user.walletRecords.size());
        // The first screen still shows the untouched balance.
        assertEquals("12.50", text(w, R.id.tv_yu_e));
    }

    @Test
    public void giftCardCreditsTheBalanceOnce() {
        User user = loginAs("13800000002");
        WalletActivity w = open(user);
        w.findViewById(R.id.ll_recharge).performClick();
        assertEquals("礼品卡充值", text(w, R.id.tv_recharge_left));
        assertEquals(View.GONE, w.findViewById(R.id.ll_recharge_pay).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.ll_giftcard).getVisibility());
        // The banner holds an inner RecyclerView as its first child, and the two cards live in
        // that list's adapter.
        RecyclerView cards = (RecyclerView) ((ViewGroup) w.findViewById(R.id.rv_giftcard)).getChildAt(0);
        waitFor(() -> cards.getAdapter().getItemCount() == 2);
        assertEquals("立即支付", text(w, R.id.tv_goto_pay));
        // the banner moves to the second card: its gift bags fill the table
        ((BannerLayout) w.findViewById(R.id.rv_giftcard)).setChoosePosition(1);
        waitFor(() -> screenText(w.findViewById(R.id.ll_table)).contains("VIP会员\n1\n30"));

        ((EditText) w.findViewById(R.id.et_cardNo)).setText("GC20240002");
        ((EditText) w.findViewById(R.id.et_exchangeCode)).setText("519304");
        int toasts = ShadowToast.shownToastCount();
        tapLater(w.findViewById(R.id.tv_goto_pay));
        // This card and code credit 100.00 to a zero balance, clear both fields and add a single
        // wallet record.
        assertEquals("充值成功", toastAfter(toasts));
        assertEquals("100.00", text(w, R.id.tv_yu_e));
        assertEquals("", text(w, R.id.et_cardNo));
        assertEquals("", text(w, R.id.et_exchangeCode));
        assertEquals(new BigDecimal("100.00"), user.balance);
        assertEquals(1, user.walletRecords.size());
        assertEquals("礼品卡充值", user.walletRecords.get(0).get("name").getAsString());
    }

    @Test
    public void giftCardChecksAndRefusals() {
        User user = loginAs("13800000003");
        WalletActivity w = open(user);
        w.findViewById(R.id.ll_recharge).performClick();
        EditText cardNo = w.findViewById(R.id.et_cardNo);
        EditText code = w.findViewById(R.id.et_exchangeCode);
        View pay = w.findViewById(R.id.tv_goto_pay);

        int toasts = ShadowToast.shownToastCount();
        // The checks run in order: card number first, then code. Each tap here stops at the first
        // empty field.
        pay.performClick();
        assertEquals("请输入卡号", toastAfter(toasts));
        cardNo.setText("GC20240001");
        toasts = ShadowToast.shownToastCount();
        pay.performClick();
        assertEquals("请输入兑换码", toastAfter(toasts));

        code.setText("000000");
        toasts = ShadowToast.shownToastCount();
        pay.performClick();
        assertEquals("卡号或兑换码错误", toastAfter(toasts));
        // A wrong code is refused and the card number is kept, so only the code needs retyping.
        assertEquals("GC20240001", cardNo.getText().toString());

        code.setText("836271");
        toasts = ShadowToast.shownToastCount();
        pay.performClick();
        // The right code credits 50.00 and clears both fields, so they are typed again. The second
        // use of the card is refused, and the balance stays at 50.00.
        assertEquals("充值成功", toastAfter(toasts));
        cardNo.setText("GC20240001");
        code.setText("836271");
        toasts = ShadowToast.shownToastCount();
        pay.performClick();
        assertEquals("该礼品卡已使用", toastAfter(toasts));
        assertEquals(new BigDecimal("50.00"), user.balance);
        assertEquals("50.00", text(w, R.id.tv_yu_e));
    }
}
