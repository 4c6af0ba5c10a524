/*
 * Turns a server-supplied activity type into a navigation action and computes time values for
 * countdowns and pre-sale delivery slots. jumpType either starts a screen, with a login check for
 * account-only pages, or shows a "not open" toast. preSendTimes turns the server time into minutes
 * since midnight and compares it with a "HH:mm-HH:mm" sale window. It then builds today and
 * tomorrow entries, taking each date from getDayTimeDate and each slot list from getHoursMinute,
 * which pads numbers with zeroFill. calculationDiff returns a millisecond gap, and getCountDown
 * formats a millisecond duration as HH:mm:ss.
 */
package com.fenmerix.guoranhao.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.activity.AdWebViewActivity;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.VipActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponGetActivity;
import com.fenmerix.guoranhao.activity.details.DetailsToGoodsActivity;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.activity.word.WordActivity;
import com.fenmerix.guoranhao.bean.PreSendTimeBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActiveUtils {
    //type 等于 EXTERNAL_LINK链接类型
    public static void jumpType(Context context, String type, String source_id, String title, String url){
        // type must not be null because equals is called on it; a type that matches no branch does
        // nothing.
        if (type.equals("GROUP_BUY")){
            Intent intent = new Intent(context,MainActivity.class);
            // MainActivity is told which section to open through the GO_TO_MAIN extra.
            intent.putExtra(MainApplication.GO_TO_MAIN,"group");
            context.startActivity(intent);
        }else if (type.equals("SECKILL")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("RECHARGE")){
            // Login state is read from the isLogin preference, which defaults to false when unset,
            // so a user never marked as logged in is sent to LoginActivity instead.
            if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin,false)){
                context.startActivity(new Intent(context, WalletActivity.class));
            }else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }else if (type.equals("RECHARGE_ACTIVE")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("WHOLE_GOODS")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("FARM")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("TIGER")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("RED_PACKAGE_RAIN")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("VIP_DESC")){
            if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin,false)){
                context.startActivity(new Intent(context, VipActivity.class));
            }else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }else if (type.equals("GOODS_TYPE")){//商品类型
            Intent intent = new Intent(context,MainActivity.class);
            intent.putExtra(MainApplication.GO_TO_MAIN,"shopping");
            // source_id is forwarded unchanged as the "params" extra for the goods section.
            intent.putExtra("params", source_id);
            context.startActivity(intent);
        }else if (type.equals("GOODS_DETAIL")){//商品详情
            Intent intent = new Intent(context, DetailsToGoodsActivity.class);
            // For goods details, source_id carries the goods id.
            intent.putExtra("goodsId", source_id);
            context.startActivity(intent);
        }else if (type.equals("COUPON_CENTRE")){//领券中心
            if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin,false)){
                context.startActivity(new Intent(context, CouponGetActivity.class));
            }else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }else if (type.equals("EXTERNAL_LINK")){//外链
            Intent intent = new Intent(context, AdWebViewActivity.class);
            // For external links the page address is taken from source_id, and title becomes the
            // page title.
            intent.putExtra("url", source_id);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }else if (type.equals("ACTIVITY")){
            ToastUtil.showToast(context,"活动暂未开放");
        }else if (type.equals("NEW_ACTIVITY")){
            if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin,false)){
                context.startActivity(new Intent(context, WordActivity.class));
            }else {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        }
    }

    /**
     * 计算时间差
     */
    public static long  calculationDiff(String start_time, String flag, String web_time){

        // Stays 0 when parsing fails or when the start time is not earlier than the base time.
        long diff=0;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            /*获取基准时间，flag不为空时加15分*/
            Date date5 = sdf.parse(web_time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date5);
            // With a non-empty flag the base is moved 15 minutes later, e.g. web_time 10:00:00
            // gives a base of 10:15:00.
            cal.add(Calendar.MINUTE, TextUtils.isEmpty(flag)?0:15);
            Date date6 = sdf.parse(sdf.format(cal.getTime()));
            /*获取活动开始时间*/
            Date date7 = sdf.parse(start_time);

            /*判断活动开始时间有没有过时*/
            if(date7.getTime()<date6.getTime()){
                diff=date6.getTime()-date7.getTime();
            }
        }catch (Exception e){
        }
        return diff;
    }

    public static String getCountDown(long diff){
        // Example: 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second.
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff-days * (1000 * 60 * 60 * 24))/ (1000* 60 * 60);
        long minutes = (diff-days * (1000 * 60 * 60 * 24)-hours * (1000* 60 * 60))/ (1000* 60);
        Long seconds = (diff/1000-days * 24 * 60 * 60- hours * 60 * 60 - minutes * 60);
        // Days are folded into hours, so the example above prints "25:01:01" and hours may exceed
        // 24.
        hours = hours + (days * 24);
        String countDown = (hours >= 10 ? ""+hours : "0"+hours)+":"+(minutes >= 10 ? ""+minutes :"0"+minutes)+":"+(seconds >= 10 ? ""+seconds :"0"+seconds);
        return countDown;
    }

    public static ArrayList<PreSendTimeBean> preSendTimes(String webTime, String preSendTime){
        ArrayList<PreSendTimeBean> arrayList = new ArrayList<>();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Only the clock part of webTime is used, as minutes since midnight; 14:20 gives 860.
            String todayTime = new SimpleDateFormat("HH:mm").format(sdf.parse(webTime));
            String [] sps = todayTime.split(":");
            int nowHM = (Integer.parseInt(sps[0])*60) + Integer.parseInt(sps[1]);
            // preSendTime must be "HH:mm-HH:mm". Any other shape throws ArrayIndexOutOfBounds or
            // NumberFormatException, which the ParseException handler below does not catch.
            String [] split = preSendTime.split("-");
            String startTime = split[0];
            String [] split1 = startTime.split(":");
            int startHour = Integer.parseInt(split1[0]);
            int startMinute = Integer.parseInt(split1[1]);
            int startHM = (startHour*60) + startMinute;
            String endTime = split[1];
            String [] split2 = endTime.split(":");
            int endHour = Integer.parseInt(split2[0]);
            int endMinute = Integer.parseInt(split2[1]);
            int endHM;
            // An end hour written as "00" is treated as the end of the day (1440) whatever its
            // minutes, so "08:00-00:00" runs until midnight.
            if (split2[0].equals("00")){
                endHM = 24*60;
            }else {
                endHM = (endHour*60) + endMinute;
            }

            // Before the window opens, today's slots start from the current time rounded up, not
            // from the window start.
            if (nowHM < startHM){//如果当前时间小于预售开始时间，则默认可以预售明天和今天，时间从当前时间取整
                String today = getDayTimeDate(webTime, 0);
                ArrayList<String> dpr_today = getHoursMinute(nowHM,endHM,60,30);//今天可选时段
                PreSendTimeBean today_psb = new PreSendTimeBean(today, "今天", dpr_today);
                arrayList.add(today_psb);

                String tempTomorrow = getDayTimeDate(webTime, 1);//明天
                ArrayList<String> dpr_tomorrow = getHoursMinute(startHM,endHM,60,30);//明天可选时段
                PreSendTimeBean tomorrow_psb = new PreSendTimeBean(tempTomorrow, "明天", dpr_tomorrow);
                arrayList.add(tomorrow_psb);
            }else if (nowHM >= startHM && (nowHM+30) < endHM){//如果当前时间大于预售开始时间，小于预售结束时间，则默认可以预售明天和今天，时间从当前时间取整
                String today = getDayTimeDate(webTime, 0);
                ArrayList<String> dpr_today = getHoursMinute(nowHM,endHM,60,30);//今天可选时段
                PreSendTimeBean today_psb = new PreSendTimeBean(today, "今天", dpr_today);
                arrayList.add(today_psb);

                String tempTomorrow = getDayTimeDate(webTime, 1);//明天
                ArrayList<String> dpr_tomorrow = getHoursMinute(startHM,endHM,60,30);//明天可选时段
                PreSendTimeBean tomorrow_psb = new PreSendTimeBean(tempTomorrow, "明天", dpr_tomorrow);
                arrayList.add(tomorrow_psb);
            } else {
                String tempTomorrow = getDayTimeDate(webTime, 1);//明天
                ArrayList<String> dpr_tomorrow = getHoursMinute(startHM,endHM,60,30);//明天可选时段
                PreSendTimeBean tomorrow_psb = new PreSendTimeBean(tempTomorrow, "明天", dpr_tomorrow);
                arrayList.add(tomorrow_psb);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 获取指定时间 0指当天 1指明天 2指后天
     * @param time
     * @param day
     * @return
     */
    public static String getDayTimeDate(String time, int day){
        // Returned as "" if time cannot be parsed.
        String result = "";
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date5 = sdf.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date5);
            // Adding days to DAY_OF_YEAR rolls over month and year boundaries.
            cal.add(Calendar.DAY_OF_YEAR,day);
            Date aftDate = cal.getTime();//得到想要日期的cal
            result = sdf2.format(aftDate);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * 根据输入的开始时间和结束时间计算出可进行预售的时段表
     * @param ySMinute
     * @param yEMinute
     * @param uT  每个时段的时长（分钟）
     * @param colLength  时段起点的间隔（分钟）
     * @return
     */
    public static ArrayList<String>getHoursMinute(int ySMinute,int yEMinute,int uT,double colLength){
        //定义预售开始时间和结束时间的时长
        int startTime = ySMinute;
        int endTime = yEMinute;

        String temp = "";
        int stm = 0;
        int etm = 0;
        ArrayList<String> deliveryPreTimeSlotValue = new ArrayList<>();

        // The first start is rounded up to a multiple of colLength. Example: 860 with 30 gives 870
        // (14:30). With end 1260, starts run every 30 minutes and the last is 1230, giving
        // 20:30-21:00. The double step is cast back to int by the compound assignment.
        for (int i = (int)(Math.ceil(startTime/colLength)*colLength); i < endTime; i+=colLength){
            stm=i;
            // A slot that would pass the window end is clipped to the end, so the last slot can be
            // shorter than uT.
            if (i+uT>endTime){
                //如果终点大于设置的预售结束时间，则以预售结束时间为时段终点
                etm = endTime;
            }else {
                //否则按单位时长
                etm = i+uT;
            }

            // Minutes become "HH:mm"; an end of 1440 prints as "24:00".
            temp += zeroFill(stm/60);
            temp += ":";
            temp += zeroFill(stm%60);
            temp += "-";
            temp += zeroFill(etm/60);
            temp += ":";
            temp += zeroFill(etm%60);

            deliveryPreTimeSlotValue.add(temp);
            temp = "";
        }

        return deliveryPreTimeSlotValue;
    }
    //前面补零
    public static String zeroFill(int i){
        // Values 0 to 9 get one leading zero, e.g. 5 becomes "05".
        if (i>9){
            return i + "";
        }else {
            return "0"+i;
        }
    }
}
