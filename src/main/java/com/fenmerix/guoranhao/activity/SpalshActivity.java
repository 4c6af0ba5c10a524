/*
 * Welcome screen whose only action, the start button, clears the first-start flag and moves on to
 * MainActivity.
 */
package com.fenmerix.guoranhao.activity;

import android.view.View;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

/**
 * 首次启动页：StartActivity 在 isFirstStart 为 true 时打开。点击进入后记下首次启动已结束，再进入 MainActivity。
 */
public class SpalshActivity extends BaseActivity {

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_spalsh;
    }

    @Override
    protected void initView() {
        setShowTitle(false);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before navigating. The finish below removes this screen from the back
                // stack, so back from MainActivity leaves the app instead of returning here.
                SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstStart, false);
                startActivity(MainActivity.class);
                finish();
            }
        });
    }

    @Override
    protected void initNetData() {

    }

    @Override
    protected void customDestroy() {

    }
}
