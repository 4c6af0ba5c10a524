/*
 * Lets the user pick a pickup store from a list of stores sorted around the device's location, and
 * reports a change of store back to the calling screen. On start it checks location permission and
 * then either requests it or starts a single high-accuracy location fix. The location callback, or
 * a denied permission, triggers getList. getList posts to the store list API and hands the parsed
 * page to setDataView, which shows at most three stores the first time and the full list on later
 * loads. Tapping a store opens a bottom sheet with a map and contact details. Choosing a different
 * store there, or returning OK from FirmMapActivity, empties the cart, sets RESULT_OK and
 * finishes.
 */
package com.fenmerix.guoranhao.activity.firm;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.adapter.FirmListAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.FirmListBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.MyMapView;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择门店
 */
public class FirmListActivity extends BaseActivity {
    /**
     * The same list instance is handed to the adapter and refilled in place by setDataView, so it
     * must be changed only through clear/add calls and never reassigned.
     */
    private List<FirmBean> firmObjects = new ArrayList<>();
    private FirmListAdapter firmListAdapter;
    private ImageView iv_firm_map;
    private TextView tv_current_position, tv_show_all;
    private XRecyclerView rv_firm;
    /**
     * Neither paging field changes anywhere in this class and loading more is disabled, so every
     * request asks for page 1 with up to 100 stores.
     */
    private int currentPageNo = 1;
    private int currentPageSize = 100;
    /**
     * True until the first successful response reaches setDataView. It decides whether the list is
     * cut to three stores with the show-all link visible.
     */
    private boolean isFirst = true;
    /**
     * Set by pull-to-refresh so that hideRefresh ends the refresh animation once the request
     * finishes.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * Both coordinates start at 0.0 and keep that value if location fails or permission is denied.
     * getList sends them as "0.0" in that case.
     */
    private double mLongitude;//经度
    private double mLatitude;//纬度
    private String mCounty;
    private String mStreet;
    //地图默认缩放级别
    private final int LEVEL = 17;
    private LinearLayout ll_permission_notice;
    /**
     * Progress dialog shown while locating. It is created once and reused if initLocation runs
     * again, and it is dismissed in the location callback.
     */
    private ProgressDialog dialog;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            // A null result skips all updates, but the steps after this block still run, so the
            // list is loaded with whatever coordinates were stored before.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    mLongitude = amapLocation.getLongitude();//经度
                    mLatitude = amapLocation.getLatitude();//纬度
                    mCounty = amapLocation.getCityCode();
                    mStreet = amapLocation.getAdCode();
                    Log.e("定位成功", "与服务器数据做比对" + amapLocation.toString());
                    tv_current_position.setText(amapLocation.getAddress());
                    tv_current_position.setTextColor(getResources().getColor(R.color.black));
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    // Error code 12 is the case the code treats as location permission being off.
                    // Any other nonzero code shows a generic retry message. Both cases leave the
                    // coordinates unchanged.
                    if (amapLocation.getErrorCode() == 12) {
                        tv_current_position.setText("定位权限未开启，前往设置去打开");
                        tv_current_position.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        tv_current_position.setText("定位失败，请重试");
                        tv_current_position.setTextColor(getResources().getColor(R.color.main_color));
                    }
                }
            }
            // The client is set to return a single latest fix, and stopping here ensures the
            // callback loads the list only once per startLocation call.
            mLocationClient.stopLocation();//停止定位

            // The store list is requested only after a location result arrives, so the server can
            // sort by distance using the coordinates just stored.
            getList();

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };


    private CartManager cartManager;

    /**
     * Request code for FirmMapActivity, matched in onActivityResult.
     */
    private static final int FIRM_MAP = 1002;

    /**
     * Creates the cart database helper and registers its observer. The observer is unregistered in
     * customDestroy, so this must run before that. The update callback is left empty.
     */
    private void initCartDb() {
        cartManager = new CartManager(getActivity());
        cartManager.registerOberver();
        cartManager.setCartUpdateListener(new CartManager.CartUpdateListener() {
            @Override
            public void cartToUpdate() {
            }
        });

    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_firm_list;
    }

    @Override
    protected void initView() {
        setTitle("选择门店");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ll_permission_notice = findViewById(R.id.ll_permission_notice);
        tv_current_position = findViewById(R.id.tv_current_position);

        iv_firm_map = findViewById(R.id.iv_firm_map);
        iv_firm_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(FirmListActivity.this, FirmMapActivity.class), FIRM_MAP);
            }
        });

        tv_show_all = findViewById(R.id.tv_show_all);
        // Reloads the list. Because isFirst is already false after the first load, setDataView
        // then shows every store and hides this link.
        tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getList();

            }
        });

        rv_firm = findViewById(R.id.rv_firm);
        rv_firm.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_firm.setRefreshProgressStyle(22);
        rv_firm.setLoadingMoreProgressStyle(7);
        rv_firm.setPullRefreshEnabled(true);
        rv_firm.setLoadingMoreEnabled(false);
        rv_firm.setArrowImageView(R.mipmap.iconfont_downgrey);
        rv_firm.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The list is emptied before the request so the old stores are not shown during
                // the refresh. setDataView clears it again when the response arrives.
                clearAdapter();
                isRefresh = true;
                getList();
            }

            @Override
            public void onLoadMore() {
            }
        });

        firmListAdapter = new FirmListAdapter(firmObjects, this);
        rv_firm.setAdapter(firmListAdapter);
        // The position indexes firmObjects directly, which matches the adapter because both share
        // the same list.
        firmListAdapter.setOnItemClickListener(new FirmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showFirmDetailDialog(firmObjects.get(position));
            }
        });

    }

    @Override
    protected void initNetData() {
        // The cart helper must exist before any store switch, since both switch paths call
        // deleteGoods on it.
        initCartDb();
        requestLocationPermission();
    }

    @Override
    protected void customDestroy() {
        // mLocationClient stays null when permission was never granted, which is why it is checked
        // here.
        cartManager.unRegisterObserver();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 在地图上切换了门店：同样清除之前门店的购物车信息，再交给调用方刷新门店
        if (requestCode == FIRM_MAP && resultCode == Activity.RESULT_OK) {
            // The map screen picks the store itself, so this only empties the cart and returns OK
            // for the caller to reload its store.
            cartManager.deleteGoods();
            setResult(Activity.RESULT_OK, new Intent(FirmListActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 4004 matches the code passed to requestPermissions in requestLocationPermission. The
            // first grant result belongs to the fine-location permission.
            case 4004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                } else {
                    Toast.makeText(this, "获取权限失败，请手动打开定位", Toast.LENGTH_SHORT).show();
                    // Without location the list is still loaded, with the coordinates left at 0.0.
                    getList();
                }
                // The notice shown while the system prompt is up is hidden whatever the user
                // answered.
                ll_permission_notice.setVisibility(View.GONE);
                break;

        }
    }


    private void requestLocationPermission() {
        int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // The prompt appears only when neither fine nor coarse location is granted. Either one
        // alone is enough to go straight to initLocation.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {//没有权限，向用户请求权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4004);
            ll_permission_notice.setVisibility(View.VISIBLE);
        } else {
            initLocation();
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取最近3s内精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // The progress dialog is shown after startLocation, and only the location callback
        // dismisses it.
        if (dialog == null) {
            dialog = ProgressDialog.show(FirmListActivity.this, "", "定位中...");
        } else {
            dialog.show();
        }
    }

    /**
     * 展示门店详情
     *
     * @param firmBean
     */
    private void showFirmDetailDialog(FirmBean firmBean) {
        // Builds a bottom sheet whose width is set to the full display width, with a map centred
        // on the store at zoom LEVEL and a store marker.
        View view = LayoutInflater.from(this).inflate(R.layout.view_firm_detail, null);
        WindowManager windowManager = (WindowManager) getSystemService(this.WINDOW_SERVICE);
        view.setMinimumWidth(windowManager.getDefaultDisplay().getWidth());
        TextView tv_firm_cancel = view.findViewById(R.id.tv_firm_cancel);
        RoundedImageView riv_firm_logo = view.findViewById(R.id.riv_firm_logo);
        TextView tv_firm_name = view.findViewById(R.id.tv_firm_name);
        TextView tv_firm_address = view.findViewById(R.id.tv_firm_address);
        TextView tv_firm_mobile = view.findViewById(R.id.tv_firm_mobile);
        TextView tv_firm_business_hours = view.findViewById(R.id.tv_firm_business_hours);
        TextView tv_choose_firm = view.findViewById(R.id.tv_choose_firm);
        tv_choose_firm.setVisibility(View.VISIBLE);

        // The local AlertDialog named dialog below shadows the progress dialog field, so every
        // listener in this method closes the sheet, not the progress dialog.
        MyMapView mapView = view.findViewById(R.id.mapview);
        // The map view's lifecycle is driven by hand. onDestroy is called from the cancel button,
        // from back, and before choosing a store finishes the activity.
        mapView.onCreate(getThisActivitySavedInstanceState());
        AMap aMap = mapView.getMap();

        // The sheet uses the ActionSheetDialogStyle theme, and its window is pinned to the bottom
        // edge with zero offsets.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        dialog.setView(view);
        // Outside touches do not close the sheet; the cancel button, back and choosing a store tear
        // the map down.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mapView.onDestroy();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        dialog.show();

        tv_firm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mapView != null) {
                    mapView.onDestroy();
                }
            }
        });

        // With a null store the sheet still opens, but its fields, map and choose button are left
        // unset.
        if (firmBean != null) {
            Glide.with(this)
                    .load(firmBean.getFaceImgUrl())
                    .error(R.mipmap.icon_default_green)
                    .into(riv_firm_logo);
            tv_firm_name.setText(firmBean.getFirmName());
            tv_firm_address.setText(firmBean.getAddress());
            tv_firm_business_hours.setText(firmBean.getPickUpTime());
            tv_firm_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone number is read when the row is tapped, and the confirm dialog
                    // shows the pickup hours above the number.
                    String tel = firmBean.getLinkTel();
                    String others = "营业时间：" + firmBean.getPickUpTime() + "\n";
                    AlertDialog.Builder mDialog = new AlertDialog.Builder(FirmListActivity.this);
                    mDialog.setTitle("提示").setMessage(others + "确定拨打电话：" + tel + "吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // does not place the call itself.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            //设置地图的默认缩放级别
            double firm_latitude = Double.parseDouble(firmBean.getLatitude());
            // Latitude and longitude arrive as strings and must parse as numbers.
            // Double.parseDouble throws on null or any non-numeric text.
            double firm_longitude = Double.parseDouble(firmBean.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(firm_latitude, firm_longitude), LEVEL));
            PaintMarketOnMap(aMap, firm_latitude, firm_longitude, firmBean.getFirmName());

            // Compares the store id with the store id saved in SharedPreferences. The store's id
            // must be non-null for equals to be called. A match shows a disabled grey button with
            // no click listener.
            if (firmBean.getId().equals(SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId))) {
                tv_choose_firm.setBackgroundResource(R.drawable.radius_gray_5);
                tv_choose_firm.setText("已选择当前门店");
                tv_choose_firm.setClickable(false);
            } else {
                tv_choose_firm.setBackgroundResource(R.drawable.radius_green_5);
                tv_choose_firm.setText("切换为当前门店");
                tv_choose_firm.setClickable(true);
                // Order matters here: the cart is emptied and the map torn down before the new id
                // is saved and the activity finishes with RESULT_OK.
                tv_choose_firm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //每次更换门店需要清除之前门店的购物车信息
                        cartManager.deleteGoods();
                        dialog.dismiss();
                        mapView.onDestroy();
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, firmBean.getId());
                        setResult(Activity.RESULT_OK, new Intent(FirmListActivity.this, MainActivity.class));
                        finish();
                    }
                });

            }
        }

    }

    // 初始化地图上门店标记
    private Marker PaintMarketOnMap(AMap aMap, double latitude, double longitude, String firm_name) {
        // Places a single visible marker at the given position, and its icon is drawn from a view
        // that shows the store name.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.visible(true);
        markerOptions.icon(bitmapDescriptor(firm_name, R.mipmap.firm_pos));
        return aMap.addMarker(markerOptions);
    }

    /**
     * 图标
     */
    private BitmapDescriptor bitmapDescriptor(String name, int bitmapResId) {
        // Inflates the marker layout and fills in the name and icon.
        // BitmapDescriptorFactory.fromView then renders the view into the bitmap used as the
        // marker icon.
        View markerView = LayoutInflater.from(this).inflate(R.layout.item_map_view, null);
        TextView mMapTextView = markerView.findViewById(R.id.map1);
        ImageView mapImg = markerView.findViewById(R.id.map2);
        mMapTextView.setText(name);
        mapImg.setImageResource(bitmapResId);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
        return bitmapDescriptor;

    }


    /**
     * 清除列表数据
     */
    private void clearAdapter() {
        // Empties the shared list and redraws, leaving the list empty until the next response is
        // shown.
        if (firmObjects != null) {
            firmObjects.clear();
            firmListAdapter.notifyDataSetChanged();
        }
    }

    private void hideRefresh() {
        // Runs from onFinish for both success and failure, so the pull-to-refresh spinner stops
        // even when the request fails.
        if (isRefresh) {
            rv_firm.refreshComplete();
        }
        if (isLoadMore) {
            rv_firm.loadMoreComplete();
        }
    }

    private void setDataView(ResultsData<FirmListBean> resultsData) {
        // Every response replaces the list instead of appending to it, which fits the single fixed
        // page that getList requests.
        firmObjects.clear();
        // A missing data, hasPage or objects field throws here. The exception is caught in
        // onSucceed, logged, and the adapter is notified.
        List<FirmBean> list = resultsData.getData().getHasPage().getObjects();
        if (isFirst) {
            isFirst = false;
            tv_show_all.setVisibility(View.VISIBLE);
            // First load with the show-all link: for example, 5 stores returned gives the first 3,
            // while 2 returned gives both. Later loads show all 5.
            if (list.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    firmObjects.add(list.get(i));
                }
                firmListAdapter.setList(firmObjects);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    firmObjects.add(list.get(i));
                }
                firmListAdapter.setList(firmObjects);
            }
        } else {
            // Any load after the first shows the full response and hides the show-all link.
            tv_show_all.setVisibility(View.GONE);
            firmObjects.addAll(list);
            firmListAdapter.setList(firmObjects);
        }


    }


    private void getList() {

        Map<String, String> map = new HashMap<>();
        map.put("method", "choose_firm_list_and_atm");
        // Every parameter is sent as a string. The county and store type filters go empty, and
        // sortType is always "1".
        map.put("pageNo", currentPageNo + "");
        map.put("pageSize", currentPageSize + "");
        map.put("county", "");
        map.put("firmType", "");
        map.put("sortType", "1");
        // Without a location fix these go out as "0.0", so any distance sort happens from that
        // point.
        map.put("longitude", mLongitude + "");
        map.put("latitude", mLatitude + "");

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String response) {
                // A parse or view error is printed, and the adapter is notified so the view
                // matches the list as it was left.
                try {
                    Type type = new TypeToken<ResultsData<FirmListBean>>() {
                    }.getType();
                    // Any parse or view error is caught below, printed, and the adapter is
                    // notified so the view matches the list as it was left.
                    ResultsData<FirmListBean> resultsData = new Gson().<ResultsData<FirmListBean>>fromJson(response, type);
                    setDataView(resultsData);
                } catch (Exception e) {
                    e.printStackTrace();
                    firmListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed request only logs the error. The list keeps its previous contents, and
                // onFinish still ends the refresh.
                Log.e("", error);
            }

            @Override
            public void onFinish() {
                // Called after both success and failure, so the refresh state always ends here.
                hideRefresh();
            }
        });
    }

}
