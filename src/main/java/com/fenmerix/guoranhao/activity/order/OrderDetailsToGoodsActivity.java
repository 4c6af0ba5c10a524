/*
 * Shows one goods order, fetched by its order code, and offers the actions its status allows:
 * paying, cancelling, deleting, confirming receipt, requesting a refund, scanning for machine
 * pickup and routing to the store in a map app. getDetails runs on every onResume, when the unpaid
 * countdown runs out and after an alipay or wallet success. setDataView then redraws the header,
 * buttons, pickup or delivery block, goods, totals and order facts from the reply. Paying starts
 * with getPayMethod, whose wx and ali flags shape the bottom sheet from showPayDialog; the value
 * left in choosePay picks the wechat, alipay, wallet or web-page flow on submit. The fields
 * OrderCode, orderInfo and firmInfo are shared by the later requests, so actions that read
 * orderInfo need a loaded order first.
 */
package com.fenmerix.guoranhao.activity.order;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LklWebViewActivity;
import com.fenmerix.guoranhao.activity.ScanCodeActivity;
import com.fenmerix.guoranhao.activity.SettingPayPwdActivity;
import com.fenmerix.guoranhao.adapter.OrderDetailsToGoodsLogoAdapter;
import com.fenmerix.guoranhao.alipay.OrderInfoUtil2_0;
import com.fenmerix.guoranhao.alipay.PayResult;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.OrderDetailsToGoodsBean;
import com.fenmerix.guoranhao.bean.OrderInfoBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.WXPayBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.ActiveUtils;
import com.fenmerix.guoranhao.utils.DeviceUtils;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.Keyboard;
import com.fenmerix.guoranhao.widget.PayEditText;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情-商品
 */
public class OrderDetailsToGoodsActivity extends BaseActivity {

    /**
     * Message code the alipay worker thread uses to hand the raw pay result string to
     * aliPayHandler on the main thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Message code that aliPayHandler answers with a toast showing msg.obj as a check result.
     */
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Labels given to the Keyboard widget by position: 0 to 8 hold the digits 1 to 9, 9 is the
     * backspace label, 10 is "0" and 11 is the submit label. The key listener in showPwdDialog
     * relies on exactly these positions, so reordering the array changes which key deletes or
     * submits.
     */
    private static final String[] KEY =
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成"};
    private TextView tv_type, tv_countdown;
    private TextView tv_confirm_receipt;    //确认收货
    private TextView tv_cancel_order;       //取消订单
    private TextView tv_goto_pay;       //去支付
    private TextView tv_del_order;
    /**
     * Shown only for self-pickup orders awaiting pickup, where getPickupErcode fills it with a
     * bitmap drawn from the code the server returns.
     */
    private ImageView iv_pickup_ercode;     //自提二维码

    private TextView tv_machine_desc;     //机器补货描述
    /**
     * Machine pickup panel: while waiting, mac_code1 and mac_code2 show the last five order-code
     * characters and the pickup code; in statuses 7 and 8 they show the untaken goods and a result
     * line.
     */
    private RelativeLayout rl_mac;
    private TextView mac_code1;
    private TextView mac_code2;
    /**
     * Tap target that opens the scanner for a machine pickup; setDataView hides it once the order
     * reaches status 7 or 8.
     */
    private ImageView iv_is_MachineGoods;     //是否机器补货

    /**
     * ll_1 is the self-pickup block (pickUpMethod 1) and ll_2 the home-delivery block; setDataView
     * shows exactly one of them.
     */
    private LinearLayout ll_1, ll_2;
    private TextView tv_pickUpMethod1, tv_pickUpMethod2;  //取货方式
    private TextView tv_sendTime1, tv_sendTime2;    //期待送达时间
    private TextView tv_call_firm1, tv_call_firm2;  //门店电话
    private TextView tv_customer_name2, tv_customer_mobile2;  //顾客姓名，电话
    /**
     * Only tv_customer_address1 gets a click listener, so the map route is reachable only from the
     * self-pickup block, which is also the only branch that fills the store coordinates.
     */
    private TextView tv_customer_address1, tv_customer_address2;  //点击打开地图，顾客地址

    private LinearLayout ll_postTime;

    private RecyclerView rv_goods;
    private OrderDetailsToGoodsLogoAdapter goodsLogoAdapter;
    /**
     * Starts empty so the adapter has a list before the first reply; setDataView replaces this
     * reference with the reply's list and passes it to the adapter.
     */
    private List<OrderInfoBean.OrderDetailsListBean> goodsList = new ArrayList<>();

    private TextView tv_goods_money, tv_red_money, tv_post_cost, tv_order_money;
    private TextView tv_request_refund;

    private LinearLayout ll_order_code, ll_order_create_time, ll_order_pay_method, ll_order_pay_time;
    private TextView tv_order_code, tv_order_create_time, tv_order_pay_method, tv_order_pay_time;

    /**
     * Order code from the launching intent, sent with every order request; usedAliPay overwrites
     * it with the code the server returns, and later requests from this page use that value.
     */
    private String OrderCode;

    /**
     * goodsBean, orderInfo and firmInfo are set on each setDataView call and stay null until the
     * first reply arrives, so the scan tap and the alipay flow, which read orderInfo, depend on a
     * loaded order.
     */
    private OrderDetailsToGoodsBean goodsBean;
    private OrderInfoBean orderInfo;
    private OrderDetailsToGoodsBean.FirmInfoBean firmInfo;

    /**
     * The payment-method sheet built by showPayDialog. The confirm dialogs declare a local of the
     * same name, so dismissing this field from the network callbacks always targets the sheet, or
     * does nothing while it is null.
     */
    private AlertDialog payDialog;  //支付弹框
    private View payView;

    /**
     * Bottom sheet built by showPwdDialog; it and the PayEditText and Keyboard fields are rebuilt
     * on each call, and clearPassword and submitWalletPay act on the most recent ones.
     */
    private AlertDialog walletPwdDialog;    //钱包密码
    private View walletPwdView;
    private TextView tv_close;  //关闭
    private PayEditText payEditText;    //输入框
    private Keyboard keyboard;  //键盘

    /**
     * Milliseconds left before an unpaid order is cancelled; setDataView sets it for status 1 and
     * each timeHandler tick lowers it by 1000.
     */
    long diff = 0L; //未付款取消时间
    /**
     * Self-rescheduling one-second loop. With diff at 3000, the first message lowers it and shows
     * 2000; the next two show 1000 and 0; the fourth finds diff at 0, clears the text, stops and
     * reloads the order. Only message code 0 is used, which lets removeMessages(0) stop the loop
     * from anywhere.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (diff > 0) {
                diff -= 1000;
                // ActiveUtils.getCountDown formats the remaining milliseconds; the text shown is
                // already one second lower than the value setDataView computed, because the first
                // tick is sent without delay.
                tv_countdown.setText(ActiveUtils.getCountDown(diff) + "后订单将取消");
                // Reposting from inside the handler keeps the chain alive; a single
                // removeMessages(0) drops the queued tick and ends it.
                this.sendEmptyMessageDelayed(0, 1000);
            } else {
                tv_countdown.setText("");
                timeHandler.removeMessages(0);
                // The reload goes through setDataView, which restarts the loop only if the new
                // reply still has status 1 and time left.
                getDetails();
            }
        }
    };

    /**
     * Created on the thread that builds the activity, so its toasts and the reload it triggers run
     * on the main thread even though the pay call runs on a worker thread.
     */
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // PayResult parses the string returned by PayTask.pay; only its resultStatus
                    // is read here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderDetailsToGoodsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The reload lets the server's new order status, not this toast, decide
                        // which buttons appear.
                        gotoOrderPaySuccess();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(OrderDetailsToGoodsActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every other status, including an empty one, is reported as a failure.
                        Toast.makeText(OrderDetailsToGoodsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SDK_CHECK_FLAG:
                    Toast.makeText(OrderDetailsToGoodsActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Selected payment channel: 1 wallet, 2 wechat, 3 alipay, 4 the ll_lakala option, matching the
     * dispatch on the sheet's submit button. It keeps its value between sheets. When the wx and
     * ali flags match none of showPayDialog's four cases, the previous choice is still used on
     * submit even though no icon shows it.
     */
    private int choosePay = 2;
    /**
     * Filled by the location callback. userLatitude and userLongitude stay 0 until a fix arrives,
     * and onClick treats the pair 0,0 as "no fix yet".
     */
    private String userAddress = "";
    private String firmLinkTel = "";
    /**
     * Store address and coordinates, kept as strings, copied from firmInfo only for self-pickup
     * orders and pasted as text into the route URIs in goMap.
     */
    private String firmAddress;
    private String firmLatitude;
    private String firmLongitude;
    private double userLatitude;
    private double userLongitude;
    /**
     * Becomes true on the first address tap and stays true for the activity's life, so later taps
     * choose between the settings dialog, a new fix and the cached fix.
     */
    private boolean isStartLocation = false;
    /**
     * Set when locating fails with error code 12 and cleared when the user accepts the settings
     * dialog; while it is set, the next address tap opens that dialog instead of locating.
     */
    private boolean isGotoSetting = false;

    /**
     * Replaced with a fresh options object on each initLocation call.
     */
    public AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // On a good fix the coordinates and address are cached and goMap runs at once, so
                // the first tap leads straight to a map app once the fix arrives.
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    Log.e("zs", "MyLocation：" + aMapLocation.toString());
                    userLongitude = aMapLocation.getLongitude();
                    userLatitude = aMapLocation.getLatitude();
                    userAddress = aMapLocation.getAddress();
                    goMap();
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // Error codes 4 and 12 get their own toasts; only 12 also arms the settings
                    // path through isGotoSetting, and any other code just asks the user to locate
                    // again.
                    if (aMapLocation.getErrorCode() == 4) {
                        showToast("请检查网络是否通畅");
                    } else if (aMapLocation.getErrorCode() == 12) {
                        showToast("权限不足，服务请求被拒绝，请开启权限");
                        isGotoSetting = true;
                    } else {
                        showToast("定位失败，请重新定位");
                    }
                }
            }
        }
    };

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_order_details;
    }

    @Override
    protected void initView() {
        // Binds the views and registers click listeners; every view registered with this activity
        // is handled by the shared onClick below.
        setTitle("订单详情");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        tv_confirm_receipt = (TextView) findViewById(R.id.tv_confirm_receipt);
        tv_cancel_order = (TextView) findViewById(R.id.tv_cancel_order);
        tv_goto_pay = (TextView) findViewById(R.id.tv_goto_pay);
        tv_del_order = (TextView) findViewById(R.id.tv_del_order);
        iv_pickup_ercode = (ImageView) findViewById(R.id.iv_pickup_ercode);
        tv_machine_desc = (TextView) findViewById(R.id.tv_machine_desc);
        rl_mac = (RelativeLayout) findViewById(R.id.rl_mac);
        mac_code1 = (TextView) findViewById(R.id.mac_code1);
        mac_code2 = (TextView) findViewById(R.id.mac_code2);
        iv_is_MachineGoods = (ImageView) findViewById(R.id.iv_is_MachineGoods);
        iv_is_MachineGoods.setOnClickListener(this);

        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        tv_pickUpMethod2 = (TextView) findViewById(R.id.tv_pickUpMethod2);
        tv_call_firm2 = (TextView) findViewById(R.id.tv_call_firm2);
        tv_customer_address2 = (TextView) findViewById(R.id.tv_customer_address2);
        tv_customer_name2 = (TextView) findViewById(R.id.tv_customer_name2);
        tv_customer_mobile2 = (TextView) findViewById(R.id.tv_customer_mobile2);
        tv_sendTime2 = (TextView) findViewById(R.id.tv_sendTime2);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        tv_pickUpMethod1 = (TextView) findViewById(R.id.tv_pickUpMethod1);
        tv_customer_address1 = (TextView) findViewById(R.id.tv_customer_address1);
        tv_call_firm1 = (TextView) findViewById(R.id.tv_call_firm1);

        ll_postTime = (LinearLayout) findViewById(R.id.ll_postTime);
        tv_sendTime1 = (TextView) findViewById(R.id.tv_sendTime1);

        rv_goods = (RecyclerView) findViewById(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(OrderDetailsToGoodsActivity.this,
                RecyclerView.VERTICAL, false));
        // The adapter receives goodsList while it is still empty; setDataView later supplies the
        // real list.
        goodsLogoAdapter = new OrderDetailsToGoodsLogoAdapter(OrderDetailsToGoodsActivity.this, goodsList);
        rv_goods.setAdapter(goodsLogoAdapter);

        tv_goods_money = (TextView) findViewById(R.id.tv_goods_money);
        tv_red_money = (TextView) findViewById(R.id.tv_red_money);
        tv_post_cost = (TextView) findViewById(R.id.tv_post_cost);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);

        tv_request_refund = (TextView) findViewById(R.id.tv_request_refund);

        ll_order_code = (LinearLayout) findViewById(R.id.ll_order_code);
        tv_order_code = (TextView) findViewById(R.id.tv_order_code);
        ll_order_create_time = (LinearLayout) findViewById(R.id.ll_order_create_time);
        tv_order_create_time = (TextView) findViewById(R.id.tv_order_create_time);
        ll_order_pay_method = (LinearLayout) findViewById(R.id.ll_order_pay_method);
        tv_order_pay_method = (TextView) findViewById(R.id.tv_order_pay_method);
        ll_order_pay_time = (LinearLayout) findViewById(R.id.ll_order_pay_time);
        tv_order_pay_time = (TextView) findViewById(R.id.tv_order_pay_time);

        tv_cancel_order.setOnClickListener(this);   //取消订单
        tv_goto_pay.setOnClickListener(this);       //去支付
        tv_confirm_receipt.setOnClickListener(this);
        tv_del_order.setOnClickListener(this);

        tv_call_firm2.setOnClickListener(this);
        tv_call_firm1.setOnClickListener(this);
        tv_customer_address1.setOnClickListener(this);

        tv_request_refund.setOnClickListener(this);

        // Logs whether each of the three map packages is installed. This is log output only; goMap
        // runs its own check when the user taps.
        Log.e("是否有高德地图app", DeviceUtils.isAppInstalled(OrderDetailsToGoodsActivity.this, "com.autonavi.minimap") + "");
        Log.e("是否有百度地图app", DeviceUtils.isAppInstalled(OrderDetailsToGoodsActivity.this, "com.baidu.BaiduMap") + "");
        Log.e("是否有腾讯地图app", DeviceUtils.isAppInstalled(OrderDetailsToGoodsActivity.this, "com.tencent.map") + "");
    }

    @Override
    protected void initNetData() {
        // The order code is only read here; the fetch itself happens in onResume, which follows
        // this setup.
        OrderCode = getIntent().getStringExtra("OrderCode");
        Log.e("zs---订单编号", OrderCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the page after the user returns from the wechat pay
        // screen, the pay-password settings, the web payment page or the scanner.
        getDetails();
    }

    @Override
    protected void customDestroy() {
        // Stops the countdown so no queued tick reaches the views after destruction, then stops
        // and releases the location client.
        if (timeHandler != null) timeHandler.removeMessages(0);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Single dispatcher for every view that registered this activity as listener, keyed by
        // view id.
        switch (view.getId()) {
            case R.id.tv_cancel_order:  //取消订单
                showCancelDialog();
                break;
            case R.id.tv_goto_pay:  //去支付
                // Paying first asks the server which channels are open; the sheet appears only
                // after a successful reply.
                getPayMethod();
                break;
            case R.id.tv_call_firm1:    //店铺电话
            case R.id.tv_call_firm2:
                // firmLinkTel is filled for both pickup modes; before the first reply it is empty,
                // which gives the toast instead of a call.
                if (!TextUtils.isEmpty(firmLinkTel)) {
                    DisplayUtils.callPhoneTel(OrderDetailsToGoodsActivity.this, firmLinkTel);
                } else {
                    showToast("当前暂无联系电话");
                }
                break;
            case R.id.tv_customer_address1:     //门店地址
                // First tap starts locating. Later taps open the settings dialog after a
                // permission error, locate again while no fix exists (0,0), or route with the
                // cached fix.
                if (!isStartLocation) {
                    isStartLocation = true;
                    initLocation();
                } else {
                    if (isGotoSetting) {
                        jumpSetting();
                    } else if (userLatitude == 0 && userLongitude == 0) {
                        initLocation();
                    } else {
                        goMap();
                    }
                }
                break;
            case R.id.tv_del_order:
                showDelDialog();
                break;
            case R.id.tv_confirm_receipt:   //确认收货
                getConfirmReceipt();
                break;
            case R.id.tv_request_refund:    //申请退款
                showRefundDialog();
                break;
            case R.id.iv_is_MachineGoods:
                // Without camera permission the tap only raises the request, with request code
                // 104, and returns. The scanner opens only on a tap made while the permission is
                // granted, and it receives the order code from orderInfo.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 104);
                } else {
                    Intent intent = new Intent(OrderDetailsToGoodsActivity.this, ScanCodeActivity.class);
                    intent.putExtra("orderCode", orderInfo.getOrderCode());
                    startActivity(intent);
                }
                break;
        }
    }

    //设置定位
    private void jumpSetting() {
        // Non-cancelable dialog. The positive button clears isGotoSetting and opens this app's
        // details page in system settings; the negative button leaves the flag set, so the next
        // tap shows the dialog again.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("定位权限申请");
        builder.setMessage("定位权限已经关闭，请到设置界面开启");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isGotoSetting = false;
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                OrderDetailsToGoodsActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    //启动定位
    private void initLocation() {
        //初始化定位
        if (mLocationClient != null) mLocationClient.onDestroy();
        // Destroys any earlier client before building a new one, so repeated taps never leave two
        // clients delivering fixes to the listener. The options ask for one high-accuracy fix with
        // an address and a 20000 ms network timeout.
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位场景为签到
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            // stopLocation before startLocation resets a client that may still be running, so each
            // call starts exactly one new request.
            mLocationClient.stopLocation();
            //启动定位
            mLocationClient.startLocation();

        }
    }

    /**
     * Tries three map apps by package name in a fixed order and opens the first one found with a
     * route from the user's cached fix to the store. User coordinates are doubles and store
     * coordinates are strings, both concatenated as they are; names go through Uri.encode. For
     * example, latitude 30.5 and longitude 114.3 give "slat=30.5&slon=114.3" in the first scheme.
     */
    private void goMap() {  //打开地图
        if (DeviceUtils.isAvilible(OrderDetailsToGoodsActivity.this, "com.autonavi.minimap")) {
            Intent intent = null;
            try {
                // Intent.getIntent parses the URI text into an intent and throws
                // URISyntaxException on malformed text, which is only logged.
                intent = Intent.getIntent("amapuri://route/plan/?sid=BGVIS1&slat=" + userLatitude + "&slon="
                        + userLongitude + "&sname=" + Uri.encode(userAddress) + "&did=BGVIS2&dlat=" + firmLatitude + "&dlon="
                        + firmLongitude + "&dname=" + Uri.encode(firmAddress) + "&dev=0&t=0");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.isAvilible(OrderDetailsToGoodsActivity.this, "com.baidu.BaiduMap")) {
            Intent intent = null;
            try {
                // This scheme gets no names, only latitude,longitude pairs for start and end, with
                // gcj02 passed as the coordinate type.
                intent = Intent.getIntent("baidumap://map/direction?region=beijing&origin=" + userLatitude + "," + userLongitude + "&destination=" + firmLatitude + "," + firmLongitude + "&mode=driving&coord_type=gcj02");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.isAvilible(OrderDetailsToGoodsActivity.this, "com.tencent.map")) {
            Intent intent = null;
            try {
                // This scheme takes both the encoded place names and latitude,longitude pairs for
                // start and end.
                intent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=" + Uri.encode(userAddress) + "&fromcoord=" + userLatitude + "," + userLongitude + "&to=" + Uri.encode(firmAddress) + "&tocoord=" + firmLatitude + "," + firmLongitude + "&referer=YOUR_TENCENT_MAP_KEY");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            // With no map app found, shows a toast and tries the store page for the first package;
            // a device without a store app throws ActivityNotFoundException, which is caught and
            // only logged.
            Toast.makeText(OrderDetailsToGoodsActivity.this, "未检测到地图，请安装后使用。", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=" + "com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a reported alipay or wallet success; it only reloads, and the status in the new
     * reply drives the screen.
     */
    private void gotoOrderPaySuccess() {    //支付成功
        getDetails();
    }

    /**
     * Channel flags from getPayMethod, 0 when the reply lacks them. showPayDialog reads them, with
     * 1 showing a row and 2 hiding it.
     */
    int wx = 0;
    int ali = 0;

    /**
     * payType is the data string from is_update_pwd_pop. "1" asks the user to set a password and
     * "2" asks for the existing one. Any other value, including an empty one, closes the sheet and
     * pays at once with an empty password.
     */
    private void walletPay(String payType) {
        if (payType.equals("1")) {     //1表示设置全新密码(设置密码)
            settingPayDialog();
        } else if (payType.equals("2")) {   //2表示输入原有密码(输入密码)
            showPwdDialog();
        } else {   //3表示无需密码(不需要输入密码)
            payDialog.dismiss();
            submitWalletPay("");
        }
    }

    /**
     * Confirm dialog whose local payDialog hides the field, so the payment sheet stays open behind
     * it.
     */
    private void settingPayDialog() {
        View contentView = LayoutInflater.from(OrderDetailsToGoodsActivity.this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = contentView.findViewById(R.id.frameLayout);
        TextView tv_title = contentView.findViewById(R.id.tv_title);  //标题
        TextView tv_content = contentView.findViewById(R.id.tv_content);  //描述
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);   //取消按钮
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);   //确认按钮
        AlertDialog payDialog = new AlertDialog.Builder(OrderDetailsToGoodsActivity.this, R.style.AlertDialogStyle).create();
        payDialog.setView(contentView);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
        tv_title.setText("提示");
        tv_content.setText("为了保证账户安全，请设置支付密码。如果选择了取消，则下次不再提示（需到个人中心设置）");
        tv_cancel.setText("暂不设置");
        tv_sure.setText("去设置");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining posts cancel_pwd_pop, and payment with no password follows only after
                // that request succeeds.
                payDialog.dismiss();
                cancelWalletPay();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                // The reload in onResume runs when the user comes back from setting the password;
                // paying needs another tap on the sheet.
                startActivity(SettingPayPwdActivity.class);
            }
        });
    }

    /**
     * Builds a full-width bottom sheet with a custom keyboard. Digits are appended to PayEditText.
     * Both the submit key and the widget's finished callback require at least six characters
     * before sending the md5to hash of the text: "12345" gives the short-password toast, while
     * "123456" is hashed and submitted.
     */
    private void showPwdDialog() {
        //填充对话框的布局
        walletPwdView = LayoutInflater.from(OrderDetailsToGoodsActivity.this)
                .inflate(R.layout.view_to_wallet_pwd, null);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Sets the content view's minimum width to the display width so the sheet spans the
        // screen.
        walletPwdView.setMinimumWidth(display.getWidth());
        //初始化控件
        tv_close = (TextView) walletPwdView.findViewById(R.id.tv_close);
        payEditText = (PayEditText) walletPwdView.findViewById(R.id.PayEditText_pay);
        keyboard = (Keyboard) walletPwdView.findViewById(R.id.Keyboard_pay);
        //将布局设置给Dialog
        walletPwdDialog = new AlertDialog.Builder(OrderDetailsToGoodsActivity.this, R.style.ActionSheetDialogStyle).create();
        walletPwdDialog.setView(walletPwdView);
        walletPwdDialog.setCanceledOnTouchOutside(false);
        //获取当前Activity所在的窗体
        Window dialogWindow = walletPwdDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Removing the decor padding and setting a MATCH_PARENT width let the sheet reach both
        // screen edges at the bottom.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度可设置具体大小
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        walletPwdDialog.show();  //显示对话框

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletPwdDialog.dismiss();
            }
        });   //关闭

        // Positions reported by the keyboard index into KEY, so the listener's position checks
        // depend on this array.
        keyboard.setKeyboardKeys(KEY);  //给键盘的各个按键赋值
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {  //设置键盘的监听
            /*按键的点击事件*/
            @Override
            public void onKeyClick(int position, String value) {
                // Positions 0 to 8 and 10 are digits, 9 removes the last digit and 11 submits; no
                // other position reaches the switch.
                if (position < 11 && position != 9) {   //点击的是0~9按钮
                    payEditText.add(value);
                } else {
                    switch (position) {
                        case 9:  //点击了退格键
                            payEditText.remove();
                            break;
                        case 11:  //点击提交按钮
                            String text = payEditText.getText();
                            if (TextUtils.isEmpty(text)) {
                                showToast("请输入6位数字密码");
                            } else if (text.length() < 6) {
                                showToast("密码不能少于6位");
                            } else {
                                // Only the hash leaves the device; the checks match the finished
                                // callback below, so both submit paths accept the same input.
                                submitWalletPay(Md5Util.md5to(text));
                            }
                            break;
                    }
                }
            }
        });

        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {/*完成按钮点击监听*/
            @Override
            public void onInputFinished(String pwd) {
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入6位数字密码");
                } else if (pwd.length() < 6) {
                    showToast("密码不能少于6位");
                } else {
                    submitWalletPay(Md5Util.md5to(pwd));
                }
            }
        });
    }

    /**
     * Calls remove six times, enough to empty the six-digit field; it does nothing before
     * showPwdDialog has built payEditText.
     */
    private void clearPassword() {    //清除输入框密码
        if (payEditText != null) {
            for (int i = 0; i < 6; i++) {
                payEditText.remove();
            }
        }
    }

    /**
     * Builds the channel sheet anew on each call and stores it in the payDialog field, replacing
     * the earlier one. The wx and ali flags pick the visible rows and a preselected channel. The
     * four icons act as a radio group through choosePay, and the submit button starts the flow for
     * the current choice.
     */
    private void showPayDialog() {
        payView = LayoutInflater.from(this).inflate(R.layout.view_to_pay, null);
        TextView tv_close = payView.findViewById(R.id.tv_close);    //关闭示图
        LinearLayout ll_lakala = payView.findViewById(R.id.ll_lakala);
        LinearLayout ll_weixin = payView.findViewById(R.id.ll_weixin);
        LinearLayout ll_ali = payView.findViewById(R.id.ll_ali);
        ImageView iv_choose_lakala = payView.findViewById(R.id.iv_choose_lakala);
        ImageView iv_choose_wx = payView.findViewById(R.id.iv_choose_wx);
        ImageView iv_choose_ali = payView.findViewById(R.id.iv_choose_ali);
        ImageView iv_choose_wallet = payView.findViewById(R.id.iv_choose_wallet);
        TextView tv_choose_wallet_desc = payView.findViewById(R.id.tv_choose_wallet_desc);
        TextView tv_submit = payView.findViewById(R.id.tv_submit);
        payDialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        payDialog.setView(payView);
        payDialog.setCanceledOnTouchOutside(false);
        //获取当前Activity所在的窗体
        Window dialogWindow = payDialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度可设置具体大小
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        payDialog.show();  //显示对话框

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });

        // With wx 1 and ali 1, the wechat and alipay rows show, the ll_lakala row hides and wechat
        // (2) is preselected. Every other handled pair shows ll_lakala and preselects it (4),
        // adding the wechat row when wx is 1 or the alipay row when ali is 1. The wallet row is
        // not touched here.
        if (wx == 1 && ali == 1) {
            ll_lakala.setVisibility(View.GONE);
            ll_weixin.setVisibility(View.VISIBLE);
            ll_ali.setVisibility(View.VISIBLE);
            iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
            choosePay = 2;
        } else if (wx == 2 && ali == 2) {
            ll_lakala.setVisibility(View.VISIBLE);
            ll_weixin.setVisibility(View.GONE);
            ll_ali.setVisibility(View.GONE);
            iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
            choosePay = 4;
        } else if (wx == 1 && ali == 2) {
            ll_lakala.setVisibility(View.VISIBLE);
            ll_weixin.setVisibility(View.VISIBLE);
            ll_ali.setVisibility(View.GONE);
            iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
            choosePay = 4;
        } else if (wx == 2 && ali == 1) {
            ll_lakala.setVisibility(View.VISIBLE);
            ll_weixin.setVisibility(View.GONE);
            ll_ali.setVisibility(View.VISIBLE);
            iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
            choosePay = 4;
        }

        // Each icon sets choosePay and swaps all four images, so exactly one appears chosen after
        // any tap.
        iv_choose_lakala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePay = 4;
                iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
            }
        });

        iv_choose_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePay = 2;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
            }
        });

        iv_choose_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePay = 3;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
            }
        });

        iv_choose_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePay = 1;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_choosed);
            }
        });

        // Submit starts the chosen flow but leaves the sheet open; the flows close it themselves
        // once their server reply is handled, so a failed reply leaves the sheet up for another
        // try.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choosePay == 2) {
                    usedWxPay();
                } else if (choosePay == 3) {
                    usedAliPay();
                } else if (choosePay == 1) {
                    usedWalletPay();
                } else if (choosePay == 4) {
                    usedLakalaPay();
                }
            }
        });
    }

    /**
     * Asks before deleting; this local payDialog is separate from the payment sheet field, and
     * confirming calls getDel.
     */
    private void showDelDialog() {
        View contentView = LayoutInflater.from(OrderDetailsToGoodsActivity.this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = contentView.findViewById(R.id.frameLayout);
        TextView tv_title = contentView.findViewById(R.id.tv_title);  //标题
        TextView tv_content = contentView.findViewById(R.id.tv_content);  //描述
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);   //取消按钮
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);   //确认按钮
        AlertDialog payDialog = new AlertDialog.Builder(OrderDetailsToGoodsActivity.this, R.style.AlertDialogStyle).create();
        payDialog.setView(contentView);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
        tv_title.setText("确认删除订单?");
        tv_content.setText("删除之后订单无法恢复，无法处理您的售后问题，请慎重考虑。");
        tv_cancel.setText("取消");
        tv_sure.setText("确认");
        tv_cancel.setOnClickListener(new View.OnClickListener() {      //取消
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {        //确认
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                getDel();
            }
        });
    }

    /**
     * Same confirm pattern as the delete dialog; confirming calls getCancel.
     */
    private void showCancelDialog() {
        View contentView = LayoutInflater.from(OrderDetailsToGoodsActivity.this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = contentView.findViewById(R.id.frameLayout);
        TextView tv_title = contentView.findViewById(R.id.tv_title);  //标题
        TextView tv_content = contentView.findViewById(R.id.tv_content);  //描述
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);   //取消按钮
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);   //确认按钮
        AlertDialog payDialog = new AlertDialog.Builder(OrderDetailsToGoodsActivity.this, R.style.AlertDialogStyle).create();
        payDialog.setView(contentView);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
        tv_title.setText("取消订单");
        tv_content.setText("取消后无法恢复，红包可退回，有效期内使用");
        tv_cancel.setText("暂不取消");
        tv_sure.setText("确定取消");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                getCancel();
            }
        });
    }

    /**
     * Same confirm pattern; confirming calls getRefund.
     */
    private void showRefundDialog() {
        View contentView = LayoutInflater.from(OrderDetailsToGoodsActivity.this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = contentView.findViewById(R.id.frameLayout);
        TextView tv_title = contentView.findViewById(R.id.tv_title);  //标题
        TextView tv_content = contentView.findViewById(R.id.tv_content);  //描述
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);   //取消按钮
        TextView tv_sure = contentView.findViewById(R.id.tv_sure);   //确认按钮
        AlertDialog payDialog = new AlertDialog.Builder(OrderDetailsToGoodsActivity.this, R.style.AlertDialogStyle).create();
        payDialog.setView(contentView);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
        tv_title.setText("申请退款");
        tv_content.setText("是否申请退款?");
        tv_cancel.setText("取消");
        tv_sure.setText("确认");
        tv_cancel.setOnClickListener(new View.OnClickListener() {      //取消
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {        //确认
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
                getRefund();
            }
        });
    }

    /**
     * Stores the app id, an "orderRefresh" marker and the current order code in shared
     * preferences, registers the app id with the SDK and sends a PayReq built from the fields the
     * server returned. packageValue is the fixed "Sign=WXPay" string. This activity handles no
     * result of sendReq; the reload in onResume shows the new state when the user returns.
     */
    private void wxPay(WXPayBean wxData) {
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxAppId, wxData.getAppid());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxGotoWhile, "orderRefresh");
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxOrderCode, OrderCode);
        IWXAPI api = WXAPIFactory.createWXAPI(OrderDetailsToGoodsActivity.this, wxData.getAppid(), false);
        api.registerApp(wxData.getAppid());
        PayReq request = new PayReq();
        request.appId = wxData.getAppid();
        request.partnerId = wxData.getPartnerid();
        request.prepayId = wxData.getPrepayid();
        request.nonceStr = wxData.getNoncestr();
        request.timeStamp = wxData.getTimestamp();
        request.packageValue = "Sign=WXPay";
        request.sign = wxData.getSign();
        api.sendReq(request);
    }

    /**
     * Builds and signs the order string on the device with the stored key, passing rsa2 as true
     * when the key is non-empty. The subject is a prefix plus the firm name and the body is "商品"
     * plus the order code.
     */
    private void aliPay(String orderCode, String orderMoney) {
        String private_key = SharedPreferencesUtil.getValue(SharedPreferencesUtil.AlipPrivate);
        boolean rsa2 = (private_key.length() > 0); //获取到的不为空
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("优选商品_" + orderInfo.getFirmName(),
                "商品" + orderCode, orderMoney, orderCode, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, private_key, rsa2);
        // This final local hides the orderInfo field; the getFirmName call above runs before this
        // declaration and so reads the field.
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailsToGoodsActivity.this);
                // PayTask.pay blocks until the payment UI returns, which is why it runs on the new
                // thread; the result string travels to aliPayHandler in a SDK_PAY_FLAG message.
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Expects the reply to carry data with orderInfo and firmInfo. A missing part, or any throw
     * below, ends in the caller's catch and its load-failure toast.
     */
    private void setDataView(ResultsData<OrderDetailsToGoodsBean> resultsData) {
        // A tick still queued from an earlier load would otherwise run alongside the new chain,
        // lowering diff by two seconds every second.
        if (timeHandler != null) timeHandler.removeMessages(0);    //必须在设置订单倒计时前进行
        goodsBean = resultsData.getData();
        orderInfo = goodsBean.getOrderInfo();
        firmInfo = goodsBean.getFirmInfo();
        // A status outside the listed cases leaves the header and buttons as they were. Views here
        // are only shown or hidden, never reset first, so a view a branch does not touch keeps its
        // state from an earlier load.
        switch (orderInfo.getOrderStatus()) {
            case -4:    //订单已超时
                tv_type.setText("订单超时");
                tv_countdown.setText("");
                tv_cancel_order.setVisibility(View.GONE);
                tv_goto_pay.setVisibility(View.GONE);
                tv_del_order.setVisibility(View.GONE);
                tv_confirm_receipt.setVisibility(View.GONE);
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_request_refund.setVisibility(View.GONE);
                break;
            case -3:    //已退款(退款完成)
                tv_type.setText("已退款");
                tv_countdown.setText("");
                tv_cancel_order.setVisibility(View.GONE);
                tv_goto_pay.setVisibility(View.GONE);
                tv_del_order.setVisibility(View.GONE);
                tv_confirm_receipt.setVisibility(View.GONE);
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_request_refund.setVisibility(View.GONE);
                break;
            case -2:    //退款中
                tv_type.setText("退款中");
                tv_countdown.setText("");
                tv_cancel_order.setVisibility(View.GONE);
                tv_goto_pay.setVisibility(View.GONE);
                tv_del_order.setVisibility(View.GONE);
                tv_confirm_receipt.setVisibility(View.GONE);
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_request_refund.setVisibility(View.GONE);
                break;
            case -1:    //已作废
                tv_type.setText("已作废");
                tv_countdown.setText("");
                tv_cancel_order.setVisibility(View.GONE);
                tv_goto_pay.setVisibility(View.GONE);
                // Only void and finished orders offer deletion.
                tv_del_order.setVisibility(View.VISIBLE);
                tv_confirm_receipt.setVisibility(View.GONE);
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_request_refund.setVisibility(View.GONE);

                ll_order_pay_method.setVisibility(View.GONE);
                ll_order_pay_time.setVisibility(View.GONE);
                break;
            case 1:     //待支付
                tv_type.setText("待支付");

                // ActiveUtils.calculationDiff combines the server's system time, the stored no-pay
                // cancel setting and the order's creation time.
                diff = ActiveUtils.calculationDiff(goodsBean.getSystemTime()
                        , SharedPreferencesUtil.getValue(SharedPreferencesUtil.order_nopay_cancel_time), orderInfo.getCreateTime());
                if (diff > 0L) {  //未付款剩余时间
                    // Only a positive remainder starts the loop, and the first tick is sent
                    // without delay.
                    timeHandler.sendEmptyMessage(0);
                } else {
                    tv_countdown.setText("");
                }

                tv_cancel_order.setVisibility(View.VISIBLE);  //取消
                tv_goto_pay.setVisibility(View.VISIBLE);   //支付
                tv_del_order.setVisibility(View.GONE);
                tv_confirm_receipt.setVisibility(View.GONE);
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_request_refund.setVisibility(View.GONE);

                ll_order_pay_time.setVisibility(View.GONE);
                break;
            case 3:     //待取货(已付款)
                // isMachineGoods is compared as the string "1"; machine orders show the
                // pickup-code panel instead of a scannable code and leave the refund button as it
                // was.
                if (orderInfo.getIsMachineGoods().equals("1")) {
                    tv_type.setText("WATM待自提");
                    tv_countdown.setText("");
                    tv_cancel_order.setVisibility(View.GONE);
                    tv_goto_pay.setVisibility(View.GONE);
                    tv_del_order.setVisibility(View.GONE);
                    tv_confirm_receipt.setVisibility(View.GONE);
                    iv_pickup_ercode.setVisibility(View.GONE);

                    tv_machine_desc.setVisibility(View.VISIBLE);   //机器补货描述
                    rl_mac.setVisibility(View.VISIBLE);
                    // Shows the last five characters of the order code, for example "0012345"
                    // gives "12345"; a code shorter than five characters makes substring throw,
                    // which ends in the load-failure toast.
                    mac_code1.setText("订单号后五位：" + orderInfo.getOrderCode().substring(orderInfo.getOrderCode().length() - 5));
                    mac_code2.setText("提货码：" + orderInfo.getPickUpCode());
                } else {
                    if (orderInfo.getPickUpMethod() == 1) {
                        tv_type.setText("待自提");
                        tv_countdown.setText("请出示下方自提码取货");
                        tv_cancel_order.setVisibility(View.GONE);
                        tv_goto_pay.setVisibility(View.GONE);
                        tv_del_order.setVisibility(View.GONE);
                        tv_confirm_receipt.setVisibility(View.GONE);
                        iv_pickup_ercode.setVisibility(View.VISIBLE);
                        if (!orderInfo.getIsMachineGoods().equals("1")) {  //如果是WATM商品则不显示二维码
                            // The store id from firmInfo goes with the order code to fetch the
                            // text drawn as the pickup code.
                            getPickupErcode(firmInfo.getId());
                        }
                    } else {
                        tv_type.setText("待收货");
                        tv_countdown.setText("");
                        tv_cancel_order.setVisibility(View.GONE);
                        tv_goto_pay.setVisibility(View.GONE);
                        tv_del_order.setVisibility(View.GONE);
                        tv_confirm_receipt.setVisibility(View.VISIBLE);
                        iv_pickup_ercode.setVisibility(View.GONE);
                    }
                    // Both non-machine cases allow a refund and show the payment method and time
                    // rows.
                    tv_request_refund.setVisibility(View.VISIBLE);

                    ll_order_pay_method.setVisibility(View.VISIBLE);
                    ll_order_pay_time.setVisibility(View.VISIBLE);
                }
                break;
            case 5:     //已完成
            case 6:     // 已完成
            case 7:     //已完成(全部取货成功)
                tv_type.setText("已完成");
                tv_countdown.setText("");
                tv_cancel_order.setVisibility(View.GONE);
                tv_goto_pay.setVisibility(View.GONE);
                tv_del_order.setVisibility(View.VISIBLE);
                tv_confirm_receipt.setVisibility(View.GONE);
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_request_refund.setVisibility(View.GONE);
                break;
            case 8:     //部分取货成功
                // Status 8 changes the header only for machine goods; for other orders the earlier
                // header stays.
                if (orderInfo.getIsMachineGoods().equals("1")) {
                    tv_type.setText("WATM取货中");
                    tv_countdown.setText("");
                    tv_cancel_order.setVisibility(View.GONE);
                    tv_goto_pay.setVisibility(View.GONE);
                    tv_del_order.setVisibility(View.GONE);
                    tv_confirm_receipt.setVisibility(View.GONE);
                    iv_pickup_ercode.setVisibility(View.GONE);

                    tv_machine_desc.setVisibility(View.GONE);
                }
                break;
        }

        // Self-pickup fills the store address and coordinates that goMap uses; delivery shows the
        // receiver's address, name and mobile instead. Both keep the store phone for the call
        // buttons.
        if (orderInfo.getPickUpMethod() == 1) {  //1=门店自提
            tv_pickUpMethod1.setText("门店自提");
            ll_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.GONE);
            tv_customer_address1.setText(firmInfo.getAddress());
            firmLinkTel = firmInfo.getLinkTel();
            firmAddress = firmInfo.getAddress();
            firmLatitude = firmInfo.getLatitude();
            firmLongitude = firmInfo.getLongitude();
            tv_sendTime1.setText(orderInfo.getPreSendTime());
        } else {
            tv_pickUpMethod2.setText("送货上门");
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.VISIBLE);
            firmLinkTel = firmInfo.getLinkTel();
            tv_customer_address2.setText(orderInfo.getReceiveAddress());
            tv_customer_name2.setText(orderInfo.getCustomName());
            tv_customer_mobile2.setText(orderInfo.getCustomMobile());
            tv_sendTime2.setText(orderInfo.getPreSendTime());
        }

        goodsList = orderInfo.getOrderDetailsList();
        // The adapter gets the reply's list, so the RecyclerView shows this load's lines.
        goodsLogoAdapter.setList(goodsList);

        // Amounts are shown exactly as the server sends them, with a currency prefix and a minus
        // sign on the coupon.
        tv_goods_money.setText("¥" + orderInfo.getGoodsMoney());
        tv_red_money.setText("-¥" + orderInfo.getCouponMoney());
        tv_post_cost.setText("¥" + orderInfo.getPostCost());
        tv_order_money.setText("总计：¥" + orderInfo.getOrderMoney());

        tv_order_code.setText(orderInfo.getOrderCode());
        tv_order_create_time.setText(orderInfo.getCreateTime());
        // DisplayUtils.getPayMethod maps the stored method code to display text.
        tv_order_pay_method.setText(DisplayUtils.getPayMethod(orderInfo.getPayMethod()));
        tv_order_pay_time.setText(orderInfo.getPayTime());

        // For machine goods the send-time row is hidden and statuses 7 and 8 list the untaken
        // goods. Each line is buyNumber minus takeAwayNum, then "件", then the goods name, joined
        // by newlines with none after the last; buy "3", taken "1" and name "Apple" give
        // "2件Apple". Non-numeric counts make parseInt throw, which ends in the load-failure toast.
        if (orderInfo.getIsMachineGoods().equals("1")) {   //依据不同的订单状态代表不同的取货状态
            ll_postTime.setVisibility(View.GONE);
            if (orderInfo.getOrderStatus() == 7) {   //已完成(全部取货成功)
                rl_mac.setVisibility(View.VISIBLE);
                iv_is_MachineGoods.setVisibility(View.GONE);
                // watmStatus "1" shows the all-taken text. "-1" and "2" list the remaining goods
                // with their own notes, and any other value leaves both texts unchanged.
                if (orderInfo.getWatmStatus().equals("1")) {
                    mac_code1.setText("商品全部取货成功");
                    mac_code2.setVisibility(View.GONE);
                } else {    //列出未取货的商品
                    List<OrderInfoBean.OrderDetailsListBean> orderDetailsList = orderInfo.getOrderDetailsList();
                    String acc = "";
                    for (int x = 0; x < orderDetailsList.size(); x++) {
                        OrderInfoBean.OrderDetailsListBean orderDetailsListBean = orderDetailsList.get(x);
                        if (x == (orderDetailsList.size() - 1)) {
                            acc += (Integer.parseInt(orderDetailsListBean.getBuyNumber()) - Integer.parseInt(orderDetailsListBean.getTakeAwayNum())) + "件" + orderDetailsListBean.getGoodsName();
                        } else {
                            acc += (Integer.parseInt(orderDetailsListBean.getBuyNumber()) - Integer.parseInt(orderDetailsListBean.getTakeAwayNum())) + "件" + orderDetailsListBean.getGoodsName() + "\n";
                        }
                    }
                    if (orderInfo.getWatmStatus().equals("-1")) {
                        mac_code1.setText(acc);
                        mac_code2.setText("取货未成功，请联系客服处理!");
                    } else if (orderInfo.getWatmStatus().equals("2")) { //已退款
                        mac_code1.setText(acc);
                        mac_code2.setText("取货未成功，商家已退款!");
                    }
                }
            } else if (orderInfo.getOrderStatus() == 8) {    //部分取货成功
                // Status 8 always lists the remaining goods with an in-progress note, whatever
                // watmStatus holds.
                rl_mac.setVisibility(View.VISIBLE);
                iv_is_MachineGoods.setVisibility(View.GONE);
                List<OrderInfoBean.OrderDetailsListBean> orderDetailsList = orderInfo.getOrderDetailsList();
                String acc = "";
                for (int x = 0; x < orderDetailsList.size(); x++) {
                    OrderInfoBean.OrderDetailsListBean orderDetailsListBean = orderDetailsList.get(x);
                    if (x == (orderDetailsList.size() - 1)) {
                        acc += (Integer.parseInt(orderDetailsListBean.getBuyNumber()) - Integer.parseInt(orderDetailsListBean.getTakeAwayNum())) + "件" + orderDetailsListBean.getGoodsName();
                    } else {
                        acc += (Integer.parseInt(orderDetailsListBean.getBuyNumber()) - Integer.parseInt(orderDetailsListBean.getTakeAwayNum())) + "件" + orderDetailsListBean.getGoodsName() + "\n";
                    }
                }
                mac_code1.setText(acc);
                mac_code2.setText("取货中!");
            }
        }
    }

    /**
     * Shows the loading dialog and hides it in onFinish. The reply is parsed with a Gson
     * TypeToken, because a plain class literal cannot carry the generic argument, and then handed
     * to setDataView. A failed request leaves the page as it was.
     */
    private void getDetails() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_details_two");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // Each request of this shape sends the stored user id plain and again prefixed with
        // "userId" as source, plus the stored sign and token values.
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    Type type = new TypeToken<ResultsData<OrderDetailsToGoodsBean>>() {
                    }.getType();
                    ResultsData<OrderDetailsToGoodsBean> order = new Gson().fromJson(json, type);
                    setDataView(order);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any throw from parsing or from setDataView lands here, so a partly drawn
                    // page can remain under the toast.
                    showToast("订单详情加载失败");
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * On statusCode 100000 the activity finishes; any other code shows statusStr and keeps the
     * page. No loading dialog is shown, and a failed request has no visible effect.
     */
    private void getCancel() {  //取消订单
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_cancle2");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    if (!"100000".equals(ParseUtils.getStatusCode(json))) {
                        showToast(ParseUtils.getStatusStr(json));
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same request shape and outcome handling as getCancel, with method order_del.
     */
    private void getDel() { //删除订单
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_del");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    if (!"100000".equals(ParseUtils.getStatusCode(json))) {
                        showToast(ParseUtils.getStatusStr(json));
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same request shape and outcome handling as getCancel, with method order_take_delivery; the
     * page closes on success.
     */
    private void getConfirmReceipt() {  //确认收货,转为已完成状态
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_take_delivery");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    if (!"100000".equals(ParseUtils.getStatusCode(json))) {
                        showToast(ParseUtils.getStatusStr(json));
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Same request shape and outcome handling as getCancel, with method order_refund.
     */
    private void getRefund() {  //退款
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_refund");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    if (!"100000".equals(ParseUtils.getStatusCode(json))) {
                        showToast(ParseUtils.getStatusStr(json));
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends only the store id and the order code, without the user credentials, and draws the
     * returned data string as a 2D code into iv_pickup_ercode. Any error is only logged, and the
     * image keeps whatever it showed before.
     */
    private void getPickupErcode(String firmId) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "ordercode_encrypt");
        params.put("firmId", firmId);
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    Type type = new TypeToken<ResultsData<String>>() {
                    }.getType();
                    ResultsData<String> orderCode = new Gson().fromJson(json, type);
                    Bitmap bitmap = DisplayUtils.create2DCode(orderCode.getData());
                    iv_pickup_ercode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Asks the server for the signed pay fields of this order, tagged with orderFrom APP_Android,
     * hands them to wxPay and closes the sheet. A parse failure is only logged and the sheet stays
     * open.
     */
    private void usedWxPay() {  //微信支付
        Map<String, String> params = new HashMap<>();
        params.put("method", "goto_pay_weixin_app");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        params.put("orderFrom", "APP_Android");
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    Type type = new TypeToken<ResultsData<WXPayBean>>() {
                    }.getType();
                    ResultsData<WXPayBean> wxData = new Gson().fromJson(json, type);
                    wxPay(wxData.getData());
                    if (payDialog != null) payDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Reads orderMoney and orderCode straight from the data object; a reply whose data is not a
     * JSON object throws, is only logged and leaves the sheet open.
     */
    private void usedAliPay() { //阿里支付
        Map<String, String> params = new HashMap<>();
        params.put("method", "alipay_metadata");
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String data = object.optString("data");
                    JSONObject json2 = new JSONObject(data);
                    String orderMoney = json2.optString("orderMoney");
                    // Overwrites the shared OrderCode with the server's value before signing, so
                    // the alipay order and later requests from this page use it.
                    OrderCode = json2.optString("orderCode");
                    aliPay(OrderCode, orderMoney);
                    if (payDialog != null) payDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Fetches the wx and ali channel flags; the sheet opens only on statusCode 100000, and any
     * other code does nothing visible.
     */
    private void getPayMethod() {   //获取支付渠道的支持情况
        Map<String, String> params = new HashMap<>();
        params.put("method", "pay_method");
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String statusCode = object.optString("statusCode");
                    if ("100000".equals(statusCode)) {
                        String data = object.optString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // optInt falls back to 0 for a missing flag, and 0 matches none of the
                        // four cases in showPayDialog.
                        wx = dataObj.optInt("wx", 0);
                        ali = dataObj.optInt("ali", 0);
                        showPayDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * On success opens LklWebViewActivity with the returned url, the order code and orderType
     * "goods", then closes the sheet; the onResume reload reflects the result when the user
     * returns.
     */
    private void usedLakalaPay() {  //使用拉卡拉支付
        Map<String, String> params = new HashMap<>();
        params.put("method", "lkl_pay");
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String statusCode = object.optString("statusCode");
                    String statusStr = object.optString("statusStr");
                    // A non-success code shows the server's statusStr and keeps the sheet open for
                    // another choice.
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    String data = object.optString("data");
                    JSONObject dataObj = new JSONObject(data);
                    String channelType = dataObj.optString("channelType");
                    String url = dataObj.optString("url");
                    Intent intent = new Intent(OrderDetailsToGoodsActivity.this, LklWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("orderCode", OrderCode);
                    intent.putExtra("orderType", "goods");
                    startActivity(intent);
                    if (payDialog != null) payDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Asks is_update_pwd_pop which password step applies and passes the data string to walletPay;
     * a non-success code only shows statusStr.
     */
    private void usedWalletPay() {  //使用钱包支付
        Map<String, String> params = new HashMap<>();
        params.put("method", "is_update_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String statusCode = object.optString("statusCode");
                    String statusStr = object.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    String data = new JSONObject(json).optString("data");
                    walletPay(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends the hashed password, or an empty string when no password step applies, together with
     * the order code.
     */
    private void submitWalletPay(String payPassword) {  //钱包支付请求
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_topay_month_pay2");
        params.put("payPassword", payPassword);
        params.put("orderCode", OrderCode);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String statusCode = object.optString("statusCode");
                    String statusStr = object.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        // A failed payment clears the typed digits so the user can retry in the
                        // same password sheet.
                        clearPassword();
                        return;
                    }
                    // Both sheets close before the reload, so the refreshed page is not hidden
                    // behind them.
                    if (walletPwdDialog != null) walletPwdDialog.dismiss();
                    if (payDialog != null) payDialog.dismiss();
                    gotoOrderPaySuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Posts cancel_pwd_pop with the user credentials. Once it succeeds it pays with an empty
     * password; on another code it shows statusStr and the order stays unpaid.
     */
    private void cancelWalletPay() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "cancel_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String statusCode = object.optString("statusCode");
                    String statusStr = object.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    submitWalletPay("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
