/*
 * Drives the rebate screen through its dialogs. openRebate reaches the screen through the team
 * overview, so it gets the same intent the app builds. dialogWith polls for the newest dialog that
 * holds a given view id. passwordSheetToMove walks the move-to-wallet dialog up to the
 * pay-password sheet. Each test sets the rebate and the MD5 pay password on the server-side User
 * before opening the screen. Afterwards it checks the balance, the rebate, the wallet records, and
 * the accounts, details and withdrawals that TeamApi keeps.
 */
package com.fenmerix.guoranhao.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.SettingPayPwdActivity;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import backend.TeamApi;
import backend.User;

/** "我的返利": move rebate to the wallet, withdraw it to a payout account, behind the pay password. */
public class TeamRebateActivityTest extends ServerTest {

    /** The rebate screen as the team overview opens it, once the summary has loaded. */
    private TeamRebateActivity openRebate() {
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        TextView amount = team.findViewById(R.id.tv_rebate_amount);
        // The rebate link is pressed only after the summary has filled the amount, so the intent
        // passes on a loaded summary. The last test covers an empty one.
        waitFor(() -> amount.getText().length() > 0);
        team.findViewById(R.id.tv_rebate_detail).performClick();
        Intent next = shadowOf(team).getNextStartedActivity();
        assertEquals(TeamRebateActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TeamRebateActivity.class, next).setup().get();
    }

    /** Waits for a new dialog holding the view id, and returns it. */
    private static Dialog dialogWith(int id) {
        // Matching a view id tells stacked dialogs apart: until the new dialog shows, the latest
        // dialog can still be the earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Asks to move the amount into the wallet, and returns the pay-password sheet that follows. */
    private static Dialog passwordSheetToMove(TeamRebateActivity rebate, String amount) {
        rebate.findViewById(R.id.tv_goto_wallet).performClick();
        // tv_all_money marks the move dialog, as opposed to the withdraw dialog, which has
        // ll_account.
        Dialog left = dialogWith(R.id.tv_all_money);
        ((EditText) left.findViewById(R.id.et_input_money)).setText(amount);
        left.findViewById(R.id.tv_submit).performClick();
        // The pay-password sheet is the dialog that holds PayEditText_pay.
        return dialogWith(R.id.PayEditText_pay);
    }

    @Test
    public void moveRebateIntoTheWallet() {
        User me = loginAs("13800000011");
        me.rebate = new BigDecimal("20.00");
        me.payPassword = Md5Util.md5to("135790");
        TeamRebateActivity rebate = openRebate();
        // The screen shows the rebate with one decimal, "20.0", unlike the two-place User.money
        // format used below.
        assertEquals("20.0", ((TextView) rebate.findViewById(R.id.tv_money)).getText().toString());

        // Typing all six digits submits: 12.5 of the 20.00 moves, which leaves 7.50.
        type(passwordSheetToMove(rebate, "12.5"), "135790");
        toast("转入成功");
        assertTrue(rebate.isFinishing());
        assertEquals("12.50", User.money(me.balance));
        assertEquals("7.50", User.money(me.rebate));
        // The last wallet record is the newest one, written by this move.
        JsonObject record = me.walletRecords.get(me.walletRecords.size() - 1);
        assertEquals("返利转入", record.get("name").getAsString());
        assertEquals("12.50", record.get("money").getAsString());
        // The rebate detail records the move as money out, -12.50.
        assertEquals("-12.50", TeamApi.rebates(server.state(), me).details.get(0).get("detailMoney").getAsString());
    }

    @Test
    public void theDoneKeyAfterTheSixthDigitMovesTheMoneyOnce() {
        User me = loginAs("13800000014");
        me.rebate = new BigDecimal("20.00");
        me.payPassword = Md5Util.md5to("135790");
        TeamRebateActivity rebate = openRebate();
        Dialog pwd = passwordSheetToMove(rebate, "5");
        type(pwd, "135790");
        press(pwd, "完成");
        toast("转入成功");
        assertEquals("5.00", User.money(me.balance));
        assertEquals("15.00", User.money(me.rebate));
    }

    @Test
    public void withdrawToAnAccountAddedChosenAndKept() {
        User me = loginAs("13800000012");
        me.rebate = new BigDecimal("20.00");
        me.payPassword = Md5Util.md5to("135790");
        TeamRebateActivity rebate = openRebate();
        rebate.findViewById(R.id.tv_withdraw).performClick();
        Dialog right = dialogWith(R.id.ll_account);
        right.findViewById(R.id.ll_account).performClick();
        Dialog accounts = dialogWith(R.id.rl_add_account);
        RecyclerView rv = accounts.findViewById(R.id.rv_account);

        // two accounts added: WeChat, then Alipay (the default)
        String[] names = {"wx_li", "ali_li"};
        // Both accounts go through the same add dialog. The first taps tv_wx to switch the account
        // type; the second keeps the default.
        for (int i = 0; i < 2; i++) {
            accounts.findViewById(R.id.rl_add_account).performClick();
            Dialog add = dialogWith(R.id.et_input_account);
            assertEquals("新增账户", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
            if (i == 0) {
                add.findViewById(R.id.tv_wx).performClick();
            }
            ((EditText) add.findViewById(R.id.et_input_account)).setText(names[i]);
            add.findViewById(R.id.tv_save).performClick();
            // n is a fresh local for each pass, because the lambda cannot capture the changing i.
            int n = i + 1;
            waitFor(() -> rv.getAdapter().getItemCount() == n);
        }
        // The accounts keep the order they were added in: offlinePayType "1" for the WeChat one,
        // "2" for the default Alipay one.
        assertEquals("1", TeamApi.rebates(server.state(), me).accounts.get(0).get("offlinePayType").getAsString());
        assertEquals("2", TeamApi.rebates(server.state(), me).accounts.get(1).get("offlinePayType").getAsString());

        // an account added but none chosen: nothing is sent
        ((EditText) right.findViewById(R.id.et_input_money)).setText("8");
        // Adding accounts does not choose one, so submitting is refused before any password sheet
        // appears.
        right.findViewById(R.id.tv_submit).performClick();
        toast("请选择提现账户");

        // delete the second, choose the first
        accounts.findViewById(R.id.tv_manager).performClick();
        row(rv, 1).findViewById(R.id.tv_del).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, TeamApi.rebates(server.state(), me).accounts.size());
        accounts.findViewById(R.id.tv_manager).performClick();
        // Choosing a row puts its name into the withdraw dialog and closes the account list.
        row(rv, 0).findViewById(R.id.ll_item).performClick();
        assertEquals("wx_li", ((TextView) right.findViewById(R.id.tv_account_name)).getText().toString());
        assertFalse(accounts.isShowing());

        // more than the rebate, then a wrong password, then the right one
        ((EditText) right.findViewById(R.id.et_input_money)).setText("30");
        // 30 is more than the 20.00 rebate. The limit is checked only after the password, so the
        // sheet still appears, and the refusal names the 20.00 maximum.
        right.findViewById(R.id.tv_submit).performClick();
        type(dialogWith(R.id.PayEditText_pay), "135790");
        toast("本次最多可转出20.00元");
        ((EditText) right.findViewById(R.id.et_input_money)).setText("8");
        right.findViewById(R.id.tv_submit).performClick();
        Dialog pwd = dialogWith(R.id.PayEditText_pay);
        // A wrong password only toasts and leaves the same sheet open, so the right digits are
        // typed into it next.
        type(pwd, "111111");
        toast("支付密码错误");
        type(pwd, "135790");
        toast("提现申请已提交");
        assertTrue(rebate.isFinishing());
        // 20.00 minus the 8 withdrawn leaves 12.00.
        assertEquals("12.00", User.money(me.rebate));
        JsonObject w = TeamApi.rebates(server.state(), me).withdrawals.get(0);
        // The withdrawal names the kept account by the user id plus "-1"; that is the first one
        // added.
        assertEquals(me.id + "-1", w.get("accountId").getAsString());
        assertEquals("8.00", w.get("money").getAsString());
    }

    @Test
    public void noPayPasswordPromptsToSetOneOrGoesOnWithout() {
        User me = loginAs("13800000013");
        // No pay password is set on this user, so the move runs into the set-a-password prompt.
        me.rebate = new BigDecimal("5.00");
        TeamRebateActivity rebate = openRebate();
        rebate.findViewById(R.id.tv_goto_wallet).performClick();
        Dialog left = dialogWith(R.id.tv_all_money);
        // Submitting with an empty amount is refused before any prompt.
        left.findViewById(R.id.tv_submit).performClick();
        toast("请输入提现金额");
        // tv_all_money fills in the whole 5.00 rebate.
        left.findViewById(R.id.tv_all_money).performClick();
        left.findViewById(R.id.tv_submit).performClick();
        Dialog prompt = dialogWith(R.id.tv_sure);
        assertTrue(((TextView) prompt.findViewById(R.id.tv_content)).getText().toString().startsWith("为了保证账户安全"));
        // Confirming opens SettingPayPwdActivity and moves nothing, so the balance stays at 0.00.
        prompt.findViewById(R.id.tv_sure).performClick();
        assertEquals(SettingPayPwdActivity.class.getName(),
                shadowOf(rebate).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0.00", User.money(me.balance));

        left.findViewById(R.id.tv_submit).performClick();
        // The second submit brings up the prompt again; cancelling goes on without a password. All
        // 5.00 moves, and the user's payPwdPrompt flag ends up false.
        dialogWith(R.id.tv_cancel).findViewById(R.id.tv_cancel).performClick();
        toast("转入成功");
        assertFalse(me.payPwdPrompt);
        assertEquals("5.00", User.money(me.balance));
        assertEquals("0.00", User.money(me.rebate));
    }

    @Test
    public void summaryNotLoadedStillOpensTheDialogs() {
        loginAs("13800000014");
        // An empty rebateResult opens the screen with no loaded summary. Both dialogs must still
        // open, the move hint shows a 0.0 limit, and withdrawing is still refused without an
        // account.
        Intent intent = new Intent().putExtra("rebateResult", "");
        TeamRebateActivity rebate = Robolectric.buildActivity(TeamRebateActivity.class, intent).setup().get();
        rebate.findViewById(R.id.tv_goto_wallet).performClick();
        Dialog left = dialogWith(R.id.tv_all_money);
        assertEquals("本次最多可转出0.0元", ((EditText) left.findViewById(R.id.et_input_money)).getHint().toString());
        rebate.findViewById(R.id.tv_withdraw).performClick();
        Dialog right = dialogWith(R.id.ll_account);
        ((EditText) right.findViewById(R.id.et_input_money)).setText("1");
        right.findViewById(R.id.tv_submit).performClick();
        toast("请选择提现账户");
    }
}
