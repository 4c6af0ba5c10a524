package com.fenmerix.guoranhao.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.utils.ToastUtil;

/**
 * Wraps every subclass screen in activity_base: a shared title bar plus ll_base_layout, into which
 * the layout from getContentLayoutRes is placed. Subclasses also supply initView, initNetData and
 * customDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    // ContentView
    public LinearLayout llBaseLayout;

    /**
     * 上下文：尽量使用全局的 {@link #getContext()},
     */
    private static Context context;
    /**
     * activity：实例：
     */
    private static Activity activity;

    // 数据源
    private Bundle savedInstanceState;

    // 基础头部
    public LinearLayout llBaseTitle;

    // 返回键
    public LinearLayout llBack;

    // 左边标题
    public TextView tvLeftTitle;

    // 中间标题
    public TextView tvTitle;

    // 右边文字
    public TextView tvAction;
    //整个头部的购物车
    public ImageView iv_goto_cart;
    //progressDialog 加载进度条
    public ProgressDialog dialog;

    /**
     * A picture save waiting for the storage permission asked under request code 103: it runs
     * once write access is granted.
     */
    protected Runnable saveAfterPermission;

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base layout goes through super.setContentView because the overrides in this class
        // only add into llBaseLayout. That view is still null at that point, so going through the
        // overrides would drop the call.
        super.onCreate(savedInstanceState);

        // 父布局
        super.setContentView(R.layout.activity_base);

        // 赋值
        this.savedInstanceState = savedInstanceState;
        // The application context is kept statically so getContext works without an activity. It
        // stays null until the first subclass onCreate.
        context = getApplicationContext();
        // Points to the current screen: set on each onCreate and again in onResume, when a screen
        // comes back to the front. It is not reset on destroy.
        activity = this;

        // ContentView
        llBaseLayout = findViewById(R.id.ll_base_layout);

        // 头部基础
        llBaseTitle = findViewById(R.id.ll_base_title);

        // 初始化返回
        llBack = findViewById(R.id.ll_back);

        // 初始化左边标题
        tvLeftTitle = findViewById(R.id.tv_left_title);

        // 初始化中间标题
        tvTitle = findViewById(R.id.tv_title);

        // 初始化右边文字
        tvAction = findViewById(R.id.tv_action);
        // 购物车图标
        iv_goto_cart = findViewById(R.id.iv_goto_cart);

        // Both clicks reach onClick below, whose cases take no action; a subclass overrides
        // onClick to respond.
        llBack.setOnClickListener(this);
        tvAction.setOnClickListener(this);


        // Created here, so showDialog and dismissDialog throw if called before onCreate.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载，请稍后...");

        //设置状态栏黑色的字体
        changeStatusBarTextColor(true);

        // 设置ContentView
        setContentView(getContentLayoutRes());


        // initView runs after the subclass layout is attached so its findViewById calls succeed.
        // initNetData follows so requests find views already initialized.
        initView();

        initNetData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's XML layout params are dropped and replaced with
        // MATCH_PARENT in the next method.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        if (llBaseLayout != null) {
            // Adds a child rather than replacing, so a second setContentView call stacks both
            // layouts.
            llBaseLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Get this created Activity`s {@link #savedInstanceState}
     *
     * @return the {@link #savedInstanceState}
     */
    protected Bundle getThisActivitySavedInstanceState() {
        return savedInstanceState;
    }


    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            if (saveAfterPermission != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAfterPermission.run();
            }
            saveAfterPermission = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
        customDestroy();
    }


    // click callback
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back: {
                // back listener
                break;
            }

            case R.id.tv_action: {
                // action listener
                break;
            }

            // handle
            default:
                break;
        }
    }

    protected void showDialog() {
        dialog.show();
    }

    protected void dismissDialog() {
        dialog.dismiss();
    }
    /**
     * UI 初始化
     */
    protected abstract void initView();

    /**
     * 网络请求入口
     */
    protected abstract void initNetData();

    /**
     * the content layout
     *
     * @return the resource id of the content_layout, {@link R}.layout.resource_name
     */
    protected abstract int getContentLayoutRes();

    /**
     * custom your on destroy here
     */
    protected abstract void customDestroy();


    /**
     * 设置隐藏默认头部
     *
     * @param showTitle
     */
    protected void setShowTitle(boolean showTitle) {
        if (showTitle) {
            llBaseTitle.setVisibility(View.VISIBLE);
        } else {
            llBaseTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置默认使用标题
     *
     * @param title 标题
     */
    protected void setTitle(String title) {
        tvTitle.setText(title);
    }


    /**
     * 设置左边默认标题
     *
     * @param leftTitle
     */
    protected void setLeftTitle(String leftTitle) {
        tvLeftTitle.setText(leftTitle);
    }

    /**
     * 设置返回键和左边默认标题
     *
     * @param leftTitle
     * @return {@link LinearLayout} the 返回键
     */
    protected LinearLayout setBackAndLeftTitle(String leftTitle) {
        // 确保使用
        llBack.setVisibility(View.VISIBLE);

        // leftTitle must be non-null. An empty string hides the text with INVISIBLE, which keeps
        // its space in the title bar.
        if (leftTitle.isEmpty()) {
            tvLeftTitle.setVisibility(View.INVISIBLE);
        } else {
            tvLeftTitle.setVisibility(View.VISIBLE);
            tvLeftTitle.setText(leftTitle);
        }

        return llBack;
    }


    /**
     * 设置操作键
     *
     * @param actionName action`s name
     * @return the action name textView
     */
    protected TextView setActionView(String actionName) {
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(actionName);
        return tvAction;
    }

    /**
     * 购物车图标
     *
     * @return
     */
    protected ImageView getCartIcon() {
        iv_goto_cart.setVisibility(View.VISIBLE);
        return iv_goto_cart;
    }

    /**
     * 改变状态栏的字体颜色
     *
     * @param changeBlack 是否改成黑色的
     */
    private void changeStatusBarTextColor(boolean changeBlack) {
        // Runs only on API 24 and above. setSystemUiVisibility replaces all UI flags with the
        // single one given.
        if (Build.VERSION.SDK_INT > 23) {
            if (changeBlack) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    /**
     * Activity 跳转
     *
     * @param intent intent with data
     * @param cls    goto the cls
     */
    protected void startActivity(Intent intent, Class<?> cls) {
        // setClass overwrites any component already set on the intent.
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * @param cls activity name
     */
    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 返回上下文
     *
     * @return the {@link #context}
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 返回当前activity
     *
     * @return the {@link #activity}
     */
    public static Activity getActivity() {
        return activity;
    }
}
