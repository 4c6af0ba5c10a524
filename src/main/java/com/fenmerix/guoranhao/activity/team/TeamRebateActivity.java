/*
 * Shows a team rebate balance and its detail list, both parsed from JSON handed over in the launch
 * intent, and lets the user move that money either into the wallet (tiMethod "left") or out to a
 * saved payout account (tiMethod "right"). Each button opens a bottom sheet for the amount.
 * Submitting calls usedWalletPay, which asks the server whether a payment password is needed.
 * walletPay then either offers to set one, opens the password keypad, or sends the request with an
 * empty password. The password is MD5-hashed and sent through rebateToWallet or rebateToAccount.
 * The dialogs share state through the ti* fields and the isPaySubmitting guard, and the account
 * picker lists, adds, edits and deletes accounts, reloading its list after each change.
 */
package com.fenmerix.guoranhao.activity.team;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.SettingPayPwdActivity;
import com.fenmerix.guoranhao.adapter.TeamRebateAccountAdapter;
import com.fenmerix.guoranhao.adapter.TeamRebateAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.TeamRebateAccountBean;
import com.fenmerix.guoranhao.bean.TeamRebateBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.Keyboard;
import com.fenmerix.guoranhao.widget.PayEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 团队返利
 */

public class TeamRebateActivity extends BaseActivity {
    /**
     * Text views for the three amounts on the rebate bean, filled only by initNetData.
     */
    private TextView tv_money;
    private TextView tv_goWalletMoney;
    private TextView tv_withdrawMoney;

    private RecyclerView rv_rebate;
    private TextView tv_goto_wallet;
    private TextView tv_withdraw;

    /**
     * Raw JSON from the "rebateResult" intent extra, parsed once in initNetData.
     */
    private String rebateResult = "";
    /**
     * Stays null when the extra is empty; the amount dialogs then show 0.0 as the maximum and
     * their "all" buttons do nothing.
     */
    private TeamRebateBean rebateBean;
    /**
     * Starts as an empty list and is replaced by the parsed details, the same list that is handed
     * to rebateAdapter.
     */
    private List<TeamRebateBean.DetailsBean> detailsBeans = new ArrayList<>();
    private TeamRebateAdapter rebateAdapter;

    /**
     * Close button of the current password sheet; reassigned every time showPayDialog builds a new
     * view.
     */
    private TextView tv_close;
    /**
     * Holds the most recently built password sheet. It is null until showPayDialog runs, which is
     * why both success handlers check it before dismissing.
     */
    private AlertDialog walletPwdDialog;
    private Keyboard keyboard;
    private PayEditText payEditText;
    /**
     * Labels for the 12 keypad cells in display order. onKeyClick works by position, so index 9
     * must stay the backspace and index 11 the submit key.
     */
    private static final String[] KEY = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成"};
    private View walletPwdView;

    private String tiMethod = "left";// 提现方式 left 转入钱包，right 提现到账户
    /**
     * Trimmed amount text from whichever amount dialog submitted last; it is sent as "money"
     * exactly as typed, with only an emptiness check.
     */
    private String tiMoney;
    private String tiPayType = "2";// 1 = 微信支付，2 = 支付宝支付

    /**
     * Account text shown in the withdraw dialog after a pick; also prefilled by the add/edit
     * dialog.
     */
    private String tiAccount = "";
    /**
     * Null until an account is chosen in the picker. The withdraw submit refuses while it is
     * empty, rebateToAccount sends it, and getAccountList passes it to the adapter together with
     * the list.
     */
    private String tiAccountId;
    /**
     * Guards against sending twice, since both the keypad submit key and the input-finished
     * listener can fire. It is set true before a request, reset on any failure or rejection, and
     * left true on success because the activity then finishes.
     */
    private boolean isPaySubmitting = false;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_team_rebate;
    }

    @Override
    protected void initView() {
        setTitle("我的返利");
        // The back item in the title bar simply closes this screen.
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_goWalletMoney = (TextView) findViewById(R.id.tv_goWalletMoney);
        tv_withdrawMoney = (TextView) findViewById(R.id.tv_withdrawMoney);

        rv_rebate = (RecyclerView) findViewById(R.id.rv_rebate);
        // Vertical, non-reversed list for the rebate details.
        LinearLayoutManager manager = new LinearLayoutManager(TeamRebateActivity.this, LinearLayoutManager.VERTICAL, false);
        rv_rebate.setLayoutManager(manager);
        rebateAdapter = new TeamRebateAdapter(this);
        rv_rebate.setAdapter(rebateAdapter);

        tv_goto_wallet = (TextView) findViewById(R.id.tv_goto_wallet);
        tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);

        // The activity itself is the listener; its onClick override below tells the two buttons
        // apart by view id.
        tv_goto_wallet.setOnClickListener(this);
        tv_withdraw.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        // No network call here: the data arrives with the intent. A null or empty extra skips
        // parsing and leaves every view at its default.
        rebateResult = getIntent().getStringExtra("rebateResult");
        if (!TextUtils.isEmpty(rebateResult)) {
            // The TypeToken keeps the generic argument, so Gson builds a TeamRebateBean inside the
            // ResultsData wrapper rather than a plain map.
            Type rebateType = new TypeToken<ResultsData<TeamRebateBean>>() {
            }.getType();
            ResultsData<TeamRebateBean> rebate = new Gson().fromJson(rebateResult, rebateType);
            rebateBean = rebate.getData();
            detailsBeans = rebateBean.getDetails();

            // Appending "" turns each amount into a String for setText.
            tv_money.setText(rebateBean.getMoney() + "");
            tv_goWalletMoney.setText(rebateBean.getGoWalletMoney() + "");
            tv_withdrawMoney.setText(rebateBean.getWithdrawMoney() + "");
            // The adapter receives the same details list that was stored in detailsBeans.
            rebateAdapter.setData(detailsBeans);
        }
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    public void onClick(View v) {
        // The base handling runs first. tiMethod is set before the dialog opens because the
        // password step later reads it to choose between rebateToWallet and rebateToAccount.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_goto_wallet:
                tiMethod = "left";
                showLeftDialog();
                break;
            case R.id.tv_withdraw:
                tiMethod = "right";
                showRightDialog();
                break;
        }
    }

    /**
     * Builds a new full-width bottom sheet on every click for entering the amount to move into the
     * wallet.
     */
    private void showLeftDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.view_to_rebate_left, null);
        TextView tv_close = view.findViewById(R.id.tv_close);
        EditText et_input_money = view.findViewById(R.id.et_input_money);
        TextView tv_all_money = view.findViewById(R.id.tv_all_money);
        TextView tv_submit = view.findViewById(R.id.tv_submit);

        //自定义布局
        AlertDialog leftDialog = new AlertDialog.Builder(TeamRebateActivity.this, R.style.ActionSheetDialogStyle).create();
        leftDialog.setView(view);
        leftDialog.setCanceledOnTouchOutside(false);
        // 获取界面
        Window dialogWindow = leftDialog.getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width stretch the sheet edge to
        // edge; the changed attributes only take effect once they are written back with
        // setAttributes.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(wl);
        // 显示对话框
        leftDialog.show();

        // The hint shows the total as the maximum, or 0.0 without data. For example, a money value
        // of 12.5 gives "本次最多可转出12.5元". It is only hint text; submit does not compare the input
        // with it.
        SpannableString ss = new SpannableString("本次最多可转出" + (rebateBean == null ? 0.0 : rebateBean.getMoney()) + "元");
        et_input_money.setHint(ss);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftDialog.dismiss();
            }
        });

        // "All" copies the full amount into the field, in the same text form as the hint.
        tv_all_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rebateBean != null) {
                    et_input_money.setText(rebateBean.getMoney() + "");
                }
            }
        });

        // Only emptiness is checked here. usedWalletPay then asks the server which password path
        // to take, and this sheet stays open under whatever opens next.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiMoney = et_input_money.getText().toString().trim();
                if (TextUtils.isEmpty(tiMoney)) {
                    showToast("请输入提现金额");
                }else{
                    usedWalletPay();
                }
            }
        });
    }

    /**
     * Withdraw-to-account sheet. Instead of MATCH_PARENT it uses the display width as the view's
     * minimum width and anchors the window bottom-left at offset 0,0.
     */
    private void showRightDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.view_to_rebate_right, null);
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        view.setMinimumWidth(display.getWidth());
        TextView tv_close = view.findViewById(R.id.tv_close);
        LinearLayout ll_account = view.findViewById(R.id.ll_account);
        TextView tv_account_name = view.findViewById(R.id.tv_account_name);
        EditText et_input_money = view.findViewById(R.id.et_input_money);
        TextView tv_all_money = view.findViewById(R.id.tv_all_money);
        TextView tv_submit = view.findViewById(R.id.tv_submit);

        //自定义布局
        AlertDialog leftDialog = new AlertDialog.Builder(TeamRebateActivity.this, R.style.ActionSheetDialogStyle).create();
        leftDialog.setView(view);
        leftDialog.setCanceledOnTouchOutside(false);
        // 获取界面
        Window dialogWindow = leftDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.x = 0;
        wl.y = 0;
        dialogWindow.setAttributes(wl);
        // 显示对话框
        leftDialog.show();

        SpannableString ss = new SpannableString("本次最多可转出" + (rebateBean == null ? 0.0 : rebateBean.getMoney()) + "元");
        et_input_money.setHint(ss);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftDialog.dismiss();
            }
        });

        // Tapping the account row opens the picker and passes in the label so that a pick can show
        // the chosen account here.
        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountDialog(tv_account_name);
            }
        });

        tv_all_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rebateBean != null) {
                    et_input_money.setText(rebateBean.getMoney() + "");
                }
            }
        });

        // Both an amount and a chosen account id are required. tiAccountId outlives this dialog,
        // so an account picked during an earlier withdrawal still counts.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiMoney = et_input_money.getText().toString().trim();
                if (TextUtils.isEmpty(tiMoney)) {
                    showToast("请输入提现金额");
                } else if (TextUtils.isEmpty(tiAccountId)) {
                    showToast("请选择提现账户");
                } else {
                    usedWalletPay();
                }
            }
        });
    }

    /**
     * Account picker sheet. Its adapter is created locally and handed to the add, edit and delete
     * helpers so that each of them can reload this same list.
     */
    private void showAccountDialog(TextView tv_account_name) {
        LayoutInflater factory = LayoutInflater.from(this);
        View accountView = factory.inflate(R.layout.view_to_rebate_right_account, null);
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        accountView.setMinimumWidth(display.getWidth());
        TextView tv_close = accountView.findViewById(R.id.tv_close);
        TextView tv_manager = accountView.findViewById(R.id.tv_manager);
        RelativeLayout rl_add_account = accountView.findViewById(R.id.rl_add_account);
        RecyclerView rv_account = accountView.findViewById(R.id.rv_account);
        LinearLayoutManager manager = new LinearLayoutManager(TeamRebateActivity.this, LinearLayoutManager.VERTICAL, false);
        rv_account.setLayoutManager(manager);
        // The second argument starts the adapter with its menu hidden; tv_manager toggles it
        // later.
        TeamRebateAccountAdapter accountAdapter = new TeamRebateAccountAdapter(this, false);
        rv_account.setAdapter(accountAdapter);

        //自定义布局
        AlertDialog accountDialog = new AlertDialog.Builder(TeamRebateActivity.this, R.style.ActionSheetDialogStyle).create();
        accountDialog.setView(accountView);
        accountDialog.setCanceledOnTouchOutside(false);
        // 获取界面
        Window dialogWindow = accountDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.x = 0;
        wl.y = 0;
        dialogWindow.setAttributes(wl);
        // 显示对话框
        accountDialog.show();

        // Requested right after showing, so the list is empty until the response arrives; any
        // failure leaves it empty without a message.
        getAccountList(accountAdapter);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDialog.dismiss();
            }
        });

        // Switches the adapter's menu mode on and off, and flips the button text between "完成" and
        // "管理" to match.
        tv_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!accountAdapter.isShowMenu()) {
                    accountAdapter.setShowMenu(true);
                    tv_manager.setText("完成");
                } else {
                    accountAdapter.setShowMenu(false);
                    tv_manager.setText("管理");
                }
            }
        });

        rl_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add dialog with pay type "2" and an empty account and id, which makes
                // it show the "新增账户" title and start with the Alipay option selected.
                showAddAccountDialog(accountAdapter,"2","","");
            }
        });

        accountAdapter.setOnItemClickLitener(new TeamRebateAccountAdapter.OnItemClickLitener() {
            @Override
            public void onClick(String payType, String account, String accountId) {
                tiPayType = payType;
                tiAccount = account;
                tiAccountId = accountId;
                tv_account_name.setText(tiAccount);
                accountDialog.dismiss();
            }

            @Override
            public void onEditClick(View view, String payType, String account, String accountId, int position) {
                showAddAccountDialog(accountAdapter,payType,account,accountId);
            }

            @Override
            public void onDelClick(View view,String accountId, int position) {
                delAccount(accountAdapter, accountId);
            }
        });
    }

    /**
     * One dialog serves both adding and editing. It shows the "编辑账户" title when an account is
     * passed in and "新增账户" otherwise. Opening it overwrites tiPayType and tiAccount, and they keep
     * those values even if the dialog is closed without saving.
     */
    private void showAddAccountDialog(TeamRebateAccountAdapter accountAdapter, String payType, String account, String accountId) {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.view_to_rebate_right_account_add, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_close = view.findViewById(R.id.tv_close);
        TextView tv_ali = view.findViewById(R.id.tv_ali);
        TextView tv_wx = view.findViewById(R.id.tv_wx);
        EditText et_input_account = view.findViewById(R.id.et_input_account);
        TextView tv_save = view.findViewById(R.id.tv_save);

        //自定义布局
        AlertDialog addDialog = new AlertDialog.Builder(TeamRebateActivity.this, R.style.ActionSheetDialogStyle).create();
        addDialog.setView(view);
        addDialog.setCanceledOnTouchOutside(false);
        // 获取界面
        Window dialogWindow = addDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(wl);
        // 显示对话框
        addDialog.show();

        tiPayType = payType;
        tiAccount = account;

        // Only "1" selects WeChat. Any other value, including "2" or an unexpected code,
        // highlights Alipay.
        if (tiPayType.equals("1")) {
            tv_ali.setBackgroundResource(R.drawable.radius_gray_white_50);
            tv_ali.setTextColor(getResources().getColor(R.color.black));
            tv_wx.setBackgroundResource(R.drawable.radius_green_50);
            tv_wx.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv_ali.setBackgroundResource(R.drawable.radius_green_50);
            tv_ali.setTextColor(getResources().getColor(R.color.white));
            tv_wx.setBackgroundResource(R.drawable.radius_gray_white_50);
            tv_wx.setTextColor(getResources().getColor(R.color.black));
        }

        if (!TextUtils.isEmpty(tiAccount)) {
            et_input_account.setText(tiAccount);
            // Puts the cursor after the prefilled text so the user can keep typing at the end.
            et_input_account.setSelection(et_input_account.length());
            tv_title.setText("编辑账户");
        } else {
            tv_title.setText("新增账户");
        }

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        // Choosing Alipay sets pay type "2" and swaps the green and gray backgrounds between the
        // two options.
        tv_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiPayType = "2";
                tv_ali.setBackgroundResource(R.drawable.radius_green_50);
                tv_ali.setTextColor(getResources().getColor(R.color.white));
                tv_wx.setBackgroundResource(R.drawable.radius_gray_white_50);
                tv_wx.setTextColor(getResources().getColor(R.color.black));
            }
        });

        // Choosing WeChat sets pay type "1", the reverse of the Alipay handler.
        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiPayType = "1";
                tv_ali.setBackgroundResource(R.drawable.radius_gray_white_50);
                tv_ali.setTextColor(getResources().getColor(R.color.black));
                tv_wx.setBackgroundResource(R.drawable.radius_green_50);
                tv_wx.setTextColor(getResources().getColor(R.color.white));
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the amount fields, the account text is not trimmed; only emptiness is
                // rejected.
                tiAccount = et_input_account.getText().toString();
                if (TextUtils.isEmpty(tiAccount)) {
                    showToast("请输入提现账户");
                } else {
                    // The accountId from the call is passed on unchanged: empty when the dialog
                    // was opened for a new account, the row's id when editing.
                    addAccount(accountAdapter, addDialog, tiPayType, tiAccount,accountId);
                }
            }
        });

    }

    /**
     * Shown when the server reports that no payment password is set ("1"). Cancel tells the server
     * not to prompt again and then continues the transfer without a password. "去设置" opens
     * SettingPayPwdActivity and does not continue the transfer.
     */
    private void settingPayDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        View view = factory.inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_sure = view.findViewById(R.id.tv_sure);

        // 自定义布局
        final AlertDialog dialog = new AlertDialog.Builder(TeamRebateActivity.this, R.style.AlertDialogStyle).create();
        dialog.setView(view);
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
                // The transfer only goes ahead once cancel_pwd_pop succeeds; see cancelWalletPay.
                cancelWalletPay();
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

    private void showPayDialog() {
        // A fresh view, keyboard and PayEditText are built on every call, and the fields are
        // repointed at them so that clearPassword and the success handlers act on the newest
        // sheet.
        walletPwdView = LayoutInflater.from(this).inflate(R.layout.view_to_wallet_pwd, null);
        // 获得当前窗体对象
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        walletPwdView.setMinimumWidth(display.getWidth());
        tv_close = walletPwdView.findViewById(R.id.tv_close);
        payEditText = (PayEditText) walletPwdView.findViewById(R.id.PayEditText_pay);
        keyboard = (Keyboard) walletPwdView.findViewById(R.id.Keyboard_pay);

        // 绑定布局
        walletPwdDialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        walletPwdDialog.setView(walletPwdView);
        walletPwdDialog.setCanceledOnTouchOutside(false);

        // 获取界面
        Window dialogWindow = walletPwdDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(wl);

        // 显示对话框
        walletPwdDialog.show();
        // Closing only dismisses the sheet; isPaySubmitting and the typed digits are not touched.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletPwdDialog.dismiss();
            }
        });

        // The keypad takes the labels in KEY order, and the positions used below index into that
        // array.
        keyboard.setKeyboardKeys(KEY);
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // 点击事件监听
                if (position < 11 && position != 9) {   //点击0~9按钮
                    payEditText.add(value);
                } else if (position == 9) { // 点击退格键
                    payEditText.remove();
                } else if (position == 11) {
                    // The entered password has to be at least 6 characters. It is hashed with
                    // Md5Util.md5to before sending, and tiMethod decides whether it goes to the
                    // wallet or to the account.
                    String pwd = payEditText.getText();
                    if (TextUtils.isEmpty(pwd)) {
                        showToast("请输入6位数字密码");
                    } else if (pwd.length() < 6) {
                        showToast("密码不能少于6位");
                    } else if (!isPaySubmitting) {
                        isPaySubmitting = true;
                        if (tiMethod.equals("left")){
                            rebateToWallet(Md5Util.md5to(pwd));
                        }else{
                            rebateToAccount(Md5Util.md5to(pwd));
                        }
                    }
                }
            }
        });

        // Same checks and the same isPaySubmitting guard as the keypad submit key, so whichever
        // fires second does not send again.
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String number) {
                if (TextUtils.isEmpty(number)) {
                    showToast("请输入6位数字密码");
                } else if (number.length() < 6) {
                    showToast("密码不能少于6位");
                } else if (!isPaySubmitting) {
                    isPaySubmitting = true;
                    if (tiMethod.equals("left")){
                        rebateToWallet(Md5Util.md5to(number));
                    }else{
                        rebateToAccount(Md5Util.md5to(number));
                    }
                }
            }
        });
    }

    private void clearPassword() {
        // Calls remove six times, once per digit, to empty the field after a rejected request;
        // does nothing before any password sheet has been built.
        if (payEditText != null) {
            for (int i = 0; i < 6; i++) {
                payEditText.remove();
            }
        }
    }

    /**
     * @param data 1 = 未设置支付密码
     *             2 = 弹窗输入密码
     *             其他 = 直接验证
     */
    private void walletPay(String data) {
        // "1" and "2" are compared as strings from the server's "data" field. Any other value,
        // including an empty one, sends the request with an empty password.
        if (data.equals("1")) {
            settingPayDialog();
        } else if (data.equals("2")) {
            showPayDialog();
        } else {
            if (tiMethod.equals("left")){
                rebateToWallet("");
            }else{
                rebateToAccount("");
            }
        }
    }

    /**
     * 判断是否需要输入支付密码
     */
    private void usedWalletPay() {
        // Sends only the method and userId, without the token fields the other requests carry.
        Map<String, String> params = new HashMap<>();
        params.put("method", "is_update_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post(TeamRebateActivity.this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // The response counts as a success only when statusCode is "100000"; any other
                    // code shows the server's statusStr.
                    if ("100000".equals(statusCode)) {
                        // Parses the same response again, which yields the same object as the line
                        // above.
                        jsonObject = new JSONObject(response);
                        // optString gives "" when "data" is missing, which walletPay treats as
                        // "send without a password".
                        String data = jsonObject.optString("data");
                        walletPay(data);
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON ends here with a generic retry toast.
                    e.printStackTrace();
                    showToast("数据异常，请稍后重试");
                }
            }

            @Override
            public void onFailed(String message) {
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 设置 选择了取消 则下次不再提示
     */
    private void cancelWalletPay() {
        // Called only from the cancel button of settingPayDialog; on success it continues the
        // pending transfer with an empty password.
        Map<String, String> params = new HashMap<>();
        params.put("method", "cancel_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // source is the literal "userId" followed by the stored user id, the same pattern every
        // signed request in this class uses.
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(TeamRebateActivity.this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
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
                        if (tiMethod.equals("left")){
                            rebateToWallet("");
                        }else{
                            rebateToAccount("");
                        }
                    } else {
                        // Any failure, whether a non-success status, a parse error or a network
                        // error, stops the flow; only a non-success status shows a message.
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Posts the wallet transfer with the amount in tiMoney and the hashed password, or an empty
     * one. On success it shows a toast, dismisses the password sheet and finishes the activity, so
     * the balances on this screen are never refreshed in place.
     */
    private void rebateToWallet(String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "rebate_to_wallet");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("money", tiMoney);
        params.put("payPassword", pwd);
        MyHttpRequest.getInstance().post(TeamRebateActivity.this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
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
                        showToast("转入成功");
                        if (walletPwdDialog != null){
                            walletPwdDialog.dismiss();
                        }
                        finish();
                    } else {
                        // On rejection the guard is reset and the digits are cleared, so the user
                        // can retype in the same sheet.
                        isPaySubmitting = false;
                        showToast(statusStr);
                        clearPassword();
                    }
                } catch (Exception e) {
                    // A parse error only resets the guard; no toast is shown.
                    isPaySubmitting = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                isPaySubmitting = false;
                // The message tells the user to check the wallet because the request may have
                // reached the server even though no reply came back.
                showToast("网络异常，请稍后查看钱包确认是否转入");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same flow as rebateToWallet but for withdrawing to an account, with tiAccountId added as
     * "accountId".
     */
    private void rebateToAccount(String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "rebate_to_rebate_account");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("money", tiMoney);
        params.put("accountId", tiAccountId);
        params.put("payPassword", pwd);
        MyHttpRequest.getInstance().post(TeamRebateActivity.this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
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
                        showToast("提现申请已提交");
                        if (walletPwdDialog != null){
                            walletPwdDialog.dismiss();
                        }
                        finish();
                    } else {
                        isPaySubmitting = false;
                        showToast(statusStr);
                        clearPassword();
                    }
                } catch (Exception e) {
                    isPaySubmitting = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                isPaySubmitting = false;
                // As with the wallet transfer, a network failure may still have submitted the
                // withdrawal, so the user is pointed to the withdrawal records.
                showToast("网络异常，请稍后查看提现记录确认是否提交");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Loads the saved accounts into the given adapter. It runs when the picker opens, after a
     * delete and after a save, so every change is shown by reloading the whole list.
     */
    private void getAccountList(TeamRebateAccountAdapter accountAdapter) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "rebate_account_list");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(TeamRebateActivity.this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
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
                        // The whole response is parsed again as a ResultsList; the TypeToken keeps
                        // the TeamRebateAccountBean element type.
                        Type rebateType = new TypeToken<ResultsList<TeamRebateAccountBean>>() {
                        }.getType();
                        ResultsList<TeamRebateAccountBean> accountBeanResultsList = new Gson().fromJson(response, rebateType);
                        // The current tiAccountId goes in with the list; it is null if nothing has
                        // been picked yet.
                        accountAdapter.setData(accountBeanResultsList.getData(),tiAccountId);
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Deletes by account id and reloads the list on success. It does not clear tiAccountId, even
     * if the deleted account is the one currently picked.
     */
    private void delAccount(TeamRebateAccountAdapter accountAdapter,String accountId) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "rebate_account_del");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("accountId", accountId);
        MyHttpRequest.getInstance().post(TeamRebateActivity.this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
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
                        // The reload goes into the same adapter the picker is showing.
                        getAccountList(accountAdapter);
                    } else {
                        showToast(statusStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Saves a new or edited account through the Retrofit API wrapped by NetCenter rather than
     * MyHttpRequest. Arguments go in the order the addRebateAccount call declares them, ending
     * with account, payType and accountId.
     */
    private void addAccount(TeamRebateAccountAdapter accountAdapter, AlertDialog addDialog, String payType, String account, String accountId) {
        new NetCenter().GetNetCenter(this, RetrofitBuilder.CreateApi(this).addRebateAccount(
                "rebate_account_add",
                SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId),
                "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId),
                SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey),
                SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId),
                account,
                payType,
                accountId), new ResponseCallback<ResultsData>() {
            @Override
            public void OK(ResultsData resultsData) {
                // The raw ResultsData is checked against the same "100000" success code. On
                // success the add dialog closes and the picker list is reloaded; otherwise the
                // server's message is shown.
                if (resultsData.getStatusCode().equals("100000")){
                    addDialog.dismiss();
                    getAccountList(accountAdapter);
                }else{
                    showToast(resultsData.getStatusStr());
                }
            }

            @Override
            public void Fail(Throwable e) {

            }

            @Override
            public void Complete() {

            }
        });

    }
}
