/*
 * Binds a list of goods entries into item_goods_cat2 rows, showing each item's logo, name and a
 * price block whose layout depends on the goods type and its price flags. Callers replace the
 * whole list with setList, which redraws every row; a null list counts as empty in getItemCount.
 * onBindViewHolder takes one of two paths: "WATM" goods use their own prices and a sold-out
 * marker, while all other goods take prices from the first entry of their specification list,
 * picked by a fixed flag priority. Row clicks go to the optional listener, which receives no
 * position.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.Home1Bean;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

public class HomeCat2Adapter extends RecyclerView.Adapter {

    /**
     * The adapter holds the caller's list object itself, so changes made to it later show only
     * after another notify call.
     */
    private List<Home1Bean.MainPageGoodsDetailsBean.GoodsInfoVOListBean> list;
    private Context mContext;
    /**
     * May stay null, in which case row clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public HomeCat2Adapter(List<Home1Bean.MainPageGoodsDetailsBean.GoodsInfoVOListBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Assigning the new list and calling notifyDataSetChanged rebinds every visible row, with no
     * per-item diffing.
     */
    public void setList(List<Home1Bean.MainPageGoodsDetailsBean.GoodsInfoVOListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_cat2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Home1Bean.MainPageGoodsDetailsBean.GoodsInfoVOListBean goodsInfoVOListBean = list.get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        //设置商品Logo
        Glide.with(mContext).load(goodsInfoVOListBean.getGoodsLogo()).error(R.mipmap.icon_default_green).into(myViewHolder.iv_goods_img);
        //设置商品名称
        myViewHolder.tv_goods_name.setText(goodsInfoVOListBean.getGoodsName());

        // Only the exact string "WATM" takes this path; any other type goes to the
        // specification-based pricing below.
        if (goodsInfoVOListBean.getGoodsTypeType().equals("WATM")) {
            // The package count is compared as the string "0". Both visibilities are set
            // explicitly because a recycled holder may still show the marker from an earlier row.
            if (goodsInfoVOListBean.getPackageNum().equals("0")) {
                myViewHolder.iv_sold_out.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.iv_sold_out.setVisibility(View.GONE);
            }
            // WATM rows show the current price and the crossed-out normal price, never the VIP
            // block.
            myViewHolder.ll_vip.setVisibility(View.GONE);
            myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfoVOListBean.getNowPrice()));
            myViewHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsInfoVOListBean.getNomalPrice()));
            // The strike-through is added to the paint's other flags, so the normal price is drawn
            // crossed out.
            myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true);
        } else {
            // Non-WATM goods never show the sold-out marker, whatever their stock.
            myViewHolder.iv_sold_out.setVisibility(View.GONE);
            //Gson解析
            Gson gson = new Gson();
            // The specification list is serialized to JSON and parsed back with a TypeToken, so
            // the get(0) calls below work on typed SpecificationListBean objects, whatever element
            // objects getSpecificationList returns.
            List<Home1Bean.MainPageGoodsDetailsBean.GoodsInfoVOListBean.SpecificationListBean> specificationListBeans = gson.fromJson(gson.toJson(goodsInfoVOListBean.getSpecificationList()), new TypeToken<List<Home1Bean.MainPageGoodsDetailsBean.GoodsInfoVOListBean.SpecificationListBean>>() {
            }.getType());

            //规格列表大于0
            if (specificationListBeans.size() > 0) {
                /*价格优先级：
                      1、套装 2、特殊价 3、赠品 4、会员价 5、普通价格
                      是否VIP   1是 0否
                      是否赠品  1是 0否
                      是否特殊价 1是 0否
                      是否套装价  1是 0否*/
                String isCombo = goodsInfoVOListBean.getIsCombo();
                // Each flag means yes only when it equals "1". The first match in the chain wins:
                // with isCombo "0", isDis "1" and isGift "1", the discount price is shown and the
                // gift flag is ignored.
                String isDis = goodsInfoVOListBean.getIsDis();
                String isGift = goodsInfoVOListBean.getIsGift();
                String isVIP = goodsInfoVOListBean.getIsVIP();

                if (isCombo.equals("1")) {
                    //套装商品
                    myViewHolder.ll_vip.setVisibility(View.GONE);
                    // In the combo, discount and gift branches, the crossed-out price is always
                    // the first specification's nowPrice.
                    myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfoVOListBean.getComboPrice()));
                    myViewHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true);
                } else if (isDis.equals("1")) {
                    //特惠商品
                    myViewHolder.ll_vip.setVisibility(View.GONE);
                    myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfoVOListBean.getDiscount()));
                    myViewHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true);
                } else if (isGift.equals("1")) {
                    //赠品
                    myViewHolder.ll_vip.setVisibility(View.GONE);
                    // Gifts always show a fixed zero price, with no formatting call.
                    myViewHolder.tv_now_price.setText("¥0.00");
                    myViewHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true);
                } else if (isVIP.equals("1")) {
                    //VIP商品
                    myViewHolder.ll_vip.setVisibility(View.VISIBLE);
                    // The VIP and plain branches set the same texts: the current and VIP prices
                    // from the first specification, and an empty normal price.
                    myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.setText("");
                    myViewHolder.tv_vip_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getVipPrice()));
                } else {
                    //普通商品
                    myViewHolder.ll_vip.setVisibility(View.VISIBLE);
                    myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.setText("");
                    myViewHolder.tv_vip_price.setText("¥" + DisplayUtils.formatDoule(specificationListBeans.get(0).getVipPrice()));
                }
            } else {
                // With no specifications, both price texts are cleared and the VIP row is hidden,
                // leaving only the logo and name.
                myViewHolder.ll_vip.setVisibility(View.GONE);
                myViewHolder.tv_now_price.setText("");
                myViewHolder.tv_nomal_price.setText("");
            }

        }
        // A new click handler is set on each bind. It reads the listener field at click time, so a
        // listener set after binding still gets the clicks.
        myViewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick();
                }
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Carries no position or item, so one callback serves every row alike.
     */
    public interface OnItemClickListener {
        void onItemClick();
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called for it.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Refers to the same view that is passed to super, kept as a public field of this class.
         */
        public View itemView;

        private LinearLayout ll_item;      //item点击
        private RoundedImageView iv_goods_img;  //商品列表图标
        private ImageView iv_sold_out;  //已售罄
        private TextView tv_goods_name;//商品名称
        private LinearLayout ll_nomal;
        private TextView tv_now_price; //当前价格
        private TextView tv_nomal_price;//普通价格
        private LinearLayout ll_vip;
        private TextView tv_is_vip;      //是否是VIP
        private TextView tv_vip_price;//VIP 价格


        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ll_item = itemView.findViewById(R.id.ll_item);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            iv_sold_out = itemView.findViewById(R.id.iv_sold_out);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            ll_nomal = itemView.findViewById(R.id.ll_nomal);
            tv_now_price = itemView.findViewById(R.id.tv_now_price);
            tv_nomal_price = itemView.findViewById(R.id.tv_nomal_price);
            ll_vip = itemView.findViewById(R.id.ll_vip);
            tv_is_vip = itemView.findViewById(R.id.tv_is_vip);
            tv_vip_price = itemView.findViewById(R.id.tv_vip_price);

        }
    }

}
