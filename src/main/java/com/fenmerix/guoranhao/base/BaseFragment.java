package com.fenmerix.guoranhao.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenmerix.guoranhao.utils.ToastUtil;

/**
 * Counterpart of BaseActivity for fragments: inflates getContentLayoutRes, then runs initView
 * with the inflated view and initData; customDestroy runs in onDestroy.
 */
public abstract class BaseFragment extends Fragment {

    // 数据源
    private Bundle savedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        View view = inflater.inflate(getContentLayoutRes(), container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        customDestroy();
    }

    /**
     * the content layout
     *
     * @return the resource id of the content_layout
     */
    protected abstract int getContentLayoutRes();

    /**
     * UI 初始化
     *
     * @param view the inflated content layout
     */
    protected abstract void initView(View view);

    /**
     * 数据入口
     */
    protected abstract void initData();

    /**
     * custom your on destroy here
     */
    protected abstract void customDestroy();

    /**
     * @return the savedInstanceState this fragment's view was created with
     */
    protected Bundle getThisActivitySavedInstanceState() {
        return savedInstanceState;
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }

    /**
     * @param cls activity name
     */
    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
