/*
 * Produces the pieces of an app-pay request. buildOrderParamMap gathers the fixed and per-order
 * fields, and buildOrderParam turns a map into sorted, URL-encoded query text. getSign signs the
 * same sorted pairs using their raw values. Both string builders walk keys through sortedKeys, so
 * the pairs appear in the same order in each.
 */
package com.fenmerix.guoranhao.alipay;

import android.util.Base64;

import com.fenmerix.guoranhao.https.UrlUtils;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the Alipay app-pay order string: the parameter map, its URL-encoded form and its RSA
 * (SHA1withRSA) or RSA2 (SHA256withRSA) signature made with the merchant's PKCS#8 private key.
 */
public class OrderInfoUtil2_0 {

    /**
     * 构造支付订单参数列表
     */
    public static Map<String, String> buildOrderParamMap(String subject, String body, String totalAmount,
                                                         String outTradeNo, boolean rsa2) {
        // Insertion order is kept so biz_content's JSON lists its fields in this order; the outer
        // map can be a plain HashMap because both builders sort its keys.
        Map<String, String> biz = new LinkedHashMap<>();
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", totalAmount);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("out_trade_no", outTradeNo);

        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("biz_content", new GsonBuilder().disableHtmlEscaping().create().toJson(biz));
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("notify_url", UrlUtils.NOTIFY_URL);
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 构造支付订单参数信息：key=URL编码后的value，按key排序，以&连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : sortedKeys(map)) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Only values are encoded, not keys; URLEncoder turns a space into "+", so {"b":"x
            // y","a":"1"} becomes "a=1&b=x+y".
            sb.append(key).append('=').append(encode(map.get(key)));
        }
        return sb.toString();
    }

    /**
     * 对支付参数信息进行签名
     *
     * @return "sign=" followed by the URL-encoded Base64 signature of the sorted, unencoded
     * parameters; "sign=" alone when the key cannot sign
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        StringBuilder content = new StringBuilder();
        for (String key : sortedKeys(map)) {
            if (content.length() > 0) {
                content.append('&');
            }
            // Raw values here, so for the same map the signed text is "a=1&b=x y" while the order
            // string carries the encoded form.
            content.append(key).append('=').append(map.get(key));
        }
        try {
            // rsaKey is the Base64 text of a PKCS#8 private key; a bad key, a decode error or a
            // signing failure all land in the catch below.
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line, and the result is URL-encoded again because
            // "+", "/" and "=" may appear in it.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return "sign=";
        }
    }

    private static List<String> sortedKeys(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Natural String order, so uppercase keys would sort before lowercase ones.
        Collections.sort(keys);
        return keys;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java platforms, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
