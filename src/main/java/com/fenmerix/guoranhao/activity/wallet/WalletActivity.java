/*
 * Lets the user top up a wallet balance in two modes: picking an online recharge tier and paying
 * through WeChat, Alipay or Lakala, or redeeming a gift card number and exchange code. initView
 * wires the views and routes clicks to onClick, initNetData loads the tier list for recharge_type
 * "1" and the enabled payment methods, and onResume refreshes the balance each time the screen
 * returns. Toggling ll_recharge flips recharge_type between "1" and "2" and reloads the list, and
 * tv_goto_pay submits whatever tier, money and method the fields currently hold. Every request
 * posts to one endpoint with a "method" parameter and is parsed in its success callback, while the
 * Alipay result comes back from a worker thread through aliPayHandler.
 */
package com.fenmerix.guoranhao.activity.wallet;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.library.banner.BannerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LklWebViewActivity;
import com.fenmerix.guoranhao.adapter.WalletGiftcardAdapter;
import com.fenmerix.guoranhao.adapter.WalletRechargeAdapter;
import com.fenmerix.guoranhao.adapter.WalletTableAdapter;
import com.fenmerix.guoranhao.alipay.OrderInfoUtil2_0;
import com.fenmerix.guoranhao.alipay.PayResult;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.UserInfoBean;
import com.fenmerix.guoranhao.bean.WXPayBean;
import com.fenmerix.guoranhao.bean.WalletGiftcardRechargeBean;
import com.fenmerix.guoranhao.bean.WalletOnlineRechargeBean;
import com.fenmerix.guoranhao.bean.WalletOrderBean;
import com.fenmerix.guoranhao.bean.WalletRechargeGiftBagListBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 钱包充值
 */
public class WalletActivity extends BaseActivity {
    /**
     * Online tiers from the latest type "1" response. setOnlineDataView replaces this reference
     * instead of refilling it, so the tier click listener always indexes whatever list was last
     * handed to rechargeAdapter.
     */
    private List<WalletOnlineRechargeBean.RsListBean> rsListBeans = new ArrayList<>();
    private RecyclerView rv_recharge;
    private BannerLayout rv_giftcard;
    /**
     * Logo strings for the banner adapter. setGiftcardDataView clears and refills this same list,
     * so index i here belongs to index i of giftcardRechargeBeans.
     */
    private List<String> giftcardLogos = new ArrayList<>();
    /**
     * Gift card entries from the latest type "2" response; banner positions index into this list.
     */
    private List<WalletGiftcardRechargeBean> giftcardRechargeBeans = new ArrayList<>();
    private WalletRechargeAdapter rechargeAdapter;
    private WalletGiftcardAdapter giftcardAdapter;
    private WalletTableAdapter tableAdapter;
    private LinearLayout ll_recharge, ll_table, ll_recharge_pay, ll_lakala, ll_weixin, ll_ali, ll_giftcard;
    private ImageView iv_choose_lakala, iv_choose_wx, iv_choose_ali;
    private TextView tv_yu_e, tv_transaction_details, tv_recharge_left, tv_recharge_right, tv_goto_pay;
    private RecyclerView rl_table;
    private EditText et_cardNo, et_exchangeCode;
    /**
     * Gift bag rows shown in the ll_table list for the currently selected tier or card. Each
     * selection reassigns this field to that entry's own list and passes it to
     * tableAdapter.setList.
     */
    private List<WalletRechargeGiftBagListBean> rechargeGiftBagListBeans = new ArrayList<>();
    /**
     * "1" selects online recharge and "2" gift card recharge. It is sent as the "type" of getList,
     * decides which pay path tv_goto_pay takes, and lets getList drop responses for a mode the
     * user has already left.
     */
    private String recharge_type = "1";
    /**
     * Id of the selected online tier. It is filled from the first tier when the list loads and on
     * every tier click, and it stays an empty string until a non-empty list arrives.
     */
    private String onlineRechargeId = "";
    /**
     * Money of the selected tier as text, sent as "payMoney" by all three online pay requests and
     * shown on tv_goto_pay.
     */
    private String onlineRechargeMoney = "";
    /**
     * Id of the gift card entry at the banner's current position, set when the card list loads and
     * on each banner change.
     */
    private String giftcardRechargeId = "";
    /**
     * Starts at WeChat until the getPayMethod response may pick another default. In onClick only
     * the values 2, 3 and 4 send a request; any other value does nothing.
     */
    private int choosePay = 2;// 2微信、3支付宝、4拉卡拉
    /**
     * Recharge strategy from the online response. When its id is non-empty, rechargeToWx sends
     * that id in place of the tier id.
     */
    private WalletOnlineRechargeBean.RechargeTacticsBean rechargeTacticsBean;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void initView() {
        setTitle("钱包充值");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_yu_e = (TextView) findViewById(R.id.tv_yu_e);
        tv_transaction_details = (TextView) findViewById(R.id.tv_transaction_details);
        ll_recharge = (LinearLayout) findViewById(R.id.ll_recharge);
        tv_recharge_left = (TextView) findViewById(R.id.tv_recharge_left);
        tv_recharge_right = (TextView) findViewById(R.id.tv_recharge_right);
        tv_goto_pay = (TextView) findViewById(R.id.tv_goto_pay);
        // tv_goto_pay and the other clickable views use the activity as their listener, so every
        // click lands in onClick and is told apart by view id.
        tv_goto_pay.setOnClickListener(this);
        rv_recharge = (RecyclerView) findViewById(R.id.rv_recharge);
        // Tiers scroll horizontally in a single row.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_recharge.setLayoutManager(layoutManager1);
        // The adapter starts on the empty list; setOnlineDataView later gives it the loaded tiers
        // through setList.
        rechargeAdapter = new WalletRechargeAdapter(rsListBeans, this);
        rv_recharge.setAdapter(rechargeAdapter);
        rechargeAdapter.setOnItemClickListener(new WalletRechargeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tier click acts like the automatic first-tier selection in setOnlineDataView:
                // it marks the position, copies the tier's id and money into the fields the pay
                // requests read, and relabels the button. The money is made text by string
                // concatenation, so a money value of 50 gives the label 需支付50元.
                rechargeAdapter.setChoosePosition(position);
                onlineRechargeId = rsListBeans.get(position).getId();
                onlineRechargeMoney = rsListBeans.get(position).getMoney() + "";
                tv_goto_pay.setText("需支付" + onlineRechargeMoney + "元");
                rechargeGiftBagListBeans = rsListBeans.get(position).getRechargeGiftBagList();
                // The gift bag table is hidden when the tier has no bags; otherwise the table
                // adapter is given this tier's list.
                if (rechargeGiftBagListBeans.size() == 0) {
                    ll_table.setVisibility(View.GONE);
                } else {
                    ll_table.setVisibility(View.VISIBLE);
                    tableAdapter.setList(rechargeGiftBagListBeans);
                }
                // Scrolls the clicked tier fully into view inside the horizontal row.
                rv_recharge.scrollToPosition(position);
            }
        });
        // The listeners above read ll_table and tableAdapter only when a click happens, which is
        // after these assignments have run.
        ll_table = (LinearLayout) findViewById(R.id.ll_table);
        rl_table = (RecyclerView) findViewById(R.id.rl_table);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rl_table.setLayoutManager(layoutManager2);
        // Starts on the empty gift bag list; each tier or card selection later swaps in that
        // entry's list.
        tableAdapter = new WalletTableAdapter(rechargeGiftBagListBeans, this);
        rl_table.setAdapter(tableAdapter);
        ll_recharge_pay = (LinearLayout) findViewById(R.id.ll_recharge_pay);
        ll_lakala = (LinearLayout) findViewById(R.id.ll_lakala);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_ali = (LinearLayout) findViewById(R.id.ll_ali);
        iv_choose_lakala = (ImageView) findViewById(R.id.iv_choose_lakala);
        iv_choose_wx = (ImageView) findViewById(R.id.iv_choose_wx);
        iv_choose_ali = (ImageView) findViewById(R.id.iv_choose_ali);
        ll_giftcard = (LinearLayout) findViewById(R.id.ll_giftcard);
        et_cardNo = (EditText) findViewById(R.id.et_cardNo);
        et_exchangeCode = (EditText) findViewById(R.id.et_exchangeCode);
        //礼品卡
        rv_giftcard = (BannerLayout) findViewById(R.id.rv_giftcard);
        // The banner is used as a manual card picker, so autoplay and the page indicator are
        // turned off.
        rv_giftcard.setAutoPlaying(false);
        rv_giftcard.setShowIndicator(false);
        giftcardAdapter = new WalletGiftcardAdapter(this, giftcardLogos);
        rv_giftcard.setAdapter(giftcardAdapter);
        // Fires when the banner moves to another card; position indexes giftcardRechargeBeans,
        // which shares its order with giftcardLogos.
        rv_giftcard.setChangeBannerListener(new BannerLayout.ChangeBannerListener() {
            @Override
            public void onChangeClick(int position) {
                giftcardRechargeId = giftcardRechargeBeans.get(position).getId();
                // Gift card mode has no amount to show, so the button gets fixed text.
                tv_goto_pay.setText("立即支付");
                rechargeGiftBagListBeans = giftcardRechargeBeans.get(position).getRechargeGiftBagList();
                if (rechargeGiftBagListBeans.size() == 0) {
                    ll_table.setVisibility(View.GONE);
                } else {
                    ll_table.setVisibility(View.VISIBLE);
                    tableAdapter.setList(rechargeGiftBagListBeans);
                }
            }
        });
        // The remaining clickable views are routed to onClick as well.
        tv_transaction_details.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);
        iv_choose_lakala.setOnClickListener(this);
        iv_choose_wx.setOnClickListener(this);
        iv_choose_ali.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        // Resets the mode to online before the first getList, so the first request matches the
        // layout shown when the screen opens.
        recharge_type = "1";
        getList();
        // 获取充值支付方式
        getPayMethod();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is reloaded every time the screen comes back to the front, for example after
        // returning from the Lakala web page or the WeChat app.
        getUserInfo();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Dispatches on view id: payment method selection, mode toggle, submit and transaction
        // history.
        switch (view.getId()) {
            // Each payment case sets choosePay and shows the chosen icon on its own row and the
            // unchosen icon on the other two rows.
            case R.id.iv_choose_ali:
                choosePay = 3;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_choosed);
                break;
            case R.id.iv_choose_lakala:
                choosePay = 4;
                iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                break;
            case R.id.iv_choose_wx:
                choosePay = 2;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                break;
            // Toggles the mode. The left label shows the mode being entered and the right label
            // the other one, and the matching list and input areas are swapped before reloading.
            case R.id.ll_recharge:
                if (recharge_type.equals("1")) {
                    tv_recharge_left.setText("礼品卡充值");
                    tv_recharge_right.setText("在线充值");
                    rv_recharge.setVisibility(View.GONE);
                    ll_recharge_pay.setVisibility(View.GONE);
                    rv_giftcard.setVisibility(View.VISIBLE);
                    ll_giftcard.setVisibility(View.VISIBLE);
                    recharge_type = "2";
                    tv_goto_pay.setText("立即支付");
                    // recharge_type is updated before getList because getList reads it both for
                    // the request and for its stale-response check.
                    getList();
                } else {
                    tv_recharge_left.setText("在线充值");
                    tv_recharge_right.setText("礼品卡充值");
                    rv_recharge.setVisibility(View.VISIBLE);
                    ll_recharge_pay.setVisibility(View.VISIBLE);
                    rv_giftcard.setVisibility(View.GONE);
                    ll_giftcard.setVisibility(View.GONE);
                    recharge_type = "1";
                    // Returning to online mode does not reset the button text here;
                    // setOnlineDataView sets it once the tier list arrives.
                    getList();
                }
                break;
            case R.id.tv_goto_pay:
                // Online mode pays with the chosen method using the selected tier fields; gift
                // mode needs both text fields filled before any request is sent.
                if (recharge_type.equals("1")) {
                    if (choosePay == 2) {
                        rechargeToWx();
                    } else if (choosePay == 3) {
                        rechargeToAlipay();
                    } else if (choosePay == 4) {
                        rechargeToLakala();
                    }
                } else {
                    String cardNo = et_cardNo.getText().toString().trim();
                    String exchangeCode = et_exchangeCode.getText().toString().trim();
                    // Empty after trimming, including whitespace-only input, shows a prompt and
                    // sends nothing.
                    if (TextUtils.isEmpty(cardNo)) {
                        showToast("请输入卡号");
                        return;
                    }
                    if (TextUtils.isEmpty(exchangeCode)) {
                        showToast("请输入兑换码");
                        return;
                    }
                    giftCardRecharge(cardNo, exchangeCode);
                }
                break;
            case R.id.tv_transaction_details:
                // Opens the transaction history screen.
                startActivity(WalletTransactionActivity.class);
                break;
        }


    }

    /**
     * Shows the gift card list from a type "2" response. A null or empty list hides the banner and
     * the gift bag table. Otherwise the list replaces giftcardRechargeBeans, the logos are rebuilt
     * in the same order, and the first card is selected: with three cards the banner gets three
     * logos, position 0 is chosen and giftcardRechargeId becomes the first card's id.
     */
    private void setGiftcardDataView(List<WalletGiftcardRechargeBean> list) {
        if (list != null) {
            giftcardRechargeBeans = list;
            // Cleared before refilling, so logos from a previous response never stay behind.
            giftcardLogos.clear();
            if (giftcardRechargeBeans.size() > 0) {
                rv_giftcard.setVisibility(View.VISIBLE);
                for (int i = 0; i < giftcardRechargeBeans.size(); i++) {
                    giftcardLogos.add(giftcardRechargeBeans.get(i).getLogo());
                }
                giftcardAdapter.setList(giftcardLogos);
                rv_giftcard.setChoosePosition(0);
                giftcardRechargeId = giftcardRechargeBeans.get(0).getId();
                tv_goto_pay.setText("立即支付");
                // The table is made visible for the first card whatever its gift bag count.
                ll_table.setVisibility(View.VISIBLE);
                rechargeGiftBagListBeans = giftcardRechargeBeans.get(0).getRechargeGiftBagList();
                tableAdapter.setList(rechargeGiftBagListBeans);
            } else {
                rv_giftcard.setVisibility(View.GONE);
                ll_table.setVisibility(View.GONE);
            }
        } else {
            rv_giftcard.setVisibility(View.GONE);
            ll_table.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tier list from a type "1" response. A null response hides the tier row and the
     * gift bag table. Otherwise the strategy and the tiers are stored, and when at least one tier
     * exists the first one is selected the same way a click would select it.
     */
    private void setOnlineDataView(WalletOnlineRechargeBean walletOnlineRechargeBean) {
        if (walletOnlineRechargeBean != null) {
            rechargeTacticsBean = walletOnlineRechargeBean.getRechargeTactics();
            rsListBeans = walletOnlineRechargeBean.getRsList();
            rechargeAdapter.setList(rsListBeans);
            // The adapter selection and scroll are reset to 0 before the size check, so they run
            // even when the list is empty.
            rechargeAdapter.setChoosePosition(0);
            rv_recharge.scrollToPosition(0);
            if (rsListBeans.size() > 0) {
                rv_recharge.setVisibility(View.VISIBLE);
                onlineRechargeId = rsListBeans.get(0).getId();
                onlineRechargeMoney = rsListBeans.get(0).getMoney() + "";
                tv_goto_pay.setText("需支付" + onlineRechargeMoney + "元");
                rechargeGiftBagListBeans = rsListBeans.get(0).getRechargeGiftBagList();
                if (rechargeGiftBagListBeans.size() == 0) {
                    ll_table.setVisibility(View.GONE);
                } else {
                    ll_table.setVisibility(View.VISIBLE);
                    tableAdapter.setList(rechargeGiftBagListBeans);
                }
            } else {
                rv_recharge.setVisibility(View.GONE);
                ll_table.setVisibility(View.GONE);
            }
        } else {
            rv_recharge.setVisibility(View.GONE);
            ll_table.setVisibility(View.GONE);
        }
    }

    /**************************************************** 接口请求**************************************************/

    /**
     * 充值数据列表
     */
    private void getList() {
        // Requests the list for the current mode, with the user, token and firm values read from
        // SharedPreferencesUtil.
        Map<String, String> params = new HashMap<>();
        params.put("method", "recharge_strategy_list_two");
        params.put("cuserId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("type", recharge_type);
        // Captures the mode at send time. If the user toggles before the reply arrives, for
        // example sending "1" and switching to "2", the "1" reply no longer matches recharge_type
        // and is dropped, and only the "2" reply updates the view.
        final String requestType = recharge_type;
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    if (!requestType.equals(recharge_type)) {
                        return;
                    }
                    // Type "1" replies carry one object in ResultsData, while type "2" replies
                    // carry a list in ResultsList, so each needs its own Gson TypeToken.
                    if (requestType.equals("1")) {
                        Type type = new TypeToken<ResultsData<WalletOnlineRechargeBean>>() {
                        }.getType();
                        ResultsData<WalletOnlineRechargeBean> resultsObject = new Gson().fromJson(response, type);
                        setOnlineDataView(resultsObject.getData());
                    } else if (requestType.equals("2")) {
                        Type type = new TypeToken<ResultsList<WalletGiftcardRechargeBean>>() {
                        }.getType();
                        ResultsList<WalletGiftcardRechargeBean> resultsObject = new Gson().fromJson(response, type);
                        setGiftcardDataView(resultsObject.getData());
                    }
                } catch (Exception e) {
                    // A parse or view error is printed and the current views are left as they
                    // were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 用户信息
     * 余额
     */
    private void getUserInfo() {
        // Loads the balance; it runs from onResume and after a successful Alipay payment.
        Map<String, String> params = new HashMap<>();
        params.put("method", "userScoCouMon_two");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    Type type = new TypeToken<ResultsData<UserInfoBean>>() {
                    }.getType();
                    ResultsData<UserInfoBean> resultsObject = new Gson().fromJson(response, type);
                    // The balance text is set from getUserMonthCard as the server returns it.
                    tv_yu_e.setText(resultsObject.getData().getUserMonthCard());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 礼品卡充值
     *
     * @param cardNo
     * @param exchangeCode
     */
    private void giftCardRecharge(String cardNo, String exchangeCode) {
        // Redeems a gift card; the card number and exchange code from the input fields go out as
        // "cardNum" and "cardPwd".
        Map<String, String> params = new HashMap<>();
        params.put("method", "card_pay_wallet");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("cardNum", cardNo);
        params.put("cardPwd", exchangeCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Only a statusCode of "100000" takes the success path; any other code shows
                    // the server's statusStr as a toast.
                    if ("100000".equals(statusCode)) {
                        showToast("充值成功");
                        // The inputs are cleared only on success, so after a failed attempt the
                        // user can correct what they typed and retry.
                        et_cardNo.setText("");
                        et_exchangeCode.setText("");
                        // "data" is read as a string and parsed again to pull "systemMoney", which
                        // replaces the balance text without a separate getUserInfo call.
                        String data = new JSONObject(response).optString("data");
                        String systemMoney = new JSONObject(data).optString("systemMoney");
                        tv_yu_e.setText(systemMoney);
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Payment flags from the pay_method response. They default to 0, so a missing key matches none
     * of the branches in getPayMethod.
     */
    int wx = 0;
    int ali = 0;

    /**
     * Asks which payment channels are enabled and adjusts the payment rows to match.
     */
    private void getPayMethod() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "pay_method");
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    if ("100000".equals(statusCode)) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        // optInt returns 0 when a key is absent, so a reply without "wx" or "ali"
                        // leaves the rows and choosePay as they were.
                        wx = jsonObject1.optInt("wx", 0);
                        ali = jsonObject1.optInt("ali", 0);
                        // Flag mapping: wx=1 and ali=1 shows WeChat and Alipay, hides Lakala and
                        // defaults to WeChat; wx=2 and ali=2 shows only Lakala; wx=1 and ali=2
                        // shows Lakala and WeChat; wx=2 and ali=1 shows Lakala and Alipay. Every
                        // case with a 2 defaults to Lakala, and any other combination changes
                        // nothing.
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 拉卡拉充值
     */
    private void rechargeToLakala() {
        // Starts a Lakala payment for the selected tier. On success the server returns a URL that
        // is opened in LklWebViewActivity.
        Map<String, String> params = new HashMap<>();
        params.put("method", "month_card_lkl_pay");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("rechargeId", onlineRechargeId);
        params.put("payMoney", onlineRechargeMoney);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if ("100000".equals(statusCode)) {
                        String data = jsonObject.optString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String channelType = jsonObject1.optString("channelType");
                        String url = jsonObject1.optString("url");
                        // The web page is opened with an empty orderCode and orderType "recharge",
                        // so the web view knows this payment is a wallet top-up and not a goods
                        // order.
                        Intent intent = new Intent(WalletActivity.this, LklWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("orderCode", "");
                        intent.putExtra("orderType", "recharge");
                        startActivity(intent);
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 微信充值
     */
    private void rechargeToWx() {
        // Creates a WeChat app payment order for the selected tier and hands the returned
        // parameters to wxPay.
        Map<String, String> params = new HashMap<>();
        params.put("method", "month_card_wx_pay_app");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("payMoney", onlineRechargeMoney);
        // rechargeTacticsId and rechargeId are always both sent, and only one of them is
        // non-empty. A strategy with id "T1" sends rechargeTacticsId "T1" and an empty rechargeId;
        // a null strategy or an empty strategy id sends the tier id in rechargeId.
        if (rechargeTacticsBean != null) {
            if (!TextUtils.isEmpty(rechargeTacticsBean.getId())) {
                params.put("rechargeTacticsId", rechargeTacticsBean.getId());
                params.put("rechargeId", "");
            } else {
                params.put("rechargeTacticsId", "");
                params.put("rechargeId", onlineRechargeId);
            }
        } else {
            params.put("rechargeTacticsId", "");
            params.put("rechargeId", onlineRechargeId);
        }
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // On success the whole reply is parsed again into ResultsData of WXPayBean,
                    // and its data object is passed to wxPay.
                    if ("100000".equals(statusCode)) {
                        Type type = new TypeToken<ResultsData<WXPayBean>>() {
                        }.getType();
                        ResultsData<WXPayBean> resultsObject = new Gson().fromJson(response, type);
                        wxPay(resultsObject.getData());
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 支付宝充值
     */
    private void rechargeToAlipay() {
        // Creates an Alipay order for the selected tier. The returned note and payMoney feed the
        // order string built in aliPay.
        Map<String, String> params = new HashMap<>();
        params.put("method", "month_card_ali_pay2");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("rechargeId", onlineRechargeId);
        params.put("payMoney", onlineRechargeMoney);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if ("100000".equals(statusCode)) {
                        Type type = new TypeToken<ResultsData<WalletOrderBean>>() {
                        }.getType();
                        ResultsData<WalletOrderBean> resultsObject = new Gson().fromJson(response, type);
                        WalletOrderBean orderBean = resultsObject.getData();
                        // The order's note serves both as part of the order description and as a
                        // separate argument to the order parameter builder.
                        aliPay(orderBean.getNote(), orderBean.getPayMoney());
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    //微信支付
    private void wxPay(WXPayBean wxPayBean) {
        // Saves the app id and the "wallet" marker under wxAppId and wxGotoWhile before the
        // request is sent, so they are already stored when the WeChat app hands control back.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxAppId, wxPayBean.getAppid());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxGotoWhile, "wallet");
        // The API object is created and registered with the app id from the server response, not a
        // fixed id.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, wxPayBean.getAppid(), false);
        wxapi.registerApp(wxPayBean.getAppid());
        PayReq request = new PayReq();
        request.appId = wxPayBean.getAppid();
        request.partnerId = wxPayBean.getPartnerid();
        request.prepayId = wxPayBean.getPrepayid();
        request.nonceStr = wxPayBean.getNoncestr();
        request.timeStamp = wxPayBean.getTimestamp();
        // For WeChat app payments the package field is the fixed string "Sign=WXPay"; every other
        // field comes from the server.
        request.packageValue = "Sign=WXPay";
        request.sign = wxPayBean.getSign();
        // sendReq only hands the request to the WeChat app; the payment result is not handled in
        // this class.
        wxapi.sendReq(request);
    }

    //支付宝支付
    private void aliPay(String note, String payMoney) {
        // Reads the signing key from SharedPreferencesUtil. rsa2 is true when the key text is
        // non-empty and is passed to both the parameter builder and the signer.
        String RSA2_PRIVATE = SharedPreferencesUtil.getValue(SharedPreferencesUtil.AlipPrivate);
        boolean rsa2 = (RSA2_PRIVATE.length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(
                "商城充值", "充值" + note, payMoney, note, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, RSA2_PRIVATE, rsa2);
        // The final order string is the encoded parameters joined to the signature with "&".
        final String payInfo = orderParam + "&" + sign;

        // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread, and the
        // result is sent to aliPayHandler to update the UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletActivity.this);
                // The second argument asks the Alipay SDK to show its loading indicator while the
                // payment runs.
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result string travels as msg.obj under SDK_PAY_FLAG.
                aliPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /****************************************************支付宝*****************************************************/
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and its toasts and balance refresh run on the UI thread.
     */
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw SDK string into its parts; only resultStatus
                    // decides which branch runs.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WalletActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                        // The balance is reloaded only after a successful payment; a "8000" status
                        // shows the pending-confirmation toast without a refresh.
                        getUserInfo();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(WalletActivity.this, "充值结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(WalletActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows msg.obj after a fixed prefix in a toast.
                    Toast.makeText(WalletActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
