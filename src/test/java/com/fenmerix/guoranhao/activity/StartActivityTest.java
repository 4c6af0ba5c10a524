/*
 * Walks the start flow through StartActivity, SpalshActivity and MainActivity, checking which
 * screen each one opens and the first-start flags kept in the preferences. With the flags unset,
 * the consent panel shows: agreeing leads through the splash to the tabs, and declining closes the
 * app. With both flags false, the panel stays hidden and MainActivity is started after a delay,
 * which the tests drive by idling the main looper for set durations. The first test prints each
 * screen's text.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.rule.DescToOtherActivity;
import com.fenmerix.guoranhao.activity.rule.DescToSafetyActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: consent, then the splash on the first start, then the main tabs. Prints each screen. */
public class StartActivityTest extends ServerTest {

    @Test
    public void agreeLeadsThroughTheSplashToTheHomeTab() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("== StartActivity\n" + screenText(start.getWindow().getDecorView()));
        // Agreeing opens the splash. The test waits because the start is not checked as immediate.
        start.findViewById(R.id.btn_agg).performClick();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SpalshActivity.class.getName(), next.getComponent().getClassName());

        SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class, next).setup().get();
        System.out.println("== SpalshActivity\n" + screenText(splash.getWindow().getDecorView()));
        // The splash button starts the main screen directly, so the next intent is read without
        // waiting.
        splash.findViewById(R.id.btn_start).performClick();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until the home tab label has been rendered before printing the screen.
        waitFor(() -> screenText(main.getWindow().getDecorView()).contains("首页"));
        System.out.println("== MainActivity\n" + screenText(main.getWindow().getDecorView()));
        // Agreeing finished the start screen and stored false for both flags. They are read with a
        // default of true, so a missing key would fail.
        assertTrue(start.isFinishing());
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isFirstSafety, true));
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isFirstStart, true));
    }

    @Test
    public void policyLinksOpenTheirTextsAndDeclineCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first two links open DescToSafetyActivity and the other two DescToOtherActivity, and
        // each page's text must begin with its matching title.
        int[] links = {R.id.tv_policy1, R.id.tv_policy2, R.id.tv_policy3, R.id.tv_policy4};
        String[] heads = {"用户服务协议", "隐私政策", "高德地图SDK隐私说明", "友盟SDK隐私说明"};
        for (int i = 0; i < links.length; i++) {
            start.findViewById(links[i]).performClick();
            Intent link = shadowOf(start).getNextStartedActivity();
            assertEquals((i < 2 ? DescToSafetyActivity.class : DescToOtherActivity.class).getName(),
                    link.getComponent().getClassName());
            TextView content = (i < 2 ? Robolectric.buildActivity(DescToSafetyActivity.class, link).setup().get()
                    : Robolectric.buildActivity(DescToOtherActivity.class, link).setup().get()).findViewById(R.id.tv_content);
            // The page text is filled in after the screen starts, so the test waits for it.
            waitFor(() -> content.getText().length() > 0);
            assertTrue(content.getText().toString().startsWith(heads[i]));
        }

        // Declining closes the screen and opens nothing. isFirstSafety is read with a default of
        // false, so only a stored true passes.
        start.findViewById(R.id.btn_can).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isFirstSafety, false));
    }

    @Test
    public void laterStartsSkipThePanelAndOpenTheTabsAfterThreeSeconds() {
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstSafety, false);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstStart, false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(start.findViewById(R.id.ll_first).isShown());
        // Nothing has started at 2900 ms. Another 200 ms crosses the 3000 ms mark, and
        // MainActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(start).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringTheThreeSecondsOpensNothing() {
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstSafety, false);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstStart, false);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Back at 1000 ms, followed by destroying the screen, must cancel the pending start. A
        // further 3000 ms passes the deadline with nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        start.get().onBackPressed();
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(start.get()).peekNextStartedActivity());
    }
}
