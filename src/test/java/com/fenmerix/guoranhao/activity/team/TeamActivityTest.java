/*
 * Checks the team overview screen against the local server. The member helper seeds invited users,
 * each with one paid goods order. The overview's member count and rebate must reflect those users.
 * The poster's save button must first request storage permission and write nothing, then write
 * exactly one "_share.jpg" file into the "crm" folder once permission is granted. The second test
 * follows the detail link into the members list and checks that it shows only users whose
 * inviterId is the logged-in user.
 */
package com.fenmerix.guoranhao.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Orders;
import backend.State;
import backend.User;

/** The team overview ("我的分享"), its VIP invite poster and the members list. */
public class TeamActivityTest extends ServerTest {

    /** A user invited by the inviter, with one paid order of the money. */
    static User member(State state, User inviter, String petName, String orderMoney) {
        // The user is created straight in the server state, so the screen only learns of it
        // through its own requests once it loads.
        User m = state.newUser();
        m.petName = petName;
        m.inviterId = inviter.id;
        // The order is built by hand with the code "G" plus the member id, so codes stay distinct
        // as long as ids do. It is stored as PAID so that it counts toward the inviter's rebate,
        // which the 100.00 to 5.00 check below relies on.
        JsonObject order = new JsonObject();
        order.addProperty("orderCode", "G" + m.id);
        order.addProperty("orderStatus", Orders.PAID);
        order.addProperty("orderMoney", orderMoney);
        Orders.of(state).goodsOf(m).add(order);
        return m;
    }

    @Test
    public void overviewShowsMembersAndRebateAndSavesThePoster() {
        User me = loginAs("13800000001");
        // One member with 100.00 paid; at 5% the overview must show a rebate of 5.00.
        member(server.state(), me, "小王", "100.00");
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        TextView count = team.findViewById(R.id.tv_team_member_count);
        TextView amount = team.findViewById(R.id.tv_rebate_amount);
        // Both fields fill in from an asynchronous load, so the wait covers both, not just the
        // count.
        waitFor(() -> count.getText().toString().equals("1") && amount.getText().length() > 0);
        // 5% of the member's paid 100.00
        assertEquals("5.00", amount.getText().toString());
        // Checks the server-side rebate too; User.money formats it to two places, so 5 reads as
        // "5.00".
        assertEquals("5.00", User.money(me.rebate));

        team.findViewById(R.id.tv_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog poster = ShadowDialog.getLatestDialog();
        poster.findViewById(R.id.tv_save).performClick();
        // The first tap comes before any storage permission is granted, so the activity asks for
        // it with request code 103 instead of saving.
        assertEquals(103, shadowOf(team).getLastRequestedPermission().requestCode);
        File dir = new File(Environment.getExternalStorageDirectory(), "crm");
        // The folder may not exist yet; either way, no file has been written.
        assertTrue(!dir.exists() || dir.list().length == 0);

        // Both permissions are granted on the shadow application, so the second tap on the same
        // dialog can write the file.
        shadowOf(team.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        poster.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "保存成功，请前往图库查看".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].endsWith("_share.jpg"));
    }

    @Test
    public void membersListShowsEachInvitedUser() {
        User me = loginAs("13800000002");
        member(server.state(), me, "小王", "10.00");
        member(server.state(), me, "小李", "10.00");
        // A third user with no inviter, who must not appear in the list.
        server.state().newUser().petName = "路人";
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
        TextView count = team.findViewById(R.id.tv_team_member_count);
        // Waits until the overview counts exactly the two invited users, not the third.
        waitFor(() -> count.getText().toString().equals("2"));

        team.findViewById(R.id.tv_team_detail).performClick();
        Intent next = shadowOf(team).getNextStartedActivity();
        assertEquals(TeamMemberActivity.class.getName(), next.getComponent().getClassName());
        TeamMemberActivity members = Robolectric.buildActivity(TeamMemberActivity.class, next).setup().get();
        String screen = screenText(members.getWindow().getDecorView());
        assertTrue(screen, screen.contains("小王") && screen.contains("小李") && !screen.contains("路人"));
        assertEquals("2", ((TextView) members.findViewById(R.id.tv_team_member_count)).getText().toString());
        assertEquals(2, ((RecyclerView) members.findViewById(R.id.rv_member)).getAdapter().getItemCount());
        // The empty-state view is in the layout, but it stays hidden while there are rows.
        assertNotNull(members.findViewById(R.id.tv_no_member));
        assertTrue(!members.findViewById(R.id.tv_no_member).isShown());
    }
}
