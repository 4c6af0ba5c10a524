/*
 * Runs a coupon-claiming screen. initNetData posts "get_coupon_centre_list2" with the stored
 * userId and firmId and fills the list from the response. Tapping a row posts "get_coupon" with
 * that coupon's id and removes the row when the status marks success. The rule link posts
 * "grh_desc" with code "YHQ-DESC" and shows the returned description in a dialog. The
 * couponObjects field is shared: the list load replaces it, and both the tap handler and the claim
 * callback index it by position.
 */
package com.fenmerix.guoranhao.activity.coupon;

import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.CouponGetAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.CouponGetBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.RuleBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponGetActivity extends BaseActivity {
    private TextView tv_empty, tv_rule;
    private RecyclerView rv_coupon;
    private CouponGetAdapter couponGetAdapter;
    /**
     * Replaced wholesale by each list response, so it can point to a different list from the one
     * the adapter was constructed with.
     */
    private List<CouponGetBean> couponObjects = new ArrayList<>();

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_coupon_get;
    }

    @Override
    protected void initView() {
        setTitle("领劵中心");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        rv_coupon = (RecyclerView) findViewById(R.id.rv_coupon);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
        rv_coupon.setLayoutManager(linearLayoutManager);
        couponGetAdapter = new CouponGetAdapter(couponObjects, this);
        rv_coupon.setAdapter(couponGetAdapter);
        couponGetAdapter.setOnItemClickListener(new CouponGetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row's position is captured now and used unchanged when the claim response
                // arrives.
                getCoupon(position, couponObjects.get(position).getId());
            }
        });

        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRule();
            }
        });
    }

    @Override
    protected void initNetData() {
        getList();
    }

    @Override
    protected void customDestroy() {

    }

    /**
     * 显示使用说明
     *
     * @param info 说明内容
     */
    private void showRuleDialog(String info) {
        // view_to_notice is inflated with no parent; its size is set explicitly below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_notice, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.frameLayout);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        final AlertDialog noticeDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        noticeDialog.setView(view);
        // Touches outside do not dismiss the dialog. The close icon dismisses it, and the back key
        // can still cancel it since the dialog stays cancelable.
        noticeDialog.setCanceledOnTouchOutside(false);
        // "window" is the window service name. The dialog content gets 70% of the display width
        // and 50% of its height, truncated to whole pixels; for example, a 1080 by 1920 display
        // gives 756 by 960.
        Display windowSize = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay();
        layout.setLayoutParams(new FrameLayout.LayoutParams(((int) (windowSize.getWidth() * 0.7)), ((int) (windowSize.getHeight() * 0.5))));
        noticeDialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                noticeDialog.dismiss();
            }
        });
        // Setting the text after show() still updates the visible dialog.
        content.setText(info);
    }

    /**
     * 请求列表数据
     */
    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_coupon_centre_list2");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String data) {
                try {
                    Type listType = new TypeToken<ResultsList<CouponGetBean>>() {
                    }.getType();
                    ResultsList<CouponGetBean> resultsList = new Gson().<ResultsList<CouponGetBean>>fromJson(data, listType);
                    // A null data field throws at size() and lands in the catch, which shows the
                    // empty view and a failure toast.
                    couponObjects = resultsList.getData();
                    if (couponObjects.size() > 0) {
                        // The adapter gets the list only when it is non-empty; on an empty result
                        // it keeps whatever it held, and the list is just hidden.
                        couponGetAdapter.setList(couponObjects);
                        rv_coupon.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        rv_coupon.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rv_coupon.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    showToast("加载失败");
                }
            }

            @Override
            public void onFailed(String data) {
                // A failed request is only logged; the list and the empty view keep their current
                // visibility.
                Log.e("onFailed", data);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 领取卡券
     *
     * @param position  列表位置
     * @param couponNum 卡券id
     */
    private void getCoupon(final int position, String couponNum) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "get_coupon");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("couponMouldId", couponNum);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String data) {
                // Any status code other than "100000" shows the server's status message and leaves
                // the row in place.
                if (!"100000".equals(ParseUtils.getStatusCode(data))) {
                    showToast(ParseUtils.getStatusStr(data));
                    return;
                }
                // Removes by the position captured at tap time, then redraws the whole list.
                couponObjects.remove(position);
                couponGetAdapter.notifyDataSetChanged();
                showToast("领取成功");
            }

            @Override
            public void onFailed(String data) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 请求使用规则
     */
    private void getRule() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "grh_desc");
        params.put("code", "YHQ-DESC");
        // Unlike the other two requests, this post is made without passing the activity.
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String data) {
                try {
                    Type listType = new TypeToken<ResultsData<RuleBean>>() {
                    }.getType();
                    ResultsData<RuleBean> objectResultsData = new Gson().<ResultsData<RuleBean>>fromJson(data, listType);
                    // A null data object throws at getDesc and is swallowed by the catch, which
                    // only logs it, so no dialog or toast appears.
                    RuleBean bean = objectResultsData.getData();
                    showRuleDialog(bean.getDesc());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String data) {
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
