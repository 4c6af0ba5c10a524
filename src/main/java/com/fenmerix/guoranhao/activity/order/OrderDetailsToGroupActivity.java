/*
 * Shows one group-buy order: it loads the order by the code passed in the intent, then fills the
 * status header, member avatars, pickup or delivery details, goods and payment fields, and for a
 * group still forming runs a one-second countdown that reloads the order when it ends. getDetails
 * feeds setDataView, which may also fetch a share QR link for the invite dialog and stores the
 * store's address, phone and coordinates for the call and route taps. The route tap requests one
 * AMap location fix, and its listener opens an installed map app for navigation. The invite dialog
 * can render its card into a JPEG saved to external storage. The lower button deletes the order or
 * confirms receipt and closes the screen when the server reports success.
 */
package com.fenmerix.guoranhao.activity.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.OrderDetailsToGroupLogoAdapter;
import com.fenmerix.guoranhao.adapter.RandomUserLogoAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.OrderDetailsToGroupBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.ActiveUtils;
import com.fenmerix.guoranhao.utils.DeviceUtils;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold what the latest setDataView stored from the server; the click handler and both
 * dialogs read these values later instead of asking the server again.
 */
public class OrderDetailsToGroupActivity extends BaseActivity {
    private TextView tv_status, tv_status_countdown, tv_invite_friends, tv_del_order;//拼团状态文本、剩余拼团
    private ImageView iv_pickup_ercode;//自提二维码
    private TextView tv_group_result;//拼团结果
    private RecyclerView rv_group_member;//参团成员
    private RandomUserLogoAdapter randomUserLogoAdapter;

    private LinearLayout ll_2;//送货上门内容
    private TextView tv_pickUpMethod2, tv_call_firm2, tv_customer_address2, tv_customer_name2, tv_customer_mobile2, tv_sendTime2;//自提方式2，查看地址，收货人姓名电话，自提时间

    private LinearLayout ll_1;//门店自提内容
    private TextView tv_pickUpMethod, tv_customer_address, tv_call_firm, tv_sendTime;//自提方式，查看地址，负责人电话，自提时间
    private RecyclerView rv_goods;//商品列表
    private OrderDetailsToGroupLogoAdapter goodsLogoAdapter;

    private TextView tv_red_money, tv_order_money;//优惠额度，总计
    private TextView tv_order_code, tv_order_create_time, tv_order_pay_method, tv_order_pay_time;//订单编号，订单创建时间，支付方式，支付时间

    /**
     * URL of the share QR image. It stays empty until getShareUrl succeeds, which is only
     * requested while the group is still forming, and the invite dialog loads whatever value it
     * holds when opened.
     */
    private String dataUrl = "";
    private OrderDetailsToGroupBean groupBean;
    private OrderDetailsToGroupBean.OrderInfoBean orderInfo;
    private OrderDetailsToGroupBean.FirmInfoBean firmInfo;//门店信息
    private OrderDetailsToGroupBean.GroupInfoBean groupInfo;//团信息
    /**
     * Parsed from the response's untyped groupActivity object; it stays null until a load brings a
     * non-empty one, and while null the invite dialog shows no end time and no countdown is
     * started.
     */
    private OrderDetailsToGroupBean.GroupActivityBean tmBean;//团活动商品bean
    /**
     * One entry per member slot: a member's logo, or the placeholder "no" for a slot nobody has
     * taken yet; rebuilt on every load.
     */
    private List<String> randomUserLogos = new ArrayList<>();
    /**
     * Replaced by the response's list in setDataView; the invite dialog reads its first item.
     */
    private List<OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean> goodsList = new ArrayList<>();//商品列表
    /**
     * Coordinates of the last successful location fix; both being zero means no fix yet, which
     * makes the address tap locate again instead of opening a map.
     */
    private double userLongitude, userLatitude;//用户经纬度
    /**
     * Set only for in-store pickup orders and used as the route destination in goMap.
     */
    private String firmLatitude, firmLongitude;//商家经纬度
    private String userAddress = "";//用户实时地址，定位获取
    private String firmAddress,//商家地址
            firmLinkTel = "";//商家负责电话
    private String OrderCode;
    /**
     * The first tap on the address starts one location fix. Later taps reuse the stored
     * coordinates, start a new fix when none has succeeded yet, or open the settings prompt
     * when the last fix failed with code 12.
     */
    private boolean isStartLocation = false;
    /**
     * Set when a fix fails with code 12 and cleared when the user accepts the settings dialog, so
     * the first tap after returning starts a new fix.
     */
    private boolean isGotoSetting = false;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_order_details_group;
    }

    @Override
    protected void initView() {
        setTitle("订单详情");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_status = this.findViewById(R.id.tv_status);
        tv_status_countdown = this.findViewById(R.id.tv_status_countdown);
        tv_invite_friends = this.findViewById(R.id.tv_invite_friends);
        tv_del_order = this.findViewById(R.id.tv_del_order);
        iv_pickup_ercode = this.findViewById(R.id.iv_pickup_ercode);
        tv_group_result = this.findViewById(R.id.tv_group_result);
        rv_group_member = this.findViewById(R.id.rv_group_member);
        // Member avatars scroll horizontally; the adapter is built on randomUserLogos and is
        // refreshed through setData after each load.
        rv_group_member.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        randomUserLogoAdapter = new RandomUserLogoAdapter(this, randomUserLogos);
        rv_group_member.setAdapter(randomUserLogoAdapter);

        ll_2 = this.findViewById(R.id.ll_2);
        tv_pickUpMethod2 = this.findViewById(R.id.tv_pickUpMethod2);
        tv_call_firm2 = this.findViewById(R.id.tv_call_firm2);
        tv_customer_address2 = this.findViewById(R.id.tv_customer_address2);
        tv_customer_name2 = this.findViewById(R.id.tv_customer_name2);
        tv_customer_mobile2 = this.findViewById(R.id.tv_customer_mobile2);
        tv_sendTime2 = this.findViewById(R.id.tv_sendTime2);

        ll_1 = this.findViewById(R.id.ll_1);
        tv_pickUpMethod = this.findViewById(R.id.tv_pickUpMethod);
        tv_customer_address = this.findViewById(R.id.tv_customer_address);
        tv_call_firm = this.findViewById(R.id.tv_call_firm);
        tv_sendTime = this.findViewById(R.id.tv_sendTime);

        rv_goods = this.findViewById(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The goods adapter starts with the empty list; setDataView later hands it the response
        // list through setList.
        goodsLogoAdapter = new OrderDetailsToGroupLogoAdapter(this, goodsList);
        rv_goods.setAdapter(goodsLogoAdapter);

        tv_red_money = this.findViewById(R.id.tv_red_money);
        tv_order_money = this.findViewById(R.id.tv_order_money);

        tv_order_code = this.findViewById(R.id.tv_order_code);
        tv_order_create_time = this.findViewById(R.id.tv_order_create_time);
        tv_order_pay_method = this.findViewById(R.id.tv_order_pay_method);
        tv_order_pay_time = this.findViewById(R.id.tv_order_pay_time);

        // These views send their clicks to this activity's onClick, which switches on the view id.
        tv_customer_address.setOnClickListener(this);
        tv_call_firm.setOnClickListener(this);
        tv_call_firm2.setOnClickListener(this);
        tv_del_order.setOnClickListener(this);
        tv_invite_friends.setOnClickListener(this);

    }

    @Override
    protected void initNetData() {
        // The order code comes from the launching intent under the key "OrderCode" and is reused
        // by the delete and confirm-receipt requests.
        OrderCode = getIntent().getStringExtra("OrderCode");
        Log.e("zs---订单编号", OrderCode);
        getDetails();
    }

    @Override
    protected void customDestroy() {
        // Pending countdown ticks are dropped and the location client released so neither calls
        // back into the destroyed screen.
        if (timeHandler != null) timeHandler.removeMessages(0);
        if (mLocationClient != null) mLocationClient.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_call_firm://打电话
            case R.id.tv_call_firm2:
                // firmLinkTel starts empty and is filled from the store info on each load, for
                // pickup and delivery orders alike.
                if (!TextUtils.isEmpty(firmLinkTel)) {
                    DisplayUtils.callPhoneTel(this, firmLinkTel);
                } else {
                    showToast("当前暂无联系电话");
                }
                break;
            // Example: the first tap starts a fix; if it fails with code 12, the next tap shows
            // the settings dialog; after the user confirms it, a tap with no stored coordinates
            // locates again; once a fix succeeds, further taps open the map directly.
            case R.id.tv_customer_address://路线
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
            case R.id.tv_del_order://删除订单、确认收货
                // Confirm-receipt is sent only for pickup method 2 with order status 4, the case
                // in which setDataView labels this button as confirm; every other visible state
                // asks for confirmation and then deletes.
                if (orderInfo.getPickUpMethod() == 2 && orderInfo.getOrderStatus() == 4) {
                    getConfirmReceipt(OrderCode);
                } else {
                    showDelDialog(OrderCode);
                }
                break;
            case R.id.tv_invite_friends:
                showShareDialog();
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps. Only the positive button clears
     * isGotoSetting and opens system settings; the negative one leaves the flag set, so the next
     * address tap shows this dialog again.
     */
    private void jumpSetting() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("定位权限申请");
        alertDialog.setMessage("定位权限已经关闭，请到设置界面开启");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转到授权页面
                isGotoSetting = false;
                // The package: URI selects this app's own details page in system settings.
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mLocationClient = null;
    /**
     * Receives the result of each fix the client reports; with once-location set in initLocation,
     * one call to initLocation yields a single result here.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                // Error code 0 marks a successful fix; the coordinates and address are stored
                // before goMap so the route is built from them.
                if (aMapLocation.getErrorCode() == 0) {
                    Log.e("zs", "MyLocation：" + aMapLocation.toString());
                    userLongitude = aMapLocation.getLongitude();
                    userLatitude = aMapLocation.getLatitude();
                    userAddress = aMapLocation.getAddress();
                    goMap();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // Only code 12 sets isGotoSetting. Other failures leave the stored coordinates
                    // at zero, so the next tap simply locates again.
                    if (aMapLocation.getErrorCode() == 4) {
                        showToast("请检查网络是否通畅");
                    } else if (aMapLocation.getErrorCode() == 12) {
                        showToast("权限不足，服务请求被拒绝，请开启权限");
                        isGotoSetting = true;
                    } else {
                        showToast( "定位失败，请重新定位");
                    }
                }
            }
        }
    };

    /**
     * 定位
     */
    private void initLocation() {
        //初始化define
        if (mLocationClient != null) mLocationClient.onDestroy();
        // A fresh client is built on every call after any previous one is destroyed, so repeated
        // taps never leave two clients reporting to the same listener.
        mLocationClient = new AMapLocationClient(OrderDetailsToGroupActivity.this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置AMapLocationPurpose参数
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //设置定位的精准度，默认是高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：该方法默认为false。
        mLocationOption.setOnceLocation(true);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //单位是毫秒，默认5000毫秒
        mLocationOption.setHttpTimeOut(20000);
        //设置参数
        if (null != mLocationClient) {
            // Options are applied before startLocation, so the single high-accuracy fix, with
            // address and a 20000 ms HTTP timeout, reports to mLocationListener.
            mLocationClient.setLocationOption(mLocationOption);
            //停止定位
            mLocationClient.stopLocation();
            //开始定位
            mLocationClient.startLocation();
        }
    }

    /**
     * 进入地图导航
     */
    private void goMap() {
        // The first installed of three map apps wins, checked in a fixed order. Each gets a route
        // URI with the user's fix as start and the store as destination, and addresses go through
        // Uri.encode so spaces and non-ASCII text survive the query string.
        if (DeviceUtils.isAvilible(this, "com.autonavi.minimap")) {//高德地图
            try {
                // Intent.getIntent parses the URI string and throws URISyntaxException on
                // malformed input, which is only logged.
                startActivity(Intent.getIntent("amapuri://route/plan/?sid=BGVIS1&slat=" + userLatitude + "&slon=" + userLongitude + "&sname=" + Uri.encode(userAddress) + "&did=BGVIS2&dlat=" + firmLatitude + "&dlon=" + firmLongitude + "&dname=" + Uri.encode(firmAddress) + "&dev=0&t=0"));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.isAvilible(this, "com.baidu.BaiduMap")) {//百度地图
            try {
                startActivity(Intent.getIntent("baidumap://map/direction?region=beijing" + "&origin=" + userLatitude + "," + userLongitude + "&destination=" + firmLatitude + "," + firmLongitude + "&mode=driving&coord_type=gcj02"));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.isAvilible(this, "com.tencent.map")) {//腾讯地图
            try {
                startActivity(Intent.getIntent("qqmap://map/routeplan?type=drive&from=" + Uri.encode(userAddress) + "&fromcoord=" + userLatitude + "," + userLongitude + "" + "&to=" + Uri.encode(firmAddress) + "&tocoord=" + firmLatitude + "," + firmLongitude + "&referer=YOUR_TENCENT_MAP_KEY"));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            // With none of the three installed, the market page for the first package checked
            // above is opened; a device with no store app throws ActivityNotFoundException, which
            // is logged.
            Toast.makeText(OrderDetailsToGroupActivity.this,
                    "未检测到地图，请安装后使用。", Toast.LENGTH_LONG)
                    .show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param view 将布局转换成bitmap图片
     */
    private void resBitmap(RelativeLayout view) {
        // 先声明一个bitmap，并用view的宽高创建一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth()
                , view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        // The bitmap uses the view's measured size, so the view must already be laid out, as it is
        // once the dialog shows; a zero width or height makes createBitmap throw. ARGB_4444 stores
        // two bytes per pixel.
        Canvas canvas = new Canvas(bitmap);//注意坐标系
        // JPEG has no alpha channel, so this white fill decides what transparent parts of the view
        // turn into.
        canvas.drawColor(Color.WHITE);//如果需要一个白色的背景需要canvas后面添加这一行
        view.draw(canvas);//这行搞定了，绘制
        // The millisecond timestamp in the name gives each save its own file instead of
        // overwriting an earlier one.
        savePictureToLocal(bitmap, System.currentTimeMillis() + "_share.jpg");
    }

    /**
     * 保存图片到本地文件
     *
     * @param bitmap
     * @param picname
     */
    public void savePictureToLocal(Bitmap bitmap, String picname) {
        // A null bitmap returns quietly, without any toast.
        if (bitmap == null) {
            return;
        }
        try {
            // Images go into a crm folder at the root of external storage, created on first use.
            File dir = new File(Environment.getExternalStorageDirectory() + "/crm");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, picname);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Quality 100 is the highest JPEG quality. The stream is closed in finally even if
            // compress or flush throws, and such a throw reaches the outer catch and its failure
            // toast.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The success toast appears before the media scan broadcast; a failure inside
            // saveImageToGallery is only logged there and does not change the toast.
            Toast.makeText(this, "保存成功，请前往图库查看", Toast.LENGTH_SHORT).show();
            saveImageToGallery(file, picname);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存与图库关联
     */
    public void saveImageToGallery(File file, String picname) {
        try {
            // The scan broadcast asks the media scanner to index the new file so gallery apps can
            // list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查存储权限，已授权则保存图片
     *
     */
    private void checkPermission(RelativeLayout view) {
        // Request code 103 identifies this request in the permission result. A tap that triggers
        // the request saves once the permission is granted.
        String[] PERMISSION = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        //判断是否有权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //没有授权，编写申请权限代码
            saveAfterPermission = () -> resBitmap(view);
            ActivityCompat.requestPermissions(this, PERMISSION, 103);//103是请求码
        } else {
            //用户已经授权
            resBitmap(view);
        }
    }

    /**
     * 邀请好友弹框
     */
    private void showShareDialog() {

        // Each call inflates a new dialog view, so it shows the field values as they are at the
        // time of the tap.
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.view_to_share_group, null);
        LinearLayout frameLayout = (LinearLayout) alertDialogView.findViewById(R.id.frameLayout);
        RelativeLayout rl_content = (RelativeLayout) alertDialogView.findViewById(R.id.rl_content);
        ImageView iv_group_logo = (ImageView) alertDialogView.findViewById(R.id.iv_group_logo);
        TextView tv_group_date = (TextView) alertDialogView.findViewById(R.id.tv_group_date);
        TextView tv_group_count = (TextView) alertDialogView.findViewById(R.id.tv_group_count);
        TextView tv_group_name = (TextView) alertDialogView.findViewById(R.id.tv_group_name);
        TextView tv_group_now_price = (TextView) alertDialogView.findViewById(R.id.tv_group_now_price);
        TextView tv_group_nomal_price = (TextView) alertDialogView.findViewById(R.id.tv_group_nomal_price);
        ImageView iv_ercode = (ImageView) alertDialogView.findViewById(R.id.iv_ercode);
        TextView tv_share = (TextView) alertDialogView.findViewById(R.id.tv_share);
        TextView tv_save = (TextView) alertDialogView.findViewById(R.id.tv_save);

        //加载
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(alertDialogView);
        dialog.show();

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //无用，防止点击背景关闭对话框
            }
        });

        // The card is filled only when the order has at least one goods item, using the first;
        // with none it stays as inflated. The QR image comes from dataUrl, which is still empty if
        // the share link has not arrived.
        if (goodsList.size() > 0) {
            OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean detailsListBean = goodsList.get(0);
            Glide.with(this).load(detailsListBean.getGoodsLogo()).error(R.mipmap.icon_default_green).into(iv_group_logo);
            Glide.with(this).load(dataUrl).into(iv_ercode);
            tv_group_date.setText("截止时间：" + (tmBean != null ? tmBean.getEndTime() : ""));
            // Reads groupInfo from the last load; a member limit of 3, for example, shows "3人团".
            tv_group_count.setText(groupInfo.getMemberLimit() + "人团");
            tv_group_name.setText("\t\t\t\t\t\t" + detailsListBean.getGoodsName());
            tv_group_now_price.setText("¥" + detailsListBean.getNowPrice());
            tv_group_nomal_price.setText("¥" + detailsListBean.getNomalPrice());
            // Strike-through is set on the paint flags, and invalidate redraws the view with it.
            tv_group_nomal_price.getPaint().setStrikeThruText(true);// 设置删除线标志
            tv_group_nomal_price.invalidate();
        }

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = Bitmap.createBitmap(rl_content.getMeasuredWidth()
                        , rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);//注意坐标系
                canvas.drawColor(Color.WHITE);//如果需要一个白色的背景需要canvas后面添加这一行
                rl_content.draw(canvas);//这行搞定了，绘制
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving goes through the storage permission check; rl_content is the card area
                // that is drawn into the saved image.
                checkPermission(rl_content);
            }
        });
    }

    /**
     * 删除订单弹框
     *
     */
    private void showDelDialog(String orderCode) {
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = alertDialogView.findViewById(R.id.frameLayout);
        TextView tv_title = alertDialogView.findViewById(R.id.tv_title);
        TextView tv_content = alertDialogView.findViewById(R.id.tv_content);
        TextView tv_cancel = alertDialogView.findViewById(R.id.tv_cancel);
        TextView tv_sure = alertDialogView.findViewById(R.id.tv_sure);

        // Touching outside is disabled, so only the two buttons close this dialog.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(alertDialogView);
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
                // The dialog is dismissed before the request. getDel closes the screen when the
                // server reports success.
                dialog.dismiss();
                getDel(orderCode);
            }
        });

    }

    /**
     * 赋值
     *
     */
    private void setDataView(ResultsData<OrderDetailsToGroupBean> data) {
        // Pending ticks are removed first so a reload, including the one the countdown itself
        // starts at zero, never runs two countdowns at once.
        if (timeHandler != null) timeHandler.removeMessages(0);
        groupBean = data.getData();
        orderInfo = groupBean.getOrderInfo();
        firmInfo = groupBean.getFirmInfo();
        groupInfo = groupBean.getGroupInfo();
        Object gla = groupBean.getGroupActivity();
        // groupStatus chooses the header state: 0 forming, 1 formed, 2 failed, as the case
        // comments say; other values leave the header as it was.
        int groupStatus = groupInfo.getStatus();//团状态
        int orderStatus = orderInfo.getOrderStatus();//订单状态
        switch (groupStatus) {
            case 0://进行中
                tv_status.setText("待成团");
                tv_status_countdown.setText("");
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_invite_friends.setVisibility(View.VISIBLE);
                tv_del_order.setVisibility(View.GONE);
                break;
            case 1://成团成功
                // For a formed group, order status 3 shows awaiting delivery for method 2, or
                // awaiting pickup with a pickup QR loaded by order code with a placeholder on
                // error; status 4 with method 2 turns the button green for confirm-receipt;
                // anything else shows completed with a delete button.
                if (orderStatus == 3) {//待收货或待自提
                    if (orderInfo.getPickUpMethod() == 2) {//快递到货
                        tv_status.setText("待收货");
                        tv_status_countdown.setText("");
                        iv_pickup_ercode.setVisibility(View.GONE);
                    } else {//门店自提
                        tv_status.setText("待自提");
                        tv_status_countdown.setText("请出示下方自提码取货");
                        iv_pickup_ercode.setVisibility(View.VISIBLE);
                        Glide.with(this).load("https://api.shop.example/server/api.do" + "?method=group_order_pick_up_code&orderCode="
                                + orderInfo.getOrderCode()).error(R.mipmap.erweima).into(iv_pickup_ercode);
                    }
                    tv_invite_friends.setVisibility(View.GONE);
                    tv_del_order.setVisibility(View.GONE);
                } else if (orderStatus == 4 && orderInfo.getPickUpMethod() == 2) {//快递待收货
                    tv_status.setText("待收货");
                    tv_del_order.setText("确认收货");
                    tv_del_order.setBackgroundResource(R.drawable.radius_green_50);
                    tv_del_order.setTextColor(getResources().getColor(R.color.white));
                    tv_status_countdown.setText("");
                    iv_pickup_ercode.setVisibility(View.GONE);
                    tv_invite_friends.setVisibility(View.GONE);
                    tv_del_order.setVisibility(View.VISIBLE);
                } else {
                    tv_status.setText("交易完成");
                    tv_del_order.setText("删除订单");
                    tv_del_order.setBackgroundResource(R.drawable.radius_gray_white_50);
                    tv_del_order.setTextColor(getResources().getColor(R.color.black));
                    tv_status_countdown.setText("");
                    iv_pickup_ercode.setVisibility(View.GONE);
                    tv_invite_friends.setVisibility(View.GONE);
                    tv_del_order.setVisibility(View.VISIBLE);
                }
                break;
            case 2://成团失败
                tv_status.setText("拼团失败，已退款");
                tv_status_countdown.setText("");
                iv_pickup_ercode.setVisibility(View.GONE);
                tv_invite_friends.setVisibility(View.GONE);
                tv_del_order.setVisibility(View.VISIBLE);
                break;
        }
        // groupActivity is held as an untyped Object that Gson fills with a map, so it is written
        // back to JSON and parsed again as GroupActivityBean to get typed getters.
        if (!TextUtils.isEmpty(gla.toString())) {
            String json1 = new Gson().toJson(gla);
            tmBean = new Gson().fromJson(json1, OrderDetailsToGroupBean.GroupActivityBean.class);
            // The pickup window is shown as start~end after TimeUtils.dataChange, written to both
            // sections even though only one of them is visible.
            tv_sendTime.setText(TimeUtils.dataChange(tmBean.getPickUpSelfStartTime()) + "~" + TimeUtils.dataChange(tmBean.getPickUpSelfEndTime()));
            tv_sendTime2.setText(TimeUtils.dataChange(tmBean.getPickUpSelfStartTime()) + "~" + TimeUtils.dataChange(tmBean.getPickUpSelfEndTime()));
            // The share QR link is fetched only while the group is forming, the only state that
            // shows the invite button.
            if (groupStatus == 0) {//进行中
                getShareUrl(tmBean.getId(), groupInfo.getId());//获取分享拼团二维码
            }
        }

        int membersCount = groupInfo.getMemberLimit();
        List<OrderDetailsToGroupBean.GroupInfoBean.MembersBean> members = groupInfo.getMembers();
        randomUserLogos.clear();
        // Placeholders fill the slots up to memberLimit, then the members overwrite the first
        // ones; limit 3 with one member gives [logo, no, no] and "还剩2人拼成". More members than the
        // limit makes set throw IndexOutOfBoundsException, caught and logged in onSucceed.
        for (int i = 0; i < membersCount; i++) {
            randomUserLogos.add("no");
        }
        for (int i = 0; i < members.size(); i++) {
            randomUserLogos.set(i, members.get(i).getLogo());
        }
        randomUserLogoAdapter.setData(randomUserLogos);
        switch (groupStatus) {
            case 0://进行中
                tv_group_result.setText("还剩" + (membersCount - members.size()) + "人拼成");
                if (tmBean != null) {
                    // diff comes from ActiveUtils with the server's system time and the activity
                    // end time and is counted down in milliseconds by timeHandler; when positive,
                    // the first tick is posted at once.
                    diff = ActiveUtils.calculationDiff(groupBean.getSystemTime(), "", tmBean.getEndTime());
                    if (diff > 0) {
                        timeHandler.sendEmptyMessage(0);
                    } else {
                        tv_status_countdown.setText("");
                    }
                }
                break;
            case 1://成团成功
                // A formed group with fewer members than the limit gets the VIP wording; a full
                // group gets the plain one.
                if (membersCount != members.size()) {//普通拼团成功
                    tv_group_result.setText("已拼成(已享VIP特权)");
                } else {
                    tv_group_result.setText("已拼成");
                }
                break;
            case 2://成团失败
                tv_group_result.setText("拼团失败");
                break;
        }
        // Pickup method 1 shows the store section and stores the store's address, phone and
        // coordinates for the route and call taps; any other method shows the delivery section and
        // stores only the phone.
        if (orderInfo.getPickUpMethod() == 1) {//门店自提
            tv_pickUpMethod.setText("门店自提");
            ll_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.GONE);
            tv_customer_address.setText(firmInfo.getAddress());
            firmLinkTel = firmInfo.getLinkTel();
            firmAddress = firmInfo.getAddress();
            firmLatitude = firmInfo.getLatitude();
            firmLongitude = firmInfo.getLongitude();
        } else {
            tv_pickUpMethod2.setText("送货上门");
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.VISIBLE);
            firmLinkTel = firmInfo.getLinkTel();
            tv_customer_address2.setText(orderInfo.getReceiveAddress());
            tv_customer_name2.setText(orderInfo.getCustomName());
            tv_customer_mobile2.setText(orderInfo.getCustomMobile());
        }
        // The field is replaced rather than refilled, so the adapter is handed the new list
        // together with memberLimit through setList.
        goodsList = orderInfo.getOrderDetailsList();
        goodsLogoAdapter.setList(goodsList, membersCount);//商品列表

        // Amounts are shown as the server sends them, with no rounding or formatting applied here.
        tv_red_money.setText("-¥" + orderInfo.getCouponMoney());
        tv_order_money.setText("总计：¥" + orderInfo.getOrderMoney());
        tv_order_code.setText(orderInfo.getOrderCode());
        tv_order_create_time.setText(orderInfo.getCreateTime());
        // DisplayUtils.getPayMethod turns the pay method value into display text.
        tv_order_pay_method.setText(DisplayUtils.getPayMethod(orderInfo.getPayMethod()));
        tv_order_pay_time.setText(orderInfo.getPayTime());

    }

    /**
     * Milliseconds left in the forming countdown; set in setDataView and reduced by timeHandler.
     */
    long diff = 0;
    /**
     * A Handler built without a Looper argument binds to the thread that creates the activity,
     * here the main thread, so it can update views directly.
     */
    private Handler timeHandler = new Handler() {//倒计时
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick subtracts one second and posts itself again a second later; with diff 3000
            // the text shows 2000, 1000, then 0 over about two seconds, and the next tick clears
            // the text and reloads the order, whose new status decides the screen.
            if (diff > 0) {
                diff = diff - 1000;
                tv_status_countdown.setText(ActiveUtils.getCountDown(diff) + "后如未拼成自动取消");
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                tv_status_countdown.setText("");
                timeHandler.removeMessages(0);
                getDetails();//订单状态变更，获取全部数据
            }
        }
    };

    /**
     * 获取订单详情
     */
    private void getDetails() {
        // Each user request carries the stored user id, a source of "userId" plus that id, the
        // stored secret key as sign, and the token id.
        Map<String, String> params = new HashMap<>();
        params.put("method", "group_order_detail");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);
        // Request failures leave the screen unchanged, and errors while parsing or filling views
        // in setDataView are only logged.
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
                    Type type = new TypeToken<ResultsData<OrderDetailsToGroupBean>>() {
                    }.getType();
                    // The generic ResultsData type needs a TypeToken so that Gson parses the data
                    // field as OrderDetailsToGroupBean rather than as a map.
                    ResultsData<OrderDetailsToGroupBean> data = new Gson().fromJson(result, type);
                    setDataView(data);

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
     * 生成分享图片地址
     *
     * @param actId
     * @param groupId
     */
    private void getShareUrl(String actId, String groupId) {
        // This request sends the activity and group ids with fixed client fields and no user
        // credentials.
        Map<String, String> params = new HashMap<>();
        params.put("method", "group_share_qr_code");
        params.put("actId", actId);
        params.put("groupId", groupId);
        params.put("from", "APP_Android");
        params.put("version", "1.0.0");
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
                    String code = jsonObject.optString("statusCode");
                    String msg = jsonObject.optString("statusStr");
                    // Any status code other than the success value shows the server's message and
                    // keeps the old dataUrl.
                    if (!"100000".equals(code)) {
                        showToast(msg);
                        return;
                    }
                    // The data field is taken as the QR image URL; optString returns an empty
                    // string when it is missing.
                    dataUrl = jsonObject.optString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
    }

    /**
     * 删除订单
     *
     * @param orderCode
     */
    private void getDel(String orderCode) {
        // Same credential parameters as getDetails, with order_del as the method and the given
        // order code.
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_del");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", orderCode);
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
                    // The screen closes only when the response reports success.
                    if (!"100000".equals(ParseUtils.getStatusCode(result))) {
                        showToast(ParseUtils.getStatusStr(result));
                        return;
                    }
                    finish();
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
     * 确认收货
     *
     * @param orderCode
     */
    private void getConfirmReceipt(String orderCode) {
        // Same credential parameters as getDetails, with order_take_delivery as the method and the
        // given order code.
        Map<String, String> params = new HashMap<>();
        params.put("method", "order_take_delivery");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", orderCode);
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
                    // The screen closes only when the response reports success. The
                    // order page is not refreshed first.
                    if (!"100000".equals(ParseUtils.getStatusCode(result))) {
                        showToast(ParseUtils.getStatusStr(result));
                        return;
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
            }
        });
    }
}
