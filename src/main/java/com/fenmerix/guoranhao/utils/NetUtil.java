/*
 * Reports connectivity through the application context, so it can be called without a screen's
 * context.
 */
package com.fenmerix.guoranhao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenmerix.guoranhao.MainApplication;

public class NetUtil {

    /**
     * @return whether a network connection is up
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
