/*
 * Tests the word campaign screens against the local server. groupWithFriends posts the campaign
 * info request, which starts a group for the user, then has n new users join that group through
 * the API. openCampaign waits until the launch-status text starts with a given prefix; this is how
 * each test tells which stage the campaign has reached. Location comes from system properties,
 * which clearLocation removes after every test so they cannot carry over. The tests cover the
 * rules dialog and poster, claiming at a store, records and details, and the server's refusals.
 */
package com.fenmerix.guoranhao.activity.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.TeamApi;
import backend.User;

/** The word campaign: cards, rules, invite poster, claiming the reward at a store, records, order details. */
public class WordActivityTest extends ServerTest {

    /**
     * Runs after each test and clears all four properties, whether or not that test set them.
     */
    @After
    public void clearLocation() {
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
        System.clearProperty("location.address");
        System.clearProperty("location.error");
    }

    /** The id of the group the user started (the campaign screen starts it), after n friends joined. */
    private String groupWithFriends(User me, int n) throws Exception {
        post("method", "new_activity_info", "cuserId", me.id);
        // Takes the first group in the server's word state, which is the one this call created
        // when no other group exists.
        String groupId = TeamApi.word(server.state()).groups.keySet().iterator().next();
        for (int i = 0; i < n; i++) {
            User f = server.state().newUser();
            f.petName = "好友" + i;
            // post returns the raw reply text; success is judged by finding "100000" in it.
            assertTrue(post("method", "new_activity_join", "cuserId", f.id, "groupId", groupId).contains("100000"));
        }
        return groupId;
    }

    private WordActivity openCampaign(String launchStatusPrefix) {
        WordActivity word = Robolectric.buildActivity(WordActivity.class).setup().get();
        TextView status = word.findViewById(R.id.tv_launch_status);
        waitFor(() -> status.getText().toString().startsWith(launchStatusPrefix));
        return word;
    }

    @Test
    public void campaignShowsCardRulesAndInvitePoster() throws Exception {
        User me = loginAs("13900000001");
        WordActivity word = openCampaign("邀请好友");
        assertEquals("活动时间：2024-01-01 00:00:00~2030-12-31 23:59:59",
                ((TextView) word.findViewById(R.id.tv_act_time)).getText().toString());
        // Opening the screen started a group, and the logged-in user is its creator.
        assertEquals(me.id, TeamApi.word(server.state()).groups.values().iterator().next().creatorId);

        word.findViewById(R.id.tv_rule).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView rule = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertTrue(rule.getText().toString().startsWith("1.发起集字后邀请好友助力"));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();

        word.findViewById(R.id.tv_launch_status).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_ercode) != null);
        // the poster's QR code image the dialog loads
        String groupId = TeamApi.word(server.state()).groups.keySet().iterator().next();
        // The QR image request that the poster dialog makes answers "png" from the local server.
        assertEquals("png", post("method", "new_activity_invited_qr_code_poster", "userId", me.id, "activityId", "701",
                "groupId", groupId, "from", "APP_Android", "version", "1.0.0"));

        // two friends joined: their names and characters fill two slots
        groupWithFriends(me, 2);
        // A fresh screen, because the friends joined after the first screen had loaded.
        WordActivity again = openCampaign("邀请好友");
        waitFor(() -> screenText(again.getWindow().getDecorView()).contains("好友1"));
        String screen = screenText(again.getWindow().getDecorView());
        // Each friend's name and character fill a slot, for example 好友0 with one of 鲜 or 甜.
        assertTrue(screen, screen.contains("鲜") && screen.contains("甜") && screen.contains("好友0"));
    }

    @Test
    public void claimRewardAtAChosenStore() throws Exception {
        User me = loginAs("13900000002");
        // Four friends fill the group, so the screen offers a redeem code instead of an invite.
        String groupId = groupWithFriends(me, 4);
        WordActivity word = openCampaign("兑换码");
        // The code shown is the one the group keeps for this user.
        assertEquals("兑换码" + TeamApi.word(server.state()).groups.get(groupId).codes.get(me.id),
                ((TextView) word.findViewById(R.id.tv_launch_status)).getText().toString());
        assertTrue(((TextView) word.findViewById(R.id.tv_launch_desc)).getText().toString().startsWith("兑换码有效期截止到"));

        word.findViewById(R.id.tv_launch_status).performClick();
        Intent next = shadowOf(word).getNextStartedActivity();
        WordSubmitActivity submit = Robolectric.buildActivity(WordSubmitActivity.class, next).setup().get();
        assertTrue(screenText(submit.getWindow().getDecorView()).contains("阳光玫瑰葡萄 一串"));
        tapLater(submit.findViewById(R.id.tv_goto_pay));
        // Submitting before a store is chosen is refused.
        toast("请先选择门店");

        // The firm chooser reads its location from these properties and shows the address as the
        // current position.
        System.setProperty("location.lat", "30.2700");
        System.setProperty("location.lng", "120.1500");
        System.setProperty("location.address", "杭州市西湖区某路1号");
        submit.findViewById(R.id.tv_choose_firm_address).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(submit).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 3003. Its result is handed back
        // with receiveResult, so the submit screen learns which store was chosen.
        assertEquals(3003, choose.requestCode);
        WorsChooseFirmActivity firms = Robolectric.buildActivity(WorsChooseFirmActivity.class, choose.intent).setup().get();
        RecyclerView rv = firms.findViewById(R.id.rv_firm);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 2);
        assertEquals("杭州市西湖区某路1号", ((TextView) firms.findViewById(R.id.tv_current_position)).getText().toString());
        row(rv, 0).findViewById(R.id.rl_item).performClick();
        assertTrue(firms.isFinishing());
        Intent chosen = shadowOf(firms).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(firms).getResultCode());
        shadowOf(submit).receiveResult(choose.intent, Activity.RESULT_OK, chosen);
        String firmId = chosen.getStringExtra("chooseFirmId");
        assertEquals(server.state().find("firms", "id", firmId).get("firmName").getAsString(),
                ((TextView) submit.findViewById(R.id.tv_firm_name)).getText().toString());

        // Two seconds of delayed main-thread work run before the second submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tapLater(submit.findViewById(R.id.tv_goto_pay));
        toast("已提交申请，等待客服审核");
        assertTrue(submit.isFinishing());
        List<JsonObject> exchanges = TeamApi.word(server.state()).exchanges;
        // Exactly one exchange exists, with status 0 and the chosen store, and the campaign screen
        // now shows the waiting status.
        assertEquals(1, exchanges.size());
        assertEquals(firmId, exchanges.get(0).get("firmId").getAsString());
        assertEquals(0, exchanges.get(0).get("status").getAsInt());
        openCampaign("已提交申请，等待客服审核");
    }

    @Test
    public void recordsAndOrderDetailsWithPickupCodeCallAndMap() throws Exception {
        User me = loginAs("13900000003");
        String groupId = groupWithFriends(me, 4);
        // The exchange is posted straight to the server for store 2, and TeamApi.approve moves it
        // on, so the screen shows 去提货.
        assertTrue(post("method", "initiate_change", "cuserId", me.id, "groupId", groupId, "activityId", "701", "firmId", "2")
                .contains("100000"));
        String exchangeId = TeamApi.word(server.state()).exchanges.get(0).get("id").getAsString();
        TeamApi.approve(server.state(), exchangeId);
        WordActivity word = openCampaign("去提货");
        assertTrue(((TextView) word.findViewById(R.id.tv_launch_desc)).getText().toString().startsWith("提货时间为"));
        word.findViewById(R.id.tv_launch_status).performClick();
        // The launch button opens the details of that exchange.
        assertEquals(exchangeId, shadowOf(word).getNextStartedActivity().getStringExtra("exchangeRcdId"));

        word.findViewById(R.id.tv_exchange_record).performClick();
        WordExchangeRecordActivity records = Robolectric.buildActivity(WordExchangeRecordActivity.class,
                shadowOf(word).getNextStartedActivity()).setup().get();
        waitFor(() -> screenText(records.getWindow().getDecorView()).contains("待自提"));
        assertTrue(screenText(records.getWindow().getDecorView()).contains("阳光玫瑰葡萄 一串-我发起的"));
        row(records.findViewById(R.id.rv_record), 0).performClick();
        WordOrderDetailsActivity details = Robolectric.buildActivity(WordOrderDetailsActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        TextView address = details.findViewById(R.id.tv_firm_address);
        // Waits until the details show store 2's address from the server data.
        waitFor(() -> address.getText().toString().equals(server.state().find("firms", "id", "2").get("address").getAsString()));
        assertEquals("待自提", ((TextView) details.findViewById(R.id.tv_stutus1)).getText().toString());
        assertEquals("请出示下方自提码取货", ((TextView) details.findViewById(R.id.tv_stutus2)).getText().toString());
        assertTrue(details.findViewById(R.id.iv_pickup_ercode).isShown());
        // The pickup QR request answers "png" from the local server.
        assertEquals("png", post("method", "new_activity_group_order_pick_up_qr_code", "newExchangeId", exchangeId));

        details.findViewById(R.id.tv_call_firm).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the store's linkTel.
        assertEquals("tel:" + server.state().find("firms", "id", "2").get("linkTel").getAsString(), dial.getDataString());

        System.setProperty("location.lat", "30.2700");
        System.setProperty("location.lng", "120.1500");
        address.performClick();
        // With no map app installed, the tap shows a toast and opens a market details link
        // instead.
        toast("未检测到地图，请安装后使用。");
        assertEquals("market://details?id=com.autonavi.minimap", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void campaignRulesRefuseWhatTheyShould() throws Exception {
        User me = loginAs("13900000004");
        String groupId = groupWithFriends(me, 3);
        // The creator cannot join their own group, and a member cannot join twice.
        assertTrue(post("method", "new_activity_join", "cuserId", me.id, "groupId", groupId).contains("不能助力自己发起的集字"));
        String joined = TeamApi.word(server.state()).groups.get(groupId).memberIds.get(0);
        assertTrue(post("method", "new_activity_join", "cuserId", joined, "groupId", groupId).contains("您已参与过集字"));

        // not full yet: no reward to claim; the screen says so and closes
        Intent claim = new Intent().putExtra("cuserId", me.id).putExtra("groupId", groupId)
                .putExtra("activityId", "701").putExtra("goodsLibraryBean",
                        new com.fenmerix.guoranhao.bean.WordActivityInfo.GoodsLibraryBean());
        WordSubmitActivity submit = Robolectric.buildActivity(WordSubmitActivity.class, claim).setup().get();
        Intent store = new Intent().putExtra("chooseFirmId", "1").putExtra("chooseFirmName", "店")
                .putExtra("chooseFirmAddress", "").putExtra("chooseFirmPickUpTime", "").putExtra("chooseFirmLinkTel", "");
        submit.findViewById(R.id.tv_choose_firm_address).performClick();
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, store);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tapLater(submit.findViewById(R.id.tv_goto_pay));
        toast("暂无可兑换的奖励");
        assertTrue(submit.isFinishing());

        User last = server.state().newUser();
        // The fourth member fills the group, so the next user to join is refused.
        assertTrue(post("method", "new_activity_join", "cuserId", last.id, "groupId", groupId).contains("100000"));
        assertTrue(post("method", "new_activity_join", "cuserId", server.state().newUser().id, "groupId", groupId).contains("该集字已集齐"));
        // Store 3 is not part of the campaign. A member other than the creator may claim at store
        // 1, but only once.
        assertTrue(post("method", "initiate_change", "cuserId", me.id, "groupId", groupId, "activityId", "701", "firmId", "3")
                .contains("该门店不参与本活动"));
        assertTrue(post("method", "initiate_change", "cuserId", last.id, "groupId", groupId, "activityId", "701", "firmId", "1")
                .contains("100000"));
        assertTrue(post("method", "initiate_change", "cuserId", last.id, "groupId", groupId, "activityId", "701", "firmId", "1")
                .contains("已提交过兑换申请"));

        // no location permission: the address tap says so, the next one offers the settings
        String exchangeId = TeamApi.word(server.state()).exchanges.get(0).get("id").getAsString();
        // Setting location.error makes the location lookup fail. The exchange is still waiting, so
        // no pickup QR shows. The first address tap reports the missing permission, and the second
        // one shows a dialog.
        System.setProperty("location.error", "12");
        WordOrderDetailsActivity details = Robolectric.buildActivity(WordOrderDetailsActivity.class,
                new Intent().putExtra("exchangeRcdId", exchangeId)).setup().get();
        TextView status = details.findViewById(R.id.tv_stutus1);
        waitFor(() -> status.getText().toString().equals("已提交申请，等待客服审核"));
        assertFalse(details.findViewById(R.id.iv_pickup_ercode).isShown());
        details.findViewById(R.id.tv_firm_address).performClick();
        toast("权限不足，服务请求被拒绝，请开启权限");
        details.findViewById(R.id.tv_firm_address).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
