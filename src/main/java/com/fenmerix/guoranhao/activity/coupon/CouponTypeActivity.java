/*
 * Shows the signed-in user's coupons in a list split across three tabs, and links to a rule popup,
 * a coupon-collection screen and the shopping section of MainActivity. Each tab click restyles the
 * tab row, stores a status code in the shared status field and then calls getList. getList posts
 * that code with the stored user id and either fills the adapter or shows the empty text. Order
 * matters: show1, show2 or show3 must run before getList, because the request reads status when it
 * is built. getRule fetches the rule text separately and hands it to showRuleDialog.
 */
package com.fenmerix.guoranhao.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.adapter.CouponTypeAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.CouponBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.RuleBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 红包卡劵页面
* CouponTypeActivity
*/ 
public class CouponTypeActivity extends BaseActivity {

    private TextView tv_rule, tv_get_coupon, tv_empty, tv_goto_used;
    private LinearLayout ll1,ll2,ll3;
    private TextView tv1,tv2,tv3;
    private View view1,view2,view3;
    private RecyclerView rv_coupon;
    private CouponTypeAdapter couponTypeAdapter;
    /**
     * Starts empty and is handed to the adapter at construction; getList later points this field
     * at each parsed response list.
     */
    private List<CouponBean> couponObjects = new ArrayList<>();
    /**
     * Status code sent with every list request; only show1, show2 and show3 change it, to "1", "2"
     * and "-1" respectively.
     */
    private String status = "1";

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_coupon_type;
    }


    @Override
    protected void initView() {
        setTitle("红包卡劵");
         setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_rule = findViewById(R.id.tv_rule);
        tv_get_coupon = findViewById(R.id.tv_get_coupon);
        tv_goto_used = findViewById(R.id.tv_goto_used);
        ll1 = findViewById(R.id.ll1);
        ll2 = findViewById(R.id.ll2);
        ll3 = findViewById(R.id.ll3);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        tv_rule.setOnClickListener(this);
        tv_get_coupon.setOnClickListener(this);
        tv_goto_used.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        tv_empty = findViewById(R.id.tv_empty);
        rv_coupon = findViewById(R.id.rv_coupon);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv_coupon.setLayoutManager(manager);
        couponTypeAdapter = new CouponTypeAdapter(couponObjects, this);
        rv_coupon.setAdapter(couponTypeAdapter);
        couponTypeAdapter.setOnItemClickListener(new CouponTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }

    @Override
    protected void initNetData() {
        // The screen always opens on the first tab; show1 repeats this assignment, so the first
        // request carries "1" either way.
        status = "1";
        show1();
        getList();
    }


    @Override
    protected void customDestroy() {

    }

    @Override
    public void onClick(View view) {
        // Lets the base class handle the click before the tab and link cases below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll1:
                // Each tab case restyles first and then fetches, so the request carries the newly
                // selected status.
                show1();
                getList();
                break;
            case R.id.ll2:
                show2();
                getList();
                break;
            case R.id.ll3:
                show3();
                getList();
                break;
            case R.id.tv_rule:
                getRule();
                break;
            case R.id.tv_get_coupon:
               //领卡页面
                startActivity(CouponGetActivity.class);
                break;
            case R.id.tv_goto_used:
                //跳转商品
                Intent intent = new Intent(getActivity(),MainActivity.class);
                // Passes "shopping" under the GO_TO_MAIN key to MainActivity.
                intent.putExtra(MainApplication.GO_TO_MAIN,"shopping");
                startActivity(intent);
                break;
        }
    }

    /**
     * Colors the first tab label with the main color, shows only its underline view and selects
     * status "1"; show2 and show3 follow the same pattern for their tabs.
     */
    private void show1() {
        tv1.setTextColor(getResources().getColor(R.color.main_color));
        tv2.setTextColor(getResources().getColor(R.color.black));
        tv3.setTextColor(getResources().getColor(R.color.black));
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        status = "1";
    }

    private void show2() {
        tv1.setTextColor(getResources().getColor(R.color.black));
        tv2.setTextColor(getResources().getColor(R.color.main_color));
        tv3.setTextColor(getResources().getColor(R.color.black));
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
        view3.setVisibility(View.GONE);
        status = "2";
    }

    private void show3() {
        tv1.setTextColor(getResources().getColor(R.color.black));
        tv2.setTextColor(getResources().getColor(R.color.black));
        tv3.setTextColor(getResources().getColor(R.color.main_color));
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.VISIBLE);
        status = "-1";
    }

    /**
     * Builds a dialog from the notice layout that does not close on outside touches, shows the
     * given text, and closes with the close icon.
     */
    private void showRuleDialog(String content) {
        //加载总体布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_notice, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        TextView tv_content = view.findViewById(R.id.tv_content);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        alertDialog.setView(view);
        alertDialog.setCanceledOnTouchOutside(false);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Sizes the container to 70% of the display width and 50% of its height: for example,
        // 1080x1920 gives 756x960 pixels, with the int casts dropping any fraction.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (display.getWidth()*0.70),(int) (display.getHeight()*0.5));
        frameLayout.setLayoutParams(layoutParams);
        alertDialog.show();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_content.setText(content);
    }



    /**
     * 获取包卡劵
     */
    private void getList() {
        // The request carries the method name, the stored user id and the current tab's status.
        Map<String, String> map = new HashMap<>();
        map.put("method", "user_coupon_list");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("status",status);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
                // showDialog here and dismissDialog in onFinish bracket the request with the base
                // class's dialog.
                showDialog();
            }

            @Override
            public void onSucceed(String data) {
                try {
                    Type type = new TypeToken<ResultsList<CouponBean>>() {
                    }.getType();
                    ResultsList<CouponBean> resultsList = new Gson().fromJson(data, type);
                    // The field now refers to the parsed list; the adapter receives it only
                    // through setList below.
                    couponObjects = resultsList.getData();
                    // On an empty list the adapter is not updated, so items from an earlier tab
                    // stay in it. Hiding the RecyclerView and showing tv_empty is what changes the
                    // screen.
                    if (couponObjects.size() > 0) {
                        couponTypeAdapter.setList(couponObjects);
                        rv_coupon.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        rv_coupon.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parse or view error only prints the stack trace, and the list and empty
                    // views keep their previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failed request always shows the empty state, plus the returned message as a
                // toast.
                rv_coupon.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * 获取规则
     */
    private void getRule() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "grh_desc");
        map.put("code", "YHQ-DESC");
        // Uses the post overload without a context and with empty start and finish handlers, so no
        // dialog brackets this request.
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String data) {
                try {
                    Type type = new TypeToken<ResultsData<RuleBean>>() {
                    }.getType();
                    ResultsData<RuleBean> resultsData = new Gson().fromJson(data, type);
                    RuleBean ruleBean = resultsData.getData();
                    // Passes the rule's desc text straight to the popup; if parsing or reading it
                    // throws, the exception is only printed and no popup appears.
                    showRuleDialog(ruleBean.getDesc());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {
            }
        });
    }


}
