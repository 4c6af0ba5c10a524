/*
 * Screen opened after a merchant code is scanned: it takes the merchant id from the scanned text,
 * shows the merchant name, reads an amount and pays it from the user's wallet. Pressing submit
 * checks the amount, then usedWalletPay asks the server for the user's password state, and
 * walletPay branches to a prompt to set a password, a six-digit keypad, or paying at once; every
 * branch ends in offlineWalletPay. That call reads the shared firmId and amount fields, and its
 * result handler uses the dialog fields set by showPayDialog. Each time the screen resumes, the
 * saved addresses are fetched, and a modal prompt blocks payment while there are none. All
 * requests go to one endpoint, and the "method" parameter picks the operation.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.address.AddressEditActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.Keyboard;
import com.fenmerix.guoranhao.widget.PayEditText;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanPayActivity extends BaseActivity {


    /**
     * Key labels for the password keypad, read in rows of three; the index of each label is the
     * position the keypad listener checks, so 9 is backspace, 10 is the digit 0 and 11 is the
     * finish key.
     */
    private static final String[] KEY = new String[] {"1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "<<", "0", "完成"};
    private TextView tv_firm_name;
    private EditText et_input_money;
    private TextView tv_submit;
    private String scanResult;
    private String firmId;
    /**
     * Starts empty and is set only when submit passes validation, so offlineWalletPay always sends
     * the amount from the last accepted submit.
     */
    private String amount = "";
    /**
     * Stays null until showPayDialog runs, so code that closes it after payment has to check for
     * null first.
     */
    private AlertDialog walletPwdDialog;
    private View walletPwdView;

    private TextView tv_close;

    private Keyboard keyboard;

    private PayEditText payEditText;

    /**
     * Built once in initView and shown or hidden later by getAddressList, so the same dialog is
     * reused on every resume.
     */
    private View addressView;
    private AlertDialog addressDialog;


    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_scan_pay;
    }

    @Override
    protected void initView() {
        setTitle("扫码支付");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_firm_name = (TextView) findViewById(R.id.tv_firm_name);
        et_input_money = (EditText) findViewById(R.id.et_input_money);

        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(this);

        // Only builds the address prompt; it stays hidden until the address list comes back empty.
        initAddressDialog();
    }


    @Override
    protected void initNetData() {
        scanResult = getIntent().getStringExtra("scanResult");

        // The merchant id is everything after the "firmId=" marker, so index + 7 skips the seven
        // marker characters; for "pay?firmId=88" the index is 4 and substring(11) gives "88".
        int index = scanResult.indexOf("firmId=");
        firmId = scanResult.substring(index + 7);

        // The merchant lookup needs firmId, so it can only run after the scanned text has been
        // parsed.
        getFirmInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back from the address editor checks
        // the list again and can close the prompt.
        getAddressList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                // Saved to the field, not a local, because the later asynchronous payment request
                // reads it.
                amount = et_input_money.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    showToast("请输入金额");
                    return;
                }
                // BigDecimal rejects anything that is not a number, and signum rules out zero and
                // negatives; "0.00" and "-5" are refused while "12.5" passes.
                if (!isPositiveAmount(amount)) {
                    showToast("请输入金额");
                    return;
                }
                usedWalletPay();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false instead of throwing for text BigDecimal cannot parse, such as "abc", so both
     * bad input and non-positive values get the same prompt.
     */
    private boolean isPositiveAmount(String s) {
        try {
            return new BigDecimal(s).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void customDestroy() {

    }

    /**
     * Calls remove once for each of the six password digits so the field is empty for another try
     * after a rejected payment; it does nothing if the keypad was never shown.
     */
    private void clearPassword() {
        if (payEditText != null) {
            for (int i = 0; i < 6; i ++) {
                payEditText.remove();
            }
        }
    }



    /**
     *
     * @param val 支付密码状态
     */
    private void walletPay(String val) {
        // The codes come from usedWalletPay: "1" asks the user to set a password, "2" asks for the
        // password, and any other value, including the empty string optString returns when "data"
        // is missing, pays with no password.
        if (val.equals("1")) {
            settingPayDialog();
        } else if (val.equals("2")) {
            showPayDialog();
        } else {
            offlineWalletPay("");
        }
    }


    /**
     * 数字键盘 支付
     */
    private void showPayDialog() {

        // A new view and dialog are built on every call, and the payEditText, keyboard and
        // walletPwdDialog fields are replaced, so clearPassword and the success handler always act
        // on the latest dialog.
        walletPwdView = LayoutInflater.from(this).inflate(R.layout.view_to_wallet_pwd, null);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Setting the minimum width to the display width, together with the zero decor padding and
        // MATCH_PARENT below, makes the sheet fill the screen width at the bottom.
        walletPwdView.setMinimumWidth(display.getWidth());
        tv_close = (TextView) walletPwdView.findViewById(R.id.tv_close);
        payEditText = (PayEditText) walletPwdView.findViewById(R.id.PayEditText_pay);
        keyboard = (Keyboard) walletPwdView.findViewById(R.id.Keyboard_pay);
        walletPwdDialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        walletPwdDialog.setView(walletPwdView);
        // Touching outside does not close the sheet; only the close label or a successful payment
        // dismisses it.
        walletPwdDialog.setCanceledOnTouchOutside(false);
        Window window = walletPwdDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        walletPwdDialog.show();

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletPwdDialog.dismiss();
            }
        });
        keyboard.setKeyboardKeys(KEY);

        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // Positions 0 to 8 and 10 are the digit labels in KEY, so the label text itself is
                // the digit appended.
                if (position < 11 && position != 9) {      //点击0~9按钮
                    payEditText.add(value);
                } else {
                    if (position == 9) {     //点击退格键
                        payEditText.remove();
                    } else if (position == 11) {
                        // The finish key does the same length checks as the auto-complete listener
                        // below, so a short password is refused whichever way the user submits.
                        String pwd = payEditText.getText();
                        if (TextUtils.isEmpty(pwd)) {
                            showToast("请输入6位数字密码");
                            return;
                        } else if (pwd.length() < 6) {
                            showToast("密码不能少于6位");
                            return;
                        }
                        // Only the MD5 digest of the password is passed on; the plain digits are
                        // never put in the request.
                        offlineWalletPay(Md5Util.md5to(pwd));
                    }
                }
            }
        });

        // The field's own completion callback gives a second way to submit, without the finish
        // key.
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
                offlineWalletPay(Md5Util.md5to(pwd));
            }
        });

    }

    /**
     * 设置支付密码
     */
    private void settingPayDialog() {
        // A one-off confirm dialog made from the same layout as the address prompt; it is local
        // because nothing else has to close it.
        View frontZheng = LayoutInflater.from(this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) frontZheng.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) frontZheng.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) frontZheng.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) frontZheng.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) frontZheng.findViewById(R.id.tv_sure);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        alertDialog.setView(frontZheng);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        tv_title.setText("提示");
        tv_content.setText("为了保证账户安全，请设置支付密码。如果选择了取消，则下次不再提示（需到个人中心设置）");
        tv_cancel.setText("暂不设置");
        tv_sure.setText("去设置");

        // Declining sends cancel_pwd_pop, and that call pays with no password once the server
        // accepts it.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                cancelWalletPay();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to set a password closes the prompt without paying; the user has to submit
                // again later.
                alertDialog.dismiss();
                //去设置
                startActivity(SettingPayPwdActivity.class);
            }
        });
    }

    /**
     * 初始化地址弹窗
     */
    private void initAddressDialog() {
        addressView = LayoutInflater.from(this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) addressView.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) addressView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) addressView.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) addressView.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) addressView.findViewById(R.id.tv_sure);
        // Not cancelable by an outside touch, so the user must pick an action: add an address or
        // leave the screen.
        addressDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        addressDialog.setView(addressView);
        addressDialog.setCanceledOnTouchOutside(false);
        tv_title.setText("提示");
        tv_content.setText("应互联网行业政策，用户订单需正确填写收货地址信息。");
        tv_cancel.setText("取消");
        tv_sure.setText("确认");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen is the only way to skip adding an address, so no payment can
                // be made without one.
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor to add a new address, with "-1" as the address id; the prompt
                // stays up, and the check in onResume on return decides whether to close it.
                Intent intent = new Intent(ScanPayActivity.this, AddressEditActivity.class);
                intent.putExtra("type", "add");
                intent.putExtra("addrId", "-1");
                startActivity(intent);
            }
        });
        addressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the whole screen, not just the dialog; checking the repeat count of
                // zero reacts only to the first event of a held key, and returning false lets
                // normal key handling go on.
                if(keyCode== KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * 获取地址列表
     */
    private void getAddressList() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "address_manager");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String httpResult) {
                try {
                    Type type = new TypeToken<ResultsList<AddressBean>>() {
                    }.getType();
                    ResultsList<AddressBean> resultsList = new Gson().fromJson(httpResult, type);
                    // An empty list shows the prompt, and the isShowing check stops show being
                    // called again on later resumes; any address at all closes it.
                    if(resultsList.getData().size()==0){
                        if (!addressDialog.isShowing()) {
                            addressDialog.show();
                        }
                    }else{
                        addressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String httpResult) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获取商家信息
     */
    private void getFirmInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "firm_default_decode");
        map.put("firmId", firmId);
        // Uses the post overload without a context argument, unlike the other requests here.
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String httpResult) {
                try {
                    Type type = new TypeToken<ResultsData<FirmBean>>(){}.getType();
                    ResultsData<FirmBean> firmBeanResultsData = new Gson().fromJson(httpResult, type);
                    FirmBean firmBean = firmBeanResultsData.getData();
                    // Only the merchant name is shown; a failed request or parse leaves the label
                    // as it was.
                    tv_firm_name.setText(firmBean.getFirmName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String httpResult) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 是否显示输入支付密码对话框
     */
    private void usedWalletPay() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "is_update_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // "100000" is the success code used by every status check here; any other code
                    // shows the server's own message and stops the flow.
                    if ("100000".equals(statusCode)) {
                        JSONObject data = new JSONObject(httpResult);
                        //1：设置支付密码  2：输入支付密码  其他：直接付款
                        String value = data.optString("data");
                        walletPay(value);
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String httpResult) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 钱包付款
     */
    private void offlineWalletPay(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "offline_pay");
        params.put("firmId", firmId);
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // The source value is the literal "userId" joined to the stored user id, the same as in
        // cancelWalletPay.
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("amount", amount);
        params.put("orderFrom", "APP_Android");
        // Empty when there is no password, as with the direct-pay branch of walletPay and after
        // cancelWalletPay; otherwise the MD5 digest from showPayDialog.
        params.put("payPassword", password);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if ("100000".equals(statusCode)) {
                        showToast("付款成功");
                        // The dialog is null when the payment skipped the keypad, so the check
                        // avoids dismissing a dialog that was never created.
                        if (walletPwdDialog != null) {
                            walletPwdDialog.dismiss();
                        }
                        // Closing the screen after success stops the same amount from being
                        // submitted again from this screen.
                        finish();
                    } else {
                        showToast(statusStr);
                        // On rejection, such as a wrong password, the typed digits are cleared
                        // while the sheet stays open for another try.
                        clearPassword();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the reply cannot be parsed, the payment may still have gone through, so
                    // the user is sent to the order list instead of being told it failed.
                    showToast("支付结果未知，请稍后查看订单");
                }
            }

            @Override
            public void onFailed(String httpResult) {
                // A transport failure also leaves the outcome unknown, so the message points to
                // checking the result later rather than retrying.
                showToast("网络异常，请稍后查看支付结果");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 不再提示设置支付密码，然后付款
     */
    private void cancelWalletPay() {
        // Sends the same identity fields as offlineWalletPay, without amount or merchant.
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
            public void onSucceed(String httpResult) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResult);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if ("100000".equals(statusCode)) {
                        // The payment with no password is sent only after the server confirms it
                        // will stop prompting; on any other status the user sees the message and
                        // nothing is paid.
                        offlineWalletPay("");
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String httpResult) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
