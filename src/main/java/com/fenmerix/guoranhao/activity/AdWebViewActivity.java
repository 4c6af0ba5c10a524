/*
 * Shows a web page inside the app. The title and address come from the launching intent's "title"
 * and "url" extras, and the back control finishes the page. Loading starts in initNetData, on the
 * view that initView set up.
 */
package com.fenmerix.guoranhao.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;

/**
 * 外链广告页：显示 extra "url" 指向的网页，标题取 extra "title"（ActiveUtils.jumpType 的 EXTERNAL_LINK）。
 */
public class AdWebViewActivity extends BaseActivity {

    /**
     * Protected so a subclass can swap the WebViewClient after calling super.initView.
     */
    protected WebView web_view;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_ad_web_view;
    }

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        web_view = findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient());  //在WebView内部加载页面
    }

    @Override
    protected void initNetData() {
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void customDestroy() {

    }
}
