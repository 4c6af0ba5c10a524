package com.fenmerix.guoranhao;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the process-wide flags and the context the static helpers
 * (SharedPreferencesUtil, NetUtil) work with.
 */
public class MainApplication extends Application {
    /**
     * Intent extra key MainActivity routes on in onNewIntent: "home", "shopping", "group", "mine".
     */
    public static final String GO_TO_MAIN = "goToMain";
    /**
     * 本次进程是否已弹过门店红包
     */
    public static boolean CLICK_FIRM_RED = false;
    /**
     * 当前城市，用于地图POI搜索
     */
    public static String city = "";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
