/*
 * Reuses the web page screen to host a payment page, and closes itself once that page navigates to
 * an address containing RETURN_URL_MARK.
 */
package com.fenmerix.guoranhao.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 拉卡拉收银台：在 WebView 中打开 extra "url" 的支付页面（extra "orderCode"、"orderType" 为
 * "goods"/"group"/"recharge"）。支付页面流程结束时跳转到返回地址（含 RETURN_URL_MARK），
 * 此时关闭本页，调用方在 onResume 中刷新。
 */
public class LklWebViewActivity extends AdWebViewActivity {

    /**
     * 支付页面流程结束后跳转的返回地址标识
     */
    public static final String RETURN_URL_MARK = "lkl_return";

    @Override
    protected void initView() {
        super.initView();
        // Called after super.initView, so this fixed title replaces any "title" extra.
        setTitle("拉卡拉支付");
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Substring test anywhere in the address; returning true stops that navigation,
                // while false lets it load inside the WebView.
                if (url.contains(RETURN_URL_MARK)) {
                    //支付流程结束，返回
                    finish();
                    return true;
                }
                return false;
            }
        });
    }
}
