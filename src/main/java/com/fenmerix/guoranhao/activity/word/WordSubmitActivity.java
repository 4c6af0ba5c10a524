/*
 * Lets the user submit an exchange request for one goods item at a pickup store they choose. The
 * user, group and activity ids and the goods bean come in as intent extras, and initNetData shows
 * the goods. Tapping the store prompt or row opens WorsChooseFirmActivity for a result, and
 * onActivityResult copies the chosen store into fields and views. The submit button posts the ids
 * and the store id only after a store has been chosen, then closes the screen on any parsed reply.
 */
package com.fenmerix.guoranhao.activity.word;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.WordActivityInfo;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.widget.ViolentClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//提交兑换申请
public class WordSubmitActivity extends BaseActivity {
    private TextView tv_choose_firm_address, tv_firm_name, tv_firm_address, tv_business_hours,
            tv_call_firm, tv_goods_name, tv_goods_size, tv_goods_price, tv_goto_pay;
    private LinearLayout ll_firm_info;
    private ImageView iv_goods_logo;

    /**
     * All start as "", so the empty-firmId check blocks submission until a store comes back from
     * the chooser.
     */
    private String firmId = "", firmName = "", firmAddress = "", firmLinkTel = "", firmPickUpTime = "";
    private String cuserId = "", groupId = "", activityId = "";

    /**
     * Static handle to the live screen, set in initView.
     */
    public static WordSubmitActivity instance = null;

    @Override
    protected void customDestroy() {
        // Cleared only if it still points to this activity, so an older screen being destroyed
        // cannot wipe out a newer one's handle.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void initView() {
        instance = this;
        setTitle("兑换申请");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_choose_firm_address = (TextView) findViewById(R.id.tv_choose_firm_address);
        ll_firm_info = (LinearLayout) findViewById(R.id.ll_firm_info);
        tv_firm_name = (TextView) findViewById(R.id.tv_firm_name);
        tv_firm_address = (TextView) findViewById(R.id.tv_firm_address);
        tv_business_hours = (TextView) findViewById(R.id.tv_business_hours);
        tv_call_firm = (TextView) findViewById(R.id.tv_call_firm);
        iv_goods_logo = (ImageView) findViewById(R.id.iv_goods_logo);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_size = (TextView) findViewById(R.id.tv_goods_size);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goto_pay = (TextView) findViewById(R.id.tv_goto_pay);

        tv_choose_firm_address.setOnClickListener(this);
        ll_firm_info.setOnClickListener(this);
        tv_call_firm.setOnClickListener(this);
        tv_goto_pay.setOnClickListener(payClickListener);
    }

    @Override
    protected void initNetData() {
        // getExtras() must not be null here, so callers have to start this screen with extras.
        cuserId = getIntent().getExtras().getString("cuserId");
        groupId = getIntent().getExtras().getString("groupId");
        activityId = getIntent().getExtras().getString("activityId");

        // The goods bean arrives as a Serializable extra and is only displayed, not sent in the
        // request.
        WordActivityInfo.GoodsLibraryBean goodsLibraryBean=(WordActivityInfo.GoodsLibraryBean)getIntent().getExtras().getSerializable("goodsLibraryBean");
        Glide.with(this)
                .load(goodsLibraryBean.getGoodsLogo())
                .error(R.mipmap.icon_default_green)
                .into(iv_goods_logo);
        tv_goods_name.setText(goodsLibraryBean.getGoodsName());
        tv_goods_size.setText("X1");
        tv_goods_price.setText("￥0");
    }


    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_word_submit;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_choose_firm_address:
            case R.id.ll_firm_info: {
                Intent intent = new Intent(WordSubmitActivity.this, WorsChooseFirmActivity.class);
                // The current firmId, "" before any choice, goes to the chooser; request code 3003
                // is matched again in onActivityResult.
                intent.putExtra("chooseFirmId", firmId);
                intent.putExtra("cuserId", cuserId);
                intent.putExtra("activityId", activityId);
                startActivityForResult(intent, 3003);
                break;
            }
            case R.id.tv_call_firm: {
                // The dialog uses the stored hours and phone number, so it only has content after
                // a store has been chosen.
                String message = "营业时间：" + firmPickUpTime + "\n";
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(message + "确定拨打电话：" + firmLinkTel + "吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +firmLinkTel));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns no RESULT_OK, so the earlier choice and views stay as they
        // were.
        if (requestCode == 3003 && resultCode == RESULT_OK) {
            firmId = data.getExtras().getString("chooseFirmId");
            firmName = data.getExtras().getString("chooseFirmName");
            firmAddress = data.getExtras().getString("chooseFirmAddress");
            firmPickUpTime = data.getExtras().getString("chooseFirmPickUpTime");
            firmLinkTel = data.getExtras().getString("chooseFirmLinkTel");

            tv_firm_name.setText(firmName);
            tv_firm_address.setText(firmAddress);
            tv_business_hours.setText(firmPickUpTime);
            // Once a store is known, the store details row replaces the "choose store" prompt.
            ll_firm_info.setVisibility(View.VISIBLE);
            tv_choose_firm_address.setVisibility(View.GONE);
        }
    }

    ViolentClickListener payClickListener = new ViolentClickListener() {

        @Override
        protected void onSingleClick() {
            // Blocks the request until a store has been chosen, since firmId stays "" until then.
            if (TextUtils.isEmpty(firmId)) {
                showToast("请先选择门店");
            } else {
                submitCart();
            }


        }
    };

    private void submitCart() {
        // Every id goes as a form parameter; groupId and activityId are the values read from the
        // intent.
        Map<String, String> params = new HashMap<>();
        params.put("method", "initiate_change");
        params.put("cuserId", cuserId);
        params.put("groupId", groupId);
        params.put("activityId", activityId);
        params.put("firmId", firmId);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String s) {
                try {
                    JSONObject json_s = new JSONObject(s);
                    String  statusCode = json_s.optString("statusCode");
                    String  statusStr= json_s.optString("statusStr");
                    // Only the status code "100000" counts as success; otherwise the server's
                    // statusStr is shown, which optString returns as "" when absent.
                    if(statusCode.equals("100000")){
                        showToast("已提交申请，等待客服审核");
                    }else {
                        showToast(statusStr);
                    }

                    // The screen closes after any parsed reply, whether it succeeded or not. An
                    // unparseable reply or a network failure leaves it open, with a message.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("提交失败，请重试");
                }
            }

            @Override
            public void onFailed(String s) {
                showToast("提交失败，请重试");
            }

            @Override
            public void onFinish() {

            }
        });

    }
}
