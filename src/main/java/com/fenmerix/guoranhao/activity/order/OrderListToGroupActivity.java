/*
 * Hosts a four-tab filter over group orders. Each tab is a LinearLayout with a label TextView and
 * an underline View, and updateCurrentIndex restyles these. showFragment turns the same tab index
 * into a chooseStatus string and swaps a new OrderListToGroupFragment into fl_content with that
 * string as its argument. Both methods are always called in pairs with the same index, from
 * initNetData for the first display and from onClick for taps, so the highlighted tab and the
 * loaded list stay in step.
 */
package com.fenmerix.guoranhao.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.fragment.order.OrderListToGroupFragment;

public class OrderListToGroupActivity extends BaseActivity {

    private LinearLayout ll_grouping;
    private LinearLayout ll_group_success;
    private LinearLayout ll_group_fail;
    private LinearLayout ll_group_all;
    private TextView tv_grouping;
    private TextView tv_group_success;
    private TextView tv_group_fail;
    private TextView tv_group_all;
    private View tv_group_all_line;
    private View tv_grouping_line;
    private View tv_group_success_line;
    private View tv_group_fail_line;
    /**
     * Status string handed to the fragment. Its starting value equals what showFragment assigns
     * for tab 0, and each showFragment call with an index from 0 to 3 overwrites it.
     */
    private String chooseStatus = "4";

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_order_list_to_group;
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void initView() {
        setTitle("订单管理");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_group_all = (LinearLayout) findViewById(R.id.ll_group_all);
        tv_group_all = (TextView) findViewById(R.id.tv_group_all);
        tv_group_all_line = findViewById(R.id.tv_group_all_line);

        ll_grouping = (LinearLayout) findViewById(R.id.ll_grouping);
        tv_grouping = (TextView) findViewById(R.id.tv_grouping);
        tv_grouping_line = findViewById(R.id.tv_grouping_line);

        ll_group_success = (LinearLayout) findViewById(R.id.ll_group_success);
        tv_group_success = (TextView) findViewById(R.id.tv_group_success);
        tv_group_success_line = findViewById(R.id.tv_group_success_line);

        ll_group_fail = (LinearLayout) findViewById(R.id.ll_group_fail);
        tv_group_fail = (TextView) findViewById(R.id.tv_group_fail);
        tv_group_fail_line = findViewById(R.id.tv_group_fail_line);

        // All four tabs share this activity as their listener, and onClick tells them apart by
        // view id, so each id registered here needs a matching case there.
        ll_group_all.setOnClickListener(this);
        ll_grouping.setOnClickListener(this);
        ll_group_success.setOnClickListener(this);
        ll_group_fail.setOnClickListener(this);

    }


    @Override
    protected void initNetData() {
        // Opens on tab 0, so the first list loaded uses chooseStatus 4, the same value the field
        // starts with.
        updateCurrentIndex(0);
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; ids not listed below reach the default branch and change
        // nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_group_all:
                updateCurrentIndex(0);
                showFragment(0);
                break;
            case R.id.ll_grouping:
                updateCurrentIndex(1);
                showFragment(1);
                break;
            case R.id.ll_group_success:
                updateCurrentIndex(2);
                showFragment(2);
                break;
            case R.id.ll_group_fail:
                updateCurrentIndex(3);
                showFragment(3);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights exactly one tab: its label gets main_color and its underline becomes VISIBLE,
     * while the other three labels turn black with INVISIBLE underlines, which keep their layout
     * space, unlike GONE. For example, index 2 colours tv_group_success and shows only
     * tv_group_success_line. Any index outside 0 to 3 leaves the previous styling untouched.
     */
    private void updateCurrentIndex(int index) {
        switch (index) {
            case 0:
                // Each case sets all four labels and all four lines, so the method never needs to
                // know which tab was selected before.
                tv_group_all.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_grouping.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_group_success.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_group_fail.setTextColor(getActivity().getResources().getColor(R.color.black));

                tv_group_all_line.setVisibility(View.VISIBLE);
                tv_grouping_line.setVisibility(View.INVISIBLE);
                tv_group_success_line.setVisibility(View.INVISIBLE);
                tv_group_fail_line.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_group_all.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_grouping.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_group_success.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_group_fail.setTextColor(getActivity().getResources().getColor(R.color.black));

                tv_group_all_line.setVisibility(View.INVISIBLE);
                tv_grouping_line.setVisibility(View.VISIBLE);
                tv_group_success_line.setVisibility(View.INVISIBLE);
                tv_group_fail_line.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_group_all.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_grouping.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_group_success.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_group_fail.setTextColor(getActivity().getResources().getColor(R.color.black));

                tv_group_all_line.setVisibility(View.INVISIBLE);
                tv_grouping_line.setVisibility(View.INVISIBLE);
                tv_group_success_line.setVisibility(View.VISIBLE);
                tv_group_fail_line.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tv_group_all.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_grouping.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_group_success.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_group_fail.setTextColor(getActivity().getResources().getColor(R.color.main_color));

                tv_group_all_line.setVisibility(View.INVISIBLE);
                tv_grouping_line.setVisibility(View.INVISIBLE);
                tv_group_success_line.setVisibility(View.INVISIBLE);
                tv_group_fail_line.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Translates a tab index into the status string and loads a list for it. For example, index 3
     * sets chooseStatus to 2 and hands that to a brand-new fragment.
     */
    private void showFragment(int index) {
        // chooseStatus: 0 grouping, 1 success, 2 fail, 4 all
        if (index == 0) {
            // An index outside 0 to 3 matches no branch, so the last chooseStatus would be sent
            // again.
            chooseStatus = "4";
        } else if (index == 1) {
            chooseStatus = "0";
        } else if (index == 2) {
            chooseStatus = "1";
        } else if (index == 3) {
            chooseStatus = "2";
        }

        // A new fragment is built on every call, including a tap on the tab that is already
        // selected, so that tap also swaps in a fresh instance.
        OrderListToGroupFragment fragment = new OrderListToGroupFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the status only through this Bundle key.
        bundle.putString("chooseStatus", chooseStatus);
        fragment.setArguments(bundle);
        // replace removes whatever fragment sits in fl_content before adding this one, so only one
        // list is attached at a time. commit schedules the transaction rather than running it at
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

}
