/*
 * Shows a horizontal strip of images, one per string in the list, each loaded through Glide into a
 * rounded image in item_order_logo rows. An entry equal to "more" gets the icon_more placeholder
 * instead of icon_empty. The list is fixed at construction; there is no setList, and getItemCount
 * needs it to be non-null.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

public class OrderListToGoodsLogoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> list;

    public OrderListToGoodsLogoAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_logo, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        //将position保存在itemView的Tag中
        imageViewHolder.itemView.setTag(position);
        //加载图片
        //如果显示“more”，显示更多
        if (list.get(position).equals("more")) {
            Glide.with(context).load(list.get(position)).placeholder(R.mipmap.icon_more).into(imageViewHolder.iv_goods_logo);
        } else {
            //否则显示商品Logo
            Glide.with(context).load(list.get(position)).placeholder(R.mipmap.icon_empty).into(imageViewHolder.iv_goods_logo);
        }
    }

    @Override
    public int getItemCount() {
        // One image per string, with the "more" entry counted as a row too.
        return list.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        RoundedImageView iv_goods_logo;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_goods_logo = (RoundedImageView) itemView.findViewById(R.id.iv_goods_logo);
        }
    }

}
