/*
 * Shows one page of home-screen entrance icons in a five-column grid. The icons arrive as a JSON
 * string in the fragment's activeList argument. initView parses that string with Gson and hands
 * the list to the adapter. A tap passes the tapped entry's icon type, params, title and url to
 * ActiveUtils.jumpType.
 */
package com.fenmerix.guoranhao.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.HomeActiveAdapter;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.Home2Bean;
import com.fenmerix.guoranhao.utils.ActiveUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActiveFragment extends BaseFragment {

    private RecyclerView rv_active;
    private HomeActiveAdapter activeAdapter;
    private List<Home2Bean.EntranceListBean> activeList = new ArrayList<>();
    private String jsonData;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_active_pager;
    }

    @Override
    protected void initView(View v) {
        rv_active = (RecyclerView) v.findViewById(R.id.rv_active);
        // 5 is the column count, so ten entries fill two rows.
        rv_active.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        activeAdapter = new HomeActiveAdapter(getActivity());
        rv_active.setAdapter(activeAdapter);

        Bundle arguments = getArguments();
        // The argument must hold a JSON array of EntranceListBean objects. It is parsed again each
        // time the view is built.
        jsonData = arguments.getString("activeList");
        activeList = new Gson().fromJson(jsonData, new TypeToken<List<Home2Bean.EntranceListBean>>() {
        }.getType());

        activeAdapter.setData(activeList);


        activeAdapter.setOnItemClickLitener(new HomeActiveAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击的item对应的数据
                Home2Bean.EntranceListBean listBean = activeList.get(position);

                Home2Bean.EntranceListBean.IconBean iconBean = listBean.getIcon();//获取icon模块的整个对象
                String type = iconBean.getType();//获取type用户判断类型
                String params = listBean.getParams();//获取商品或者分类的ID，url类型中参数
                String title = iconBean.getTitle();//获取分类或商品的标题
                String url = iconBean.getUrl();//当时url类型的时候，代表地址

                ActiveUtils.jumpType(getActivity(), type, params, title, url);
            }
        });

    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void initData() {
    }
}
