/*
 * Stateless static helpers for screens. They format amounts and pay-method labels, convert dp to
 * pixels, check and dial phone numbers, build text, HTML and word lists, and turn text or Base64
 * data into bitmaps. No method keeps state between calls, so they can be called in any order.
 */
package com.fenmerix.guoranhao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Display helpers: money text, sizes, phone numbers, QR and captcha images.
 */
public class DisplayUtils {

    /**
     * 金额保留两位小数
     */
    public static String formatDoule(double value) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds
        // HALF_UP to "2.68" without binary drift. toPlainString keeps large values out of exponent
        // form, so 1e7 gives "10000000.00".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatDoule(String value) {
        // Text that is not a number throws NumberFormatException, and null throws
        // NullPointerException.
        return formatDoule(Double.parseDouble(value));
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
        // and adding 0.5 gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 是否为11位手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // Needs eleven digits, the first 1 and the second 3 to 9: "13812345678" passes, but
        // "12812345678" and any 12-digit number do not.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 以"，"连接
     */
    public static String listToString(List<String> list) {
        return TextUtils.join("，", list);
    }

    /**
     * 打开拨号界面
     */
    public static void callPhoneTel(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // The flag lets a non-Activity context, such as the application, start the dialer.
        // ACTION_DIAL only fills in the number and does not place the call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 生成二维码
     *
     * @return the QR code of the text, or null if it cannot be encoded
     */
    public static Bitmap create2DCode(String text) {
        int size = 400;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major order, y*size+x, matches the stride of size passed to setPixels
                    // below.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 支付方式：1余额，2微信，3支付宝，4拉卡拉
     */
    public static String getPayMethod(String payMethod) {
        if ("1".equals(payMethod)) {
            return "余额支付";
        } else if ("2".equals(payMethod)) {
            return "微信支付";
        } else if ("3".equals(payMethod)) {
            return "支付宝支付";
        } else if ("4".equals(payMethod)) {
            return "拉卡拉支付";
        }
        // Any other code, null included, gives an empty label.
        return "";
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 把服务器给的图片验证码（Base64编码的图片）解码成图片
     */
    public static Bitmap sendImage(String code) {
        byte[] bytes = Base64.decode(code, Base64.DEFAULT);
        // Returns null when the decoded bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把字拆开，去掉空串，每个字一项
     */
    public static List<String> splitWord(String[] words) {
        List<String> list = new ArrayList<>();
        for (String word : words) {
            if (!TextUtils.isEmpty(word)) {
                list.add(word);
            }
        }
        return list;
    }

    /**
     * 把以"@"分隔的详情图片地址拼成网页，图片宽度撑满
     */
    public static String getHtmlDataToImg(String pics) {
        StringBuilder html = new StringBuilder("<html><head><style>img{width:100%;height:auto;display:block;}"
                + "body{margin:0;}</style></head><body>");
        // Empty pieces from leading, trailing or doubled separators are dropped, so
        // "a.jpg@@b.jpg@" gives two img tags.
        for (String pic : pics.split("@")) {
            if (!TextUtils.isEmpty(pic)) {
                html.append("<img src=\"").append(pic).append("\"/>");
            }
        }
        return html.append("</body></html>").toString();
    }
}
