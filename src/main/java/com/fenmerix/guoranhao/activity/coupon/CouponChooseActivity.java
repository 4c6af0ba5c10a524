/*
 * Lets the user pick one coupon for an order from a list that is passed in, not fetched. The
 * "couponList" extra holds the coupons as a JSON array, and "chooseCouponId" holds the current
 * pick. A tap returns that coupon's id, name and money as result extras and finishes. The "not
 * choose" icon returns the same three keys as empty strings.
 */
package com.fenmerix.guoranhao.activity.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.SubmitGroupOrderActivity;
import com.fenmerix.guoranhao.adapter.CouponChooseAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单提交页面的红包卡券选择页面
 */
public class CouponChooseActivity extends BaseActivity {

    private ImageView iv_not_choose;
    private TextView tv_empty;
    private RecyclerView rv_coupon;
    private CouponChooseAdapter couponChooseAdapter;
    private List<CouponBean> couponObjects = new ArrayList<>();
    private String chooseCouponId, jsonData;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_coupon_choose;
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

        iv_not_choose = (ImageView) findViewById(R.id.iv_not_choose);
        iv_not_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponChooseActivity.this, SubmitGroupOrderActivity.class);
                // Empty strings under all three keys are the result for choosing no coupon.
                intent.putExtra("chooseCouponId", "");
                intent.putExtra("chooseCouponName", "");
                intent.putExtra("chooseCouponMoney", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        rv_coupon = (RecyclerView) findViewById(R.id.rv_coupon);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
        rv_coupon.setLayoutManager(linearLayoutManager);
        // The adapter starts with the empty initial list; couponObjects is then replaced by the
        // parsed list below and handed over through setList.
        couponChooseAdapter = new CouponChooseAdapter(couponObjects, this);
        rv_coupon.setAdapter(couponChooseAdapter);
        couponChooseAdapter.setOnItemClickListener(new CouponChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the couponObjects field at tap time, so it indexes the parsed list, not
                // the empty one the adapter was built with.
                CouponBean bean = couponObjects.get(position);
                // The intent is only result data; SubmitGroupOrderActivity is not started from
                // here.
                Intent intent = new Intent(CouponChooseActivity.this, SubmitGroupOrderActivity.class);
                intent.putExtra("chooseCouponId", bean.getId());
                intent.putExtra("chooseCouponName", bean.getCouponName());
                intent.putExtra("chooseCouponMoney", bean.getCouponMoney());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Requires extras on the launching intent, and "couponList" must be a JSON array of coupon
        // objects; malformed JSON makes Gson throw here, with nothing to catch it.
        chooseCouponId = getIntent().getExtras().getString("chooseCouponId");
        jsonData = getIntent().getExtras().getString("couponList");
        couponObjects = new Gson().fromJson(jsonData, new TypeToken<List<CouponBean>>() {
        }.getType());
        // The current selection id is passed along with the list.
        couponChooseAdapter.setList(couponObjects, chooseCouponId);
    }

    @Override
    protected void initNetData() {

    }

    @Override
    protected void customDestroy() {

    }
}
