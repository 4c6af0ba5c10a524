/*
 * Shows the shop app's account page. It switches between a logged-in profile block and login and
 * register links from a stored login flag. On each resume while logged in, it posts a user-info
 * request and fills the wallet, coupon, team and VIP views from the parsed reply. One click
 * handler sends logged-out users to the login screen for most entries, and otherwise opens the
 * matching screen, dials a stored number or fetches a VIP invite image. The invite image appears
 * in a dialog whose save button checks storage permission, renders the image view to a JPEG file
 * and asks the media scanner to index it.
 */
package com.fenmerix.guoranhao.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.HelpCenterActivity;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.RegisteredActivity;
import com.fenmerix.guoranhao.activity.ScanCodeActivity;
import com.fenmerix.guoranhao.activity.SettingActivity;
import com.fenmerix.guoranhao.activity.VipActivity;
import com.fenmerix.guoranhao.activity.address.AddressManagerActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponGetActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponTypeActivity;
import com.fenmerix.guoranhao.activity.order.OrderListToGoodsActivity;
import com.fenmerix.guoranhao.activity.order.OrderListToGroupActivity;
import com.fenmerix.guoranhao.activity.team.TeamActivity;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.PreSendTimeBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.UserInfoBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.inter.OnPermissionResultListener;
import com.fenmerix.guoranhao.utils.ActiveUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the single click listener for every menu view wired in initView, and as an
 * OnPermissionResultListener registered with MainActivity in onAttach, so permission results hide
 * the permission notice.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, OnPermissionResultListener {

    private ImageView iv_saoyisao, iv_user_vip;
    private LinearLayout ll_permission_notice;
    private RoundedImageView iv_user_face;
    //已登录
    private RelativeLayout rl_user_data;
    private TextView tv_user_name, tv_user_mobile,
            tv_vip_status, tv_vip_goto,
            tv_vip_desc1, tv_vip_desc2, tv_vip_desc3, tv_vip_desc4,
            tv_wallet_money, tv_red_count,
            tv_group_count, tv_rebate_money;

    private LinearLayout ll_wallet_red, ll_wallet, ll_red, ll_group_rebate, ll_group, ll_rebate,
            ll_cart_order, ll_group_order, ll_coupon_center, ll_help_center, ll_online_service, ll_address, ll_discount_desc, ll_vip_01,ll_pay_pwd;
    private RelativeLayout rl_vip_02;
    //未登录
    private RelativeLayout rl_user_goto;
    private TextView tv_goto_login, tv_goto_reg;

    /**
     * Cached copy of the stored login flag, refreshed by initData; every click branch and the
     * request in onResume read this copy, not preferences directly.
     */
    private boolean isLogin = false;

    /**
     * VIP flags from the server after they pass through preferences in showUserData; only the
     * exact string "1" counts as set, and any other value counts as not set.
     */
    private String isVip = "";
    private String isbeforeIsVip = "";

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        iv_saoyisao = view.findViewById(R.id.iv_saoyisao);
        ll_permission_notice = view.findViewById(R.id.ll_permission_notice);
        //已登录
        iv_user_face = view.findViewById(R.id.iv_user_face);
        rl_user_data = view.findViewById(R.id.rl_user_data);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_user_mobile = view.findViewById(R.id.tv_user_mobile);
        iv_user_vip = view.findViewById(R.id.iv_user_vip);
        //未登录
        rl_user_goto = view.findViewById(R.id.rl_user_goto);
        tv_goto_login = view.findViewById(R.id.tv_goto_login);
        tv_goto_reg = view.findViewById(R.id.tv_goto_reg);
        ll_vip_01 = view.findViewById(R.id.ll_vip_01);
        rl_vip_02 = view.findViewById(R.id.rl_vip_02);
        tv_vip_status = view.findViewById(R.id.tv_vip_status);
        tv_vip_goto = view.findViewById(R.id.tv_vip_goto);
        ll_discount_desc = view.findViewById(R.id.ll_discount_desc);
        tv_vip_desc1 = view.findViewById(R.id.tv_vip_desc1);
        tv_vip_desc2 = view.findViewById(R.id.tv_vip_desc2);
        tv_vip_desc3 = view.findViewById(R.id.tv_vip_desc3);
        tv_vip_desc4 = view.findViewById(R.id.tv_vip_desc4);
        //钱包 券
        ll_wallet_red = view.findViewById(R.id.ll_wallet_red);
        ll_wallet = view.findViewById(R.id.ll_wallet);
        ll_red = view.findViewById(R.id.ll_red);
        tv_wallet_money = view.findViewById(R.id.tv_wallet_money);
        tv_red_count = view.findViewById(R.id.tv_red_count);
        //团 利润
        ll_group_rebate = view.findViewById(R.id.ll_group_rebate);
        ll_group = view.findViewById(R.id.ll_group);
        ll_rebate = view.findViewById(R.id.ll_rebate);
        tv_group_count = view.findViewById(R.id.tv_group_count);
        tv_rebate_money = view.findViewById(R.id.tv_rebate_money);
        //自选 优餐核   地址 优惠
        ll_cart_order = view.findViewById(R.id.ll_cart_order);
        ll_group_order = view.findViewById(R.id.ll_group_order);
        ll_address = view.findViewById(R.id.ll_address);
        ll_coupon_center = view.findViewById(R.id.ll_coupon_center);
        //客服 帮助
        ll_online_service = view.findViewById(R.id.ll_online_service);
        ll_help_center = view.findViewById(R.id.ll_help_center);

        //支付密码
        ll_group_order = view.findViewById(R.id.ll_group_order);
        ll_pay_pwd = view.findViewById(R.id.ll_pay_pwd);

        // Each clickable view gets this fragment as its listener, so onClick must have a case for
        // its id; an id with no case does nothing on tap.
        iv_saoyisao.setOnClickListener(this);
        iv_user_face.setOnClickListener(this);
        tv_goto_login.setOnClickListener(this);
        tv_goto_reg.setOnClickListener(this);
        ll_vip_01.setOnClickListener(this);
        rl_vip_02.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_red.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        ll_rebate.setOnClickListener(this);
        ll_cart_order.setOnClickListener(this);
        ll_group_order.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_coupon_center.setOnClickListener(this);
        ll_online_service.setOnClickListener(this);
        ll_help_center.setOnClickListener(this);
        ll_pay_pwd.setOnClickListener(this);

        test(view);
    }

    /**
     * Builds a two-column picker on btn_select: ActiveUtils.preSendTimes returns day entries for a
     * fixed start time and daily window, the first column lists each day's description and the
     * second that day's time-frame list.
     */
    private void test(View view){
        view.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PreSendTimeBean> days = ActiveUtils.preSendTimes("2020-11-30 09:53:00","8:30-17:30");
                ArrayList<String> items = new ArrayList<String>();
                ArrayList<ArrayList<String>> times = new ArrayList<ArrayList<String>>();
                // Both lists are filled in the same loop, so times.get(i) always belongs to
                // items.get(i); setPicker relies on that pairing to show the right slots for the
                // chosen day.
                for(int i =0;i<days.size();i++){
                    items.add(days.get(i).getDateDesc());
                    times.add(days.get(i).getTimeFrameList());
                }

                OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        String tx = items.get(options1)+times.get(options1).get(options2);
                        showToast(tx);
                    }
                })

                        .setCancelColor(0xFF5C5B5B)
                        .setSubmitColor(0xFF93C01F)
                        .build();
                pvOptions.setPicker(items,times);
                pvOptions.show();
            }
        });
    }

    @Override
    protected void initData() {
        // The layout is chosen from the stored login flag, also on every resume: logged-in users
        // see their profile block, and logged-out users see the login and register links.
        isLogin = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false);
        if (isLogin) {
            //已登录
            rl_user_data.setVisibility(View.VISIBLE);
            rl_user_goto.setVisibility(View.GONE);
            // Glide shows icon_default_green when the stored face URL fails to load.
            Glide.with(getActivity()).load(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userFaceImg)).error(R.mipmap.icon_default_green).into(iv_user_face);
            tv_user_name.setText(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userName));
            tv_user_mobile.setText(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userAccount));
            // ll_vip_01 is not touched in this branch; showUserData shows or hides it once the
            // server reply arrives.
            ll_discount_desc.setVisibility(View.VISIBLE);
        } else {
            //未登录
            rl_user_data.setVisibility(View.GONE);
            rl_user_goto.setVisibility(View.VISIBLE);
            // Logging out hides the VIP QR entry and the discount text here, since showUserData is
            // not called without a login.
            ll_vip_01.setVisibility(View.GONE);
            ll_discount_desc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData must run before the branch below so isLogin reflects the latest stored flag; a
        // user who logged in on another screen gets the profile block and a fresh request on
        // return.
        initData();
        if (isLogin) {
            // The logged-in and logged-out layouts are switched in initData; the server numbers
            // are refreshed here.
            getUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Login-gated entries open LoginActivity instead of their target while isLogin is false;
        // help center, login and register open regardless of login.
        switch (v.getId()) {
            case R.id.iv_saoyisao://扫一扫
                if (isLogin) {
                    // Scanning starts only when camera permission is already granted; otherwise
                    // the request under code 104 is sent and the notice shown, and the user must
                    // tap again after granting because nothing here starts the scanner on the
                    // result.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 104);
                        ll_permission_notice.setVisibility(View.VISIBLE);
                    } else {
                        startActivity(ScanCodeActivity.class);
                    }
                } else {
                    gotoLogin();
                }
                break;
            case R.id.iv_user_face://点击头像

                if (isLogin) {
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_address://详细地址
                if (isLogin) {
                    Intent intent = new Intent(getActivity(), AddressManagerActivity.class);
                    intent.putExtra("isFrom", "default");
                    startActivity(intent);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_cart_order://自选订单
                if (isLogin) {
                    startActivity(OrderListToGoodsActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_coupon_center://优惠中心
                if (isLogin) {
                    startActivity(CouponGetActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_group://团
                if (isLogin) {
                    startActivity(TeamActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_group_order://优选套餐
                if (isLogin) {
                    startActivity(OrderListToGroupActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_help_center://帮助中心
                startActivity(HelpCenterActivity.class);
                break;
            case R.id.ll_online_service:
                if (isLogin) {
                    // ACTION_DIAL only fills the dialer with the stored feedback number, so no
                    // call permission is needed and the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_pay_pwd:
                if (isLogin) {
                    startActivity(SettingActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_rebate://返利金额
                // The rebate entry opens the same TeamActivity as the group entry above.
                if (isLogin) {
                    startActivity(TeamActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_red://优惠券
                if (isLogin) {
                    startActivity(CouponTypeActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_vip_01://vip邀请二维码
                if (isLogin) {
                    // The share dialog opens only after the invite image request comes back with
                    // the success code; see getVipInvitedQrcode.
                    getVipInvitedQrcode();
                } else {
                    gotoLogin();
                }
                break;
            case R.id.ll_wallet://钱包
                if (isLogin) {
                    startActivity(WalletActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.rl_vip_02://进入vip
                if (isLogin) {
                    startActivity(VipActivity.class);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.tv_goto_login://登录
                gotoLogin();
                break;
            case R.id.tv_goto_reg://注册
                gotoReg();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host gets this fragment registered as its permission-result
        // listener.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setOnPermissionResultListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The notice is hidden for any request code and whether or not access was granted, so the
        // storage request under 103 also hides it.
        ll_permission_notice.setVisibility(View.GONE);
    }

    @Override
    protected void customDestroy() {

    }

    private void gotoLogin() {
        startActivity(LoginActivity.class);
    }

    private void gotoReg() {
        startActivity(RegisteredActivity.class);
    }

    /**
     * 截图
     */
    private void resBitmap(ImageView iv) {
        //创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(iv.getMeasuredWidth()
                , iv.getMeasuredHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        // White fill comes first so transparent parts of the image come out white, as JPEG keeps
        // no alpha channel.
        canvas.drawColor(Color.WHITE);
        iv.draw(canvas);
        // The millisecond clock prefix gives each save its own name; a clock value of 1234 gives
        // 1234_share.jpg.
        String fileName = System.currentTimeMillis() + "_share.jpg";

        //保存图片到本地
        savePictureToLocal(bitmap, fileName);
    }

    /**
     * 保存bitmap到本地
     */
    public void savePictureToLocal(Bitmap imageBitmap, String imageName) {
        if (imageBitmap == null) {
            //判断传入的bitmap是否为空
            return;
        }

        try {
            // Files go to a crm folder at the external storage root, created with any missing
            // parent folders on first save.
            File rootFile = new File(Environment.getExternalStorageDirectory() + "/crm");
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            //文件夹下创建文件名字为imageName的图片
            File imageSavePicture = new File(rootFile, imageName);
            // createNewFile is skipped for an existing name; the FileOutputStream below truncates
            // and overwrites such a file either way.
            if (!imageSavePicture.exists()) {
                //如果之前没有创建过，就重新创建一个
                imageSavePicture.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(imageSavePicture);
            try {
                // Quality 100 keeps the JPEG as close to the bitmap as the format allows; close
                // sits in finally so the stream is released even if compress or flush throws.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // An exception from any folder, file or stream step skips the success toast and the
            // scan broadcast, and the failure toast shows instead.
            Toast.makeText(getActivity(), "保存成功，请前往图库查看", Toast.LENGTH_SHORT).show();
            //保存图片后发送广播通知更新数据库
            saveImageToGallery(imageSavePicture, imageName);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新本地图库
     */
    public void saveImageToGallery(File file, String imageName) {
        try {
            // 通知图库更新
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            scannerIntent.setData(uri);
            getActivity().sendBroadcast(scannerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态权限
     */
    private void checkPermission(ImageView iv) {
        int storage_code1 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving goes ahead if the write permission is granted. Otherwise both are requested
        // under code 103 and nothing is saved on this tap; the user has to tap save again after
        // granting.
        if (storage_code1 == PackageManager.PERMISSION_GRANTED) {
            resBitmap(iv);
            //如果该权限已经开启
        } else {//申请内存读写权限
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE},
                    103);
        }
    }

    /**
     * 分享二维码弹框
     */
    private void showShareDialog(String url) {
        // Each call inflates a new view and dialog; the listeners capture this dialog and this
        // iv_qr_code, so close and save act on this instance only.
        View viewToVipInvitedQrCode = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_to_vip_invited_qr_code, null);
        LinearLayout frameLayout = viewToVipInvitedQrCode.findViewById(R.id.frameLayout);
        ImageView iv_close = viewToVipInvitedQrCode.findViewById(R.id.iv_close);
        ImageView iv_qr_code = viewToVipInvitedQrCode.findViewById(R.id.iv_qr_code);
        TextView tv_share = viewToVipInvitedQrCode.findViewById(R.id.tv_share);
        TextView tv_save = viewToVipInvitedQrCode.findViewById(R.id.tv_save);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(viewToVipInvitedQrCode);
        dialog.show();
        // An empty listener makes the container clickable, so it consumes taps on its own area.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Glide loads the URL asynchronously, so a save tapped before loading finishes renders
        // whatever the image view holds at that moment.
        Glide.with(getActivity()).load(url).into(iv_qr_code);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save renders only iv_qr_code into the file, not the whole dialog.
                checkPermission(iv_qr_code);
            }
        });

    }

    /**
     * ll_group_rebate 开通vip或者曾开通vip时显示
     */
    private void showUserData(UserInfoBean data) {
        // The flags are written to preferences first and read back below, so the stored values
        // always match the latest reply.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isVip, data.getCuserInfo().getIsVip());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isbeforeIsVip, data.getCuserInfo().getBeforeIsVip());
        tv_wallet_money.setText(data.getUserMonthCard());
        tv_red_count.setText(data.getCouponCount());
        tv_group_count.setText(data.getInviterNum());
        tv_rebate_money.setText(data.getInviteAccount());
        //显示权益列表
        List<String> list = data.getVipEquityList();
        // Only the first four entries are shown, one per text view; more than four are ignored,
        // and with fewer the remaining views keep their previous text. For example, a list of
        // three fills desc1 to desc3 and leaves desc4 unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                String vip_desc1 = list.get(i);
                tv_vip_desc1.setText(vip_desc1);
            } else if (i == 1) {
                String vip_desc2 = list.get(i);
                tv_vip_desc2.setText(vip_desc2);
            } else if (i == 2) {
                String vip_desc3 = list.get(i);
                tv_vip_desc3.setText(vip_desc3);
            } else if (i == 3) {
                String vip_desc4 = list.get(i);
                tv_vip_desc4.setText(vip_desc4);
            }
        }

        isVip = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip);
        isbeforeIsVip = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isbeforeIsVip);

        //开通 展示vip客 否则 非vip时候需要判断vip有无过期
        if (isVip.equals("1")) {//已开通
            // An active VIP sees the badge, the QR-invite entry and the team and rebate row; with
            // 12 remaining days the status reads 还剩12天到期.
            iv_user_vip.setVisibility(View.VISIBLE);
            ll_vip_01.setVisibility(View.VISIBLE);
            tv_vip_status.setText("还剩" + data.getCuserInfo().getRemainingDays() + "天到期");
            tv_vip_goto.setText("续费");
            tv_vip_goto.setBackgroundResource(R.drawable.radius_renew_50);
            ll_group_rebate.setVisibility(View.VISIBLE);
        } else {
            iv_user_vip.setVisibility(View.GONE);
            ll_vip_01.setVisibility(View.GONE);
            tv_vip_status.setText("享4大权益");
            // The white background is set first and then replaced by the renew style for a former
            // VIP, so only a user who was never VIP keeps the white button.
            tv_vip_goto.setBackgroundResource(R.drawable.radius_white_50);
            if (isbeforeIsVip.equals("1")) {//过期
                tv_vip_goto.setText("立即充值");
                tv_vip_goto.setBackgroundResource(R.drawable.radius_renew_50);
                // Former VIPs keep the team and rebate row visible after expiry; only users who
                // were never VIP lose it.
                ll_group_rebate.setVisibility(View.VISIBLE);
            } else {//未开通
                tv_vip_goto.setText("立即充值");
                ll_group_rebate.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs on every resume while logged in; the reply replaces the numbers and VIP state, and a
     * failed request leaves the views as they were because onFailed does nothing.
     */
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "userScoCouMon_two");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                // TypeToken keeps the generic argument UserInfoBean that erasure would drop, so
                // Gson builds a UserInfoBean for data instead of a plain map.
                Type type = new TypeToken<ResultsData<UserInfoBean>>() {
                }.getType();
                try {
                    Gson gson = new Gson(); //new 对象
                    ResultsData<UserInfoBean> body = gson.fromJson(result, type);
                    // showUserData runs inside the try, so a parse error or any exception while
                    // filling the views is printed and the update stops at the failing step.
                    showUserData(body.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 获取VIP邀请二维码/图片
     */
    private void getVipInvitedQrcode() {
        // Besides the user id, the request sends source as the literal userId followed by the id,
        // so id 42 gives userId42, plus the stored sign and tokenId values.
        Map params = new HashMap();
        params.put("method", "invited_qr_code_poster");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    // The reply is read as raw JSON; only a statusCode string equal to 100000
                    // opens the dialog, with the data field as the image URL, and any other code
                    // shows nothing.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("statusCode");
                    String msg = jsonObject.optString("statusStr");

                    if ("100000".equals(code)) {//成功
                        showShareDialog(jsonObject.optString("data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

}
