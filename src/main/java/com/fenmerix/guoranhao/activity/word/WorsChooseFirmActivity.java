/*
 * Lets the user pick a store for a group-buy activity and hands the choice back to the activity
 * that started it. initNetData reads the user and activity ids from the launching Intent, then
 * starts one high-accuracy location request while a progress dialog shows. The location callback
 * stores the coordinates if locating worked, stops the client and requests the store list either
 * way. The server's reply refills firmObjects, a list the adapter shares. Tapping a row returns
 * that store's details with RESULT_OK and closes the screen, and customDestroy releases the
 * location client and the dialog.
 */
package com.fenmerix.guoranhao.activity.word;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.SubmitGroupOrderActivity;
import com.fenmerix.guoranhao.activity.firm.FirmMapActivity;
import com.fenmerix.guoranhao.adapter.FirmListChooseAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorsChooseFirmActivity extends BaseActivity {

    /**
     * Both fields can still be null if teardown comes before initLocation has run, hence the
     * checks.
     */
    @Override
    protected void customDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_firm_list;
    }

    private XRecyclerView rv_firm;
    private ImageView iv_firm_map;
    private TextView tv_current_position, tv_show_all;
    /**
     * The adapter holds this same list by reference, and setDataView clears and refills it in
     * place rather than replacing it, so the adapter's rows and firmObjects.get(position) in the
     * click handler stay in step.
     */
    private List<FirmBean> firmObjects = new ArrayList<>();
    private FirmListChooseAdapter firmListAdapter;

    /**
     * Read from the launching Intent's extras in initNetData and sent with every store-list
     * request.
     */
    private String cuserId, activityId;
    /**
     * Set only by a successful location fix; until then they keep Java's default 0.0, which
     * getList sends as the string "0.0".
     */
    private double mLatitude, mLongitude;
    private String mCounty, mStreet;
    private final int LEVEL = 17;
    private ProgressDialog dialog;

    @Override
    protected void initView() {
        setTitle("选择门店");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This overwrites the "" initializer, and becomes null if the caller passed no such extra;
        // it is handed to the adapter with each loaded list.
        chooseFirmId = getIntent().getStringExtra("chooseFirmId");
        tv_current_position = findViewById(R.id.tv_current_position);
        iv_firm_map = findViewById(R.id.iv_firm_map);
        iv_firm_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FirmMapActivity.class);
            }
        });

        tv_show_all = findViewById(R.id.tv_show_all);
        tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-sends the request with whatever coordinates are stored at the time of the
                // tap.
                getList();
            }
        });
        rv_firm = findViewById(R.id.rv_firm);
        rv_firm.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_firm.setRefreshProgressStyle(22);
        rv_firm.setLoadingMoreProgressStyle(7);
        rv_firm.setPullRefreshEnabled(false);
        rv_firm.setLoadingMoreEnabled(false);
        rv_firm.setArrowImageView(R.mipmap.iconfont_downgrey);
        firmListAdapter = new FirmListChooseAdapter(firmObjects, this);
        rv_firm.setAdapter(firmListAdapter);
        firmListAdapter.setOnItemClickListener(new FirmListChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes firmObjects directly, which is valid because the adapter
                // displays this same list.
                FirmBean bean = firmObjects.get(position) ;
                //把返回数据存入Intent
                Intent intent = new Intent(WorsChooseFirmActivity.this, SubmitGroupOrderActivity.class);
                // setResult only returns this Intent as result data to the activity that started
                // this one, so naming SubmitGroupOrderActivity starts nothing; the five extras
                // carry the chosen store back.
                intent.putExtra("chooseFirmId", bean.getId());
                intent.putExtra("chooseFirmName", bean.getFirmName());
                intent.putExtra("chooseFirmAddress", bean.getAddress());
                intent.putExtra("chooseFirmPickUpTime", bean.getPickUpTime());
                intent.putExtra("chooseFirmLinkTel", bean.getLinkTel());
                //设置返回码和返回携带的数据
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private String chooseFirmId = "";

    @Override
    protected void initNetData() {
        // getExtras() must not be null here, so this screen has to be launched with an extras
        // bundle.
        cuserId = getIntent().getExtras().getString("cuserId");
        activityId = getIntent().getExtras().getString("activityId");
        // No list is requested at this point; the first getList call comes from the location
        // callback.
        initLocation();
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        mLocationOption.setOnceLocationLatest(true);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // The dialog is created once and shown again on later calls; the location callback or
        // customDestroy dismisses it.
        if (dialog == null) {
            dialog = ProgressDialog.show(this, "", "定位中...");
        } else {
            dialog.show();
        }
    }

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null result skips the field updates but still falls through to stopping the
            // client, loading the list and closing the dialog.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    mLongitude = amapLocation.getLongitude();//获取经度
                    mLatitude = amapLocation.getLatitude();//获取纬度
                    mCounty = amapLocation.getCityCode();//城市编码
                    mStreet = amapLocation.getAdCode();//区域编码
                    Log.e("定位成功", "与服务器数据做比对" + amapLocation.toString());
                    tv_current_position.setText(amapLocation.getAddress());
                    tv_current_position.setTextColor(getResources().getColor(R.color.black));
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                    // Error code 12 gets its own message pointing the user to settings, and any
                    // other non-zero code gets a generic retry text; both use R.color.main_color
                    // instead of black.
                    if (amapLocation.getErrorCode() == 12) {
                        tv_current_position.setText("定位权限未开启，前往设置去打开");
                        tv_current_position.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        //定位失败
                        tv_current_position.setText("定位失败，请重试");
                        tv_current_position.setTextColor(getResources().getColor(R.color.main_color));
                    }
                }
            }
            // This runs after success, failure and null results alike, so the store list is always
            // requested after the first report, with 0.0 coordinates if no fix was obtained.
            mLocationClient.stopLocation();
            getList();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    //加载数据进Adapter
    private void setDataView(ResultsList<FirmBean> objPageBean) {
        // Clears and refills the shared list, passes it to the adapter with the chosen id, and
        // hides the show-all button after every parsed reply.
        firmObjects.clear();
        List<FirmBean> list = objPageBean.getData();
        firmObjects.addAll(list);
        firmListAdapter.setList(firmObjects, chooseFirmId);
        tv_show_all.setVisibility(View.GONE);
    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        // Each call rebuilds the form from the current fields, so a call made after a fix sends
        // the new position.
        map.put("method", "new_activity_firms");
        map.put("cuserId", cuserId);
        map.put("activityId", activityId);
        map.put("longitude", "" + mLongitude);
        map.put("latitude", "" + mLatitude);
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onSucceed(String response) {
                try {
                    // The anonymous TypeToken subclass keeps the full ResultsList<FirmBean> type
                    // so Gson builds FirmBean elements; a reply that fails to parse throws before
                    // setDataView, is only printed, and leaves the screen as it was.
                    Type type = new TypeToken<ResultsList<FirmBean>>() {
                    }.getType();
                    ResultsList<FirmBean> obj = new Gson().fromJson(response, type);
                    setDataView(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String ex) {
                // Failures are only logged, so the list and the show-all button stay as they were.
                Log.e("", ex);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
