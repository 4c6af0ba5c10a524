/*
 * Produces made-up masked mobile numbers from a fixed list of prefixes and one shared Random.
 */
package com.fenmerix.guoranhao.utils;

import java.util.Random;

public class RandomValue {
    private static final String[] TEL_FIRST = {"130", "131", "132", "133", "135", "136", "137", "138",
            "139", "150", "151", "152", "153", "155", "156", "157", "158", "159", "176", "177", "178",
            "180", "181", "182", "183", "185", "186", "187", "188", "189"};
    private static final Random RANDOM = new Random();

    /**
     * @return a random mobile number with the middle four digits masked, e.g. "138****1234"
     */
    public static String getTel() {
        String first = TEL_FIRST[RANDOM.nextInt(TEL_FIRST.length)];
        // nextInt(10000) gives 0 to 9999 and %04d pads to four digits, so 7 becomes "0007" and the
        // result is always 11 characters.
        return first + "****" + String.format("%04d", RANDOM.nextInt(10000));
    }
}
