/*
 * Shows a paged list of physical-goods orders for one status and handles each row's actions:
 * details, delete, cancel, confirm receipt, pickup code, scanning and payment. getList posts the
 * page number and the status taken from the fragment arguments, and setDataView either replaces
 * (page 1) or appends to orderBeans, the list the adapter renders. Row actions that change an
 * order post a request and then reload page 1. Payment starts with getPayMethod, whose wx and ali
 * flags shape the chooser dialog. The code in choosePay then routes to a web checkout, the WeChat
 * SDK, the Alipay SDK on a worker thread, or a wallet flow that may ask for a six-digit password.
 */
package com.fenmerix.guoranhao.fragment.order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LklWebViewActivity;
import com.fenmerix.guoranhao.activity.ScanCodeActivity;
import com.fenmerix.guoranhao.activity.SettingPayPwdActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGoodsActivity;
import com.fenmerix.guoranhao.adapter.OrderListToGoodsAdapter;
import com.fenmerix.guoranhao.alipay.OrderInfoUtil2_0;
import com.fenmerix.guoranhao.alipay.PayResult;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.OrderListToGoodsBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.bean.WXPayBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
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
 * 描述：实物商品订单列表
 */
public class OrderListToGoodsFragment extends BaseFragment {
    /**
     * Empty-state view; setDataView shows it in place of rv_data when page 1 comes back with no
     * orders.
     */
    private LinearLayout ll_no_data;
    private XRecyclerView rv_data;
    private OrderListToGoodsAdapter orderAdapter;
    /**
     * The adapter is built with this list object and later handed the same object through setList,
     * so row callbacks can index it by adapter position. Page 1 replaces its contents and later
     * pages append to it.
     */
    private List<OrderListToGoodsBean> orderBeans = new ArrayList<>();

    /**
     * Payment chooser kept in a field so the pay request callbacks and submitWalletPay can dismiss
     * it later; it stays null until showPayDialog(OrderListToGoodsBean) first runs.
     */
    private AlertDialog payDialog;
    private View payView;
    /**
     * Payment route read by the submit button: 1 wallet, 2 usedWxPay, 3 usedAliPay, 4
     * usedLakalaPay. Because it is a field it keeps its value between dialogs, and the chooser
     * changes it only when the wx and ali flags match one of its four cases or when an icon is
     * tapped.
     */
    int choosePay = 2;

    /**
     * Password sheet; submitWalletPay dismisses it when the payment is accepted and leaves it open
     * when the payment is refused, so the digits can be typed again.
     */
    private AlertDialog walletPwdDialog;
    private View walletPwdView;
    private TextView tv_close;
    private PayEditText payEditText;//输入框控件
    private Keyboard keyboard;//自定义键盘
    /**
     * Keyboard labels by position: indexes 0 to 8 are the digits 1 to 9, index 9 deletes, 10 is
     * the digit 0 and 11 finishes. The key listener in showPayDialog(String) depends on these
     * exact positions, so reordering the array changes which keys type, delete or submit.
     */
    private static final String[] KEY = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "<<", "0", "完成"};

    /**
     * Status filter read from the fragment arguments and sent unchanged as orderStatus with every
     * list request.
     */
    private String chooseStatus="";
    /**
     * One-based page index. Each load-more increments it before the request, and a failed load
     * steps it back so the same page is requested again.
     */
    private int currentPageNo = 1;
    private int currentPageSize = 10;
    /**
     * Copied from the server's last-page flag on each parsed reply; while it is true, load-more
     * shows a toast instead of sending a request.
     */
    private boolean isLast = false;

    /**
     * Record which XRecyclerView gesture has started, so hideRefresh ends the matching indicator.
     * Nothing in this class sets them back to false, so once both gestures have happened, every
     * later load ends both indicators.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_order_list_to_goods;
    }

    @Override
    protected void initView(View rootView) {
        // getArguments() must return a bundle here. If the key is missing, chooseStatus becomes
        // null and goes into the request map as null.
        chooseStatus=getArguments().getString("chooseStatus");
        ll_no_data = rootView.findViewById(R.id.ll_no_data);
        rv_data = rootView.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_data.setRefreshProgressStyle(22);
        rv_data.setLoadingMoreProgressStyle(7);
        rv_data.setArrowImageView(R.mipmap.iconfont_downgrey);

        // Pull-to-refresh empties the visible list at once and reloads page 1. Load-more asks for
        // the next page unless the last reply was marked as the last page.
        rv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                clearAdapter();
                isRefresh = true;
                currentPageNo = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // The widget has already started its load-more indicator, so hideRefresh must end
                // it even though no request is sent.
                if (isLast) {
                    showToast("当前已经没有更多数据了");
                    hideRefresh();
                    return;
                }
                // The page is advanced before the request and rolled back on failure. Example: if
                // page 2 fails, the index returns to 1, and the next pull asks for page 2 again.
                currentPageNo = currentPageNo + 1;
                getList();
            }
        });

        orderAdapter = new OrderListToGoodsAdapter(getActivity(), orderBeans);
        rv_data.setAdapter(orderAdapter);
        // Each callback receives an adapter position and reads the matching order from orderBeans.
        // This works only while the adapter and the list hold the same items in the same order.
        orderAdapter.setItemClickListener(new OrderListToGoodsAdapter.ItemClickListener() {
            @Override
            public void onDetail(int position) {
                Intent intent=new Intent(getActivity(),OrderDetailsToGoodsActivity.class);
                intent.putExtra("OrderCode",orderBeans.get(position).getOrderCode());
                getActivity().startActivity(intent);
            }

            @Override
            public void onDel(int position) {
                showDelDialog(position, orderBeans.get(position).getOrderCode());
            }

            @Override
            public void onCancel(int position) {
                showCancelDialog(position, orderBeans.get(position).getOrderCode());
            }

            @Override
            public void gotoPay(int position) {
                // Payment begins by asking the server which channels are open; the chooser appears
                // only after a successful reply.
                getPayMethod(orderBeans.get(position));
            }

            @Override
            public void confirmReceipt(int position) {
                getConfirmReceipt(position, orderBeans.get(position).getOrderCode());
            }

            @Override
            public void getErcode(int position) {
                getPickupErcode(orderBeans.get(position).getOrderCode(), orderBeans.get(position).getFirmId());

            }

            @Override
            public void scanErcode(int position) {
                // Without the camera permission, this tap only requests it and does not open the
                // scanner. A later tap, once the permission is granted, opens ScanCodeActivity
                // with the order code.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 104);
                } else {
                    Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                    intent.putExtra("orderCode", orderBeans.get(position).getOrderCode());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, so returning from details, scanning, password setup or a
        // payment screen shows current statuses. The reply replaces the list because the page
        // index is 1.
        currentPageNo = 1;
        getList();

    }


    /**
     * Empties the shared list and redraws it at once, so a pull-to-refresh shows a blank list
     * until page 1 arrives. orderBeans is assigned at its declaration, so the null check does not
     * skip the clear.
     */
    private void clearAdapter() {
        if (orderBeans != null) {
            orderBeans.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void customDestroy() {

    }

    /**
     * Ends whichever XRecyclerView indicators have been flagged. It is called from getList's
     * onFinish and from load-more when no page is left.
     */
    private void hideRefresh() {
        if (isRefresh) {
            rv_data.refreshComplete();
        }
        if (isLoadMore) {
            rv_data.loadMoreComplete();
        }
    }

    //钱包支付
    private void walletPay(String payType,String orderCode) {
        // Routes on the data string from is_update_pwd_pop: "1" asks the user to set a payment
        // password, "2" opens the password keypad, and any other value closes the chooser and pays
        // with an empty password. payDialog is set at that point because this method is reached
        // only from the chooser's submit button.
        if (payType.equals("1")) {
            settingPayDialog(orderCode);
        } else if (payType.equals("2")) {
            showPayDialog(orderCode);
        } else {
            payDialog.dismiss();
            submitWalletPay("",orderCode);
        }
    }

    //设置支付密码弹窗，暂不设置，去设置
    private void settingPayDialog(String orderCode) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);

        // Touching outside does not close this prompt, so the user has to pick one of its two
        // buttons.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        tv_title.setText("提示");
        tv_content.setText("为了保证账户安全，请设置支付密码。如果选择了取消，则下次不再提示（需到个人中心设置）");
        tv_cancel.setText("暂不设置");
        tv_sure.setText("去设置");

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining first reports the choice through cancelWalletPay; only when that
                // succeeds is the wallet payment submitted with an empty password.
                dialog.dismiss();
                cancelWalletPay(orderCode);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going to settings does not pay and leaves the chooser open; onResume reloads the
                // list when the user comes back.
                dialog.dismiss();
                startActivity(SettingPayPwdActivity.class);

            }
        });
    }

    //钱包密码输入弹窗
    private void showPayDialog(String orderCode) {
        // The view, the close button, the input and the keyboard are stored in fields and replaced
        // each time this sheet opens, so clearPassword and submitWalletPay act on the latest
        // sheet.
        walletPwdView = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_wallet_pwd, null);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        walletPwdView.setMinimumWidth(display.getWidth());
        tv_close = walletPwdView.findViewById(R.id.tv_close);
        payEditText = (PayEditText) walletPwdView.findViewById(R.id.PayEditText_pay);
        keyboard = (Keyboard) walletPwdView.findViewById(R.id.Keyboard_pay);

        walletPwdDialog = new AlertDialog.Builder(getActivity(), R.style.ActionSheetDialogStyle).create();
        walletPwdDialog.setView(walletPwdView);
        walletPwdDialog.setCanceledOnTouchOutside(false);
        // Pins the dialog to the bottom at full width with no decor padding, so it shows as a
        // sheet holding the custom keyboard.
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
                walletPwdDialog.dismiss();
            }
        });
        // 添加数字键盘的监听
        keyboard.setKeyboardKeys(KEY);
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {
            @Override
            public void onKeyClick(int position, String value) {
                // Positions 0 to 8 and 10 type a digit, 9 deletes and 11 submits, matching KEY.
                // Example: the tenth key (position 9, label <<) removes the last digit, while the
                // eleventh (position 10) types 0.
                if (position < 11 && position != 9) {    //数字键
                    payEditText.add(value);
                } else {
                    switch (position) {
                        case 9://删除键
                            payEditText.remove();
                            break;
                        case 11://完成键
                            String password = payEditText.getText();  //获取输入的密码
                            // Only the length is checked. The entered digits are sent only as the
                            // digest from Md5Util.md5to.
                            if (TextUtils.isEmpty(password)) {
                                showToast("请输入6位数字密码");
                                return;
                            } else if (password.length() < 6) {
                                showToast("密码不能少于6位");
                                return;
                            }
                            submitWalletPay(Md5Util.md5to(password), orderCode);
                            break;
                    }
                }
            }
        });
        // Also submits when PayEditText reports that input is finished, using the same checks as
        // the finish key, so either path can send the payment.
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {

            @Override
            public void onInputFinished(String inputText) {
                if (TextUtils.isEmpty(inputText)) {
                    showToast("请输入6位数字密码");
                    return;
                } else if (inputText.length() < 6) {
                    showToast("密码不能少于6位");
                    return;
                }
                submitWalletPay(Md5Util.md5to(inputText), orderCode);

            }
        });

    }

    //清空钱包支付密码
    private void clearPassword() {
        if (payEditText != null) {
            // Each remove call drops one character, so six calls empty a six-digit entry after the
            // server refuses a password.
            for (int i = 0; i < 6; i++) {
                payEditText.remove();
            }
        }
    }

    //选择支付方式
    private void showPayDialog(OrderListToGoodsBean data) {
        // Builds a new view and dialog on each call and stores the dialog in payDialog, replacing
        // any earlier one.
        payView = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_pay, null);
        TextView tv_close = payView.findViewById(R.id.tv_close);
        LinearLayout ll_lakala = payView.findViewById(R.id.ll_lakala);
        LinearLayout ll_weixin = payView.findViewById(R.id.ll_weixin);
        LinearLayout ll_ali = payView.findViewById(R.id.ll_ali);
        ImageView iv_choose_lakala = payView.findViewById(R.id.iv_choose_lakala);
        ImageView iv_choose_wx = payView.findViewById(R.id.iv_choose_wx);
        ImageView iv_choose_ali = payView.findViewById(R.id.iv_choose_ali);
        ImageView iv_choose_wallet = payView.findViewById(R.id.iv_choose_wallet);
        //钱包支付描述文字
        TextView tv_choose_wallet_desc = payView.findViewById(R.id.tv_choose_wallet_desc);
        TextView tv_submit = payView.findViewById(R.id.tv_submit);
        payDialog = new AlertDialog.Builder(getActivity(), R.style.ActionSheetDialogStyle).create();
        payDialog.setView(payView);
        payDialog.setCanceledOnTouchOutside(false);
        Window window = payDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        payDialog.show();

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
            }
        });

        // wx and ali come from getPayMethod: 1 shows that row and 2 hides it. When both are 1, the
        // usedLakalaPay row is hidden and WeChat is preselected; in the three other cases that row
        // is shown and preselected. Any other pair, such as the default 0 and 0, leaves row
        // visibility as the layout sets it and keeps the earlier choosePay.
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

        // Each icon sets choosePay and redraws all four icons, so exactly one looks selected. The
        // flags above never hide the wallet row.
        iv_choose_lakala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePay = 4;
                iv_choose_lakala.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
            }
        });
        iv_choose_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePay = 2;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
            }
        });
        iv_choose_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePay = 3;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_un_choosed);
            }
        });

        iv_choose_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePay = 1;
                iv_choose_lakala.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wx.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_ali.setImageResource(R.mipmap.ic_un_choosed);
                iv_choose_wallet.setImageResource(R.mipmap.ic_choosed);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes on choosePay. Each route dismisses payDialog itself once its request
                // succeeds; the wallet route may first open a further prompt or the password
                // sheet.
                if (choosePay == 2) {
                    usedWxPay(data.getOrderCode());
                } else if (choosePay == 3) {
                    usedAliPay(data.getOrderCode());
                } else if (choosePay == 1) {
                    usedWalletPay(data.getOrderCode());
                } else if (choosePay == 4) {
                    usedLakalaPay(data.getOrderCode());
                }
            }
        });
    }

    //显示取货二维码
    private void showPickupErcodeDialog(String ercode) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_pickup_ercode, null);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
        ImageView iv_pickup_ercode = view.findViewById(R.id.iv_pickup_ercode);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.show();
        // Setting a listener makes the frame clickable, so taps on it are consumed. Unlike the
        // confirm dialogs, this dialog can still be closed by touching outside.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The string from ordercode_encrypt is drawn into a 2D code bitmap by
        // DisplayUtils.create2DCode after the dialog is shown.
        iv_pickup_ercode.setImageBitmap(DisplayUtils.create2DCode(ercode));

    }

    //取消订单提示
    private void showCancelDialog(int position, String orderCode) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        tv_title.setText("取消订单");
        tv_content.setText("取消后无法恢复，红包可退回，有效期内使用");
        tv_cancel.setText("暂不取消");
        tv_sure.setText("确定取消");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request. A successful cancel reloads page 1 instead
                // of editing the row at position.
                dialog.dismiss();
                getCancel(position, orderCode);
            }
        });

    }

    //删除订单提示
    private void showDelDialog(int position, String orderCode) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        tv_title.setText("确认删除订单?");
        tv_content.setText("删除之后订单无法恢复，无法处理您的售后问题，请慎重考虑。");
        tv_cancel.setText("取消");
        tv_sure.setText("确认");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as cancel: close the dialog, send order_del, and reload page 1 when
                // the request succeeds.
                dialog.dismiss();
                getDel(position, orderCode);
            }
        });

    }

    //显示请求服务器返回的数据
    private void setDataView(ResultsListToPagination<OrderListToGoodsBean> resultsData) {
        // isLast is read first, so the load-more guard reflects the latest page even when that
        // page is empty.
        isLast = resultsData.getData().isLastPage();
        List<OrderListToGoodsBean> list = resultsData.getData().getObjects();
        // Page 1 replaces the whole list, and an empty first page shows the empty view and returns
        // before the adapter is refreshed. Later pages append, so an empty later page adds
        // nothing, while a null one makes addAll throw; getList's catch turns that into a page
        // rollback and a failure toast.
        if (currentPageNo == 1) {
            orderBeans.clear();
            if (list == null || list.size() == 0) {
                rv_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                return;
            } else {
                rv_data.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
            }

        }
        orderBeans.addAll(list);
        // setList receives the same list object the adapter already holds.
        orderAdapter.setList(orderBeans);
    }

    //请求列表数据
    private void getList() {

        Map<String, String> params = new HashMap<>();
        params.put("method", "order_list_three");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // source is the literal text userId followed by the stored user id, and sign carries the
        // stored secretKey value. The same identity fields are repeated in the cancel, delete,
        // receipt, WeChat and cancel-password requests.
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderType", "1");
        params.put("orderStatus", chooseStatus);
        params.put("pageNo", currentPageNo + "");
        params.put("pageSize", currentPageSize + "");

        // Most requests use this post overload, which takes the activity. getPickupErcode,
        // usedAliPay and submitWalletPay use the overload without it.
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // OrderListToGoodsBean items instead of plain maps.
                    Type type = new TypeToken<ResultsListToPagination<OrderListToGoodsBean>>() {
                    }.getType();
                    ResultsListToPagination<OrderListToGoodsBean> mResultsData = new Gson().fromJson(json, type);
                    setDataView(mResultsData);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rolls back the page advanced by load-more, so a retry asks for the same
                    // page; page 1 is never lowered.
                    if (currentPageNo > 1) currentPageNo--;
                    showToast("数据加载失败");
                }
            }

            @Override
            public void onFailed(String msg) {
                if (currentPageNo > 1) currentPageNo--;
                showToast(TextUtils.isEmpty(msg) ? "数据加载失败" : msg);
            }

            @Override
            public void onFinish() {
                // Indicators are ended here rather than in onSucceed or onFailed, so both outcomes
                // share the same cleanup.
                hideRefresh();
            }
        });
    }


    //请求提货二维码
    private void getPickupErcode(String orderCode, String firmId) {
        // Sends only firmId and orderCode, without the user identity fields the other order
        // requests carry.
        Map<String, String> params = new HashMap<>();
        params.put("method", "ordercode_encrypt");
        params.put("firmId", firmId);
        params.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {

                    Type type = new TypeToken<ResultsData<String>>() {
                    }.getType();
                    ResultsData<String> mResultsData = new Gson().fromJson(json, type);
                    // The data string goes straight to the dialog. Parse errors are only printed,
                    // so no dialog appears.
                    showPickupErcodeDialog(mResultsData.getData());

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //请求取消订单
    private void getCancel(int position, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_cancle2");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    // Any reply delivered to onSucceed reloads page 1; the body and its statusCode
                    // are not read.
                    currentPageNo = 1;
                    getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //请求删除订单
    private void getDel(int position, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_del");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    // As with cancel, a delivered reply reloads page 1 without checking its
                    // status.
                    currentPageNo = 1;
                    getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //请求确认收货
    private void getConfirmReceipt(int position, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_take_delivery");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", orderCode);
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {

                    // Confirming receipt reloads page 1 in the same way, so the row shows whatever
                    // status the server now reports.
                    currentPageNo = 1;
                    getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //请求付款方式
    private void getPayMethod(OrderListToGoodsBean data) {
        // Sends only the method name; the reply's data object carries the wx and ali flags.
        Map<String, String> params = new HashMap<>();
        params.put("method", "pay_method");
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    // Only status 100000 opens the chooser. Other statuses and failed requests
                    // leave the screen unchanged and show no message.
                    if ("100000".equals(statusCode)) {
                        String dataJson = jsonObject.optString("data");
                        JSONObject jo = new JSONObject(dataJson);
                        // optInt returns 0 for a missing key, which matches none of the chooser's
                        // four cases.
                        wx = jo.optInt("wx", 0);
                        ali = jo.optInt("ali", 0);
                        showPayDialog(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    //请求使用拉卡拉支付
    private void usedLakalaPay(String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "lkl_pay");
        params.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // A status other than 100000 shows statusStr and keeps the chooser open for
                    // another choice.
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    String data = jsonObject.optString("data");
                    JSONObject jo = new JSONObject(data);
                    jo.optString("channelType");
                    String url = jo.optString("url");
                    // The returned url is opened in LklWebViewActivity together with the order
                    // code and the fixed type goods; the chooser is closed after the activity
                    // starts.
                    Intent intent = new Intent(getActivity(), LklWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("orderCode", orderCode);
                    intent.putExtra("orderType", "goods");
                    startActivity(intent);
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //请求使用微信支付
    private void usedWxPay(String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "goto_pay_weixin_app");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", orderCode);
        params.put("orderFrom", "APP_Android");
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {

                    Type type = new TypeToken<ResultsData<WXPayBean>>() {
                    }.getType();
                    ResultsData<WXPayBean> mResultsData = new Gson().fromJson(json, type);

                    // If parsing fails or the data object is missing, the exception is printed and
                    // the chooser stays open.
                    wxPay(mResultsData.getData());
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Saves the app id and the marker orderRefresh under their preference keys, registers the app
     * id with the WeChat SDK, and sends a PayReq built from the server's prepay fields. The
     * payment outcome is not handled here; this method only passes the request to the WeChat app.
     */
    private void wxPay(WXPayBean data) {
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxAppId, data.getAppid());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.wxGotoWhile, "orderRefresh");
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), data.getAppid(), false);
        wxapi.registerApp(data.getAppid());
        PayReq request = new PayReq();
        request.appId = data.getAppid();
        request.partnerId = data.getPartnerid();
        request.prepayId = data.getPrepayid();
        request.nonceStr = data.getNoncestr();
        request.timeStamp = data.getTimestamp();
        // Sign=WXPay is the fixed package value the WeChat SDK expects for app payments; the
        // signature itself comes from the server.
        request.packageValue = "Sign=WXPay";
        request.sign = data.getSign();
        wxapi.sendReq(request);

    }

    //请求使用支付宝支付
    private void usedAliPay(String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "alipay_metadata");
        params.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String data = jsonObject.optString("data");
                    JSONObject jo = new JSONObject(data);
                    // The amount and the order code are taken from the server's reply, not from
                    // the row, and passed on to aliPay.
                    String orderMoney = jo.optString("orderMoney");
                    String code = jo.optString("orderCode");
                    aliPay(code, orderMoney);
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //使用支付宝支付 客户端
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Message codes for aliPayHandler; this class posts only SDK_PAY_FLAG.
     */
    private static final int SDK_CHECK_FLAG = 2;

    private void aliPay(String orderCode, String orderMoney) {
        // A non-empty stored key selects RSA2 in OrderInfoUtil2_0. The order string is built and
        // signed on the device with that key.
        String key = SharedPreferencesUtil.getValue(SharedPreferencesUtil.AlipPrivate);
        boolean rsa2 = (key.length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("示例商城商品_", "商品" + orderCode, orderMoney, orderCode, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, key, rsa2);
        // orderInfo is the encoded parameter string followed by the sign part, joined with &.
        final String orderInfo = orderParam + "&" + sign;
        // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread, and the
        // raw result string is passed back through aliPayHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Results from the pay thread are therefore handled there, where the
     * toasts and getList run.
     */
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw result string; only resultStatus is read.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        // A success reloads page 1 so the paid order shows its new status.
                        currentPageNo = 1;
                        getList();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows the message object as text after the fixed prefix.
                    Toast.makeText(getActivity(), "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    //后台返回的可用支付方式
    int wx = 0;
    /**
     * Channel flags from getPayMethod. They stay 0 until its first successful reply and keep their
     * last values for later dialogs; the chooser reads 1 as shown and 2 as hidden.
     */
    int ali = 0;

    //请求使用钱包支付
    private void usedWalletPay(String orderCode) {
        // Sends is_update_pwd_pop with only the user id. Its data string then decides in walletPay
        // whether to ask the user to set a password, ask for the password, or pay without one.
        Map<String, String> params = new HashMap<>();
        params.put("method", "is_update_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));

        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }

                    // Parses the reply a second time to read data. optString returns a numeric
                    // value as text, so a data of 2 reaches walletPay as "2".
                    String data = new JSONObject(json).optString("data");
                    walletPay(data,orderCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * password is either the MD5 digest of the entered digits or an empty string for the
     * no-password paths. The request carries the order code but no user identity fields.
     */
    private void submitWalletPay(String password, String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_topay_month_pay2");
        params.put("payPassword", password);
        params.put("orderCode", orderCode);

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // A refused payment shows statusStr and clears the typed digits, leaving the
                    // sheet open for another try.
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        clearPassword();
                        return;
                    }

                    // walletPwdDialog is null if no password sheet has been opened yet. Once both
                    // dialogs are closed, page 1 is reloaded so the order shows as paid.
                    if (walletPwdDialog != null) {
                        walletPwdDialog.dismiss();
                    }
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    currentPageNo = 1;
                    getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Reports that the user declined to set a password. On status 100000 it pays with an empty
     * password; any other status shows statusStr and stops.
     */
    private void cancelWalletPay(String orderCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "cancel_pwd_pop");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));

        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    submitWalletPay("",orderCode);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}
