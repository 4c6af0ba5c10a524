/*
 * Shows a paged list of orders (orderType "2") in a pull-to-refresh recycler view, filtered by a
 * status taken from the fragment arguments. The loading listener, initData and onResume set
 * currentPageNo and call getList, whose callback parses the JSON with Gson and passes it to
 * setDataView to replace or extend orderBeans, the list the adapter displays. Adapter item
 * callbacks open the detail screen, show a pickup code image, or post delete and confirm-receipt
 * requests that reload page 1 when they succeed. A failed or unparsable list response steps
 * currentPageNo back, so the next load-more asks for the same page again.
 */
package com.fenmerix.guoranhao.fragment.order;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGroupActivity;
import com.fenmerix.guoranhao.adapter.OrderListToGroupAdapter;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.OrderListToGroupBean;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼团订单列表内容
 */
public class OrderListToGroupFragment extends BaseFragment {

    private XRecyclerView rv_data;
    private LinearLayout ll_no_data;
    
    private OrderListToGroupAdapter orderAdapter;
    private List<OrderListToGroupBean> orderBeans = new ArrayList<>();
    /**
     * Default status sent with each list request; initData overwrites it from the "chooseStatus"
     * argument before the first request.
     */
    private String chooseStatus = "4";
    /**
     * 1-based page index of the latest list request; refresh, onResume and the delete and confirm
     * reloads reset it to 1, load-more increments it, and a failed response decrements it again
     * when above 1.
     */
    private int currentPageNo = 1;
    private int currentPageSize = 10;
    /**
     * Copied from the server's last-page flag after each parsed response; while true, load-more
     * shows a toast instead of sending a request.
     */
    private boolean isLast = false;
    
    /**
     * These flags tell hideRefresh which spinner to stop; each is set when its gesture starts.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    
    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_order_list_to_goods;
    }

    @Override
    protected void initView(View view) {
        ll_no_data = view.findViewById(R.id.ll_no_data);
        
        rv_data = view.findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_data.setRefreshProgressStyle(22);
        rv_data.setLoadingMoreProgressStyle(7);
        rv_data.setArrowImageView(R.mipmap.iconfont_downgrey);
        rv_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Empties the visible list at once so old rows are not shown while page 1 loads.
                clearAdapter();
                isRefresh = true;
                currentPageNo = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                if (isLast) {
                    showToast("\u5f53\u524d\u5df2\u7ecf\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    // No request is sent on this path, so onFinish will not stop the load-more
                    // spinner; it must be stopped here.
                    hideRefresh();
                } else {
                    currentPageNo++;
                    getList();
                }
            }
        });
        
        // The adapter is built on the same list object as orderBeans, so clearing or adding to
        // orderBeans changes what it shows once it is notified.
        orderAdapter = new OrderListToGroupAdapter(getActivity(), orderBeans);
        rv_data.setAdapter(orderAdapter);
        // Each callback finds its order by indexing orderBeans with the adapter position, so
        // positions must match the list order.
        orderAdapter.setItemClickListener(new OrderListToGroupAdapter.ItemClickListener() {
            @Override
            public void onDetail(int position) {
                Intent intent = new Intent(getActivity(), OrderDetailsToGroupActivity.class);
                intent.putExtra("OrderCode", orderBeans.get(position).getOrderInfo().getOrderCode());
                getActivity().startActivity(intent);
            }

            @Override
            public void onDel(int position) {
                showDelDialog(position, orderBeans.get(position).getOrderInfo().getOrderCode());
            }

            @Override
            public void getErcode(int position) {
                showPickupErcodeDialog(orderBeans.get(position).getOrderInfo().getOrderCode());
            }

            @Override
            public void confirmReceipt(int position) {
                getConfirmReceipt(position, orderBeans.get(position).getOrderInfo().getOrderCode());
            }

            // Invite opens the same detail screen, with the same extra, as onDetail.
            @Override
            public void onInvite(int position) {
                Intent intent = new Intent(getActivity(), OrderDetailsToGroupActivity.class);
                intent.putExtra("OrderCode", orderBeans.get(position).getOrderInfo().getOrderCode());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // Requires arguments to be set; if the key is missing, Bundle.getString returns null and
        // that null is sent as the status.
        chooseStatus = getArguments().getString("chooseStatus");
        getList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading from page 1 drops any later pages already shown, because setDataView clears
        // the list when currentPageNo is 1.
        currentPageNo = 1;
        getList();
    }

    @Override
    protected void customDestroy() {

    }

    private void clearAdapter() {
        if (orderBeans != null) {
            orderBeans.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the completion call for a gesture whose flag is set is made.
     */
    private void hideRefresh() {
        if(isRefresh) {
            rv_data.refreshComplete();
        }
        if(isLoadMore) {
            rv_data.loadMoreComplete();
        }
    }

    private void showPickupErcodeDialog(String orderCode) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_pickup_ercode, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        ImageView iv_pickup_ercode = view.findViewById(R.id.iv_pickup_ercode);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.show();
        // The empty listener consumes clicks on the dialog content so they do nothing.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The pickup code image is fetched from the server with the order code in the query
        // string; if loading fails, the bundled erweima image is shown instead.
        Glide.with(getActivity()).load("https://api.shop.example/server/api.do"+
                "?method=group_order_pick_up_code"+
                "&orderCode=" + orderCode).error(R.mipmap.erweima).into(iv_pickup_ercode);
    }

    private void showDelDialog(final int position, final String orderCode) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_sure = view.findViewById(R.id.tv_sure);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        dialog.setView(view);
        // The user must tap cancel or confirm to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        tv_title.setText("\u786e\u8ba4\u5220\u9664\u8ba2\u5355?");
        tv_content.setText("\u5220\u9664\u4e4b\u540e\u8ba2\u5355\u65e0\u6cd5\u6062\u590d\uff0c\u65e0\u6cd5\u5904\u7406\u60a8\u7684\u552e\u540e\u95ee\u9898\uff0c\u8bf7\u614e\u91cd\u8003\u8651\u3002");
        tv_cancel.setText("\u53d6\u6d88");
        tv_sure.setText("\u786e\u8ba4");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is only sent after confirmation, and the dialog closes before
                // it starts.
                dialog.dismiss();
                getDel(position, orderCode);
            }
        });
    }


    /**
     * Page 1 replaces the list and switches between the recycler and the empty view; later pages
     * append. Example: with pageSize 10, page 1 returning 10 orders shows 10 rows and page 2
     * returning 4 shows 14; page 1 returning none hides the recycler and returns before setList.
     */
    private void setDataView(ResultsListToPagination<OrderListToGroupBean> resultsListToPagination) {
        // Read before the empty check, so an empty page 1 still records whether the server reports
        // the last page.
        isLast = resultsListToPagination.getData().isLastPage();
        List<OrderListToGroupBean> dataBeans = resultsListToPagination.getData().getObjects();
        if (currentPageNo == 1) {
            orderBeans.clear();
            if (dataBeans == null || dataBeans.size() == 0) {
                rv_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                return;
            }
            rv_data.setVisibility(View.VISIBLE);
            ll_no_data.setVisibility(View.GONE);
        }
        orderBeans.addAll(dataBeans);
        orderAdapter.setList(orderBeans);
    }

    private void getList() {
        // 请求参数
        Map<String, String> map = new HashMap<>();
        // Every request in this class sends the same four identity fields read from
        // SharedPreferencesUtil, followed by method-specific fields.
        map.put("method", "group_order_list2");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // The source value is the literal text "userId" followed by the stored user id.
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("orderType", "2");
        map.put("status", chooseStatus);
        // Paging values are sent as decimal strings, e.g. page 3 with size 10 gives "3" and "10".
        map.put("pageNo", currentPageNo + "");
        map.put("pageSize", currentPageSize + "");
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    // 解析结果
                    Type type = new TypeToken<ResultsListToPagination<OrderListToGroupBean>>() {}.getType();
                    // The TypeToken keeps the generic type argument, so Gson builds
                    // OrderListToGroupBean objects for the nested items instead of generic maps.
                    ResultsListToPagination<OrderListToGroupBean> resultsListToPagination = new Gson().fromJson(result, type);
                    // 处理结果
                    setDataView(resultsListToPagination);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure rolls the page back like a network failure, so retrying
                    // load-more asks for the same page.
                    if (currentPageNo > 1) {
                        currentPageNo--;
                    }
                }
            }
            
            @Override
            public void onFailed(String message) {
                // Example: load-more on page 2 sets currentPageNo to 3; if that request fails it
                // returns to 2, and the next load-more asks for 3 again. Page 1 is never moved
                // below 1.
                if (currentPageNo > 1) {
                    currentPageNo--;
                }
            }

            @Override
            public void onFinish() {
                // 关闭刷新视图
                hideRefresh();
            }
        });
    }

    /**
     * Posts order_del for the given order code; on success the list reloads from page 1 so it
     * reflects the server, and on failure nothing changes on screen.
     */
    private void getDel(final int position, String orderCode) {
        // 请求参数
        Map<String, String> map = new HashMap<>();
        map.put("method", "order_del");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("orderCode", orderCode);
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    // The list is reloaded from the server instead of removing the row locally,
                    // which keeps orderBeans and the adapter positions in step with the server's
                    // data.
                    currentPageNo = 1;
                    getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Posts order_take_delivery for the given order code, then reloads page 1 on success so the
     * order's new status is shown; failures leave the list unchanged.
     */
    private void getConfirmReceipt(final int position, String orderCode) {
        // 请求参数
        Map<String, String> map = new HashMap<>();
        map.put("method", "order_take_delivery");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("orderCode", orderCode);
        MyHttpRequest.getInstance().post(getActivity(), "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    // Same reload as after a delete: the page is reset first so setDataView
                    // replaces the list rather than appending to it.
                    currentPageNo = 1;
                    getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
