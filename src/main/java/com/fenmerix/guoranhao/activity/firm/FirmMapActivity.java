/*
 * Shows nearby stores as markers on an AMap map and lets the user switch the saved current store
 * from a bottom sheet. initView sets up the map, the marker click handler and the device-position
 * layer, then starts a location fix behind a progress dialog. The fix callback, whatever its
 * result, stops locating and requests up to three stores. Each store with coordinates gets a
 * labelled marker that carries its FirmBean. Tapping a marker opens a sheet with its own small
 * map, phone dialing, and a button that saves the store id through SharedPreferencesUtil and
 * finishes with RESULT_OK.
 */
package com.fenmerix.guoranhao.activity.firm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.FirmListBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.MyMapView;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmMapActivity extends BaseActivity {

    /**
     * This map view must get onCreate and onDestroy from the activity; initView forwards the first
     * and customDestroy the second.
     */
    private MapView mapview;
    /**
     * Null only until initView fetches it; the null check there keeps the map setup from running
     * twice.
     */
    private AMap mAMap;
    private ProgressDialog dialog;
    /**
     * Set by a successful fix; the values stay 0.0 when the fix fails, and getList sends them
     * either way.
     */
    private double mLongitude;
    private double mLatitude;
    private String mCounty;
    private String mStreet;
    //地图缩放级别
    private final int LEVEL = 17;
    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_firm_map;
    }

    @Override
    protected void initView() {
        setTitle("门店地址");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapview = findViewById(R.id.mapview);
        // AMap's MapView needs onCreate before getMap is used.
        mapview.onCreate(getThisActivitySavedInstanceState());
        if (mAMap == null) {
            mAMap = mapview.getMap();
            mAMap.getUiSettings().setRotateGesturesEnabled(false);
            // Absolute zoom LEVEL. A successful fix later also centres the camera on the device.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(LEVEL));
            setUpMap();
            // 点击门店标记弹出门店详情
            mAMap.setOnMarkerClickListener(marker -> {
                showFirmDetailDialog((FirmBean) marker.getObject());
                return true;
            });
            // Location starts only after the map exists, because the callback moves mAMap's camera
            // and getList adds markers to it.
            initLocation();
        }
    }

    @Override
    protected void customDestroy() {
        // The location client is null if initLocation never ran; the map view gets onDestroy in
        // both cases.
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        mapview.onDestroy();
    }

    /**
     * Nothing is loaded here; the store request is made from the location callback once a fix
     * arrives.
     */
    @Override
    protected void initNetData() {

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 如果要设置定位的默认状态，可以在此处进行设置
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        // A 2000 ms interval, a fully transparent stroke and fill, and zero stroke width draw the
        // device position without a visible accuracy circle.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        mAMap.setMyLocationStyle(myLocationStyle);
        // Turns on the map's own device-position layer with the style above; it is separate from
        // mLocationClient, whose fix feeds getList.
        mAMap.setMyLocationEnabled(true);
    }
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    //声明定位回调监听器
    public AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                if (location.getErrorCode() == 0) {

                    mLongitude = location.getLongitude();
                    mLatitude = location.getLatitude();
                    mCounty = location.getCityCode();
                    mStreet = location.getAdCode();

                    Log.e("定位成功","与服务器数据做比对"+location.toString());
                    // Centres on the device at LEVEL; markers added by getList afterwards move the
                    // camera again.
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatitude, mLongitude), LEVEL));
                } else {
//                    定位失败
                    Log.e("AmapError","location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
            // Runs for success, failure and a null location alike: locating stops after the first
            // callback, stores are requested with the stored coordinates, and the progress dialog
            // closes.
            mLocationClient.stopLocation();
            getList();
            if (dialog != null)
                dialog.dismiss();
        }
    };

    private void initLocation(){
        // No AMapLocationClientOption is set, so the client's default options apply.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.startLocation();
        if (dialog == null)
            dialog = ProgressDialog.show(this, "", "定位中...");
        else
            dialog.show();
    }

    private void showFirmDetailDialog(FirmBean firmBean) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.view_firm_detail, null);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Stretches the sheet's layout to at least the full display width so it spans the screen
        // at the bottom.
        layout.setMinimumWidth(display.getWidth());
        TextView tv_firm_cancel = layout.findViewById(R.id.tv_firm_cancel);
        RoundedImageView riv_firm_logo = layout.findViewById(R.id.riv_firm_logo);
        TextView tv_firm_name = layout.findViewById(R.id.tv_firm_name);
        TextView tv_firm_address = layout.findViewById(R.id.tv_firm_address);
        TextView tv_firm_mobile = layout.findViewById(R.id.tv_firm_mobile);
        TextView tv_firm_business_hours = layout.findViewById(R.id.tv_firm_business_hours);
        TextView tv_choose_firm = layout.findViewById(R.id.tv_choose_firm);
        tv_choose_firm.setVisibility(View.VISIBLE);
        MyMapView myMapView = layout.findViewById(R.id.mapview);
        // The mini map needs its own onCreate. Its onDestroy is called from the cancel button,
        // the back key and the choose button, and outside taps cannot close the sheet.
        myMapView.onCreate(getThisActivitySavedInstanceState());
        AMap aMap = myMapView.getMap();
        //从底部弹出的门店详情对话框
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ActionSheetDialogStyle).create();
        dialog.setView(layout);
        dialog.setCanceledOnTouchOutside(false);//点击外部不能取消对话框
        dialog.setOnCancelListener(d -> myMapView.onDestroy());
        Window w = dialog.getWindow();
        // Bottom gravity with zero x and y offsets pins the sheet to the bottom edge.
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = 0;
        w.setAttributes(lp);
        // The dialog is shown before its views are filled; the texts, image and map below update
        // it while it is visible.
        dialog.show();//显示对话框
        tv_firm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (myMapView != null)
                    myMapView.onDestroy();
            }
        });
        // With a null FirmBean the sheet stays as inflated: no texts, no marker, and the choose
        // button gets no click listener.
        if (firmBean != null) {

            // Glide loads the store image into the rounded view and falls back to the default icon
            // if loading fails.
            Glide.with(getActivity())
                    .load(firmBean.getFaceImgUrl())
                    .error(R.mipmap.icon_default_green)
                    .into(riv_firm_logo);

            tv_firm_name.setText(firmBean.getFirmName());
            tv_firm_address.setText(firmBean.getAddress());
            tv_firm_business_hours.setText(firmBean.getPickUpTime());
            tv_firm_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String linkTel = firmBean.getLinkTel();
                    // The confirmation text puts the pick-up time first, under the business-hours
                    // label, and then the number.
                    String message = "营业时间：" + firmBean.getPickUpTime()+"\n";
                    new AlertDialog.Builder(BaseActivity.getActivity())
                            .setTitle("提示")
                            .setMessage(message + "确定拨打电话：" + linkTel + "吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    // ACTION_DIAL opens the dialer with the number filled in; the
                                    // user still places the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + linkTel));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            // The store's string coordinates are parsed here, so a non-numeric value throws; the
            // mini map is centred on them at LEVEL and gets a marker labelled with the name alone.
            double latitude = Double.parseDouble(firmBean.getLatitude());
            double longitude = Double.parseDouble(firmBean.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), LEVEL));
            PaintMarketOnMap(aMap, latitude, longitude, firmBean.getFirmName());
            // Compares the store with the id saved by an earlier choice: a match greys the button
            // and makes it unclickable; otherwise the button offers the switch.
            if (firmBean.getId().equals(SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId))) {
                tv_choose_firm.setBackgroundResource(R.drawable.radius_gray_5);
                tv_choose_firm.setText("已选择当前门店");
                tv_choose_firm.setClickable(false);
            } else {
                tv_choose_firm.setBackgroundResource(R.drawable.radius_green_5);
                tv_choose_firm.setText("切换为当前门店");
                tv_choose_firm.setClickable(true);
                tv_choose_firm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The saved id is the only record of the choice, because the result intent
                        // has no extras; the mini map is destroyed here because this path does not
                        // go through the cancel button.
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, firmBean.getId());
                        myMapView.onDestroy();
                        setResult(RESULT_OK, new Intent(FirmMapActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Draws on the map it is given, using parsed coordinates, and is used for the sheet's mini
     * map; the String overload below parses the coordinates itself and draws on mAMap.
     */
    private Marker PaintMarketOnMap(AMap aMap, double latitude, double longitude, String firmName) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.visible(true);
        marker.icon(bitmapDescriptor(firmName, R.mipmap.firm_pos));
        Marker mDemoMarker=aMap.addMarker(marker);
        return mDemoMarker;
    }

    //添加覆盖物view
    private BitmapDescriptor bitmapDescriptor(String message,int rid){

        //将布局转换为View对象
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_map_view, null);
        // The item_map_view layout is filled with the text and image, then fromView renders it to
        // a bitmap, so the label is part of the marker icon itself.
        TextView tv = (TextView)view.findViewById(R.id.map1);
        ImageView iv = (ImageView)view.findViewById(R.id.map2);
        tv.setText(message);
        iv.setImageResource(rid);

        //将View转换为BitmapDescriptor的对象。
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
        return descriptor;

    }

    private Marker PaintMarketOnMap(String latitude, String longitude, String firmName) {
        MarkerOptions marker = new MarkerOptions();
        // Double.valueOf throws on non-numeric text; setDataView calls this only after checking
        // that both strings are non-empty.
        double Latitude = Double.valueOf(latitude);
        double Longitude = Double.valueOf(longitude);
        marker.position(new LatLng(Latitude, Longitude));
        marker.visible(true);
        marker.icon(bitmapDescriptor(firmName, R.mipmap.firm_pos));
        Marker mDemoMarker = mAMap.addMarker(marker);
        return mDemoMarker;
    }

    private void setDataView(ResultsData<FirmListBean> resultsData) {
        // Existing markers are not removed, so each response adds its markers to those already on
        // the map.
        List<FirmBean> firmObjects = resultsData.getData().getHasPage().getObjects();
        for (int i=0;i<firmObjects.size();i++){
            FirmBean firmBean = firmObjects.get(i);
            String address = firmBean.getAddress();
            // The marker label holds the name and the address on two lines.
            String firmName = firmBean.getFirmName()+"\r\n"+address;
            String latitude = firmBean.getLatitude();
            String longitude = firmBean.getLongitude();
            // A store with an empty latitude or longitude gets no marker and does not move the
            // camera.
            if (!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)) {
                // The camera moves for each drawn store, so it ends centred on the last store that
                // has coordinates.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitude).doubleValue(), Double.valueOf(longitude).doubleValue()), LEVEL));
                // Attaching the FirmBean lets the marker click handler open this store's sheet.
                PaintMarketOnMap(latitude, longitude, firmName).setObject(firmBean);
            }
        }
    }

    private void getList() {
        Map mapParams = new HashMap();
        mapParams.put("method", "choose_firm_list_and_atm");
        // Page 1 with size 3 asks for at most three stores, so at most three markers are drawn.
        mapParams.put("pageNo","1");
        mapParams.put("pageSize","3");

        mapParams.put("county","");
        mapParams.put("firmType","");
        mapParams.put("sortType","1");
        // Coordinates become text by concatenation; after a failed fix both are sent as "0.0".
        mapParams.put("longitude",mLongitude+"");
        mapParams.put("latitude",mLatitude+"");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", mapParams, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try{
                    Type objectType = new TypeToken<ResultsData<FirmListBean>>(){}.getType();
                    ResultsData<FirmListBean> resultsData = new Gson().fromJson(result, objectType);
                    // Parse or display errors are caught and only logged; markers already drawn
                    // stay on the map.
                    setDataView(resultsData);
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailed(String result) {
                Log.e("",result);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
