/*
 * Shows a paged, pull-to-refresh list of group activities fetched by posting to the shop API.
 * initView wires the list, the adapter and the refresh and load-more listener, and initData
 * requests the first page. getList sends currentPageNo and currentPageSize and parses the JSON
 * reply with Gson. setDataView then appends that page to groupObjects and passes the list to the
 * adapter. The listener and the request callbacks share currentPageNo, isLast and the isRefresh
 * and isLoadMore flags.
 */
package com.fenmerix.guoranhao.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.details.DetailsToGroupActivity;
import com.fenmerix.guoranhao.adapter.GroupAdapter;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.GroupListBean;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupFragment extends BaseFragment {

    private XRecyclerView rv_group;
    private GroupAdapter groupAdapter;
    private LinearLayout ll_no_data;

    private List<GroupListBean> groupObjects = new ArrayList<>();
    /**
     * One-based page counter, sent as pageNum.
     */
    private int currentPageNo = 1;
    private int currentPageSize = 10;
    /**
     * Copied from the latest response's isLastPage. While it is true, load-more makes no request
     * and only shows a toast.
     */
    private boolean isLast = false;
    /**
     * isRefresh and isLoadMore tell hideRefresh which spinner to stop.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;


    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initView(View v) {

        ll_no_data = (LinearLayout) v.findViewById(R.id.ll_no_data);
        rv_group = (XRecyclerView) v.findViewById(R.id.rv_group);

        rv_group.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rv_group.setRefreshProgressStyle(22);
        rv_group.setLoadingMoreProgressStyle(7);
        rv_group.setArrowImageView(R.mipmap.iconfont_downgrey);

        rv_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The list is emptied before the request, so page 1 replaces what was shown
                // instead of adding to it.
                clearAdapter();
                isRefresh = true;
                currentPageNo = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                isLoadMore = true;
                if (isLast) {
                    showToast("当前已经没有更多数据了");
                    // No request is made, so the load-more spinner has to be stopped here;
                    // onFinish will not run.
                    hideRefresh();
                    return;
                }
                // The page number advances before the request. A failed request moves it back,
                // so the next load-more asks for the same page again.
                currentPageNo++;
                getList();
            }
        });

        groupAdapter = new GroupAdapter(groupObjects, getActivity());
        rv_group.setAdapter(groupAdapter);

        groupAdapter.setOnItemClickListener(new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Only items whose actStatus is 0 or 1 open DetailsToGroupActivity, with the
                // item's id passed as actId. Any other status ignores the click.
                if (groupObjects.get(position).getActStatus() == 0 || groupObjects.get(position).getActStatus() == 1){
                    Intent intent = new Intent(getActivity(), DetailsToGroupActivity.class);
                    intent.putExtra("actId",groupObjects.get(position).getId());
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void customDestroy() {
    }

    @Override
    protected void initData() {
        getList();
    }

    //清空adapter
    private void clearAdapter() {
        if (groupObjects != null) {
            groupObjects.clear();
            groupAdapter.notifyDataSetChanged();
        }
    }


    private void hideRefresh() {
        if (isRefresh) {
            rv_group.refreshComplete();
        }
        if (isLoadMore) {
            rv_group.loadMoreComplete();
        }
    }

    private void setDataView(ResultsListToPagination<GroupListBean> groupListBean) {
        // isLast is read from every response, so a refresh clears it again when page 1 is not the
        // last page.
        isLast = groupListBean.getData().isLastPage();
        List<GroupListBean> objects = groupListBean.getData().getObjects();
        // Only page 1 chooses between the list and the empty view. On later pages an empty list
        // adds nothing, and a null list makes addAll throw, which the catch in onSucceed handles.
        if (currentPageNo == 1) {
            if (objects == null || objects.size() == 0) {
                rv_group.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                return;
            } else {
                rv_group.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
            }

        }
        // groupObjects keeps every page loaded so far. For example, after pages 1 and 2 of size 10
        // it holds up to 20 items, and the whole list goes to the adapter.
        groupObjects.addAll(objects);
        groupAdapter.setList(groupObjects);
    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "group_act_list");
        map.put("pageNum", currentPageNo + "");
        map.put("pageSize", currentPageSize + "");
        map.put("ignoreId", "");

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onSucceed(String result) {
                Type type = new TypeToken<ResultsListToPagination<GroupListBean>>() {
                }.getType();
                ResultsListToPagination<GroupListBean> resultData = null;
                try {
                    // Both a parse error and an exception thrown in setDataView land in the catch
                    // below.
                    resultData = new Gson().fromJson(result, type);
                    setDataView(resultData);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (currentPageNo > 1) currentPageNo--;
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the spinners stop either way.
                hideRefresh();
            }

            @Override
            public void onFailed(String error) {
                // The floor of 1 keeps a failed first load or refresh from moving the counter to
                // 0.
                if (currentPageNo > 1) currentPageNo--;
            }
        });
    }
}
