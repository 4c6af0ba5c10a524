/*
 * Gives shared helpers for running work on a background thread pool or on the main thread, and
 * uses the main-thread path to show centred short toasts.
 */
package com.fenmerix.guoranhao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToastUtil {
    /**
     * A cached pool creates threads on demand and reuses idle ones for runOnThread tasks.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnThread(Runnable r) {
        threadPool.execute(r);
    }
    public static void runOnUIThread(Runnable r) {
        sHandler.post(r);
    }

    /**
     * Can be called from any thread, because the toast is built and shown inside a task posted to
     * the main looper.
     */
    public static void showToast(final Context context, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context,msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        });
    }

}
