/*
 * Shows the signed-in user's wallet transactions as a paged list with two tabs: consumption (type
 * "2", the default) and recharge (type "1"). The first load, tab clicks and pull-to-refresh each
 * set currentPageNo and call getList, which posts the user id, type and page to the server. Each
 * reply is parsed with Gson and passed to setDataView, which records whether it is the last page
 * and then appends rows to the shared transactionBeans list, or shows the no-data view when page 1
 * is empty. The callback's onFinish stops the refresh and load-more animations.
 */
package com.fenmerix.guoranhao.activity.wallet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.WalletTransactionAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.bean.WalletTransactionBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包交易明细
 */
public class WalletTransactionActivity extends BaseActivity {
    private LinearLayout ll_consumption;//消费
    private TextView tv_consumption;
    private View tv_consumption_line;
    private LinearLayout ll_recharge;//充值
    private TextView tv_recharge;
    private View tv_recharge_line;

    private LinearLayout ll_no_data;
    private XRecyclerView rv_data;
    private WalletTransactionAdapter transactionAdapter;
    private List<WalletTransactionBean> transactionBeans = new ArrayList<>();
    /**
     * Sent as the request's type parameter and passed to the adapter; a tab click sets it before
     * reloading, so each fetch matches the highlighted tab.
     */
    private String type = "2";//1充值2消费
    /**
     * A 1-based page number; load-more raises it before the request, and the failure paths lower
     * it again, never below 1.
     */
    private int currentPageNo = 1;
    private int currentPageSize = 20;
    /**
     * Copied from each parsed reply; while it is true, load-more shows a toast and sends no
     * request.
     */
    private boolean isLast = false;
    /**
     * Set by the loading listener and read by hideRefresh to choose which XRecyclerView animation
     * to finish.
     */
    private boolean isRefresh = false, isLoadMore = false;//是否是上啦还是下啦

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_wallet_transaction;
    }

    @Override
    protected void initView() {
        setTitle("交易明细");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_consumption = findViewById(R.id.ll_consumption);
        tv_consumption = findViewById(R.id.tv_consumption);
        tv_consumption_line = findViewById(R.id.tv_consumption_line);
        ll_recharge = findViewById(R.id.ll_recharge);
        tv_recharge = findViewById(R.id.tv_recharge);
        tv_recharge_line = findViewById(R.id.tv_recharge_line);
        ll_consumption.setOnClickListener(this);
        ll_recharge.setOnClickListener(this);

        ll_no_data = findViewById(R.id.ll_no_data);
        rv_data = findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_data.setRefreshProgressStyle(22);
        rv_data.setLoadingMoreProgressStyle(7);
        rv_data.setArrowImageView(R.mipmap.iconfont_downgrey);
        rv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Rows vanish at once, before the page-1 request, so setDataView fills an empty
                // list.
                clearAdapter();
                isRefresh = true;
                currentPageNo = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // No request runs on this path, so no onFinish fires, and hideRefresh must stop
                // the spinner here.
                if (isLast) {
                    showToast("当前已经没有更多数据了");
                    hideRefresh();
                    return;
                }
                currentPageNo++;
                getList();
            }
        });
        // The adapter is built on transactionBeans itself; later code changes that same list and
        // notifies the adapter instead of replacing the list.
        transactionAdapter = new WalletTransactionAdapter(transactionBeans, getActivity());
        rv_data.setAdapter(transactionAdapter);
    }

    @Override
    protected void initNetData() {
        updateCurrentIndex(1);
        getList();
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Both tabs follow the same order: set type, restyle the tabs, empty the list, reset to
        // page 1, then fetch, so rows from the two tabs never mix.
        switch (v.getId()) {
            case R.id.ll_consumption:
                type = "2";
                updateCurrentIndex(1);
                transactionBeans.clear();
                transactionAdapter.notifyDataSetChanged();
                currentPageNo = 1;
                getList();
                break;
            case R.id.ll_recharge:
                type = "1";
                updateCurrentIndex(2);
                transactionBeans.clear();
                transactionAdapter.notifyDataSetChanged();
                currentPageNo = 1;
                getList();
                break;
        }
    }

    /**
     * Index 1 marks consumption as active, and 2 marks recharge. The other tab turns black and its
     * underline becomes INVISIBLE, so it keeps its layout space. Any other index changes nothing.
     */
    private void updateCurrentIndex(int index) {
        switch (index) {
            case 1:
                tv_consumption.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_recharge.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_consumption_line.setVisibility(View.VISIBLE);
                tv_recharge_line.setVisibility(View.INVISIBLE);

                break;
            case 2:
                tv_consumption.setTextColor(getActivity().getResources().getColor(R.color.black));
                tv_recharge.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tv_consumption_line.setVisibility(View.INVISIBLE);
                tv_recharge_line.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 清除适配器数据
     */
    private void clearAdapter() {
        if (transactionBeans != null) {
            transactionBeans.clear();
            transactionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 关闭刷新加载动画的控件
     */
    private void hideRefresh() {
        if (isRefresh)
            rv_data.refreshComplete();
        if (isLoadMore)
            rv_data.loadMoreComplete();
    }

    private void setDataView(ResultsListToPagination<WalletTransactionBean> resultsToPagination) {
        isLast = resultsToPagination.getData().isLastPage();
        List<WalletTransactionBean> datas = resultsToPagination.getData().getList();
        // Only page 1 chooses between the list and the no-data view; an empty page 1 returns
        // before the list is touched.
        if (currentPageNo == 1) {
            if (datas == null || datas.size() == 0) {
                rv_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                return;
            } else {
                rv_data.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
            }
        }
        // Later pages are appended; with a page size of 20, page 3 adds rows 41 to 60 after the
        // first 40.
        transactionBeans.addAll(datas);
        transactionAdapter.setList(transactionBeans,type);
    }

    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "user_consume_rcd");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("type", type);
        params.put("pageNo", "" + currentPageNo);
        params.put("pageSize", "" + currentPageSize);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String response) {
                try {
                    // This local hides the field named type inside onSucceed; the field still
                    // reaches the adapter through setDataView.
                    Type type = new TypeToken<ResultsListToPagination<WalletTransactionBean>>() {
                    }.getType();
                    ResultsListToPagination<WalletTransactionBean> resultsToPagination = new Gson().fromJson(response, type);
                    setDataView(resultsToPagination);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The page is given back: if onLoadMore moved from page 2 to 3 and parsing
                    // fails, the counter returns to 2, so the next load-more asks for page 3
                    // again.
                    if (currentPageNo > 1) {
                        currentPageNo--;
                    }
                    showToast("数据加载失败");
                }
            }

            @Override
            public void onFailed(String response) {
                // The same rollback as for a parse failure, but with no toast.
                if (currentPageNo > 1) {
                    currentPageNo--;
                }
            }

            @Override
            public void onFinish() {
                hideRefresh();
            }
        });
    }
}
