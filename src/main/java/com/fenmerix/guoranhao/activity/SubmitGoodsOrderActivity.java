/*
 * Drives the checkout screen for a goods order, from a priced cart to a paid order. The starting
 * intent carries a settlement JSON ("result") and the cart goods JSON ("goodsList"). setGoodsData
 * draws the goods, totals, coupons, gifts and time picker from that settlement. Picking a coupon
 * or switching between delivery and pickup re-runs submitCart, and each successful response
 * replaces result and redraws through setGoodsData. The pay button builds the final goods list,
 * adding any chosen gift, and sends it to submitGoodsPay. Then choosePay routes the order to
 * Alipay, WeChat, the wallet password flow or a web page, and the order-details screen is opened
 * afterwards.
 */
package com.fenmerix.guoranhao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.address.AddressManagerActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponChooseActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGoodsActivity;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.adapter.GiftAdapter;
import com.fenmerix.guoranhao.adapter.OrderDetailsToGoodsLogoAdapter;
import com.fenmerix.guoranhao.alipay.OrderInfoUtil2_0;
import com.fenmerix.guoranhao.alipay.PayResult;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.bean.Commit;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.CouponBean;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.bean.GoodsSubmitBean;
import com.fenmerix.guoranhao.bean.OrderInfoBean;
import com.fenmerix.guoranhao.bean.PreSendTimeBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.WXPayBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.ActiveUtils;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.Keyboard;
import com.fenmerix.guoranhao.widget.PayEditText;
import com.fenmerix.guoranhao.widget.ViolentClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 结算商品订单页面
 */
public class SubmitGoodsOrderActivity extends BaseActivity {
    /**
     * Labels for the payment keypad, in index order. Indexes 0 to 8 are digits 1 to 9, index 9 is
     * backspace, index 10 is "0" and index 11 is the finish key; the listener in showPayDialog
     * dispatches on these indexes.
     */
    private static final String[] KEY = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成"};
    private LinearLayout ll_choose_type;
    private LinearLayout ll_delivery;
    private TextView tv_delivery;
    private View tv_delivery_line;
    private LinearLayout ll_pickup;
    private TextView tv_pickup;
    private View tv_pickup_line;
    private TextView tv_choose_customer_address;
    private RelativeLayout rl_choose_customer_address;
    private LinearLayout ll_choose_time;
    private TextView tv_choose_time_desc;
    private TextView tv_choose_time;
    private TextView tv_customer_address;
    private TextView tv_customer_name;
    private TextView tv_customer_mobile;
    private TextView tv_tishi_delivery;
    private TextView tv_firm_name;
    private TextView tv_firm_address;
    private TextView tv_business_hours;
    private TextView tv_call_firm;
    private LinearLayout ll_red_envelope;
    private TextView tv_red_money;
    private TextView tv_post_cost;
    private TextView tv_order_money;
    private TextView tv_goto_pay;
    private LinearLayout ll_is_vip;
    private TextView tv_cut_money;
    private TextView tv_goto_recharge;
    private TextView tv_close;
    private TextView tv_choose_wallet_desc;
    private ImageView iv_choose_lakala;
    private ImageView iv_choose_wx;
    private ImageView iv_choose_ali;
    private ImageView iv_choose_wallet;
    private RecyclerView rv_goods;
    private TextView tv_goods_money;
    private LinearLayout ll_gift;
    private RecyclerView rv_gift;
    private LinearLayout ll_customer_info;
    private LinearLayout ll_firm_info;
    private LinearLayout ll_lakala;
    private LinearLayout ll_weixin;
    private LinearLayout ll_ali;
    private TextView tv_tishi_pickup;

    /**
     * Stays null until a default address loads or one is picked in AddressManagerActivity. While
     * it is null, paying with delivery is refused and chooseType skips the out-of-range hint.
     */
    private AddressBean addressBean;
    //送货地址id
    private String addressId = "";

    /**
     * Both are rebuilt from result on every setGoodsData run, so they always describe the latest
     * settlement response.
     */
    private GoodsSubmitBean goodsSubmitBean;
    /**
     * The pay handler reads getIsMachineGoods() from here to pick the pickup-only path.
     * initNetData runs before any pay click can reach it, so it is set by then.
     */
    private OrderInfoBean order;

    private GiftAdapter giftAdapter;
    /**
     * The gift the user tapped, or null. It is set only when the gift has at least one
     * specification, because the pay handler uses the first specification's id.
     */
    private GoodsBean giftBeanSelect = null;
    /**
     * setGoodsData replaces this list with the server's gift list; the adapter's chooser callback
     * indexes into it by position.
     */
    private List<GoodsBean> giftBeans = new ArrayList<>();

    private OrderDetailsToGoodsLogoAdapter goodsLogoAdapter;
    private List<OrderInfoBean.OrderDetailsListBean> orderGoodsList = new ArrayList<>();
    /**
     * Filled from whichever payment response arrives and passed on to the order-details screen, so
     * both result screens depend on it being set before they open.
     */
    private String orderCode = "";

    /**
     * Loaded from shared preferences by setFirmData and sent by submitCart and submitGoodsPay. It
     * stays "" if those preferences are empty.
     */
    private String firmId = "";
    private String firmName = "";
    private String firmAddress = "";
    private String firmLinkTel = "";
    private String firmPickUpTime = "";

    private int choosePay = 2;//支付方式:1：余额，2:微信APP，3：支付宝APP，4：拉卡拉

    private CartManager cartManager;

    /**
     * 1 means self pickup and 2 means delivery, matching how chooseType styles the tabs and how
     * getDeliveryMethod sets it. The value is saved to preferences after an order submit and read
     * back as the default on the next visit.
     */
    private int pickupMethod = 2;
    /**
     * Holds the latest settlement JSON. It starts from the intent extra and is overwritten by each
     * successful submitCart response before setGoodsData reparses it.
     */
    private String result = "";
    /**
     * The cart JSON from the previous screen, sent unchanged by submitCart. The pay handler may
     * parse it to add a gift before submitting.
     */
    private String goodsList = "";
    private List<CouponBean> usedCouponBeans = new ArrayList<>();//可使用的红包
    private int couponCount = 0;//可使用的红包数量

    private String chooseCouponId = "";//选择的红包id
    private String chooseCouponName = "";//选择的红包名称
    private String chooseCouponMoney = "0";//选择的红包金额
    private boolean changeCoupon = false;//是否切换过红包

    /**
     * Created only in showPayDialog. submitWalletPay checks it for null because the no-password
     * route reaches that method without ever creating it.
     */
    private AlertDialog walletPwdDialog;
    private View walletPwdView;

    /**
     * A static handle to the live screen so other code can reach it. customDestroy clears it only
     * when it still points at this object.
     */
    public static SubmitGoodsOrderActivity instance = null;

    /**
     * preSendTimes, days and times are filled together by getTimePicker. Index i of days is the
     * label for the slot list at index i of times, which is the two-level structure the picker
     * needs.
     */
    private ArrayList<PreSendTimeBean> preSendTimes;
    private ArrayList<String> days;
    private ArrayList<ArrayList<String>> times;

    /**
     * Null for machine goods and until the first normal-goods settlement is drawn, so the time row
     * click checks it first.
     */
    private OptionsPickerView pvOptions;

    /**
     * The "what" codes for messages sent to aliPayHandler. Only SDK_PAY_FLAG is sent in this
     * class, by aliPay's worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Both views belong to the password dialog and are replaced each time showPayDialog inflates
     * it. clearPassword works on whichever pair was created last.
     */
    private PayEditText payEditText;
    private Keyboard keyboard;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_submit_goods_order;
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it is bound
     * to the main thread's looper. aliPay relies on this to bring the blocking PayTask result back
     * onto the UI thread, where toasts and navigation are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SubmitGoodsOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        gotoOrderPaySuccess();
                    } else {
                        // "8000"代表支付结果还在确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SubmitGoodsOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(SubmitGoodsOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                            gotoOrderPayFail();
                        }
                    }
                    break;
                }
                // Shows whatever object the message carries, unchanged, in a toast.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(SubmitGoodsOrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Published in initView so the static handle is available as soon as the views exist.
        instance = this;//自身

        setTitle("提交订单");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_choose_type = (LinearLayout) findViewById(R.id.ll_choose_type);
        //自提or配送
        ll_delivery = (LinearLayout) findViewById(R.id.ll_delivery);
        tv_delivery = (TextView) findViewById(R.id.tv_delivery);
        //客户信息
        ll_customer_info = (LinearLayout) findViewById(R.id.ll_customer_info);
        tv_choose_customer_address = (TextView) findViewById(R.id.tv_choose_customer_address);
        rl_choose_customer_address = (RelativeLayout) findViewById(R.id.rl_choose_customer_address);
        tv_customer_address = (TextView) findViewById(R.id.tv_customer_address);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_mobile = (TextView) findViewById(R.id.tv_customer_mobile);
        tv_delivery_line = findViewById(R.id.tv_delivery_line);
        ll_pickup = (LinearLayout) findViewById(R.id.ll_pickup);
        tv_pickup = (TextView) findViewById(R.id.tv_pickup);
        tv_pickup_line = findViewById(R.id.tv_pickup_line);
        //网点信息
        ll_firm_info = (LinearLayout) findViewById(R.id.ll_firm_info);
        tv_firm_name = (TextView) findViewById(R.id.tv_firm_name);
        tv_firm_address = (TextView) findViewById(R.id.tv_firm_address);
        tv_business_hours = (TextView) findViewById(R.id.tv_business_hours);
        tv_call_firm = (TextView) findViewById(R.id.tv_call_firm);
        //选择提货时间
        ll_choose_time = (LinearLayout) findViewById(R.id.ll_choose_time);
        tv_choose_time_desc = (TextView) findViewById(R.id.tv_choose_time_desc);
        tv_choose_time = (TextView) findViewById(R.id.tv_choose_time);
        tv_tishi_delivery = (TextView) findViewById(R.id.tv_tishi_delivery);
        tv_tishi_pickup = (TextView) findViewById(R.id.tv_tishi_pickup);
        //商品列表
        rv_goods = (RecyclerView) findViewById(R.id.rv_goods);
        // The goods list scrolls vertically, while the gift list below scrolls horizontally. Both
        // adapters start on the fields' empty lists and receive data later through setList.
        rv_goods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsLogoAdapter = new OrderDetailsToGoodsLogoAdapter(this, orderGoodsList);
        rv_goods.setAdapter(goodsLogoAdapter);
        //商品金额、红包、运费、合计、提交
        tv_goods_money = (TextView) findViewById(R.id.tv_goods_money);
        ll_red_envelope = (LinearLayout) findViewById(R.id.ll_red_envelope);
        tv_red_money = (TextView) findViewById(R.id.tv_red_money);
        tv_post_cost = (TextView) findViewById(R.id.tv_post_cost);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_goto_pay = (TextView) findViewById(R.id.tv_goto_pay);
        //赠品列表
        ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
        rv_gift = (RecyclerView) findViewById(R.id.rv_gift);
        rv_gift.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        giftAdapter = new GiftAdapter(this, giftBeans);
        rv_gift.setAdapter(giftAdapter);
        //是否vip
        ll_is_vip = (LinearLayout) findViewById(R.id.ll_is_vip);
        tv_cut_money = (TextView) findViewById(R.id.tv_cut_money);
        tv_goto_recharge = (TextView) findViewById(R.id.tv_goto_recharge);
        //选择支付方式
        ll_lakala = (LinearLayout) findViewById(R.id.ll_lakala);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
        iv_choose_lakala = (ImageView) findViewById(R.id.iv_choose_lakala);
        iv_choose_wx = (ImageView) findViewById(R.id.iv_choose_wx);
        iv_choose_ali = (ImageView) findViewById(R.id.iv_choose_ali);
        iv_choose_wallet = (ImageView) findViewById(R.id.iv_choose_wallet);
        tv_choose_wallet_desc = (TextView) findViewById(R.id.tv_choose_wallet_desc);

        // Most clicks go to this activity's onClick switch. The pay button gets its own listener
        // object instead.
        tv_goto_recharge.setOnClickListener(this);
        iv_choose_lakala.setOnClickListener(this);
        iv_choose_wx.setOnClickListener(this);
        iv_choose_ali.setOnClickListener(this);
        iv_choose_wallet.setOnClickListener(this);
        // payClickListener is a ViolentClickListener, whose onSingleClick holds the whole pay
        // check and submit sequence.
        tv_goto_pay.setOnClickListener(payClickListener);
        ll_delivery.setOnClickListener(this);
        ll_pickup.setOnClickListener(this);
        tv_call_firm.setOnClickListener(this);
        tv_choose_customer_address.setOnClickListener(this);
        rl_choose_customer_address.setOnClickListener(this);
        ll_choose_time.setOnClickListener(this);
        ll_red_envelope.setOnClickListener(this);

        // Called with the tapped gift's position in giftBeans.
        giftAdapter.setChoosedListener(new GiftAdapter.ChoosedListener() {
            @Override
            public void choosed(int position) {
                //记录选择的赠品对象
                giftBeanSelect = giftBeans.get(position);
                // A gift without specifications is rejected and the selection is cleared.
                // Otherwise the pay handler's get(0) on the specification list would have nothing
                // to read.
                if(giftBeanSelect.getSpecificationList().size()==0){
                    showToast("该赠品暂无规格，无法选择");
                    giftBeanSelect = null;
                }else{
                    //更换选择的标识
                    giftAdapter.setSelectPost(position + "");
                }
            }
        });

    }

    @Override
    protected void initNetData() {
        // Precondition: the starting intent must carry both extras. getExtras() is dereferenced
        // directly, and result is parsed straight away.
        result = getIntent().getExtras().getString("result");//返回结果值
        goodsList = getIntent().getExtras().getString("goodsList");//提交的json格式商品列表，用于购物车提交

        Type type = new TypeToken<ResultsData<GoodsSubmitBean>>() {
        }.getType();
        // The same parse is repeated inside setGoodsData. This first pass is needed only to read
        // isMachineGoods before the screen layout is chosen.
        ResultsData<GoodsSubmitBean> parseBean = new Gson().fromJson(result, type);
        goodsSubmitBean = parseBean.getData();
        order = goodsSubmitBean.getOrder();
        // For machine goods the delivery tab, address block, time row and VIP hint are all hidden,
        // and the mode is fixed to pickup. getDeliveryMethod can still change the tabs later in
        // this method.
        if (order.getIsMachineGoods().equals("1")) {
            //机自售商品自提
            ll_delivery.setVisibility(View.GONE);
            ll_customer_info.setVisibility(View.GONE);

            tv_pickup.setText("机器自提");
            tv_pickup.setTextColor(getResources().getColor(R.color.main_color));
            tv_pickup.setTextSize(16);
            tv_pickup_line.setVisibility(View.VISIBLE);

            ll_firm_info.setVisibility(View.VISIBLE);

            setFirmData();

            ll_choose_time.setVisibility(View.GONE);
            ll_is_vip.setVisibility(View.GONE);
            pickupMethod = 1;
        } else {
            // For normal goods the last mode saved by submitGoodsPay is reused, with 2 (delivery)
            // as the fallback when nothing is saved yet.
            pickupMethod = SharedPreferencesUtil.getValue(SharedPreferencesUtil.orderPickUpMethod, pickupMethod);
            chooseType();
            setFirmData();
            getDefaultAddress();
        }
        // setGoodsData draws the settlement that came with the intent. submitCart then asks for a
        // fresh one with the current pickupMethod and coupon, which redraws the screen when it
        // succeeds.
        setGoodsData();
        submitCart();

        // getDeliveryMethod may force pickup or delivery from the outlet's answer and resubmit the
        // cart, which overrides the saved default applied above.
        initCartDb();
        getPayMethod();
        getDeliveryMethod();

    }


    @Override
    protected void customDestroy() {
        // The check keeps a newer instance's reference from being cleared when an older screen is
        // destroyed after it.
        if (instance == this) {
            instance = null;
        }
        // cartManager is created in initNetData, so this depends on initNetData having run.
        cartManager.unRegisterObserver();

    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first; the switch below handles only this
        // screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_goto_recharge:
                startActivity(WalletActivity.class);
                break;
            // The four payment icons act as radio buttons. Each case sets choosePay and marks only
            // its own icon as chosen.
            case R.id.iv_choose_lakala:
                choosePay = 4;
                iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
                break;
            case R.id.iv_choose_wx:
                choosePay = 2;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
                break;
            case R.id.iv_choose_ali:
                choosePay = 3;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
                break;
            case R.id.iv_choose_wallet:
                choosePay = 1;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_choosed);
                break;
            case R.id.ll_choose_time:
                // pvOptions is built only for normal goods once a settlement has been drawn, so a
                // tap before then does nothing.
                if (pvOptions != null) {
                    pvOptions.show();
                }
                break;
            case R.id.tv_call_firm:
                // The dialog shows the outlet's business hours and phone, both cached by
                // setFirmData. ACTION_DIAL only opens the dialer with the number filled in, so it
                // needs no call permission.
                String title = "营业时间：" + firmPickUpTime + "\n";
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage(title + "确定拨打电话：" + firmLinkTel + "吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //用intent启动拨打电话
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + firmLinkTel));
                                // The intent is started from inside a dialog callback, and the
                                // new-task flag lets the dialer start as its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_delivery:
                // Switching tabs restyles the screen, then resubmits the cart with the new
                // pickUpMethod so the totals and delivery cost come back for that mode.
                pickupMethod = 2;
                chooseType();
                submitCart();
                break;
            case R.id.ll_pickup:
                pickupMethod = 1;
                chooseType();
                submitCart();
                break;
            case R.id.tv_choose_customer_address:
            case R.id.rl_choose_customer_address:
                // AddressManagerActivity is told it was opened from checkout. Its pick comes back
                // through onActivityResult with request code 3005.
                Intent intent = new Intent(this, AddressManagerActivity.class);
                intent.putExtra("isFrom", "submitGoods");
                startActivityForResult(intent, 3005);
                break;
            case R.id.ll_red_envelope:
                // The coupon chooser opens only when at least one coupon is usable. It gets the
                // current choice and the usable list as JSON, and its answer comes back under
                // request code 3004.
                if (usedCouponBeans.size() == 0) return;
                Intent intent2 = new Intent(this, CouponChooseActivity.class);
                intent2.putExtra("chooseCouponId", chooseCouponId);
                intent2.putExtra("couponList", new Gson().toJson(usedCouponBeans));
                startActivityForResult(intent2, 3004);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen AddressBean comes back as a Serializable extra. Its id is what submitGoodsPay
        // sends as addrId.
        if (requestCode == 3005 && resultCode == RESULT_OK) {
            addressBean = (AddressBean) data.getSerializableExtra("addrBean");
            addressId = addressBean.getId();
            setAddressData();

        } else if (requestCode == 3004 && resultCode == RESULT_OK) {
            // Setting changeCoupon stops setGoodsData from auto-selecting the first coupon again,
            // so the user's choice, including choosing none, survives later refreshes.
            changeCoupon = true;
            chooseCouponId = data.getExtras().getString("chooseCouponId");
            // An empty id means no coupon. The row then shows the usable count instead of a name.
            if (!TextUtils.isEmpty(chooseCouponId)) {
                chooseCouponName = data.getExtras().getString("chooseCouponName");
                chooseCouponMoney = data.getExtras().getString("chooseCouponMoney");
                tv_red_money.setText(chooseCouponName);
            } else {
                tv_red_money.setText(couponCount + "张可用红包");
            }
            // Prices depend on couponId, so the cart is resubmitted to get the discounted totals.
            submitCart();
        }
    }

    /**
     * Creates the cart database manager and registers its observer. The update listener does
     * nothing here, and customDestroy unregisters the observer.
     */
    private void initCartDb() {
        //购物车数据库初始化
        cartManager = new CartManager(this);
        cartManager.registerOberver();
        cartManager.setCartUpdateListener(new CartManager.CartUpdateListener() {

            @Override
            public void cartToUpdate() {
            }
        });
    }

    /**
     * Called once an order is accepted. It deletes every cart row marked as chosen, one by one
     * using its only_id, so the items just ordered leave the cart.
     */
    private void delCartDb() {
        List<CommitCart> mList = cartManager.queryGoodsByChoose();
        for (int i = 0; i < mList.size(); i++) {
            CommitCart cartBean = mList.get(i);
            cartManager.deleteGoodsByOnlyId(cartBean.getOnly_id());
        }
    }

    /**
     * Restyles the delivery and pickup tabs from pickupMethod. It also swaps the address block for
     * the outlet block and relabels the time row; it sends no network request.
     */
    private void chooseType() {
        if (pickupMethod == 2) {
            tv_delivery.setTextColor(getResources().getColor(R.color.main_color));
            tv_delivery.setTextSize(16);
            tv_delivery_line.setVisibility(View.VISIBLE);

            tv_pickup.setTextColor(getResources().getColor(R.color.black4));
            tv_pickup.setTextSize(14);
            tv_pickup_line.setVisibility(View.INVISIBLE);

            ll_customer_info.setVisibility(View.VISIBLE);
            ll_firm_info.setVisibility(View.GONE);

            tv_choose_time_desc.setText("配送时间");

            // The out-of-range hint is updated only when an address is known. Otherwise its
            // visibility is left as it was.
            if (addressBean != null) {
                if (addressBean.getOverRange().equals("1")) {
                    //超过范围，显示提示
                    tv_tishi_delivery.setVisibility(View.VISIBLE);
                } else {
                    tv_tishi_delivery.setVisibility(View.GONE);
                }
            }
        } else {
            tv_delivery.setTextColor(getResources().getColor(R.color.black4));
            tv_delivery.setTextSize(14);
            tv_delivery_line.setVisibility(View.INVISIBLE);

            tv_pickup.setTextColor(getResources().getColor(R.color.main_color));
            tv_pickup.setTextSize(16);
            tv_pickup_line.setVisibility(View.VISIBLE);

            ll_customer_info.setVisibility(View.GONE);
            ll_firm_info.setVisibility(View.VISIBLE);

            tv_choose_time_desc.setText("自提时间");
        }
    }

    /**
     * 设置网点信息
     */
    private void setFirmData() {
        // Copies the outlet's details from shared preferences into fields, and these fields feed
        // the outlet block, the call dialog and firmId for the order requests.
        firmId = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId);
        firmName = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmName);
        firmAddress = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmAddress);
        firmLinkTel = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmLinkTel);
        firmPickUpTime = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmPickUpTime);
        tv_firm_name.setText(firmName);
        tv_firm_address.setText(firmAddress);
        tv_business_hours.setText(firmPickUpTime);
    }

    /**
     * 解析结算结果，设置商品、金额、红包、赠品等数据
     */
    private void setGoodsData() {
        // Any exception here, such as a non-numeric goodsMoney or a missing list, ends the refresh
        // silently, leaving only part of the screen updated.
        try {
            Type type = new TypeToken<ResultsData<GoodsSubmitBean>>() {
            }.getType();
            ResultsData<GoodsSubmitBean> parseBean = new Gson().fromJson(result, type);
            goodsSubmitBean = parseBean.getData();

            order = goodsSubmitBean.getOrder();

            // Normal goods show a VIP hint to non-VIP users and rebuild the time picker from the
            // server's systemTime and the outlet's pickup hours.
            if (order.getIsMachineGoods().equals("1")) {
                //机自售商品自提
                ll_is_vip.setVisibility(View.GONE);
            } else {
                //是否vip
                String isVip = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip);
                // The saving shown is 10% of goodsMoney: for goodsMoney "58.00", 58.0 * 0.1 = 5.8
                // is passed to DisplayUtils.formatDoule for display.
                if (isVip.equals("0")) {
                    ll_is_vip.setVisibility(View.VISIBLE);
                    //成为VIP此单可省￥
                    tv_cut_money.setText("成为VIP此单可省¥" + DisplayUtils.formatDoule(Double.parseDouble(order.getGoodsMoney()) * 0.1));
                } else {
                    ll_is_vip.setVisibility(View.GONE);
                }
                // The picker is rebuilt on every refresh, which resets the shown time to the first
                // slot.
                getTimePicker(goodsSubmitBean.getSystemTime(), SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmPickUpTime));
            }

            //商品列表
            orderGoodsList = order.getOrderDetailsList();
            // The adapter receives the new list object from the order bean; the field is
            // reassigned to match.
            goodsLogoAdapter.setList(orderGoodsList);
            //商品金额、红包、运费、合计、提交
            tv_goods_money.setText("¥" + order.getGoodsMoney());
            tv_post_cost.setText("¥" + order.getPostCost());
            // Both the total line and the pay button show orderMoney exactly as the server
            // formatted it.
            tv_order_money.setText("总计：¥" + order.getOrderMoney());
            tv_goto_pay.setText("需支付¥" + order.getOrderMoney());
            //可用红包列表
            couponCount = goodsSubmitBean.getCouponCanUseCount();

            // The usable list is rebuilt from scratch each time, keeping only coupons whose
            // isCanUse is "1". couponCount comes straight from the server and is not recounted
            // from this list.
            usedCouponBeans.clear();
            List<CouponBean> couponBeans = goodsSubmitBean.getCouponInfolist();
            for (int i = 0; i < couponBeans.size(); i++) {
                CouponBean bean = couponBeans.get(i);
                if (bean.getIsCanUse().equals("1")) {
                    usedCouponBeans.add(bean);
                }
            }
            // Until the user has picked a coupon, the first usable one is preselected on every
            // refresh. With none usable, the id is cleared so submitCart and submitGoodsPay send
            // "".
            if (!changeCoupon) {
                if (usedCouponBeans.size() > 0) {
                    CouponBean bean = usedCouponBeans.get(0);
                    chooseCouponId = bean.getId();
                    chooseCouponName = bean.getCouponName();
                    chooseCouponMoney = bean.getCouponMoney();
                    tv_red_money.setText(chooseCouponName);
                } else {
                    chooseCouponId = "";
                    tv_red_money.setText("无可用红包");
                }
            }

            // The wallet icon's click listener follows the server's isCanPay flag. With any value
            // other than 1 the listener is removed and the hint is shown, so the wallet cannot be
            // chosen by tapping.
            if (order.getIsCanPay() == 1) {
                //余额可支付
                iv_choose_wallet.setOnClickListener(this);
                tv_choose_wallet_desc.setVisibility(View.INVISIBLE);
            } else {
                //余额不可支付，显示提示
                iv_choose_wallet.setOnClickListener(null);
                tv_choose_wallet_desc.setVisibility(View.VISIBLE);
            }
            //赠品列表
            giftBeans = goodsSubmitBean.getGiftItemList();
            // The gift section is hidden for an empty list. The adapter is updated only when there
            // are gifts to show.
            if (giftBeans.size() == 0) {
                ll_gift.setVisibility(View.GONE);
            } else {
                ll_gift.setVisibility(View.VISIBLE);

                giftAdapter.setList(giftBeans);
            }
        } catch (Exception e) {
            // Parse or number errors are only logged, so the screen keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    /**
     * 选择送达时间
     *
     * @param systemTime  系统时间
     * @param pickUpTime  网点自提时间
     */
    private void getTimePicker(String systemTime, String pickUpTime) {
        // Each PreSendTimeBean gives one day label and its list of time slots. The two lists are
        // filled in the same order, so the picker's first-level index also selects the matching
        // second-level list.
        preSendTimes = ActiveUtils.preSendTimes(systemTime, pickUpTime);
        days = new ArrayList<>();
        times = new ArrayList<>();
        //选项1
        for (int i = 0; i < preSendTimes.size(); i++) {
            days.add(preSendTimes.get(i).getDateDesc());
            times.add(preSendTimes.get(i).getTimeFrameList());
        }
        //条件选择器
        pvOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            // The chosen text is the day label followed directly by the slot. With days
            // ["今天","明天"] and times [[A,B],[C]], choosing (1,0) shows "明天C". The pay handler later
            // swaps the day word for a date.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是各级别的选中位置
                String str = days.get(options1) + times.get(options1).get(option2);
                tv_choose_time.setText(str);
            }
        }).setCancelColor(0xFF5C5B5B).setSubmitColor(0xFF93C01F).build();
        // Only two levels are passed, so options3 in the callback is not used.
        pvOptions.setPicker(days, times);//日期与时间两级选择
        // The first slot of the first day is preselected. ActiveUtils.preSendTimes therefore has
        // to return at least one day with at least one slot, or get(0) throws.
        tv_choose_time.setText(days.get(0) + times.get(0).get(0));
    }

    /**
     * 设置地址信息
     */
    private void setAddressData() {
        //显示地址信息
        tv_choose_customer_address.setVisibility(View.GONE);
        // Showing the filled address block hides the "choose an address" prompt; getDefaultAddress
        // does the reverse when there is no default.
        rl_choose_customer_address.setVisibility(View.VISIBLE);

        // The full address is province, city and county, a space, then addName, address and
        // street, all joined in that order with no other separators.
        String address = addressBean.getProvinceName()
                + addressBean.getCityName()
                + addressBean.getCountyName() + " "
                + addressBean.getAddName()
                + addressBean.getAddress()
                + addressBean.getStreet();
        tv_customer_address.setText(address);
        tv_customer_name.setText(addressBean.getConsignee());
        tv_customer_mobile.setText(addressBean.getMobile());

        //判断是否超出配送范围，1为超出范围
        if (addressBean.getOverRange().equals("1")) {
            //超过范围，显示提示
            tv_tishi_delivery.setVisibility(View.VISIBLE);
        } else {
            tv_tishi_delivery.setVisibility(View.GONE);
        }
    }

    /**
     * 接口返回的微信、支付宝渠道标识
     */
    int wx = 0;
    int ali = 0;

    /**
     * Asks the server which payment channels to offer. The wx and ali flags, each 1 or 2, pick one
     * of four layouts and the default choosePay. Any other pair changes nothing, so choosePay
     * keeps its initial 2.
     */
    private void getPayMethod() {
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("method", "pay_method");
        MyHttpRequest.getInstance().post(this,
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            if ("100000".equals(statusCode)) {
                                String data = object.optString("data");
                                JSONObject object1 = new JSONObject(data);
                                wx = object1.optInt("wx", 0);
                                ali = object1.optInt("ali", 0);
                                // With wx=1 and ali=1 the WeChat and Alipay rows are shown, the
                                // lakala row is hidden and WeChat is preselected.
                                if (wx == 1 && ali == 1) {
                                    //显示微信、支付宝
                                    ll_lakala.setVisibility(View.GONE);
                                    ll_weixin.setVisibility(View.VISIBLE);
                                    ll_ali.setVisibility(View.VISIBLE);
                                    iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                                    choosePay = 2;
                                }else if (wx == 2 && ali == 2) {

                                    // With wx=2 and ali=2 only the lakala row is left, and it is
                                    // preselected as payType 4.
                                    ll_lakala.setVisibility(View.VISIBLE);
                                    ll_weixin.setVisibility(View.GONE);
                                    ll_ali.setVisibility(View.GONE);
                                    iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                                    choosePay = 4;
                                }else if (wx == 1 && ali == 2) {

                                    // With wx=1 and ali=2 the lakala and WeChat rows are shown.
                                    // The lakala icon is marked and choosePay becomes 4.
                                    ll_lakala.setVisibility(View.VISIBLE);
                                    ll_weixin.setVisibility(View.VISIBLE);
                                    ll_ali.setVisibility(View.GONE);
                                    iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                                    choosePay = 4;
                                }else if (wx == 2 && ali == 1) {

                                    // With wx=2 and ali=1 the lakala and Alipay rows are shown,
                                    // and lakala is again the preselected choice.
                                    ll_lakala.setVisibility(View.VISIBLE);
                                    ll_weixin.setVisibility(View.GONE);
                                    ll_ali.setVisibility(View.VISIBLE);
                                    iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                                    choosePay = 4;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 获取网点支持的配送方式
     */
    private void getDeliveryMethod() {
        // Asks which modes the current outlet supports. A single-mode answer hides the other tab,
        // forces pickupMethod and resubmits the cart, while 3 keeps both tabs and the current
        // mode.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("method", "firm_delivery_method");
        paraMap.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post(this,
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            if ("100000".equals(statusCode)) {
                                // optInt returns 0 when "data" is missing or not a number, and 0
                                // matches no branch, so the tabs stay as they were.
                                int data = object.optInt("data");
                                if (data == 1) {
                                    //自提
                                    ll_delivery.setVisibility(View.GONE);
                                    ll_pickup.setVisibility(View.VISIBLE);

                                    pickupMethod=1;
                                    chooseType();
                                    submitCart();
                                } else if (data == 2) {
                                    //配送
                                    ll_delivery.setVisibility(View.VISIBLE);
                                    ll_pickup.setVisibility(View.GONE);

                                    pickupMethod=2;
                                    chooseType();
                                    submitCart();
                                } else if (data == 3) {
                                    //自提&配送
                                    ll_delivery.setVisibility(View.VISIBLE);
                                    // Both tabs are shown, and the mode restored from preferences
                                    // in initNetData stays in effect.
                                    ll_pickup.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddress() {
        // Loads the user's default address for this outlet. Only a success status fills
        // addressBean; any other status shows the choose-address prompt, and the pay handler then
        // refuses delivery.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("method", "address_default_show");
        paraMap.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        paraMap.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        paraMap.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(this,
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            String statusStr = object.optString("statusStr");
                            // The whole response is reparsed with Gson so that "data" becomes an
                            // AddressBean.
                            if ("100000".equals(statusCode)) {
                                Type type = new TypeToken<ResultsData<AddressBean>>() {
                                }.getType();
                                ResultsData<AddressBean> parseBean = new Gson().fromJson(s, type);
                                addressBean = parseBean.getData();
                                addressId = addressBean.getId();
                                //有默认地址，设置默认地址数据
                                setAddressData();
                            } else {
                                //无默认地址
                                tv_choose_customer_address.setVisibility(View.VISIBLE);
                                // Without a default address the detail block is hidden and only
                                // the prompt that opens the address picker is shown.
                                rl_choose_customer_address.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 购物车提交，用于获取商品金额、配送费、配送时间、自提时间等方式
     */
    private void submitCart() {
        //提交参数提取，公用
        Map<String, String> paraMap = new HashMap<>();
        // Reprices the selected goods. The request carries the outlet, the cart JSON, the chosen
        // coupon and the pickup mode, so any change to those needs a new call.
        paraMap.put("method", "shop_cart_submit_nine");
        paraMap.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        paraMap.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        paraMap.put("firmId", firmId);
        paraMap.put("goodsList", goodsList);//选择的商品列表，需要从购物车界面传进来
        // chooseCouponId is "" when no coupon is selected, so couponId is sent empty.
        paraMap.put("couponId", chooseCouponId + "");
        paraMap.put("pickUpMethod", pickupMethod + "");
        paraMap.put("activityType", "1");

        MyHttpRequest.getInstance().post(this,
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            String statusStr = object.optString("statusStr");
                            if ("100000".equals(statusCode)) {
                                // Only a successful response replaces result. A failed one shows
                                // statusStr and leaves the previous settlement on screen.
                                result = s;
                                setGoodsData();

                            } else {
                                showToast(statusStr);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 订单提交支付
     */
    private void submitGoodsPay(String goodsListJson, String preDeliveryTime) {

        // Creates the order with every current choice: goods, coupon, outlet, address, pickup
        // mode, payment type and time. The response shape depends on payType, so the success
        // branch parses "data" differently for each choosePay value.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("method", "order_submit_go_pay3");
        paraMap.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        paraMap.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        paraMap.put("goodsList", goodsListJson);
        paraMap.put("couponId", chooseCouponId);
        paraMap.put("firmId", firmId);
        paraMap.put("addrId", addressId);
        paraMap.put("pickUpMethod", pickupMethod + "");
        //支付方式:1：钱包，2：微信APP，3：支付宝APP，4：拉卡拉
        paraMap.put("payType", choosePay + "");
        // Machine-goods orders send "" here. Normal goods send the picker text after the pay
        // handler has replaced the day word with a date.
        paraMap.put("preSendTime", preDeliveryTime);//提货时间
        paraMap.put("orderFrom", "APP_Android");
        paraMap.put("uniqueId", "APP_Android");
        paraMap.put("openId", "123456");
        MyHttpRequest.getInstance().post(this,
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {
                        // Saved before the status is checked, so even a rejected submit updates
                        // the default mode for the next checkout.
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.orderPickUpMethod, pickupMethod);//存一下选择的取件方式
                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            String statusStr = object.optString("statusStr");
                            if ("100000".equals(statusCode)) {
                                // The cart's chosen rows are cleared as soon as the order is
                                // accepted, before the payment itself is known to succeed.
                                delCartDb();
                                // The Alipay branch reads orderMoney and orderCode from "data" and
                                // builds the signed request on the device in aliPay.
                                if (choosePay == 3) {
                                    String data = new JSONObject(s).optString("data");
                                    JSONObject object1 = new JSONObject(data);
                                    String orderMoney = object1.optString("orderMoney");
                                    orderCode = object1.optString("orderCode");
                                    //支付宝支付
                                    aliPay(orderCode, orderMoney);
                                } else if (choosePay == 2) {
                                    // For WeChat, "data" maps straight onto WXPayBean, which
                                    // carries the signed fields that wxPay copies into the
                                    // request.
                                    Type type = new TypeToken<ResultsData<WXPayBean>>() {
                                    }.getType();
                                    ResultsData<WXPayBean> bean = new Gson().fromJson(s, type);
                                    wxPay(bean.getData());
                                } else if (choosePay == 1) {
                                    // For the wallet, "data.type" says whether a pay password
                                    // exists, and walletPay branches on it.
                                    String data = new JSONObject(s).optString("data");
                                    JSONObject object1 = new JSONObject(data);
                                    String type = object1.optString("type");
                                    orderCode = object1.optString("orderCode");
                                    walletPay(type, orderCode);
                                } else if (choosePay == 4) {
                                    // For payType 4 the server returns a URL that
                                    // LklWebViewActivity loads, along with the order code and the
                                    // order type "goods". This screen then closes.
                                    String data = new JSONObject(s).optString("data");
                                    JSONObject object1 = new JSONObject(data);
                                    orderCode = object1.optString("orderCode");
                                    String channelType = object1.optString("channelType");
                                    String url = object1.optString("url");
                                    Intent intent = new Intent(SubmitGoodsOrderActivity.this, LklWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("orderCode", orderCode);
                                    intent.putExtra("orderType", "goods");
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                showToast(statusStr);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 钱包支付
     *
     * @param payPassword
     * @param orderCode
     */
    private void submitWalletPay(String payPassword, String orderCode) {
        // Pays an existing order from the wallet. It is called with an MD5-hashed password from
        // the keypad, or with "" from cancelWalletPay.
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("method", "order_topay_month_pay2");
        // On a wrong password the dialog stays open, a toast shows statusStr and clearPassword
        // empties the boxes for another try.
        paraMap.put("payPassword", payPassword);
        paraMap.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post(
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            String statusStr = object.optString("statusStr");
                            if ("100000".equals(statusCode)) {

                                // walletPwdDialog is null when the password dialog was never
                                // opened, so it is dismissed only if it exists.
                                if (walletPwdDialog != null) {
                                    walletPwdDialog.dismiss();
                                }
                                gotoOrderPaySuccess();
                            } else {
                                showToast(statusStr);
                                clearPassword();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 取消设置支付密码的提示，之后以空密码继续钱包支付
     */
    private void cancelWalletPay(final String orderCode) {
        //提交参数提取，公用
        Map<String, String> paraMap = new HashMap<>();
        // Runs when the user declines to set a password. On success the wallet payment goes ahead
        // with an empty password for the same order.
        paraMap.put("method", "cancel_pwd_pop");
        paraMap.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        paraMap.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        paraMap.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));

        MyHttpRequest.getInstance().post(this,
                "https://api.shop.example/server/api.do",
                paraMap, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSucceed(String s) {

                        try {
                            JSONObject object = new JSONObject(s);
                            String statusCode = object.optString("statusCode");
                            String statusStr = object.optString("statusStr");
                            if ("100000".equals(statusCode)) {

                                submitWalletPay("", orderCode);
                            } else {
                                showToast(statusStr);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String s) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 微信支付
     */
    private void wxPay(WXPayBean wxPayBean) {
        // Stores the app id, the marker "goods" and the order code in shared preferences before
        // launching WeChat. sendReq does not return the payment result to this method.
        orderCode = wxPayBean.getOrderCode();
        //        保存微信AppId
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxAppId, wxPayBean.getAppid());
        //        订单支付成功跳转页面
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxGotoWhile, "goods");
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxOrderCode, orderCode);
        IWXAPI api = WXAPIFactory.createWXAPI(SubmitGoodsOrderActivity.this, wxPayBean.getAppid(), false);
        api.registerApp(wxPayBean.getAppid());
        PayReq request = new PayReq();
        request.appId = wxPayBean.getAppid();
        request.partnerId = wxPayBean.getPartnerid();
        request.prepayId = wxPayBean.getPrepayid();
        request.nonceStr = wxPayBean.getNoncestr();
        request.timeStamp = wxPayBean.getTimestamp();
        // The fixed package value that the WeChat pay request format expects; the other fields
        // come from the server-signed bean.
        request.packageValue = "Sign=WXPay";
        request.sign = wxPayBean.getSign();
        api.sendReq(request);
    }

    /**
     * 支付宝支付
     */
    private void aliPay(String orderCode, String paymenMoney) {
        // Builds and signs the Alipay order on the device with the key stored in preferences. The
        // request text is the order parameters followed by "&" and the signature.
        String privateKey = SharedPreferencesUtil.getValue(SharedPreferencesUtil.AlipPrivate);

        // The RSA2 flag depends only on whether the stored key is non-empty; an empty key sets it
        // to false.
        boolean rsa2 = (privateKey.length() > 0); // 有私钥时使用RSA2


        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("示例商城商品_" + firmName, "商品" + orderCode, paymenMoney, orderCode, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        final String orderInfo = orderParam + "&" + sign;

        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SubmitGoodsOrderActivity.this);
                // PayTask.pay blocks until the Alipay flow ends, so it runs on a worker thread.
                // The second argument asks the SDK to show its loading UI.
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result string is handed to aliPayHandler, which parses and acts on it on
                // the main thread.
                aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 钱包支付结果处理
     *
     * @param moneyType   1未设置支付密码，2已设置支付密码，其它直接视为支付成功
     * @param orderCode
     */
    private void walletPay(String moneyType, String orderCode) {
        // "1" leads to the set-password prompt and "2" to the password keypad. Any other type
        // counts as already paid and goes straight to the order details.
        if (moneyType.equals("1")) {
            //没有设置支付密码
            settingPayDialog(orderCode);
        } else if (moneyType.equals("2")) {
            //设置了支付密码，显示支付密码输入弹窗
            showPayDialog(orderCode);
        } else {
            gotoOrderPaySuccess();
            finish();
        }
    }

    /**
     * 提示设置支付密码
     *
     * @param orderCode
     */
    private void settingPayDialog(String orderCode) {
        // Offers to set a pay password. "暂不设置" continues through cancelWalletPay, and "去设置" opens
        // SettingPayPwdActivity with the order code, so payment can continue from there, and
        // closes this screen.
        View dialogView = LayoutInflater.from(SubmitGoodsOrderActivity.this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) dialogView.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) dialogView.findViewById(R.id.tv_sure);

        final AlertDialog dialog = new AlertDialog.Builder(
                SubmitGoodsOrderActivity.this, R.style.AlertDialogStyle).create();
        dialog.setView(dialogView);
        // A touch outside cannot close the dialog, so the user has to pick one of the two buttons.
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
                cancelWalletPay(orderCode);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SubmitGoodsOrderActivity.this, SettingPayPwdActivity.class);
                intent.putExtra("fromJump", "goods");
                intent.putExtra("orderCode", orderCode);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 取消付款弹窗
     */
    private void showCancelDialog() {
        // Confirms leaving the password keypad. Choosing exit closes both dialogs and opens the
        // order details for the unpaid order; "继续支付" only closes this prompt.
        View dialogView = LayoutInflater.from(SubmitGoodsOrderActivity.this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) dialogView.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) dialogView.findViewById(R.id.tv_sure);

        final AlertDialog dialog = new AlertDialog.Builder(
                SubmitGoodsOrderActivity.this, R.style.AlertDialogStyle).create();
        dialog.setView(dialogView);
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
                // This prompt is opened only from the keypad's close button, after showPayDialog
                // has created walletPwdDialog, so the reference is not null here.
                walletPwdDialog.dismiss();
                gotoOrderPayFail();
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
     * 显示密码框
     */
    private void showPayDialog(final String orderCode) {

        // Shows a full-width bottom sheet with the password boxes and a custom keypad. Both the
        // keypad's finish key and the boxes' finished callback check the input, hash it with
        // Md5Util.md5to and call submitWalletPay.
        walletPwdView = LayoutInflater.from(SubmitGoodsOrderActivity.this).inflate(R.layout.view_to_wallet_pwd, null);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高用
        // The view's minimum width is the screen width. Together with MATCH_PARENT and zero decor
        // padding below, the sheet spans the whole bottom edge.
        walletPwdView.setMinimumWidth(d.getWidth());
        tv_close = (TextView) walletPwdView.findViewById(R.id.tv_close);
        payEditText = (PayEditText) walletPwdView.findViewById(R.id.PayEditText_pay);
        keyboard = (Keyboard) walletPwdView.findViewById(R.id.Keyboard_pay);

        walletPwdDialog = new AlertDialog.Builder(SubmitGoodsOrderActivity.this, R.style.ActionSheetDialogStyle).create();
        walletPwdDialog.setView(walletPwdView);
        walletPwdDialog.setCanceledOnTouchOutside(false);

        Window window = walletPwdDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        walletPwdDialog.show();


        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });
        keyboard.setKeyboardKeys(KEY);
        // Positions follow KEY. For example, position 4 adds "5", position 10 adds "0", position 9
        // deletes one digit and position 11 submits.
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                //position为按键索引，value为按键显示内容
                if (position < 11 && position != 9) {    //点0~9按钮
                    payEditText.add(value);
                } else if (position == 9) {      //点退格键
                    payEditText.remove();
                } else if (position == 11) {
                    //完成键
                    String string = payEditText.getText();
                    // Input that is empty or shorter than six characters is rejected with a toast
                    // and is not submitted.
                    if (TextUtils.isEmpty(string)) {
                        showToast("请输入6位数字密码");
                        return;
                    }
                    if (string.length() < 6) {
                        showToast("密码不能少于6位");
                        return;
                    }
                    submitWalletPay(Md5Util.md5to(string), orderCode);
                }
            }
        });

        //        输入密码监听
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String string) {
                // Applies the same checks as the finish key, for when PayEditText reports that
                // input is complete.
                if (TextUtils.isEmpty(string)) {
                    showToast("请输入6位数字密码");
                    return;
                }
                if (string.length() < 6) {
                    showToast("密码不能少于6位");
                    return;
                }

                submitWalletPay(Md5Util.md5to(string), orderCode);
            }
        });

    }

    /**
     * 清除输入的密码
     */
    private void clearPassword() {
        // Calls remove() six times, once per password box, so that up to six typed digits are
        // erased after a failed payment.
        if (payEditText != null) {
            for (int i = 0; i < 6; i++) {
                payEditText.remove();
            }
        }
    }

    /**
     * 支付成功之后跳转
     */
    private void gotoOrderPaySuccess() {
        // Opens the order details for orderCode and closes checkout. orderCode must already hold
        // the value from the payment response.
        Intent intent = new Intent(this, OrderDetailsToGoodsActivity.class);
        intent.putExtra("OrderCode", orderCode);
        startActivity(intent);
        finish();
    }

    /**
     * 支付失败跳转
     */
    private void gotoOrderPayFail() {
        // Opens the same order-details screen as gotoOrderPaySuccess with the same extra, then
        // closes checkout.
        Intent intent = new Intent(this, OrderDetailsToGoodsActivity.class);
        intent.putExtra("OrderCode", orderCode);
        startActivity(intent);
        finish();
    }

    /**
     * 点击结算按钮
     */
    ViolentClickListener payClickListener = new ViolentClickListener() {
        @Override
        protected void onSingleClick() {
            // Delivery needs an address, so the order is not sent while addressBean is null.
            if(pickupMethod == 2 && addressBean == null){
                showToast("请选择送货地址");
                return;
            }

            // By default the cart JSON from the intent is submitted as it is. It is rebuilt only
            // when gifts exist and one is chosen.
            String goodsListSub = goodsList;
            //先判断是否选择了赠品
            if(giftBeans.size() > 0){
                // With a gift chosen, goodsListSub is reset to "" first. If the parse below fails,
                // it stays "" and that empty string is what gets submitted.
                if(giftBeanSelect != null){
                    //添加选择的赠品
                    goodsListSub = "";
                    try{
                        // goodsList is an object whose "goodsList" field holds the Commit array.
                        // That inner array is parsed, extended and written back out with
                        // ParseUtils.toCartJson.
                        JSONObject object = new JSONObject(goodsList);
                        String object_ = object.optString("goodsList");
                        Type type = new TypeToken<List<Commit>>() {
                        }.getType();
                        List<Commit> goodsList2 = new Gson().fromJson(object_, type);

                        // The gift is added with its first specification's id and quantity 1. The
                        // chooser callback ensures at least one specification exists.
                        goodsList2.add(new Commit(giftBeanSelect.getId(),
                                giftBeanSelect.getSpecificationList().get(0).getId(), 1));

                        goodsListSub = ParseUtils.toCartJson(goodsList2);
                    }catch (Exception e){

                    }
                }
            }

            // Machine goods skip the time check and send an empty pickup time.
            if (order.getIsMachineGoods().equals("1")) {
                //机自售商品自提
                submitGoodsPay(goodsListSub, "");
            } else {
                //普通商品已选择购物车中的商品
                String preDeliveryTime = tv_choose_time.getText().toString().trim();
                Log.e("日期转换前", preDeliveryTime);
                // If the time text is empty, nothing is submitted and no message is shown.
                if (!TextUtils.isEmpty(preDeliveryTime)) {
                    //判断已选中日期字符串含有今天字样
                    if (preDeliveryTime.contains("今天")) {
                        // Only the leading day word is replaced, by getDayTimeDate's result for
                        // offset 0 (today) or 1 (tomorrow) plus a space, with systemTime as the
                        // base. Any other day label is sent as the picker showed it.
                        preDeliveryTime = preDeliveryTime.replace("今天", ActiveUtils.getDayTimeDate(goodsSubmitBean.getSystemTime(), 0) + " ");
                    } else if (preDeliveryTime.contains("明天")) {
                        preDeliveryTime = preDeliveryTime.replace("明天", ActiveUtils.getDayTimeDate(goodsSubmitBean.getSystemTime(), 1) + " ");
                    }
                    Log.e("日期转换后", preDeliveryTime);
                    submitGoodsPay(goodsListSub, preDeliveryTime);
                }
            }
        }
    };

}
