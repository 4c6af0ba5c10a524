/*
 * Formats dates in several fixed patterns and converts dash-separated date strings to the Chinese
 * year/month/day form.
 */
package com.fenmerix.guoranhao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String getCurrentDate() {
        // Uses the device clock and default time zone, e.g. "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdfTime.format(new Date(System.currentTimeMillis()));
    }

    public static String getTime(Date date){
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    public static String getTimeToDay(Date date){
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String getTimeToHour(Date date){
        // Day of month and hour only, such as "05 14"; month and year are dropped.
        SimpleDateFormat format=new SimpleDateFormat("dd HH");
        return format.format(date);
    }

    public static String dataChange(String data){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(data);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
            return sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable input is returned unchanged, so callers always get a string back.
            return data;
        }
    }

    public static String dataChange2(String data){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Expects a full timestamp; the time of day is dropped from the output.
            Date date = sdf.parse(data);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
            return sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return data;
        }
    }
}
