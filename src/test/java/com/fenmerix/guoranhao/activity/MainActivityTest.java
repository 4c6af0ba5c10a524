/*
 * Checks MainActivity against the test server. Tab clicks and GO_TO_MAIN intents swap the fragment
 * in R.id.layout and the tab icons. The start's requests store the system configuration in
 * preferences. A newer server version opens the update dialog and its download, and a refused
 * token logs the user out. The start's requests answer asynchronously, so tests wait for a stored
 * feedback phone or for a dialog. The server's version object is edited before the activity is
 * built, so the start's version check sees the change.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.fragment.GroupFragment;
import com.fenmerix.guoranhao.fragment.HomeFragment;
import com.fenmerix.guoranhao.fragment.MineFragment;
import com.fenmerix.guoranhao.fragment.ShoppingFragment;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The main tabs, the update check, the session check and the system configuration loaded at start. */
public class MainActivityTest extends ServerTest {

    /**
     * Passed back as the permissions requested with code 100; only the grant results differ
     * between the two callbacks below.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};

    private static Fragment tab(MainActivity main) {
        // Idling the main looper first runs pending fragment transactions, so findFragmentById
        // sees the tab just chosen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    private static int icon(MainActivity main, int id) {
        // Gives the resource id the tab's drawable came from, so a selected tab is told by its _b
        // icon and an unselected one by _a.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets the start's requests answer (the configuration is stored). */
    private static void configLoaded() {
        waitFor(() -> !SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method).isEmpty());
    }

    @Test
    public void tabsSwapFragmentsAndIconsAndGoToMainPicksTheTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertTrue(tab(main) instanceof HomeFragment);
        assertEquals(R.mipmap.tab_bar_home_b, icon(main, R.id.iv_home));

        main.findViewById(R.id.ll_shopping).performClick();
        assertTrue(tab(main) instanceof ShoppingFragment);
        assertEquals(R.mipmap.tab_bar_cart_b, icon(main, R.id.iv_shopping));
        assertEquals(R.mipmap.tab_bar_home_a, icon(main, R.id.iv_home));
        assertEquals(main.getResources().getColor(R.color.main_color), ((TextView) main.findViewById(R.id.tv_shopping)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.black), ((TextView) main.findViewById(R.id.tv_home)).getCurrentTextColor());
        main.findViewById(R.id.ll_group).performClick();
        assertTrue(tab(main) instanceof GroupFragment);
        main.findViewById(R.id.ll_me).performClick();
        assertTrue(tab(main) instanceof MineFragment);
        assertEquals(R.mipmap.tab_bar_mine_b, icon(main, R.id.iv_me));
        main.findViewById(R.id.ll_home).performClick();
        assertTrue(tab(main) instanceof HomeFragment);

        // newIntent delivers to the running activity; "shopping" with params SG01 selects
        // ShoppingFragment and stores SG01 in its params field, which is read by reflection.
        c.newIntent(new Intent(main, MainActivity.class).putExtra(MainApplication.GO_TO_MAIN, "shopping").putExtra("params", "SG01"));
        assertTrue(tab(main) instanceof ShoppingFragment);
        assertEquals("SG01", ReflectionHelpers.getField(tab(main), "params"));
        c.newIntent(new Intent(main, MainActivity.class).putExtra(MainApplication.GO_TO_MAIN, "group"));
        assertTrue(tab(main) instanceof GroupFragment);
        c.newIntent(new Intent(main, MainActivity.class).putExtra(MainApplication.GO_TO_MAIN, "mine"));
        assertTrue(tab(main) instanceof MineFragment);
        c.newIntent(new Intent(main, MainActivity.class).putExtra(MainApplication.GO_TO_MAIN, "home"));
        assertTrue(tab(main) instanceof HomeFragment);
        // After "home" arrives by intent, the home icon is selected again and mine's is
        // unselected, so the intent path updates icons the same way clicks do.
        assertEquals(R.mipmap.tab_bar_home_b, icon(main, R.id.iv_home));
        assertEquals(R.mipmap.tab_bar_mine_a, icon(main, R.id.iv_me));
    }

    @Test
    public void theStartStoresTheSystemConfigurationAndAnEqualVersionShowsNoUpdate() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        configLoaded();
        assertEquals(server.state().config("feedback_method"), SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method));
        assertEquals(server.state().config("order_nopay_cancel_time"), SharedPreferencesUtil.getValue(SharedPreferencesUtil.order_nopay_cancel_time));
        assertEquals(server.state().config("alipay_rsa_private"), SharedPreferencesUtil.getValue(SharedPreferencesUtil.AlipPrivate));
        // With the server's version equal to the app's, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndNowDownloadsTheServersFile() throws Exception {
        // Raising the server's version above the app's makes the start's check open the update
        // dialog.
        server.state().obj("version").addProperty("number", "1.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1.0.1", ((TextView) update.findViewById(R.id.number)).getText().toString());
        assertEquals(server.state().obj("version").get("upgradeContent").getAsString(), ((TextView) update.findViewById(R.id.content)).getText().toString());
        assertEquals("以后再说", ((TextView) update.findViewById(R.id.later)).getText().toString());

        // The now button closes the dialog and requests permissions with code 100; the activity it
        // also starts is removed here so later peeks begin empty.
        update.findViewById(R.id.now).performClick();
        assertFalse(update.isShowing());
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).getNextStartedActivity();
        int toasts = ShadowToast.shownToastCount();
        // A denied first permission gives exactly one new toast.
        main.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("获取权限失败，请手动打开手机存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // a device with its storage mounted and a Download folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app writes grhao_V<number>.apk into Downloads, here grhao_V1.0.1.apk; the folder is
        // created beforehand.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "grhao_V1.0.1.apk");
        apk.getParentFile().mkdirs();
        // With all three permissions granted, the download starts under a ProgressDialog.
        main.onRequestPermissionsResult(100, STORAGE, new int[]{0, 0, 0});
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本下载中", shadowOf(progress).getTitle().toString());
        // the file the server announces is written to Downloads (installing it ends the process: not run here)
        byte[] served;
        // The expected bytes are fetched from the server at appUrl joined to server.url(), so the
        // check holds whatever the file contains.
        try (InputStream in = new URL(server.url() + server.state().obj("version").get("appUrl").getAsString()).openStream()) {
            served = in.readAllBytes();
        }
        // The download runs in the background; waiting until the file reaches the served length
        // and then comparing every byte shows the whole file arrived. The progress dialog stays
        // open because install is not run.
        waitFor(() -> apk.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertTrue(progress.isShowing());
    }

    @Test
    public void aForcedUpdateCanOnlyBeTakenOrLeftByQuitting() {
        // isForce "1" together with a higher number changes the later button's label and makes the
        // dialog not cancelable.
        server.state().obj("version").addProperty("number", "1.1.0");
        server.state().obj("version").addProperty("isForce", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("退出", ((TextView) update.findViewById(R.id.later)).getText().toString());
        assertFalse(shadowOf(update).isCancelable());
    }

    @Test
    public void aTokenTheServerRefusesLogsOutAndOpensLogin() throws Exception {
        loginAs("13800000001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        configLoaded();
        // With a valid login, the start's session check starts no activity.
        assertNull(shadowOf(c.get()).peekNextStartedActivity());

        // A token the server does not know, followed by pause and resume, runs the session check
        // again on resume.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.tokenId, "expired");
        c.pause().resume();
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Defaults of true in these getValue calls make the asserts fail if the keys were only
        // removed; the logout must write false to both isLogin and isFirstStart.
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, true));
        assertFalse(SharedPreferencesUtil.getValue(SharedPreferencesUtil.isFirstStart, true));
        assertEquals("", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
    }
}
