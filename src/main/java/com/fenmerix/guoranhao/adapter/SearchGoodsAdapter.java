/*
 * Binds search results of GoodsBean into rows of item_goods_search, showing the image, name, spec
 * text and a price area chosen from the goods fields. Goods of type "WATM" show their own current
 * price and a struck normal price. Other goods pick one display by checking isCombo, isDis, isGift
 * and isVIP in that order, and each of those displays reads the first entry of the specification
 * list. Row clicks go to an optional listener along with the row position. setList swaps the list
 * and redraws all rows, and a null list shows no rows.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

/**
 * 搜索列表
 */
public class SearchGoodsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<GoodsBean> list;

    public SearchGoodsAdapter(List<GoodsBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<GoodsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_goods_search, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is non-null here, because getItemCount returns 0 for a null list and so no row
        // is bound.
        GoodsBean goodsBean = list.get(position);

        MyViewHolder itemHolder = (MyViewHolder) holder;


        Glide.with(mContext)
                .load(goodsBean.getGoodsLogo())
                .error(R.mipmap.icon_default_green)
                .into(itemHolder.iv_goods_img);
        itemHolder.tv_goods_name.setText(goodsBean.getGoodsName());
        itemHolder.tv_specInfo.setText(goodsBean.getSpecInfo());

        // getGoodsTypeType must be non-null, since equals is called on it; only an exact "WATM"
        // takes this branch.
        if (goodsBean.getGoodsTypeType().equals("WATM")) {
            itemHolder.ll_vip.setVisibility(View.GONE);
            itemHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getNowPrice()));
            itemHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getNomalPrice()));
            itemHolder.tv_nomal_price.getPaint().setStrikeThruText(true);//中间加横线
        } else {
            // Each flag must be non-null because equals is called on it. The first flag equal to
            // "1" wins, so goods with both isCombo and isVIP set to "1" show the combo price and
            // no VIP area.
            String isCombo = goodsBean.getIsCombo();
            String isDis = goodsBean.getIsDis();
            String isGift = goodsBean.getIsGift();
            String isVIP = goodsBean.getIsVIP();
            if (isCombo.equals("1")) {
                itemHolder.ll_vip.setVisibility(View.GONE);
                itemHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getComboPrice()));
                // This needs at least one specification entry, because get(0) on an empty list
                // throws IndexOutOfBoundsException. The first entry's now price becomes the struck
                // reference price.
                List<GoodsBean.SpecificationListBean> specificationListBean = goodsBean.getSpecificationList();

                itemHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getNowPrice()));
                itemHolder.tv_nomal_price.getPaint().setStrikeThruText(true);//中间加横线
            } else if (isDis.equals("1")) {


                itemHolder.ll_vip.setVisibility(View.GONE);
                // The discount field is shown as the selling price. For example, with a discount
                // of 8 and a first specification now price of 10, the row shows "¥" and 8 above a
                // struck "¥" and 10, both formatted by DisplayUtils.formatDoule.
                itemHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getDiscount()));
                List<GoodsBean.SpecificationListBean> specificationListBean = goodsBean.getSpecificationList();

                itemHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getNowPrice()));
                itemHolder.tv_nomal_price.getPaint().setStrikeThruText(true);//中间加横线
            } else if (isGift.equals("1")) {
                itemHolder.ll_vip.setVisibility(View.GONE);
                // Gift goods always show a fixed zero selling price, while the first
                // specification's now price is still shown struck through for comparison.
                itemHolder.tv_now_price.setText("¥0.00");
                List<GoodsBean.SpecificationListBean> specificationListBean = goodsBean.getSpecificationList();

                itemHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getNowPrice()));
                itemHolder.tv_nomal_price.getPaint().setStrikeThruText(true);//中间加横线
            } else if (isVIP.equals("1")) {
                // VIP goods show the VIP area with the first specification's VIP price. The
                // normal-price text is emptied, so no struck price appears.
                itemHolder.ll_vip.setVisibility(View.VISIBLE);
                List<GoodsBean.SpecificationListBean> specificationListBean = goodsBean.getSpecificationList();
                itemHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getNowPrice()));
                itemHolder.tv_nomal_price.setText("");
                itemHolder.tv_vip_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getVipPrice()));
            } else {


                // Goods with no flag equal to "1" get the same display as the VIP branch: the VIP
                // area, the first specification's now price and its VIP price.
                itemHolder.ll_vip.setVisibility(View.VISIBLE);
                List<GoodsBean.SpecificationListBean> specificationListBean = goodsBean.getSpecificationList();
                itemHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getNowPrice()));
                itemHolder.tv_nomal_price.setText("");
                itemHolder.tv_vip_price.setText("¥" + DisplayUtils.formatDoule(specificationListBean.get(0).getVipPrice()));


            }
        }




        // The listener field is read when the click happens, so a listener set after binding still
        // receives clicks. The position passed is the one captured at bind time.
        itemHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * This listener is optional; while it is null, row clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        //商品
        private LinearLayout ll_item;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_name;
        private TextView tv_specInfo;
        private LinearLayout ll_nomal;
        private TextView tv_now_price;
        private TextView tv_nomal_price;
        private LinearLayout ll_vip;
        private TextView tv_is_vip;
        private TextView tv_vip_price;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_goods_img = (RoundedImageView) itemView.findViewById(R.id.iv_goods_img);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_specInfo = (TextView) itemView.findViewById(R.id.tv_specInfo);
            ll_nomal = (LinearLayout) itemView.findViewById(R.id.ll_nomal);
            tv_now_price = (TextView) itemView.findViewById(R.id.tv_now_price);
            tv_nomal_price = (TextView) itemView.findViewById(R.id.tv_nomal_price);
            ll_vip = (LinearLayout) itemView.findViewById(R.id.ll_vip);
            tv_is_vip = (TextView) itemView.findViewById(R.id.tv_is_vip);
            tv_vip_price = (TextView) itemView.findViewById(R.id.tv_vip_price);
        }
    }

}
