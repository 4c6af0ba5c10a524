package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: consent, then the splash on the first start, then the main tabs. Prints each screen. */
public class StartActivityTest extends ServerTest {

    @Test
    public void agreeLeadsThroughTheSplashToTheHomeTab() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("== StartActivity\n" + screenText(start.getWindow().getDecorView()));
        start.findViewById(R.id.btn_agg).performClick();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SpalshActivity.class.getName(), next.getComponent().getClassName());

        SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class, next).setup().get();
        System.out.println("== SpalshActivity\n" + screenText(splash.getWindow().getDecorView()));
        splash.findViewById(R.id.btn_start).performClick();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> screenText(main.getWindow().getDecorView()).contains("首页"));
        System.out.println("== MainActivity\n" + screenText(main.getWindow().getDecorView()));
        assertTrue(start.isFinishing());
    }
}
