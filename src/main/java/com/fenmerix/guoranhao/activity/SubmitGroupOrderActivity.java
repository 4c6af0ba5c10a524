/*
 * Runs the checkout screen for a group-buy order. It parses the order preview JSON passed in the
 * launching Intent, fills the goods, price, coupon and pay-method views, and lets the user switch
 * between delivery and store pickup or pick an address, store or coupon. Each change of pickup
 * mode, address or store re-posts the shop_cart_submit_group request, whose reply replaces
 * `result` and is parsed again by setGoodsData. The pay button posts
 * shop_cart_submit_group_pay_two, and choosePay routes the reply to the Alipay SDK on a worker
 * thread, the WeChat SDK, a wallet password flow or LklWebViewActivity. Requests read fields such
 * as firmId, addressId, pickupMethod, choosePay and chooseCouponId, so these must be set before
 * the request that needs them.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.address.AddressManagerActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponChooseActivity;
import com.fenmerix.guoranhao.activity.firm.FirmListChooseActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGroup0Activity;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.alipay.OrderInfoUtil2_0;
import com.fenmerix.guoranhao.alipay.PayResult;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.bean.CouponBean;
import com.fenmerix.guoranhao.bean.GroupSubmitBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.WXPayBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.TimeUtils;
import com.fenmerix.guoranhao.widget.Keyboard;
import com.fenmerix.guoranhao.widget.PayEditText;
import com.fenmerix.guoranhao.widget.ViolentClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubmitGroupOrderActivity extends BaseActivity {

    /**
     * Static handle to the live screen: initView sets it, and customDestroy clears it only while
     * it still points at this object.
     */
    public static SubmitGroupOrderActivity instance;

    private LinearLayout ll_firm_info;
    private TextView tv_firm_name;
    private TextView tv_firm_address;
    private TextView tv_business_hours;
    private TextView tv_call_firm;
    private TextView tv_choose_time_desc;
    private TextView tv_group_pickup_time;

    private ImageView iv_group_logo;
    private TextView tv_group_count;
    private TextView tv_group_name;
    private TextView tv_group_size;
    private TextView tv_group_price;
    private LinearLayout ll_red_envelope;
    private TextView tv_red_envelope_money;
    private TextView tv_post_cost;
    private TextView tv_order_money;
    private TextView tv_goto_pay;
    private LinearLayout ll_is_vip;
    private TextView tv_goto_recharge;

    private LinearLayout ll_lakala;
    private LinearLayout ll_weixin;
    private LinearLayout ll_ali;
    private ImageView iv_choose_lakala;
    private ImageView iv_choose_wx;
    private ImageView iv_choose_ali;

    private ImageView iv_choose_wallet;
    private TextView tv_choose_wallet_desc;


    private LinearLayout ll_delivery;
    private TextView tv_delivery;
    private View tv_delivery_line;
    private LinearLayout ll_pickup;
    private TextView tv_pickup;
    private View tv_pickup_line;

    private LinearLayout ll_customer_info;
    private TextView tv_choose_customer_address;
    private RelativeLayout rl_choose_customer_address;
    private TextView tv_customer_address;
    private TextView tv_customer_name;
    private TextView tv_customer_mobile;

    private TextView tv_tishi_delivery;
    private TextView tv_tishi_pickup;


    /**
     * Group activity id read from the "actId" Intent extra and sent unchanged with both the
     * preview and the pay request.
     */
    private String actId;
    /**
     * Stays empty until a default address loads or one is picked, so the preview request may carry
     * an empty addrId.
     */
    private String addressId = "";
    /**
     * Filled from the pay reply, then passed to the wallet, WeChat, Alipay and order-detail steps.
     */
    private String orderCode = "";
    /**
     * Store fields start from SharedPreferences and are replaced by the store chooser result;
     * firmId also selects which delivery methods getDeliveryMethod asks about.
     */
    private String firmId = "";
    private String firmName = "";
    private String firmAddress = "";
    private String firmLinkTel = "";
    private String firmPickUpTime = "";

    /**
     * Starts on WeChat; getPayMethod may switch it to 4 once the enabled pay channels are known.
     */
    private int choosePay = 2;    //1.钱包,2.微信,3.支付宝,4.拉卡拉
    /**
     * initNetData sets this to 1 before the first draw, so the screen opens in pickup mode until
     * getDeliveryMethod says otherwise.
     */
    private int pickupMethod = 2;//是否到店自提 2.否 1.是
    private int groupType = 1;//拼团类型

    private AddressBean addressBean;
    private GroupSubmitBean groupSubmitBean;
    private GroupSubmitBean.GroupActivityBean groupActivity;
    private GroupSubmitBean.OrderBean order;

    /**
     * Raw preview JSON that setGoodsData parses: first the "result" Intent extra, later each
     * successful shop_cart_submit_group reply.
     */
    private String result = "";

    /**
     * Holds only the coupons whose isCanUse is "1"; while it is empty the red-envelope row ignores
     * taps.
     */
    private List<CouponBean> usedCouponBeans = new ArrayList<>();
    /**
     * Taken from the server's couponCanUseCount, not from the size of usedCouponBeans, and shown
     * in the "N张可用红包" text.
     */
    private int couponCount = 0;
    private String chooseCouponId = "";
    private String chooseCouponName = "";
    /**
     * Kept as a string and parsed with Double.parseDouble when a coupon is applied to the
     * displayed total.
     */
    private String chooseCouponMoney = "0";

    @Override
    protected void initView() {
        // Published before anything else so the static handle is valid for the whole life of the
        // screen.
        instance=this;
        setTitle("提交订单");
        // The left "返回" title simply closes the screen, with no confirmation.
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_firm_info=findViewById(R.id.ll_firm_info);
        tv_firm_name=findViewById(R.id.tv_firm_name);
        tv_firm_address=findViewById(R.id.tv_firm_address);
        tv_business_hours=findViewById(R.id.tv_business_hours);
        tv_call_firm=findViewById(R.id.tv_call_firm);
        tv_choose_time_desc=findViewById(R.id.tv_choose_time_desc);
        tv_group_pickup_time=findViewById(R.id.tv_group_pickup_time);

        iv_group_logo=findViewById(R.id.iv_group_logo);
        tv_group_count=findViewById(R.id.tv_group_count);
        tv_group_name=findViewById(R.id.tv_group_name);
        tv_group_size=findViewById(R.id.tv_group_size);
        tv_group_price=findViewById(R.id.tv_group_price);
        ll_red_envelope=findViewById(R.id.ll_red_envelope);
        tv_red_envelope_money=findViewById(R.id.tv_red_envelope_money);
        tv_post_cost=findViewById(R.id.tv_post_cost);
        tv_order_money=findViewById(R.id.tv_order_money);
        tv_goto_pay=findViewById(R.id.tv_goto_pay);
        ll_is_vip=findViewById(R.id.ll_is_vip);
        tv_goto_recharge=findViewById(R.id.tv_goto_recharge);

        ll_lakala=findViewById(R.id.ll_lakala);
        ll_weixin=findViewById(R.id.ll_weixin);
        ll_ali=findViewById(R.id.ll_ali);
        iv_choose_lakala=findViewById(R.id.iv_choose_lakala);
        iv_choose_wx=findViewById(R.id.iv_choose_wx);
        iv_choose_ali=findViewById(R.id.iv_choose_ali);
        iv_choose_wallet=findViewById(R.id.iv_choose_wallet);

        tv_choose_wallet_desc=findViewById(R.id.tv_choose_wallet_desc);

        ll_delivery=findViewById(R.id.ll_delivery);
        tv_delivery=findViewById(R.id.tv_delivery);
        tv_delivery_line=findViewById(R.id.tv_delivery_line);
        ll_pickup=findViewById(R.id.ll_pickup);
        tv_pickup=findViewById(R.id.tv_pickup);
        tv_pickup_line=findViewById(R.id.tv_pickup_line);

        ll_customer_info=findViewById(R.id.ll_customer_info);
        tv_choose_customer_address=findViewById(R.id.tv_choose_customer_address);
        rl_choose_customer_address=findViewById(R.id.rl_choose_customer_address);
        tv_customer_address=findViewById(R.id.tv_customer_address);
        tv_customer_name=findViewById(R.id.tv_customer_name);
        tv_customer_mobile=findViewById(R.id.tv_customer_mobile);

        tv_tishi_delivery=findViewById(R.id.tv_tishi_delivery);
        tv_tishi_pickup=findViewById(R.id.tv_tishi_pickup);

        // These views route to the onClick override below through this activity as the listener.
        ll_firm_info.setOnClickListener(this);
        tv_call_firm.setOnClickListener(this);
        tv_goto_recharge.setOnClickListener(this);
        ll_red_envelope.setOnClickListener(this);
        iv_choose_lakala.setOnClickListener(this);
        iv_choose_wx.setOnClickListener(this);
        iv_choose_ali.setOnClickListener(this);
        iv_choose_wallet.setOnClickListener(this);
        // The pay button has its own listener and never reaches onClick; it leads to
        // submitGroupPay.
        tv_goto_pay.setOnClickListener(payClickListener);
        ll_delivery.setOnClickListener(this);
        ll_pickup.setOnClickListener(this);
        tv_choose_customer_address.setOnClickListener(this);
        rl_choose_customer_address.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {

        // Asynchronous: its reply may arrive after the rest of this method has run, and it then
        // fills the address card and the out-of-range tip.
        getDefaultAddress();
        // Draws pickup mode at once, before the delivery method reply decides which tabs the store
        // allows.
        pickupMethod=1;
        chooseType();

        // Store details come from the values stored in preferences; a store picked later through
        // request code 3003 overrides them.
        firmId = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId);
        firmName = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmName);
        firmAddress = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmAddress);
        firmLinkTel = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmLinkTel);
        firmPickUpTime = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmPickUpTime);
        tv_firm_name.setText(firmName);
        tv_firm_address.setText(firmAddress);
        tv_business_hours.setText(firmPickUpTime);

        // The launching Intent must carry extras actId, groupType and result; result is the
        // preview JSON that setGoodsData reads right after.
        actId=getIntent().getExtras().getString("actId");
        groupType=getIntent().getExtras().getInt("groupType");
        result=getIntent().getExtras().getString("result");
        setGoodsData();

        // Both requests are asynchronous; getDeliveryMethod may force a pickup mode and re-post
        // the preview once its reply arrives.
        getPayMethod();
        getDeliveryMethod();
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_submit_group_order;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the wallet screen; nothing here refreshes the wallet state when the user comes
            // back.
            case R.id.tv_goto_recharge:
                startActivity(WalletActivity.class);
                break;
            // Each pay option sets choosePay to its code and ticks only its own icon, so exactly
            // one of the four icons shows as chosen.
            case R.id.iv_choose_ali:
                choosePay=3;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
                break;
            case R.id.iv_choose_lakala:
                choosePay=4;
                iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
                break;
            case R.id.iv_choose_wallet:
                choosePay=1;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_choosed);
                break;
            case R.id.iv_choose_wx:
                choosePay=2;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
                break;

            // Switching tabs redraws the layout and then re-posts the preview, so setGoodsData
            // redraws the prices for the new pickupMethod.
            case R.id.ll_pickup:
                pickupMethod=1;
                chooseType();
                submitGroup();
                break;
            case R.id.ll_delivery:
                pickupMethod=2;
                chooseType();
                submitGroup();
                break;

            // The text prompt and the filled address card both open the address list; its result
            // comes back to onActivityResult under request code 3005.
            case R.id.tv_choose_customer_address:
            case R.id.rl_choose_customer_address://选择地址
                Intent intentAddress = new Intent(this, AddressManagerActivity.class);
                intentAddress.putExtra("isFrom", "submitGroup");
                startActivityForResult(intentAddress, 3005);
                break;
            // Passes the current firmId so the chooser knows the present store; the result returns
            // under request code 3003.
            case R.id.ll_firm_info://选择门店
                Intent intentFirm = new Intent(this, FirmListChooseActivity.class);
                intentFirm.putExtra("chooseFirmId", firmId);
                startActivityForResult(intentFirm, 3003);
                break;
            // The dialog shows the business hours and the phone number; "呼叫" opens the dialer with
            // a tel: URI, and ACTION_DIAL leaves the call to the user.
            case R.id.tv_call_firm://打电话
                StringBuilder sb = new StringBuilder();
                sb.append("营业时间：" + firmPickUpTime + "\n");
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage(sb.toString() + "确定拨打电话：" + firmLinkTel + "吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {//添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //直接跳入拨号界面
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + firmLinkTel));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            // Does nothing when no usable coupon exists; otherwise it sends the usable list as
            // JSON plus the current choice and waits for request code 3004.
            case R.id.ll_red_envelope://红包
                if (usedCouponBeans.size()==0){
                    return;
                }
                Intent intentCoupon = new Intent(this, CouponChooseActivity.class);
                intentCoupon.putExtra("chooseCouponId", chooseCouponId);
                intentCoupon.putExtra("couponList", new Gson().toJson(usedCouponBeans));
                startActivityForResult(intentCoupon, 3004);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Address result: the new id goes into addressId before submitGroup posts it, and
        // setAddressData refreshes the card and the out-of-range tip.
        if (requestCode == 3005 && resultCode == RESULT_OK) {
            addressBean = (AddressBean) data.getSerializableExtra("addrBean");
            addressId = addressBean.getId();
            setAddressData();
            submitGroup();
        } else if (requestCode == 3003 && resultCode == RESULT_OK) {
            firmId = data.getExtras().getString("chooseFirmId");
            firmName = data.getExtras().getString("chooseFirmName");
            firmAddress = data.getExtras().getString("chooseFirmAddress");
            firmPickUpTime = data.getExtras().getString("chooseFirmPickUpTime");
            firmLinkTel = data.getExtras().getString("chooseFirmLinkTel");
            tv_firm_name.setText(firmName);
            tv_firm_address.setText(firmAddress);
            tv_business_hours.setText(firmPickUpTime);
            getDeliveryMethod();
            submitGroup();
        } else if (requestCode == 3004 && resultCode == RESULT_OK) {
            chooseCouponId = data.getExtras().getString("chooseCouponId");
            if (!TextUtils.isEmpty(chooseCouponId)) {
                chooseCouponName = data.getExtras().getString("chooseCouponName");
                chooseCouponMoney = data.getExtras().getString("chooseCouponMoney");

                tv_red_envelope_money.setText(chooseCouponName);

                // Subtracts the coupon from the server total for display only. For example,
                // orderMoney "30.00" and chooseCouponMoney "5" pass 25.0 to
                // DisplayUtils.formatDoule.
                String formatDoule=DisplayUtils.formatDoule(Double.parseDouble(order.getOrderMoney())-Double.parseDouble(chooseCouponMoney));
                tv_order_money.setText("¥"+formatDoule);
                tv_goto_pay.setText("需支付¥"+formatDoule);
            }else {
                tv_red_envelope_money.setText(couponCount+"张可用红包");
                String formatDoule=DisplayUtils.formatDoule(order.getOrderMoney());
                tv_order_money.setText("¥"+formatDoule);
                tv_goto_pay.setText("需支付¥"+formatDoule);
            }
        }
    }


    /**
     * 选择是否自提
     */
    private void chooseType() {
        // pickupMethod 2 means delivery. The active tab gets the main color at 16sp with its
        // underline, and the other tab gets black4 at 14sp with its line hidden.
        if (pickupMethod==2){
            tv_delivery.setTextColor(getResources().getColor(R.color.main_color));
            tv_delivery.setTextSize(16);
            tv_delivery_line.setVisibility(View.VISIBLE);
            tv_pickup.setTextColor(getResources().getColor(R.color.black4));
            tv_pickup.setTextSize(14);
            tv_pickup_line.setVisibility(View.INVISIBLE);
            ll_customer_info.setVisibility(View.VISIBLE);
            ll_firm_info.setVisibility(View.GONE);
            tv_tishi_pickup.setVisibility(View.GONE);

            tv_choose_time_desc.setText("配送时间");
            // With no address loaded yet, the delivery tip keeps whatever visibility it already
            // had.
            if (addressBean!=null){
                // An overRange of "1" shows the delivery tip; any other value hides it.
                if (addressBean.getOverRange().equals("1")){
                    tv_tishi_delivery.setVisibility(View.VISIBLE);
                }else {
                    tv_tishi_delivery.setVisibility(View.GONE);
                }
            }
            tv_tishi_pickup.setVisibility(View.GONE);
        }else {
            tv_delivery.setTextColor(getResources().getColor(R.color.black4));
            tv_delivery.setTextSize(14);
            tv_delivery_line.setVisibility(View.INVISIBLE);
            tv_pickup.setTextColor(getResources().getColor(R.color.main_color));
            tv_pickup.setTextSize(16);
            tv_pickup_line.setVisibility(View.VISIBLE);
            ll_customer_info.setVisibility(View.GONE);
            tv_tishi_delivery.setVisibility(View.GONE);
            ll_firm_info.setVisibility(View.VISIBLE);
            tv_tishi_pickup.setVisibility(View.VISIBLE);
            tv_choose_time_desc.setText("自提时间");
        }
    }

    private void setAddressData() {
        // Swaps the "choose address" prompt for the filled card; addressBean must be set before
        // this runs.
        tv_choose_customer_address.setVisibility(View.GONE);
        rl_choose_customer_address.setVisibility(View.VISIBLE);

        // Joins province, city and county, then a space, then the place name, address and street,
        // with no other separators.
        tv_customer_address.setText(addressBean.getProvinceName() + addressBean.getCityName() + addressBean.getCountyName() + " " + addressBean.getAddName() + addressBean.getAddress() + addressBean.getStreet());
        tv_customer_name.setText(addressBean.getConsignee());
        tv_customer_mobile.setText(addressBean.getMobile());

        // Shown on the delivery page whenever the chosen address has overRange "1".
        if (addressBean.getOverRange().equals("1")){
            tv_tishi_delivery.setVisibility(View.VISIBLE);
        }else {
            tv_tishi_delivery.setVisibility(View.GONE);
        }
    }

    private void setGoodsData() {
        try {
            // A TypeToken keeps the generic ResultsData<GroupSubmitBean> type so that Gson can
            // fill the nested data object.
            Type type = new TypeToken<ResultsData<GroupSubmitBean>>() {
            }.getType();
            ResultsData<GroupSubmitBean> groupSubmitBeanResultsData = new Gson().fromJson(result, type);
            groupSubmitBean=groupSubmitBeanResultsData.getData();

            groupActivity=groupSubmitBean.getGroupActivity();
            order=groupSubmitBean.getOrder();

            // ll_is_vip is shown only when isVip is 0; any other value hides it.
            if (groupSubmitBean.getIsVip()==0){
                ll_is_vip.setVisibility(View.VISIBLE);
            }else {
                ll_is_vip.setVisibility(View.GONE);
            }

            // Shows the pickup window as the two dates converted by TimeUtils.dataChange and
            // joined with "~".
            tv_group_pickup_time.setText(TimeUtils.dataChange(groupActivity.getPickUpSelfStartTime())+"~"+TimeUtils.dataChange(groupActivity.getPickUpSelfEndTime()));
            // Uses the logo of the first order detail. An empty list throws here, and because the
            // catch only logs, the views below keep their previous values.
            Glide.with(this).load(order.getOrderDetailsList().get(0).getGoodsLogo()).error(R.mipmap.icon_default_green).into(iv_group_logo);
            tv_group_count.setText(groupActivity.getMemberLimit()+"人团");
            tv_group_name.setText("\t\t\t\t\t\t"+groupActivity.getGoodsName());
            tv_group_price.setText("¥"+groupActivity.getGroupPrice());
            tv_post_cost.setText("¥"+order.getPostCost());
            tv_order_money.setText("¥"+order.getOrderMoney());
            tv_goto_pay.setText("需支付¥"+order.getOrderMoney());

            // Each preview refresh drops any chosen coupon and rebuilds the usable list, matching
            // the totals above, which are reset to the server's orderMoney.
            couponCount=groupSubmitBean.getCouponCanUseCount();
            chooseCouponId = "";
            usedCouponBeans.clear();
            List<CouponBean> couponInfolist=groupSubmitBean.getCouponInfolist();
            for (int i=0;i<couponInfolist.size();i++){
                CouponBean couponBean=couponInfolist.get(i);
                // Only entries whose isCanUse equals "1" go to the coupon chooser.
                if (couponBean.getIsCanUse().equals("1")){
                    usedCouponBeans.add(couponBean);
                }
            }

            if (couponCount>0){
                tv_red_envelope_money.setText(couponCount+"张可用红包");
            }else {
                tv_red_envelope_money.setText("无可用红包");
            }

            // isCanPay 1 enables tapping the wallet icon and hides its explanation; otherwise the
            // click listener is removed and the explanation shown.
            if (order.getIsCanPay() == 1) {
                iv_choose_wallet.setOnClickListener(this);
                tv_choose_wallet_desc.setVisibility(View.INVISIBLE);
            }else {
                iv_choose_wallet.setOnClickListener(null);
                tv_choose_wallet_desc.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Last pay-channel flags from the server; optInt gives 0 when a key is missing.
     */
    int wx =0;
    int ali =0;
    private void getPayMethod(){
        Map<String, String> params = new HashMap<>();
        params.put("method", "pay_method");

        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    if ("100000".equals(statusCode)) {
                        String data=jsonObject.optString("data");
                        JSONObject jsonObjectData = new JSONObject(data);
                        wx=jsonObjectData.optInt("wx",0);
                        ali=jsonObjectData.optInt("ali",0);

                        // Flags 1/1 show WeChat and Alipay and pick WeChat. Every other matched
                        // pair shows Lakala and picks it (4): 2/2 hides both others, 1/2 keeps
                        // WeChat, 2/1 keeps Alipay.
                        if (wx==1 &&ali==1){
                            ll_lakala.setVisibility(View.GONE);
                            ll_weixin.setVisibility(View.VISIBLE);
                            ll_ali.setVisibility(View.VISIBLE);
                            iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                            choosePay=2;
                        }else if (wx==2&&ali==2){
                            ll_lakala.setVisibility(View.VISIBLE);
                            ll_weixin.setVisibility(View.GONE);
                            ll_ali.setVisibility(View.GONE);
                            iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                            choosePay=4;
                        }else if (wx==1&&ali==2){
                            ll_lakala.setVisibility(View.VISIBLE);
                            ll_weixin.setVisibility(View.VISIBLE);
                            ll_ali.setVisibility(View.GONE);
                            iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                            choosePay=4;
                        }else if (wx==2&&ali==1) {
                            ll_lakala.setVisibility(View.VISIBLE);
                            ll_weixin.setVisibility(View.GONE);
                            ll_ali.setVisibility(View.VISIBLE);
                            iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                            choosePay=4;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {

            }
        });
    }

    /**
     * Asks which delivery modes the store given by firmId supports; it must run again whenever
     * firmId changes.
     */
    private void getDeliveryMethod() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "firm_delivery_method");
        params.put("firmId", firmId);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    if("100000".equals(statusCode)) {
                        // Reply 1 allows only pickup and reply 2 only delivery; both force that
                        // mode and re-post the preview.
                        int data = jsonObject.optInt("data");
                        if (data == 1){
                            ll_delivery.setVisibility(View.GONE);
                            ll_pickup.setVisibility(View.VISIBLE);
                            pickupMethod=1;
                            chooseType();
                            submitGroup();
                        }else if (data == 2){
                            ll_delivery.setVisibility(View.VISIBLE);
                            ll_pickup.setVisibility(View.GONE);
                            pickupMethod=2;
                            chooseType();
                            submitGroup();
                        }else if (data == 3){
                            ll_delivery.setVisibility(View.VISIBLE);
                            ll_pickup.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {

            }
        });
    }

    /**
     * Reads userId and firmId straight from preferences, not from the firmId field, so it uses the
     * stored store even after another is chosen.
     */
    private void getDefaultAddress() {
        Map map = new HashMap();
        map.put("method", "address_default_show");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        // source is the literal "userId" followed by the user id; the same pattern is used by
        // every authenticated request here.
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Any non-success status shows the "choose address" prompt instead of the
                    // card.
                    if (!"100000".equals(statusCode)) {
                        tv_choose_customer_address.setVisibility(View.VISIBLE);
                        rl_choose_customer_address.setVisibility(View.GONE);
                    } else {
                        Type type = new TypeToken<ResultsData<AddressBean>>() {
                        }.getType();
                        ResultsData<AddressBean> addressBeanResultsData = new Gson().fromJson(result, type);
                        // Stores the bean so chooseType can later read its overRange, and sets
                        // addressId for the next preview or pay request.
                        addressBean = addressBeanResultsData.getData();
                        addressId=addressBean.getId();
                        setAddressData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * Re-prices the order for the current store, pickup mode, address and activity without paying;
     * the reply becomes the new preview.
     */
    private void submitGroup() {
        Map map = new HashMap();
        map.put("method", "shop_cart_submit_group");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("firmId", firmId);
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("pickUpMethod", pickupMethod+"");
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("addrId", addressId);
        map.put("actId", actId);
        map.put("type", groupType+"");
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // A failing status only shows the server's statusStr, so the last good preview
                    // stays on screen.
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                    } else {
                        // Assigns the outer field explicitly, because the callback parameter with
                        // the same name shadows it.
                        SubmitGroupOrderActivity.this.result=result;
                        setGoodsData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Places and pays the order with the current selections; the shape of data in the reply
     * depends on the payType that was sent.
     */
    private void submitGroupPay() {
        Map map = new HashMap();
        map.put("method", "shop_cart_submit_group_pay_two");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("firmId", firmId);
        map.put("addrId", addressId);
        // An empty couponId is sent when no coupon is chosen or after a preview refresh reset it.
        map.put("couponId", chooseCouponId);
        map.put("actId", actId);
        map.put("pickUpMethod", pickupMethod+"");
        map.put("payType", choosePay+"");
        map.put("type", groupType+"");

        map.put("orderFrom","APP_Android");
        map.put("uniqueId","APP_Android");
        map.put("openId","123456");
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                    } else {
                        // Alipay: reads orderMoney and orderCode from data and signs the order on
                        // the device in aliPay.
                        if (choosePay==3){
                            String data =new JSONObject(result).optString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            String orderMoney = jsonObject1.optString("orderMoney");
                            orderCode = jsonObject1.optString("orderCode");
                            aliPay(orderCode,orderMoney);
                        }else if (choosePay==2){
                            Type type = new TypeToken<ResultsData<WXPayBean>>() {
                            }.getType();
                            ResultsData<WXPayBean> groupActBeanResultsData = new Gson().fromJson(result, type);
                            wxPay(groupActBeanResultsData.getData());
                        }else if (choosePay==1){
                            String data=new JSONObject(result).optString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            String type = jsonObject1.optString("type");
                            if (!type.equals("")){
                                orderCode = jsonObject1.optString("orderCode");
                            }else {
                                String orderInfo = jsonObject1.optString("orderInfo");
                                JSONObject jsonObject2 = new JSONObject(orderInfo);
                                orderCode = jsonObject2.optString("orderCode");
                            }
                            walletPay(type,orderCode);
                        }else if (choosePay==4){
                            String data=new JSONObject(result).optString("data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            orderCode = jsonObject1.optString("orderCode");
                            String channelType = jsonObject1.optString("channelType");
                            String payUrl = jsonObject1.optString("url");

                            Intent intent=new Intent(SubmitGroupOrderActivity.this, LklWebViewActivity.class);
                            intent.putExtra("url", payUrl);
                            intent.putExtra("orderCode", orderCode);
                            intent.putExtra("orderType", "group");
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Confirms a wallet payment for orderCode. payPwd is either the MD5 of the typed password or
     * the empty string sent after cancelWalletPay.
     */
    private void submitWalletPay(String payPwd, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "group_order_month_pay");
        params.put("payPassword", payPwd);
        params.put("orderCode", orderCode);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // On success the password sheet, if it was opened, is closed before moving to
                    // the order details screen.
                    if ("100000".equals(statusCode)) {
                        if (walletPwdDialog !=null){
                            walletPwdDialog.dismiss();
                        }

                        gotoGroupOrderSuccess();
                    } else {
                        // On failure the server message is shown and the six password digits are
                        // cleared so the user can type again.
                        showToast(statusStr);
                        clearPassword();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
    }

    /**
     * Posts cancel_pwd_pop after the user declines to set a password; on success it pays the order
     * right away with an empty password. orderid is passed through to that payment only.
     */
    private void cancelWalletPay(String orderid) {
        Map map = new HashMap();
        map.put("method", "cancel_pwd_pop");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("source", "userId" +SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(SubmitGroupOrderActivity.this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                    } else {
                        submitWalletPay("", orderid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * The order code, app id and the "group" marker go into preferences before the request,
     * because the WeChat SDK reports the pay result outside this method.
     */
    private void wxPay(WXPayBean wxPayBean) {
        orderCode=wxPayBean.getOrderCode();
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxAppId,wxPayBean.getAppid());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxGotoWhile,"group");
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxOrderCode,orderCode);
        IWXAPI api = WXAPIFactory.createWXAPI(this, wxPayBean.getAppid(), false);
        api.registerApp(wxPayBean.getAppid());
        PayReq request = new PayReq();
        request.appId = wxPayBean.getAppid();
        request.partnerId = wxPayBean.getPartnerid();
        request.prepayId = wxPayBean.getPrepayid();
        request.nonceStr = wxPayBean.getNoncestr();
        request.timeStamp = wxPayBean.getTimestamp();
        // "Sign=WXPay" is the fixed package value that the WeChat SDK expects for app payments.
        request.packageValue = "Sign=WXPay";
        request.sign = wxPayBean.getSign();
        api.sendReq(request);
    }

    private void aliPay(String orderCode, String orderMoney){
        String privateKey = SharedPreferencesUtil.getValue(SharedPreferencesUtil.AlipPrivate);
        boolean rsa2;
        // RSA2 signing is chosen only when a private key is stored in preferences; an empty key
        // selects the other mode.
        if (privateKey.length()>0){
            rsa2 = true;
        }else {
            rsa2 = false;
        }

        // Builds the order fields from the store name, order code and amount, then signs them
        // locally with the stored key; payInfo is the parameter string, "&" and the signature.
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("果然好拼团商品_"+firmName, "拼团商品"+orderCode, orderMoney, orderCode, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        String payInfo = orderParam + "&" + sign;

        // PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread and the raw
        // result is handed to aliPayHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SubmitGroupOrderActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * A Handler created with no Looper argument binds to the thread that builds this activity, so
     * its toasts and navigation run on the UI thread.
     */
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw SDK string; only resultStatus decides the branch,
                    // and resultInfo is read but not used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SubmitGroupOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        gotoGroupOrderSuccess();
                    } else {
                        // Status 8000 only shows "支付结果确认中" and stays on this screen; any other
                        // non-9000 status shows "支付失败".
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SubmitGroupOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(SubmitGroupOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // Shows whatever msg.obj holds under this code as a check result.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(SubmitGroupOrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * The pay button's listener: each onSingleClick sends submitGroupPay with the selections
     * current at that moment.
     */
    ViolentClickListener payClickListener = new ViolentClickListener() {

        @Override
        protected void onSingleClick() {
            submitGroupPay();
        }

    };

    /**
     * Wallet reply type "1" asks the user to set a password, "2" opens the password sheet, and
     * anything else, including an empty type, goes straight to the order details.
     */
    private void walletPay(String type, String orderCode) {
        if (type.equals("1")) {
            settingPayDialog(orderCode);
        } else if (type.equals("2")) {
            showPayDialog(orderCode);
        } else {
            gotoGroupOrderSuccess();
            finish();
        }
    }

    /**
     * The cancel button closes the prompt and pays without a password through cancelWalletPay; the
     * confirm button opens SettingPayPwdActivity and sends no pay request here.
     */
    private void settingPayDialog(String orderId) {
        final View content = LayoutInflater.from(this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = content.findViewById(R.id.frameLayout);
        final TextView tv_title = content
                .findViewById(R.id.tv_title);
        final TextView tv_content = content
                .findViewById(R.id.tv_content);
        final TextView tv_cancel = content.findViewById(R.id.tv_cancel);
        final TextView tv_sure = content.findViewById(R.id.tv_sure);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        tv_title.setText("提示");
        tv_content.setText("为了保证账户安全，请设置支付密码。如果选择了取消，则下次不再提示（需到个人中心设置）");
        tv_cancel.setText("暂不设置");
        tv_sure.setText("去设置");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelWalletPay(orderId);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(SettingPayPwdActivity.class);
            }
        });
    }

    /**
     * Asks before leaving the password sheet: "退出" closes both this prompt and walletPwdDialog,
     * and "继续支付" closes only the prompt.
     */
    private void showCancelDialog() {
        final View content = LayoutInflater.from(this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = content.findViewById(R.id.frameLayout);
        final TextView tv_title = content
                .findViewById(R.id.tv_title);
        final TextView tv_content = content
                .findViewById(R.id.tv_content);
        final TextView tv_cancel = content.findViewById(R.id.tv_cancel);
        final TextView tv_sure = content.findViewById(R.id.tv_sure);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        tv_title.setText("提示");
        tv_content.setText("确定要退出吗?");
        tv_cancel.setText("退出");
        tv_sure.setText("继续支付");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // walletPwdDialog is set here because this dialog opens only from the close button
                // inside that sheet.
                walletPwdDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Views of the wallet password sheet, assigned in showPayDialog and later read by
     * submitWalletPay and clearPassword.
     */
    private AlertDialog walletPwdDialog;
    private View walletPwdView;
    private PayEditText payEditText;
    private Keyboard keyboard;
    private TextView tv_close;
    /**
     * Keypad layout of 12 keys: index 9 is "<<" for backspace, index 10 is "0", and index 11, the
     * last, is "完成" to finish.
     */
    private static final String[] KEY = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "<<", "0", "完成"};
    /**
     * Builds a bottom-anchored, full-width password sheet from view_to_wallet_pwd; tapping outside
     * does not close it.
     */
    private void showPayDialog(String orderId){
        walletPwdView = LayoutInflater.from(SubmitGroupOrderActivity.this).inflate(R.layout.view_to_wallet_pwd, null);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        walletPwdView.setMinimumWidth(display.getWidth());
        tv_close = walletPwdView.findViewById(R.id.tv_close);
        payEditText = walletPwdView.findViewById(R.id.PayEditText_pay);
        keyboard = walletPwdView.findViewById(R.id.Keyboard_pay);
        walletPwdDialog = new AlertDialog.Builder(SubmitGroupOrderActivity.this, R.style.ActionSheetDialogStyle).create();
        walletPwdDialog.setView(walletPwdView);
        walletPwdDialog.setCanceledOnTouchOutside(false);
        Window alertWindow = walletPwdDialog.getWindow();
        alertWindow.setGravity(Gravity.BOTTOM);
        alertWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = alertWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertWindow.setAttributes(params);
        walletPwdDialog.show();
        tv_close.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        keyboard.setKeyboardKeys(KEY);
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // Positions 0 to 8 and 10 add their digit. For example position 10 adds "0", 9
                // removes the last digit and 11 (KEY.length - 1) submits.
                if (position < KEY.length - 1 && position != 9) {//点击0~9按钮
                    payEditText.add(value);
                } else if (position == 9) {//点击退格键
                    payEditText.remove();
                } else if (position == KEY.length - 1) {//点击完成键
                    String pwd = payEditText.getText();
                    // The finish key needs six digits; an empty or shorter input shows a toast and
                    // sends nothing.
                    if (TextUtils.isEmpty(pwd)) {
                        showToast("请输入6位数字密码");
                        return;
                    } else if (pwd.length() < 6) {
                        showToast("密码不能少于6位");
                        return;
                    }
                    // Only the MD5 text from Md5Util.md5to is sent, never the typed digits.
                    submitWalletPay(Md5Util.md5to(pwd), orderId);
                }
            }
        });

        // PayEditText can also report a finished input by itself; the same length checks apply, so
        // a password may be submitted either here or by the finish key.
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String pwd) {
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入6位数字密码");
                    return;
                } else if (pwd.length() < 6) {
                    showToast("密码不能少于6位");
                    return;
                }
                submitWalletPay(Md5Util.md5to(pwd), orderId);
            }
        });
    }

    /**
     * Calls remove six times to empty a six-digit field; when the sheet was never built,
     * payEditText is null and nothing happens.
     */
    private void clearPassword() {
        if (payEditText != null) {
            for (int i = 0; i < 6; i++) {
                payEditText.remove();
            }
        }
    }

    /**
     * Opens the group order details for the orderCode taken from the last pay reply and closes
     * this screen.
     */
    private void gotoGroupOrderSuccess() {
        Intent intent = new Intent(this, OrderDetailsToGroup0Activity.class);
        intent.putExtra("OrderCode", orderCode);
        startActivity(intent);
        finish();
    }

    @Override
    protected void customDestroy() {
        // Clears the static handle only while it still refers to this object, so a newer screen
        // that replaced it keeps its handle.
        if (instance == this) {
            instance = null;
        }
    }
}
