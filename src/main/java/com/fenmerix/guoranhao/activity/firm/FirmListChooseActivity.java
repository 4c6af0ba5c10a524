/*
 * Shows a list of stores for the user to pick one, then returns the picked store to the caller. On
 * start the device is located once with the AMap location client. Whatever the outcome, the
 * location listener stops locating, requests the store list with the stored coordinates, and
 * closes the progress dialog. The first response fills the list with at most three stores and
 * reveals the show-all button. Any later response, from show-all or pull-to-refresh, fills the
 * list with every returned store and hides the button. Tapping a store puts its id, name, address,
 * pick-up time and phone into the result intent and finishes the activity.
 */
package com.fenmerix.guoranhao.activity.firm;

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
import com.fenmerix.guoranhao.adapter.FirmListChooseAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.FirmListBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmListChooseActivity extends BaseActivity {
    private TextView tv_current_position;
    private ImageView iv_firm_map;
    private TextView tv_show_all;
    private XRecyclerView rv_firm;
    private FirmListChooseAdapter firmListAdapter;
    /**
     * Backing list shared with the adapter, which receives this same instance, so clearing it here
     * and calling notifyDataSetChanged empties the visible rows.
     */
    private List<FirmBean> firmObjects = new ArrayList<>();
    /**
     * Taken from the opening intent and passed to the adapter with every setList call; it is null
     * when the caller did not put the extra.
     */
    private String chooseFirmId = "";

    /**
     * Neither paging value changes, so every request asks for page 1 with up to 100 stores.
     */
    private int currentPageNo = 1;
    private int currentPageSize = 100;

    /**
     * True until the first response is shown; setDataView uses it to decide whether to trim the
     * list to three rows.
     */
    private boolean isFirst = true;
    /**
     * Set by pull-to-refresh so hideRefresh knows to end the refresh animation once the request
     * finishes.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private ProgressDialog dialog;
    //地图缩放级别
    private final int LEVEL = 17;

    /**
     * Coordinates of the last successful fix; they stay 0.0 if no fix succeeded, and getList then
     * sends "0.0" for both.
     */
    private double mLongitude;
    private double mLatitude;
    private String mCounty;
    private String mStreet;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_firm_list;
    }

    @Override
    protected void initView() {
        setTitle("选择门店");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        chooseFirmId = intent.getStringExtra("chooseFirmId");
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
                // Requests the same page again; because isFirst is already false by then, the
                // response is shown in full.
                getList();
            }
        });
        rv_firm = findViewById(R.id.rv_firm);
        rv_firm.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //设置刷新样式
        rv_firm.setRefreshProgressStyle(22);
        rv_firm.setLoadingMoreProgressStyle(7);
        //设置刷新可用
        rv_firm.setPullRefreshEnabled(true);
        // Only pull-to-refresh is used here; loading more is switched off and onLoadMore is left
        // empty.
        rv_firm.setLoadingMoreEnabled(false);
        //设置刷新头部
        rv_firm.setArrowImageView(R.mipmap.iconfont_downgrey);
        //设置加载更多Listener
        rv_firm.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clears the rows before the new request; the response then fills every store,
                // provided the first response has already cleared isFirst.
                clearAdapter();
                isRefresh = true;
                getList();

            }

            @Override
            public void onLoadMore() {
            }
        });
        firmListAdapter = new FirmListChooseAdapter(firmObjects, this);
        rv_firm.setAdapter(firmListAdapter);
        firmListAdapter.setOnItemClickListener(new FirmListChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes firmObjects directly, the same list the adapter displays.
                FirmBean firmBean=firmObjects.get(position);
                Intent intent = new Intent(FirmListChooseActivity.this, SubmitGroupOrderActivity.class);
                intent.putExtra("chooseFirmId",firmBean.getId());
                intent.putExtra("chooseFirmName",firmBean.getFirmName());
                intent.putExtra("chooseFirmAddress",firmBean.getAddress());
                intent.putExtra("chooseFirmPickUpTime",firmBean.getPickUpTime());
                intent.putExtra("chooseFirmLinkTel",firmBean.getLinkTel());
                // The caller reads the choice from these extras; the id comes from the tapped row,
                // not from chooseFirmId.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void customDestroy() {
        // The client is null if initNetData never ran initLocation.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void initNetData() {
        // The list is not loaded here; it is requested from the location callback so that the
        // request carries the fix's coordinates.
        initLocation();
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null location skips both branches but still reaches the stop, fetch and dismiss
            // steps below.
            if (null != location) {
                if (location.getErrorCode() == 0) {

                    mLongitude = location.getLongitude();
                    mLatitude = location.getLatitude();
                    mCounty = location.getCityCode();
                    mStreet = location.getAdCode();

                    Log.e("定位成功", "与服务器数据做比对" + location.toString());
                    // getAddress has a value because initLocation asks for address info with
                    // setNeedAddress(true).
                    tv_current_position.setText(location.getAddress());
                    tv_current_position.setTextColor(getResources().getColor(R.color.black));

                } else {
//                    定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                    // Error code 12 gets a prompt to turn on the location permission in settings;
                    // every other error gets a generic retry message, both in the highlight
                    // colour.
                    if (location.getErrorCode() == 12) {
                        tv_current_position.setText("定位权限未开启，前往设置去打开");
                        tv_current_position.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        tv_current_position.setText("定位失败，请重试");
                        tv_current_position.setTextColor(getResources().getColor(R.color.main_color));
                    }

                }
            }
            // Runs after every callback, success or not: locating stops after the first result,
            // the list is fetched with whatever coordinates are stored, and the dialog opened in
            // initLocation is closed.
            mLocationClient.stopLocation();
            getList();
            if (dialog != null)
                dialog.dismiss();
        }
    };

    private void initLocation() {
        // A new client is built on each call and reports to mLocationListener; high-accuracy mode
        // and address info are requested.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);

        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        // The locating dialog stays up until the listener dismisses it.
        if (dialog == null)
            dialog = ProgressDialog.show(this, "", "定位中...");
        else
            dialog.show();
    }

    private void clearAdapter() {
        if (firmObjects != null) {
            firmObjects.clear();
            firmListAdapter.notifyDataSetChanged();
        }
    }

    private void hideRefresh() {
        // Ends only the animation whose flag is set.
        if (isRefresh) {
            rv_firm.refreshComplete();
        }
        if (isLoadMore) {
            rv_firm.loadMoreComplete();
        }
    }

    private void setDataView(ResultsData<FirmListBean> resultsData) {
        // Throws if the response lacks data or its page; the exception is caught in getList's
        // onSucceed before the list is cleared, so the old rows stay.
        List<FirmBean> firmList = resultsData.getData().getHasPage().getObjects();
        firmObjects.clear();
        // First response shows at most three stores: 5 returned stores give 3 rows, 2 returned
        // stores give 2 rows; in both cases the show-all button becomes visible.
        if (isFirst) {
            isFirst = false;
            tv_show_all.setVisibility(View.VISIBLE);//开启“查看全部门店”按钮
            if (firmList.size() >= 3) {   //首次只展示3个
                for (int i = 0; i < 3; i++) {
                    firmObjects.add(firmList.get(i));
                }
                firmListAdapter.setList(firmObjects,chooseFirmId);
            } else {
                for (int i = 0; i < firmList.size(); i++) {
                    firmObjects.add(firmList.get(i));
                }
                firmListAdapter.setList(firmObjects,chooseFirmId);
            }

        } else {
            // Every later response shows the whole list, for example all 5 stores, and hides the
            // button.
            tv_show_all.setVisibility(View.GONE);//隐藏“查看全部门店”按钮
            firmObjects.addAll(firmList);
            firmListAdapter.setList(firmObjects,chooseFirmId);
        }
    }

    private void getList() {
        // All values are strings; numbers become text by concatenation, so 100 becomes "100" and a
        // latitude of 30.25 becomes "30.25".
        Map mapParams = new HashMap();
        mapParams.put("method", "choose_firm_list_and_atm");
        mapParams.put("pageNo", currentPageNo + "");
        mapParams.put("pageSize", currentPageSize + "");

        mapParams.put("county", "");
        mapParams.put("firmType", "");
        mapParams.put("sortType", "1");
        mapParams.put("longitude", mLongitude + "");
        mapParams.put("latitude", mLatitude + "");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", mapParams, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    Type objectType = new TypeToken<ResultsData<FirmListBean>>() {
                    }.getType();
                    // Gson needs the TypeToken to keep the generic FirmListBean type inside
                    // ResultsData; a parse or display error is only logged and the list keeps its
                    // rows.
                    ResultsData<FirmListBean> resultsData = new Gson().fromJson(result, objectType);
                    setDataView(resultsData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
                // A failed request only logs; the list keeps its previous rows.
                Log.e("", result);
            }

            @Override
            public void onFinish() {
                // Stops the refresh header once the request reports it has finished.
                hideRefresh();
            }
        });
    }
}
