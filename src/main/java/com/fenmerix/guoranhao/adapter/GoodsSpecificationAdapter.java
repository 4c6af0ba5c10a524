/*
 * Shows each goods specification as a selectable pill and greys out any whose cart quantity has
 * reached its remaining stock. onBindViewHolder reads the cart count from CartManager and compares
 * it with initNum minus saleNum. Sold-out rows are disabled and show the empty-stock label;
 * in-stock rows are drawn green at selectPost and plain elsewhere. setSelectPost and binding share
 * selectPost and isFirst: while isFirst is set, binding moves the selection past sold-out rows and
 * reports the new index through refreshPrice.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;

import java.util.List;

/**
 * Description:商品规格
 */

public class GoodsSpecificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GoodsBean.SpecificationListBean> datas;

    private CartManager cartManager;

    /**
     * Index of the highlighted row; set by setSelectPost and moved forward during binding while
     * isFirst is true.
     */
    private int selectPost = 0;//选中项
    private boolean isFirst = true;

    /**
     * Sets the selection and the skip flag together, then rebinds every row so the colours and the
     * skip logic run again.
     */
    public void setSelectPost(int selectPost, boolean isFirst) {
        this.selectPost = selectPost;
        this.isFirst = isFirst;
        notifyDataSetChanged();
    }

    public GoodsSpecificationAdapter(Context context, CartManager cartManager, List<GoodsBean.SpecificationListBean> datas) {
        this.context = context;
        this.cartManager = cartManager;
        this.datas = datas;
    }

    public void setList(List<GoodsBean.SpecificationListBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();//通知数据集变化
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view,加载方式固定
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_specification, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.itemView.setTag(position);
        final GoodsBean.SpecificationListBean bean = datas.get(position);
        myHolder.tv_size.setText(bean.getSpecificationDetails());

        // Quantity of this specification already in the cart, looked up by its id.
        int count = cartManager.getGoodsLibraryIdToCount(bean.getId());
        String str = bean.getInitNum();
        String str2 = bean.getSaleNum();
        // An empty or "0" initNum means no stock limit, so 9999 is used as the cap.
        int num = 9999;
        if (!TextUtils.isEmpty(str) && !str.equals("0")) {
            num = Integer.parseInt(str);
        }

        int num2 = 0;
        // Both stock strings go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(str2)) {
            num2 = Integer.parseInt(str2);
        }

        // A row is sold out when the cart already holds all remaining stock. For example, initNum
        // "10", saleNum "7" and a cart count of 3 give 3 >= 10 - 7, so the row is disabled. With
        // initNum "0", an empty saleNum and a count of 0, the cap is 9999 and the row stays
        // enabled.
        if (count >= (num - num2)) {
            myHolder.tv_size.setBackgroundResource(R.drawable.radius_gray_line_50);//灰色边框圆角矩形
            myHolder.tv_size.setTextColor(context.getResources().getColor(R.color.gray));
            myHolder.tv_size.setEnabled(false);
            myHolder.tv_null_stock.setVisibility(View.VISIBLE);

            // During the first pass, a sold-out row at selectPost moves selectPost one step on.
            // Once it reaches datas.size(), the listener is told that no row can be selected.
            if (isFirst && position == selectPost) {
                // No notify call is made here, so only rows bound after this point see the new
                // index.
                selectPost += 1;
                if (selectPost >= datas.size()) {
                    if (onItemClickListener != null) {
                        // false tells the listener the index has run past the last row.
                        onItemClickListener.refreshPrice(selectPost, false);
                    }
                } else {
                    if (onItemClickListener != null) {
                        onItemClickListener.refreshPrice(selectPost, true);
                    }
                }
            }
        } else {
            // isFirst is cleared when the in-stock row at selectPost is bound.
            if (position == selectPost) {
                isFirst = false;
            }
            if (position == selectPost) {
                //当前选中
                myHolder.tv_size.setBackgroundResource(R.drawable.radius_green_50);//绿色圆角矩形
                myHolder.tv_size.setTextColor(context.getResources().getColor(R.color.white));//白字
            } else {
                myHolder.tv_size.setBackgroundResource(R.drawable.radius_gray_white_50);
                myHolder.tv_size.setTextColor(context.getResources().getColor(R.color.black));//黑字
            }
            myHolder.tv_size.setEnabled(true);
            myHolder.tv_null_stock.setVisibility(View.GONE);
        }

        // position is the value captured at bind time, and the listener is read when the tap
        // happens, so it can be set after binding.
        myHolder.tv_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    //定义一个ViewHolder继承RecyclerView.ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private TextView tv_size;
        private TextView tv_null_stock;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_null_stock = itemView.findViewById(R.id.tv_null_stock);
        }
    }

    @Override
    public int getItemCount() {
        //RecyclerView显示的长度
        return null == datas ? 0 : datas.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * isNoNull is true when the new selectPost points at an existing row and false when it is
         * past the end.
         */
        void refreshPrice(int position, boolean isNoNull);//刷新价格
    }

}
