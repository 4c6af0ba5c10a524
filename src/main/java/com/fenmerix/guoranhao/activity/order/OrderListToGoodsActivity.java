/*
 * Shows the order management screen with four tabs: all, unpaid, awaiting self-pickup, and
 * refund/after-sale. A tap on a tab first recolors the labels and underlines for that tab's index.
 * It then replaces the content area with a new OrderListToGoodsFragment whose "chooseStatus"
 * argument holds that tab's status filter. updateCurrentIndex and showFragment share the indexes 0
 * to 3, so a new tab must be added to both, and the first tab is selected when the screen loads.
 */
package com.fenmerix.guoranhao.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.fragment.order.OrderListToGoodsFragment;

public class OrderListToGoodsActivity extends BaseActivity {


    /**
     * Each tab is a row holding a label and an underline view, kept in matching order across the
     * three declarations.
     */
    private LinearLayout ll_all, ll_not_pay, ll_self_pickup, ll_refund;
    private TextView tv_all, tv_not_pay, tv_self_pickup, tv_refund;
    private View tv_all_line, tv_not_pay_line, tv_self_pickup_line, tv_refund_line;
    /**
     * Status filter passed to the fragment; an empty string stands for all orders.
     */
    private String chooseStatus = "";


    @Override
    protected void initView() {
        setTitle("订单管理");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_all_line = (View) findViewById(R.id.tv_all_line);
        ll_not_pay = (LinearLayout) findViewById(R.id.ll_not_pay);
        tv_not_pay = (TextView) findViewById(R.id.tv_not_pay);
        tv_not_pay_line = (View) findViewById(R.id.tv_not_pay_line);
        ll_self_pickup = (LinearLayout) findViewById(R.id.ll_self_pickup);
        tv_self_pickup = (TextView) findViewById(R.id.tv_self_pickup);
        tv_self_pickup_line = (View) findViewById(R.id.tv_self_pickup_line);
        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        tv_refund = (TextView) findViewById(R.id.tv_refund);
        tv_refund_line = (View) findViewById(R.id.tv_refund_line);

        // The activity handles all four tab clicks in onClick.
        ll_all.setOnClickListener(this);
        ll_not_pay.setOnClickListener(this);
        ll_self_pickup.setOnClickListener(this);
        ll_refund.setOnClickListener(this);


    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_order_list_to_goods;
    }

    @Override
    protected void initNetData() {
        // The first tab starts selected, so the full order list shows on entry.
        updateCurrentIndex(0);
        showFragment(0);
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and then the tab switch runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_all: {//全部
                updateCurrentIndex(0);
                showFragment(0);
            }
            break;
            case R.id.ll_not_pay: {//未支付
                updateCurrentIndex(1);
                showFragment(1);
            }
            break;
            case R.id.ll_self_pickup: {//待自取
                updateCurrentIndex(2);
                showFragment(2);
            }
            break;
            case R.id.ll_refund: {//退款/售后
                updateCurrentIndex(3);
                showFragment(3);
            }
            break;
        }
    }


    /**
     * Marks one tab as selected: its label takes main_color and its underline is shown, while the
     * other three turn black with hidden underlines. An index outside 0 to 3 changes nothing.
     */
    private void updateCurrentIndex(int index) {
        switch (index) {
            case 0: {
                tv_all.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_not_pay.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_self_pickup.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_refund.setTextColor(getActivity().getResources().getColor(R.color.black));

                // INVISIBLE rather than GONE keeps each underline's space, so the tab row does not
                // shift height or layout when the selection moves.
                tv_all_line.setVisibility(View.VISIBLE);
                tv_not_pay_line.setVisibility(View.INVISIBLE);
                tv_self_pickup_line.setVisibility(View.INVISIBLE);
                tv_refund_line.setVisibility(View.INVISIBLE);
            }
            break;
            case 1: {
                tv_all.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_not_pay.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_self_pickup.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_refund.setTextColor(getActivity().getResources().getColor(R.color.black));

                tv_all_line.setVisibility(View.INVISIBLE);
                tv_not_pay_line.setVisibility(View.VISIBLE);
                tv_self_pickup_line.setVisibility(View.INVISIBLE);
                tv_refund_line.setVisibility(View.INVISIBLE);
            }
            break;
            case 2: {
                tv_all.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_not_pay.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_self_pickup.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_refund.setTextColor(getActivity().getResources().getColor(R.color.black));

                tv_all_line.setVisibility(View.INVISIBLE);
                tv_not_pay_line.setVisibility(View.INVISIBLE);
                tv_self_pickup_line.setVisibility(View.VISIBLE);
                tv_refund_line.setVisibility(View.INVISIBLE);
            }
            break;
            case 3: {
                tv_all.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_not_pay.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_self_pickup.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_refund.setTextColor(getActivity().getResources().getColor(R.color.main_color));

                tv_all_line.setVisibility(View.INVISIBLE);
                tv_not_pay_line.setVisibility(View.INVISIBLE);
                tv_self_pickup_line.setVisibility(View.INVISIBLE);
                tv_refund_line.setVisibility(View.VISIBLE);
            }
            break;

        }

    }

    /**
     * 按选中的标签设置订单状态筛选条件，并显示对应的订单列表
     *
     * @param index
     */
    private void showFragment(int index) {
        // Maps tab index to status filter: 0 to "", 1 to "1", 2 to "3", 3 to "-3". For example,
        // tapping refund (index 3) sends "-3". Any other index keeps the previous filter.
        if (index == 0) {
            chooseStatus = "";
        } else if (index == 1) {
            chooseStatus = "1";
        } else if (index == 2) {
            chooseStatus = "3";
        } else if (index == 3) {
            chooseStatus = "-3";
        }
        // A new fragment is made on every tap, so tapping the selected tab again reloads its list.
        OrderListToGoodsFragment orderListFragment = new OrderListToGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chooseStatus", chooseStatus);
        orderListFragment.setArguments(bundle);
        // replace removes the fragment currently in fl_content. No back-stack entry is added, so
        // Back leaves the activity instead of stepping through earlier tabs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, orderListFragment)
                .commit();
    }
}
