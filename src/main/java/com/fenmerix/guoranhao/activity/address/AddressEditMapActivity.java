/*
 * Lets the user pick an address on an AMap screen and sends it back to the caller as result
 * extras. On start it builds the map, then checks location permission, asking for it if needed.
 * Once permission is present, it takes one location fix, centres the camera there and runs a
 * nearby POI search that fills the address list. Submitting a keyword hides the map and nearby
 * list and shows a second list filled by a keyword POI search. Cancel brings the map view back.
 * Tapping an item in either list puts its coordinates and names in an Intent, sets RESULT_OK and
 * finishes.
 */
package com.fenmerix.guoranhao.activity.address;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.AddressEditMapAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two separate result lists: poiObjects feeds the nearby list under the map and tipObject
 * feeds the keyword list. Each list's click handler reads only its own field.
 */
public class AddressEditMapActivity extends BaseActivity {

    private EditText et_search_content;
    private TextView tv_cancel;

    /**
     * Replaced, not appended to, by each successful nearby search. Its click handler indexes it by
     * adapter position, so it must be the same list last passed to inputPoiAdapter.setList.
     */
    private List<PoiItem> poiObjects = new ArrayList<>();
    /**
     * Replaced by each successful keyword search. It is emptied in place when a search is
     * submitted with empty text.
     */
    private List<PoiItem> tipObject = new ArrayList<>();

    private AddressEditMapAdapter inputPoiAdapter;
    private AddressEditMapAdapter inputTipAdapter;
    private RecyclerView rv_address;
    private RecyclerView rv_search;


    private ProgressDialog progDialog = null;
    private String currentAddress = "";
    /**
     * These stay 0 until a fix with error code 0 arrives; the nearby search is started only from
     * that callback, after they are set.
     */
    private double currentLatitude = 0;
    private double currentLongitude = 0;

    private MapView mapview;
    private AMap mAMap;
    private final int LEVEL = 17;

    private LinearLayout ll_permission_notice;

    //定位
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * On error code 0 this records the address and coordinates, and writes the city into
     * MainApplication.city for both searches. It then moves the camera to the fix at LEVEL and
     * starts the nearby search.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    currentAddress = location.getAddress();
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    MainApplication.city = location.getCity();
                    Log.e("定位成功", "与服务器数据做比对" + location.toString());
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), LEVEL));
                    nearByQuery();
                } else {
                    Log.e("定位Error", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
            // Runs on every callback, including a null or failed result, so each startLocation
            // gives at most one handled fix and a failed fix is not retried.
            mLocationClient.stopLocation();
        }
    };

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_address_edit_map;
    }

    @Override
    protected void initNetData() {

    }

    @Override
    protected void initView() {
        setTitle("选择地址");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_permission_notice = findViewById(R.id.ll_permission_notice);

        // viewSearch registers listeners that use rv_address, rv_search and mapview, which the
        // next three calls assign; they are only read later, on user input. viewMap must run
        // before requestLocationPermission, because the fix callback moves the camera through
        // mAMap.
        viewSearch();
        viewPoiAdapter();
        viewTipAdapter();
        viewMap();
        requestLocationPermission();
    }


    @Override
    protected void customDestroy() {
        // Destroying and nulling the map makes onResume, onPause and onSaveInstanceState skip it
        // afterwards. The location client is released only inside this branch, so only when
        // mapview was still set.
        if (mapview != null) {
            mapview.onDestroy();
            mapview = null;

            // 未获得定位权限时定位客户端不会被创建
            if (mLocationClient != null) {
                mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mapview != null) {
            mapview.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapview != null) {
            mapview.onPause();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapview != null) {
            mapview.onSaveInstanceState(outState);
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // The dialog is created once and reused. It is not cancelable, so it stays up until a
        // search callback dismisses it.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("加载中...");
        progDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }


    /**
     * 周边查询
     */
    private void nearByQuery() {
        showProgressDialog();
        // The empty keyword, combined with the bound set below, lists points around the fix in
        // MainApplication.city: 30 results at most, from page 1 only.
        PoiSearch.Query query = new PoiSearch.Query("", "", MainApplication.city);

        query.setPageSize(30);
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Dismissed before any check, so every callback path, success or failure, removes
                // the spinner.
                dissmissProgressDialog();
                // Only rCode 1000 is taken as success; any other code is shown raw in a toast.
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        // A result whose query does not equal this request is dropped without a
                        // toast.
                        if (result.getQuery().equals(query)) {
                            List<PoiItem> poiItemList = result.getPois();
                            List<SuggestionCity> suggest = result.getSearchSuggestionCitys();
                            if (poiItemList != null && poiItemList.size() > 0) {
                                // The field is pointed at the result list before setList, keeping
                                // the click handler's poiObjects.get(position) in line with what
                                // the adapter shows.
                                poiObjects = poiItemList;
                                inputPoiAdapter.setList(poiObjects);
                            } else if (suggest != null && suggest.size() > 0) {
                                showSuggestCity(suggest);
                            } else {
                                showToast("对不起，没有搜索到相关数据！");
                            }
                        }
                    } else {
                        showToast("对不起，没有搜索到相关数据！");
                    }
                } else {
                    showToast("rCode" + rCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                Log.e("e", "rCode" + i);
            }
        });
        // Circle centred on the fix with radius 1000. For a fix at 39.9, 116.4, only POIs inside
        // that circle around that point are returned.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(currentLatitude, currentLongitude), 1000));
        poiSearch.searchPOIAsyn();
    }


    /**
     * 关键字查询
     *
     * @param keyWord
     */
    private void keywordQuery(String keyWord) {
        showProgressDialog();
        // No bound is set, unlike the nearby search, so matches come from the whole of
        // MainApplication.city as last set by a fix.
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "", MainApplication.city);

        query.setPageSize(30);
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                dissmissProgressDialog();
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        if (result.getQuery().equals(query)) {
                            List<PoiItem> poiItemList = result.getPois();
                            List<SuggestionCity> suggest = result.getSearchSuggestionCitys();
                            if (poiItemList != null && poiItemList.size() > 0) {
                                // Same repointing as the nearby search, so tipObject.get(position)
                                // in the click handler matches the keyword list shown.
                                tipObject = poiItemList;
                                inputTipAdapter.setList(tipObject);
                            } else if (suggest != null && suggest.size() > 0) {
                                showSuggestCity(suggest);
                            } else {
                                showToast("对不起，没有搜索到相关数据！");
                            }
                        }
                    } else {
                        showToast("对不起，没有搜索到相关数据！");
                    }
                } else {
                    showToast("rCode" + rCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                Log.e("e", "rCode" + i);
            }
        });
        poiSearch.searchPOIAsyn();
    }


    /**
     * 提示没回找到，推荐城市
     *
     * @param cities
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one toast text. For two suggested cities it is the header line plus two lines,
        // each with the labelled name, city code and ad code.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:" + cities.get(i).getCityCode() + "城市编码:" + cities.get(i).getAdCode() + "\n";
        }
        showToast(infomation);

    }


    /**
     * Shows the my-location button and the location dot. The accuracy circle gets fully
     * transparent stroke and fill and zero stroke width, so it does not show.
     */
    private void setUpMap() {
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.strokeColor(Color.argb(0x00, 0x00, 0x00, 0x00));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0x00, 0x00, 0x00, 0x00));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        myLocationStyle.myLocationType(0);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 4004 is the code passed by requestLocationPermission; results for any other code are
        // ignored here.
        if (requestCode == 4004) {
            // 请求被中断时结果数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocation();
            } else {
                showToast("未开启定位权限，请手动到设置去开去权限");
            }
            // The permission notice is hidden whether or not permission was granted.
            ll_permission_notice.setVisibility(View.GONE);
        }

    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Permission is requested only when both fine and coarse are denied; if coarse alone is
        // granted, location starts without asking for fine.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4004);
            ll_permission_notice.setVisibility(View.VISIBLE);
        } else {
            initLocation();
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // A new client is made on each call. It is reached from the permission check or from a
        // granted result, and no option object is set on it here.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.startLocation();//开始定位
    }

    private void viewSearch() {
        et_search_content = findViewById(R.id.et_search_content);
        et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns true only for the search IME action, consuming it; other actions pass
                // through as false.
                boolean isSearchEnabled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search_content = et_search_content.getText().toString();
                    if (!TextUtils.isEmpty(search_content)) {
                        mapview.setVisibility(View.GONE);
                        rv_address.setVisibility(View.GONE);
                        rv_search.setVisibility(View.VISIBLE);
                        keywordQuery(search_content);
                    } else {
                        // Empty text clears tipObject in place, which after a search empties the
                        // result list itself, then hands it back to the adapter; the visible views
                        // stay as they are.
                        if (inputTipAdapter != null && tipObject != null) {
                            tipObject.clear();
                            inputTipAdapter.setList(tipObject);
                        }
                    }
                    isSearchEnabled = true;
                }
                return isSearchEnabled;
            }
        });

        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the map and nearby list but leaves tipObject's entries in the hidden
                // search list.
                et_search_content.setText("");
                mapview.setVisibility(View.VISIBLE);
                rv_address.setVisibility(View.VISIBLE);
                rv_search.setVisibility(View.GONE);
            }
        });
    }

    private void viewPoiAdapter() {
        rv_address = findViewById(R.id.rv_address);
        rv_address.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with the empty initial list; nearby results arrive later through
        // setList.
        inputPoiAdapter = new AddressEditMapAdapter(poiObjects, this);
        rv_address.setAdapter(inputPoiAdapter);
        inputPoiAdapter.setOnItemClickListener(new AddressEditMapAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //回到上一页面为他们设值
                Intent intent = new Intent(AddressEditMapActivity.this, AddressEditActivity.class);
                // Coordinates are sent as strings by concatenation, so 116.397 becomes "116.397".
                // streetName carries getAdName and addressName carries the snippet.
                intent.putExtra("longitude", poiObjects.get(position).getLatLonPoint().getLongitude() + "");
                intent.putExtra("latitude", poiObjects.get(position).getLatLonPoint().getLatitude() + "");
                intent.putExtra("addName", poiObjects.get(position).getTitle());
                intent.putExtra("provinceName", poiObjects.get(position).getProvinceName());
                intent.putExtra("cityName", poiObjects.get(position).getCityName());
                intent.putExtra("streetName", poiObjects.get(position).getAdName());
                intent.putExtra("addressName", poiObjects.get(position).getSnippet());

                // The caller gets these extras with RESULT_OK; leaving through the title back
                // button finishes without setting a result here.
                setResult(RESULT_OK, intent);
                AddressEditMapActivity.this.finish();
            }
        });
    }

    private void viewTipAdapter() {
        rv_search = findViewById(R.id.rv_search);
        rv_search.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inputTipAdapter = new AddressEditMapAdapter(tipObject, this);
        rv_search.setAdapter(inputTipAdapter);
        inputTipAdapter.setOnItemClickListener(new AddressEditMapAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //回到上一页面为他们设值
                Intent intent = new Intent(AddressEditMapActivity.this, AddressEditActivity.class);
                // Same extras as the nearby list, read from tipObject so the keyword result at the
                // tapped position is returned.
                intent.putExtra("longitude", tipObject.get(position).getLatLonPoint().getLongitude() + "");
                intent.putExtra("latitude", tipObject.get(position).getLatLonPoint().getLatitude() + "");
                intent.putExtra("addName", tipObject.get(position).getTitle());
                intent.putExtra("provinceName", tipObject.get(position).getProvinceName());
                intent.putExtra("cityName", tipObject.get(position).getCityName());
                intent.putExtra("streetName", tipObject.get(position).getAdName());
                intent.putExtra("addressName", tipObject.get(position).getSnippet());

                setResult(RESULT_OK, intent);
                AddressEditMapActivity.this.finish();
            }
        });
    }

    private void viewMap() {
        mapview = findViewById(R.id.mapview);
        // Forwards the saved state so the map can restore itself; the lifecycle overrides keep
        // calling into it until customDestroy nulls it.
        mapview.onCreate(getThisActivitySavedInstanceState());

        // mAMap is fetched once; the guard stops a second call from resetting gestures, zoom and
        // the location style.
        if (mAMap == null) {
            mAMap = mapview.getMap();

            mAMap.getUiSettings().setRotateGesturesEnabled(false);//旋转

            // zoomTo sets the absolute level LEVEL, the same level used after a location fix.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(LEVEL));
            setUpMap();
        }
    }
}
