/*
 * Shows the goods lines of one order in item_order_details_goods rows: logo, name, quantity, final
 * price, and a crossed-out initial price when that price is not zero. setList swaps in a new list
 * and rebinds all rows. getItemCount reads the list's size directly, so the list must be non-null
 * from construction on.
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
import com.fenmerix.guoranhao.bean.OrderInfoBean;

import java.util.List;

/*
* 订单详情之订单商品列表
* */
public class OrderDetailsToGoodsLogoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OrderInfoBean.OrderDetailsListBean> list;

    public OrderDetailsToGoodsLogoAdapter(Context context, List<OrderInfoBean.OrderDetailsListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<OrderInfoBean.OrderDetailsListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, and leaves attaching to
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_details_goods, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

        OrderInfoBean.OrderDetailsListBean orderDetailsListBean = list.get(position);
        Glide.with(context).load(orderDetailsListBean.getGoodsLogo()).error(R.mipmap.icon_default_green).into(imageViewHolder.iv_goods_logo);
        imageViewHolder.tv_goods_name.setText(orderDetailsListBean.getGoodsName());
        // The quantity follows an "X", so a buyNumber of 3 shows as "X3".
        imageViewHolder.tv_goods_size.setText("X" + orderDetailsListBean.getBuyNumber());
        // The price is appended in its default string form, with no DisplayUtils formatting,
        // unlike the home adapter.
        imageViewHolder.tv_goods_price.setText("¥" + orderDetailsListBean.getLastBuyPrice());
        //普通价格判断  如果是0  则认为没有和需要显示
        if (orderDetailsListBean.getInitialPrice() == 0.00) {
            imageViewHolder.tv_nomal_price.setText("");
        } else {
            imageViewHolder.tv_nomal_price.setText("¥" + orderDetailsListBean.getInitialPrice());
            imageViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is not treated as empty here, so the list passed in must never be null.
        return list.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        ImageView iv_goods_logo;
        TextView tv_goods_name;
        TextView tv_goods_size;
        TextView tv_goods_price;
        TextView tv_nomal_price;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_goods_logo = (ImageView) itemView.findViewById(R.id.iv_goods_logo);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_size = (TextView) itemView.findViewById(R.id.tv_goods_size);
            tv_goods_price = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tv_nomal_price = (TextView) itemView.findViewById(R.id.tv_nomal_price);
        }
    }


}
