/*
 * Shows one exchange order fetched from the server and routes the user to its pickup store in an
 * installed map app. initNetData reads the order id from the intent and posts the request. A
 * parsed reply reaches showDetailsData, which fills the views and keeps the store's phone, address
 * and coordinates in fields. Tapping the address asks for a one-shot location fix; the listener
 * stores the user's position and calls goMap, which builds a route from that position to the
 * stored store position. The two boolean flags decide whether a later tap locates again, shows the
 * settings dialog, or opens the map right away, and the location client is released in
 * customDestroy.
 */
package com.fenmerix.guoranhao.activity.word;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.WordOrderDetaisBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DeviceUtils;
import com.fenmerix.guoranhao.utils.DisplayUtils;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

//兑换订单详情
public class WordOrderDetailsActivity extends BaseActivity {

    /**
     * Bound in initView and filled only by showDetailsData once the details reply has been parsed.
     */
    private TextView tv_stutus1, tv_stutus2, tv_call_firm,
            tv_pickUpMethod, tv_firm_address, tv_businessTime, tv_validTime, tv_goods_name,
            tv_goods_size, tv_goods_price;
    private ImageView iv_pickup_ercode, iv_goods_logo;
    /**
     * Read from the "exchangeRcdId" intent extra and sent unchanged as the request parameter of
     * the same name.
     */
    private String exchangeRcdId;

    /**
     * Start point of the route: address and coordinates from the last successful fix, with the
     * coordinates staying 0.0 until one arrives.
     */
    private String userAddress = "";
    private double userLatitude,userLongitude;
    /**
     * Stays empty until details load, so an early tap on the call view shows the no-phone message.
     */
    private String firmLinkTel = "";
    /**
     * Kept as the strings the bean returns and concatenated straight into the route URIs, so they
     * are null until the details arrive.
     */
    private String firmAddress,firmLatitude,firmLongitude;
    /**
     * isStartLocation becomes true once a fix has been requested; isGotoSetting becomes true only
     * on the permission error in the listener.
     */
    private boolean isStartLocation = false, isGotoSetting = false;

    @Override
    protected void customDestroy() {
        // The client exists only after the first address tap, hence the null check; nulling it
        // afterwards lets initLocation start fresh.
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    protected void initView() {
        setTitle("订单详情");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_stutus1 = (TextView) findViewById(R.id.tv_stutus1);
        tv_stutus2 = (TextView) findViewById(R.id.tv_stutus2);
        iv_pickup_ercode = (ImageView) findViewById(R.id.iv_pickup_ercode);
        tv_pickUpMethod = (TextView) findViewById(R.id.tv_pickUpMethod);
        tv_firm_address = (TextView) findViewById(R.id.tv_firm_address);
        tv_call_firm = (TextView) findViewById(R.id.tv_call_firm);
        tv_businessTime = (TextView) findViewById(R.id.tv_businessTime);
        tv_validTime = (TextView) findViewById(R.id.tv_validTime);
        iv_goods_logo = (ImageView) findViewById(R.id.iv_goods_logo);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_size = (TextView) findViewById(R.id.tv_goods_size);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);

        // Both views share this activity as listener, so their taps reach the onClick override
        // below.
        tv_firm_address.setOnClickListener(this);
        tv_call_firm.setOnClickListener(this);

    }

    @Override
    protected void initNetData() {
        // The view stays empty until the request answers; a missing extra is simply sent as a null
        // parameter.
        exchangeRcdId = getIntent().getStringExtra("exchangeRcdId");
        getActivityDetails();

    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_word_order_details;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Trace: first tap locates and, on success, opens the map; a later tap skips locating and
        // reuses the stored coordinates, unless the permission error set isGotoSetting, in which
        // case it shows the settings dialog.
        switch (v.getId()) {
            case R.id.tv_firm_address: {
                // isStartLocation is reset after a failed fix or a visit to settings, so the next
                // tap locates again.
                if (!isStartLocation) {
                    isStartLocation = true;
                    initLocation();
                } else {
                    if (isGotoSetting) {
                        jumpSetting();
                    } else {
                        goMap();
                    }
                }

                break;
            }
            case R.id.tv_call_firm: {
                // TextUtils.isEmpty covers both null and "", so either value from the bean leads
                // to the message.
                if (!TextUtils.isEmpty(firmLinkTel)) {
                    DisplayUtils.callPhoneTel(this, firmLinkTel);
                } else {
                    showToast("当前暂无联系电话");
                }
                break;
            }
        }
    }

    private void jumpSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("定位权限申请");
        builder.setMessage("定位权限已经关闭，请到设置界面开启");
        //  设置点击确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing both flags first means the next address tap locates again instead of
                // showing this dialog. Cancel leaves the flag set, so the next tap shows the dialog again.
                isGotoSetting = false;
                isStartLocation = false;
                //跳转到设置了
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // With cancel disabled, the back key cannot close the dialog; the user has to pick one of
        // the two buttons.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    //定位
    private void initLocation() {
        // Repeated taps after failures call this again, so the previous client is destroyed before
        // a new one replaces it on the same listener.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);//设置定位回调监听
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置单次定位
        mLocationOption.setOnceLocation(true);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);

        // 20000 ms, so a network-based fix gives up after 20 seconds.
        mLocationOption.setHttpTimeOut(20000);
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            //停止定位
            mLocationClient.stopLocation();
            //开始定位
            mLocationClient.startLocation();
        }

    }


    /**
     * The option object is rebuilt on each initLocation call; the client is created lazily there
     * too.
     */
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mLocationClient = null;
    /**
     * A single listener instance is shared by every client that initLocation creates.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only a successful fix stores coordinates and opens the map. Failures show a message
            // and let the next tap locate again, except error code 12, which switches later taps
            // to the settings dialog.
            if (null != amapLocation) {
                // Error code 0 is the only branch that records coordinates.
                if (amapLocation.getErrorCode() == 0) {//定位成功
                    Log.e("zs", "MyLocation：" + amapLocation.toString());
                    userLongitude = amapLocation.getLongitude();
                    userLatitude = amapLocation.getLatitude();
                    userAddress = amapLocation.getAddress();

                    goMap();
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    if (amapLocation.getErrorCode() == 4) {
                        showToast("请检查网络是否通畅");
                        isStartLocation = false;
                    } else if (amapLocation.getErrorCode() == 12) {
                        showToast("权限不足，服务请求被拒绝，请开启权限");
                        // isStartLocation stays true here, so the next tap reaches the
                        // isGotoSetting check in onClick instead of locating again.
                        isGotoSetting = true;
                    } else {
                        showToast("定位失败，请重新定位");
                        isStartLocation = false;
                    }
                }
            }
        }
    };

    /**
     * Checks three map apps in the order shown, and the first one installed wins. Each builds a
     * route URI with the user as origin and the store as destination; coordinates go in as plain
     * decimal text, e.g. latitude 39.9 and longitude 116.4 become "slat=39.9&slon=116.4". If none
     * is installed, a toast appears and an app-market page opens instead.
     */
    private void goMap() {
//        判断是否安装高德地图
        if (DeviceUtils.isAvilible(this, "com.autonavi.minimap")){
            try {
                // Addresses go through Uri.encode so spaces or '&' in them cannot split the query;
                // Intent.getIntent parses the string, and a malformed one only prints the
                // exception, so nothing opens.
                Intent intent = Intent.getIntent("amapuri://route/plan/?sid=BGVIS1&slat=" + userLatitude + "&slon=" + userLongitude + "&sname=" + Uri.encode(userAddress) + "&did=BGVIS2&dlat=" + firmLatitude + "&dlon=" + firmLongitude + "&dname=" + Uri.encode(firmAddress) + "&dev=0&t=0");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        else if(DeviceUtils.isAvilible(this, "com.baidu.BaiduMap")){//传入指定应用包名
            try {
                // This app's URI expects each point as "latitude,longitude" in a single parameter.
                Intent intent = Intent.getIntent("baidumap://map/direction?region=beijing&origin=" + userLatitude + "," + userLongitude + "&destination=" + firmLatitude + "," + firmLongitude + "&mode=driving&coord_type=gcj02");
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (DeviceUtils.isAvilible(this, "com.tencent.map")) { //传入指定应用包名
            try {
                String str = "qqmap://map/routeplan?type=drive&from=" + Uri.encode(userAddress) + "&fromcoord=" + userLatitude + "," + userLongitude + "&to=" + Uri.encode(firmAddress) + "&tocoord=" + firmLatitude + "," + firmLongitude + "&referer=YOUR_QQMAP_KEY";
                Intent intent = Intent.getIntent(str);
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else { //未安装
            //market为路径，id为包名
            //显示手机上所有的market商店
            Toast.makeText(this, "未检测到地图，请安装后使用。", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Devices with no market app throw ActivityNotFoundException; it is caught, so after
            // the toast nothing else happens.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }




    /**
     * The store fields are stored as well as shown, because the call and map actions read them
     * later. Status 0 to 3 pick the two status texts, and only status 1 shows the pickup code
     * image. Any other status leaves those views as the layout set them.
     */
    private void showDetailsData(WordOrderDetaisBean wordOrderDetaisBean) {
        //门店信息
        WordOrderDetaisBean.FirmInfoBean firmInfoBean = wordOrderDetaisBean.getFirmInfo();
        firmLinkTel = firmInfoBean.getLinkTel();
        firmAddress=firmInfoBean.getAddress();
        firmLatitude=firmInfoBean.getLatitude();
        firmLongitude=firmInfoBean.getLongitude();
        tv_pickUpMethod.setText("门店自提");
        tv_firm_address.setText(firmAddress);
        tv_businessTime.setText(firmInfoBean.getPickUpTime());
        //订单详情
        WordOrderDetaisBean.NewExchangeRcdDetailBean newExchangeRcdDetailBean = wordOrderDetaisBean.getNewExchangeRcdDetail();
        switch (newExchangeRcdDetailBean.getStatus()) {
            case 0: {
                tv_stutus1.setText("已提交申请，等待客服审核");
                tv_stutus2.setText("");
                iv_pickup_ercode.setVisibility(View.GONE);
                break;
            }
            case 1: {
                tv_stutus1.setText("待自提");
                tv_stutus2.setText("请出示下方自提码取货");
                iv_pickup_ercode.setVisibility(View.VISIBLE);
                // The pickup code image comes from the server, keyed by the order record's id; a
                // failed load shows the default green icon.
                Glide.with(this)
                        .load("https://api.shop.example/server/api.do?method=new_activity_group_order_pick_up_qr_code&newExchangeId=" + newExchangeRcdDetailBean.getId())
                        .error(R.mipmap.icon_default_green)
                        .into(iv_pickup_ercode);
                break;
            }
            case 2: {
                tv_stutus1.setText("已提货");
                tv_stutus2.setText("");
                iv_pickup_ercode.setVisibility(View.GONE);
                break;
            }
            case 3: {
                tv_stutus1.setText("兑换失败");
                tv_stutus2.setText("");
                iv_pickup_ercode.setVisibility(View.GONE);
                break;
            }
        }
        // Set only when both times are non-empty. Each string is cut to its first ten characters,
        // and the two are joined with "~".
        if (!newExchangeRcdDetailBean.getPickUpStatTime().equals("") && !newExchangeRcdDetailBean.getPickUpEndTime().equals("")) {
            tv_validTime.setText(newExchangeRcdDetailBean.getPickUpStatTime().substring(0, 10) + "~" + newExchangeRcdDetailBean.getPickUpEndTime().substring(0, 10));
        }
        //商品详情
        WordOrderDetaisBean.GoodsLibraryBean goodsLibraryBean = wordOrderDetaisBean.getGoodsLibrary();
        Glide.with(this)
                .load(goodsLibraryBean.getGoodsLogo())
                .error(R.mipmap.icon_default_green)
                .into(iv_goods_logo);
        tv_goods_name.setText(goodsLibraryBean.getGoodsName());
        // Quantity and price are always shown as one unit at zero, whatever the bean holds.
        tv_goods_size.setText("X1");
        tv_goods_price.setText("￥0");
    }


    /**
     * Any parse error, or a reply without data, is caught and printed, and a message is shown.
     * A network failure also shows a message.
     */
    private void getActivityDetails() {
        // Sent as form parameters: the API method name plus the order id.
        Map<String, String> params = new HashMap<>();
        params.put("method", "new_exchange_rcd_details");
        params.put("exchangeRcdId", exchangeRcdId);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String value) {
                try {
                    // The TypeToken keeps the generic argument, so Gson builds WordOrderDetaisBean
                    // inside ResultsData instead of a plain map.
                    Type type = new TypeToken<ResultsData<WordOrderDetaisBean>>() {
                    }.getType();
                    ResultsData<WordOrderDetaisBean> the = new Gson().fromJson(value, type);
                    WordOrderDetaisBean data = the.getData();
                    //界面显示数据
                    showDetailsData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据加载失败，请稍后重试");
                }
            }

            @Override
            public void onFailed(String message) {
                showToast("数据加载失败，请稍后重试");
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
