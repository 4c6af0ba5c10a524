/*
 * Shows group-buy order lines in item_order_details_group rows: logo, a group-size label, indented
 * name, quantity, current price and a crossed-out normal price. The group size is one value shared
 * by all rows and can be set only through setList, together with the list. Until setList is called
 * it stays 0, so rows bound from the constructor's list read "0人团". getItemCount needs a non-null
 * list.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.OrderDetailsToGroupBean;

import java.util.List;

public class OrderDetailsToGroupLogoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean> list;
    /**
     * One group size for the whole list; Java's default of 0 holds until setList sets it.
     */
    private int memberLimit;

    public OrderDetailsToGroupLogoAdapter(Context context, List<OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The list and the group size are always replaced together, then every row is rebound.
     */
    public void setList(List<OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean> list,int memberLimit) {
        this.list = list;
        this.memberLimit = memberLimit;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_details_group, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean orderDetailsListBean = list.get(position);
        // When the logo fails to load, icon_more is shown in its place.
        Glide.with(context).load(orderDetailsListBean.getGoodsLogo()).error(R.mipmap.icon_more).into(imageViewHolder.iv_group_logo);
        // The label is the number plus 人团, so a memberLimit of 3 shows "3人团".
        imageViewHolder.tv_group_count.setText(memberLimit+"人团");
        // The name is prefixed with six tab characters, so it starts indented within its view.
        imageViewHolder.tv_group_name.setText("\t\t\t\t\t\t"+orderDetailsListBean.getGoodsName());
        imageViewHolder.tv_group_size.setText("X" + orderDetailsListBean.getBuyNumber());
        imageViewHolder.tv_group_price.setText("¥" + orderDetailsListBean.getNowPrice());
        // Unlike the goods adapter, the normal price is always shown and crossed out, even when it
        // is zero.
        imageViewHolder.tv_group_nomal_price.setText("¥" + orderDetailsListBean.getNomalPrice());
        // The strike-through is added to the paint's other flags. The invalidate call redraws
        // the view with the new flag.
        imageViewHolder.tv_group_nomal_price.getPaint().setStrikeThruText(true);
        imageViewHolder.tv_group_nomal_price.invalidate();
    }

    @Override
    public int getItemCount() {
        // Reads size directly, so a null list from the constructor is not allowed.
        return list.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        ImageView iv_group_logo;
        TextView tv_group_count;
        TextView tv_group_name;
        TextView tv_group_size;
        TextView tv_group_price;
        TextView tv_group_nomal_price;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_group_logo = (ImageView) itemView.findViewById(R.id.iv_group_logo);
            tv_group_count = (TextView) itemView.findViewById(R.id.tv_group_count);
            tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            tv_group_size = (TextView) itemView.findViewById(R.id.tv_group_size);
            tv_group_price = (TextView) itemView.findViewById(R.id.tv_group_price);
            tv_group_nomal_price = (TextView) itemView.findViewById(R.id.tv_group_nomal_price);
        }
    }

}
