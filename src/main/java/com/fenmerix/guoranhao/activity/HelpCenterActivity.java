/*
 * Shows a help screen of tappable rows and routes each tap to another screen. Five rows open
 * DescToRuleActivity with a different "code" extra, the protocol row opens DescToSafetyActivity,
 * and the call row opens the phone dialer. The phone number is read from SharedPreferencesUtil
 * under feedback_method; it is both shown in tv_call and used to dial. initNetData depends on
 * initView having bound tv_call first.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.rule.DescToRuleActivity;
import com.fenmerix.guoranhao.activity.rule.DescToSafetyActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

/**
 * The activity itself is the click listener for all seven rows, so every tap goes through onClick
 * below.
 */
public class HelpCenterActivity extends BaseActivity implements View.OnClickListener{

    //联系方式
    private LinearLayout ll_link_method;

    //退货规则
    private LinearLayout ll_return_rule;

    //使用红包说明
    private LinearLayout ll_used_red_envelope;

    //查收及接收说明
    private LinearLayout ll_inspection_and_receipt;

    //关于我们
    private LinearLayout ll_about_us;

    //协议
    private LinearLayout ll_protocol;

    /**
     * Row that opens the dialer with the stored feedback number.
     */
    private LinearLayout ll_call;

    /**
     * Displays the same stored value that the call row dials.
     */
    private TextView tv_call;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_help_center;
    }

    @Override
    protected void initView() {
        setTitle("帮助中心");
        // setBackAndLeftTitle returns the back view, so its click listener can be attached
        // directly; tapping it just finishes this screen.
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_link_method = (LinearLayout) findViewById(R.id.ll_link_method);
        ll_return_rule = (LinearLayout) findViewById(R.id.ll_return_rule);
        ll_used_red_envelope = (LinearLayout) findViewById(R.id.ll_used_red_envelope);
        ll_inspection_and_receipt = (LinearLayout) findViewById(R.id.ll_inspection_and_receipt);
        ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
        ll_protocol = (LinearLayout) findViewById(R.id.ll_protocol);
        ll_call = (LinearLayout) findViewById(R.id.ll_call);
        tv_call = (TextView) findViewById(R.id.tv_call);

        // A row whose id is not matched in the onClick switch would be silently ignored.
        ll_link_method.setOnClickListener(this);
        ll_return_rule.setOnClickListener(this);
        ll_used_red_envelope.setOnClickListener(this);
        ll_inspection_and_receipt.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        ll_protocol.setOnClickListener(this);
        ll_call.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        tv_call.setText(SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method));
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity's own click handling run before the rows are dispatched here.
        super.onClick(v);
        // One intent is shared by the five rows that open DescToRuleActivity; only the "code"
        // extra differs between them.
        Intent intentRule = new Intent(HelpCenterActivity.this,DescToRuleActivity.class);
        switch (v.getId()){
            case R.id.ll_link_method:
                intentRule.putExtra("code","LXFS-DESC");
                startActivity(intentRule);
                break;
            case R.id.ll_return_rule:
                intentRule.putExtra("code","BYFW-COUPON-DESC");
                startActivity(intentRule);
                break;
            case R.id.ll_used_red_envelope:
                intentRule.putExtra("code","YHQ-DESC");
                startActivity(intentRule);
                break;
            case R.id.ll_inspection_and_receipt:
                intentRule.putExtra("code","YHQS-DESC");
                startActivity(intentRule);
                break;
            case R.id.ll_protocol:
                // Needs its own intent because the target screen differs; descType is passed as
                // the string "3", not an int.
                Intent intent = new Intent(HelpCenterActivity.this,DescToSafetyActivity.class);
                intent.putExtra("descType","3");
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                intentRule.putExtra("code","GUWM-DESC");
                startActivity(intentRule);
                break;
            case R.id.ll_call:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. The number comes from the same stored value shown in tv_call.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method)));
                // setFlags replaces any existing flags, so the dialer is started in a new task.
                intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentPhone);
                break;
        }
    }
}
