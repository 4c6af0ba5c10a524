package com.fenmerix.guoranhao.utils;

/**
 * Guards against repeated taps.
 */
public class ViolentClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * @return true when the tap may go through, i.e. at least 500 ms passed since the last one
     * that went through; false for a tap that came too fast
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = time;
            return true;
        }
        return false;
    }
}
