/*
 * Shows first-level home categories, each with a title, a "more" link and a nested three-column
 * grid of its goods drawn by HomeCat2Adapter. onBindViewHolder builds the inner grid from the
 * category's goods list and sends both goods taps and "more" taps to one OnItemClickListener with
 * the category position. setList replaces the categories and rebinds them, and a null list shows
 * no rows.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.Home1Bean;

import java.util.List;

/**
 * Description:分类一级
 */

public class HomeCat1Adapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Home1Bean.MainPageGoodsDetailsBean> list;

    public HomeCat1Adapter(List<Home1Bean.MainPageGoodsDetailsBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<Home1Bean.MainPageGoodsDetailsBean> list) {
        this.list = list;
        notifyDataSetChanged();//通知数据集变化
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_cat1, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Home1Bean.MainPageGoodsDetailsBean bean = list.get(position);

        MyViewHolder myHolder = (MyViewHolder) holder;

        myHolder.tv_cat_title.setText(bean.getName());

        // A new three-column GridLayoutManager and HomeCat2Adapter are made on every bind. This
        // replaces whatever a recycled holder had, so the inner grid always shows this row's
        // goods.
        myHolder.rv_cat2.setLayoutManager(new GridLayoutManager(mContext, 3));
        HomeCat2Adapter adapter;
        adapter = new HomeCat2Adapter(bean.getGoodsInfoVOList(), mContext);
        myHolder.rv_cat2.setAdapter(adapter);
        // HomeCat2Adapter's callback carries no item index, so a tap on any goods cell reports
        // only this category's position.
        adapter.setOnItemClickListener(new HomeCat2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

        // The "more" link uses the same callback as the goods cells, so the listener cannot tell
        // which one was tapped.
        myHolder.ll_goto_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

    }

    //定义一个ViewHolder继承RecyclerView.ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides RecyclerView.ViewHolder.itemView with a field that holds the same view.
         */
        public View itemView;
        private LinearLayout ll_item;
        private LinearLayout ll_goto_more;
        private TextView tv_cat_title;
        private RecyclerView rv_cat2;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = itemView.findViewById(R.id.ll_item);
            ll_goto_more = itemView.findViewById(R.id.ll_goto_more);
            tv_cat_title = itemView.findViewById(R.id.tv_cat_title);
            rv_cat2 = itemView.findViewById(R.id.rv_cat2);
        }
    }

    @Override
    public int getItemCount() {
        //RecyclerView显示的长度
        return null == list ? 0 : list.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * position is the category row index captured when the row was bound.
         */
        void onItemClick(int position);
    }

}
