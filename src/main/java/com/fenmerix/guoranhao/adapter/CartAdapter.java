/*
 * Binds a list of CommitCart entries to cart rows in a RecyclerView. Each row shows a choose icon,
 * picture, name, spec text and count, plus a current price and a struck-through price chosen from
 * the goods' type and flags. The list given to the constructor is the same list that setCartData
 * clears and refills, so the caller and the adapter share it. Taps on the choose, delete and add
 * icons go to the OnItemClickListener set through setOnItemClickListener, and do nothing until one
 * is set. Every price goes through DisplayUtils.formatDoule and gets a leading yuan sign.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ViolentClickUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

/**
 * Extends the untyped RecyclerView.Adapter, so each bind casts the holder to MyViewHolder. Only
 * one view type exists, and onCreateViewHolder creates it.
 */
public class CartAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * setCartData mutates this same list rather than replacing it, so it must be mutable and
     * non-null by the time setCartData runs.
     */
    private List<CommitCart> commitCarts;
    private OnItemClickListener onItemClickListener;

    public CartAdapter(List<CommitCart> commitCarts, Context mContext) {
        this.mContext = mContext;
        this.commitCarts = commitCarts;
    }

    /**
     * Refills in place, then redraws every row. If commitCartList is the very same object as
     * commitCarts, clear empties it first and addAll then adds nothing, leaving the cart empty.
     */
    public void setCartData(List<CommitCart> commitCartList) {
        commitCarts.clear();
        commitCarts.addAll(commitCartList);
        notifyDataSetChanged();
    }

    /**
     * setChoosed receives the entry's current isChoosed value, not a new one, so the listener
     * decides the new state; the adapter never changes it itself.
     */
    public interface OnItemClickListener {
        void setChoosed(CommitCart commitCart, int position, int isChoosed);

        void onAddClick(View view, int position);

        void onDelClick(View view, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row XML's layout params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_cart, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommitCart commitCart = commitCarts.get(position);
        final CommitCart finalCommitCart = commitCart;
        // Only an isChoosed of exactly 1 shows the checked icon; 0 or any other value shows the
        // unchecked one.
        if (finalCommitCart.getIsChoosed() == 1) {
            ((MyViewHolder) holder).iv_choose_goods.setImageResource(R.mipmap.ic_choosed);
        } else {
            ((MyViewHolder) holder).iv_choose_goods.setImageResource(R.mipmap.ic_un_choosed);
        }
        // Glide loads the logo into the rounded image asynchronously and shows the shortcut mipmap
        // if loading fails.
        Glide.with(mContext).load(finalCommitCart.getGoodsLogo()).error(R.mipmap.shortcut).into(((MyViewHolder) holder).iv_goods_img);
        ((MyViewHolder) holder).tv_goods_name.setText(finalCommitCart.getGoodsName());
        ((MyViewHolder) holder).tv_specificationDetails.setText(finalCommitCart.getSpecificationDetails());
        ((MyViewHolder) holder).tv_goods_count.setText(finalCommitCart.getCount() + "");
        // A reused row may carry the limit lines or a hidden struck price of another goods.
        ((MyViewHolder) holder).ll_maxDisBuyNum.setVisibility(View.GONE);
        ((MyViewHolder) holder).tv_maxDesc.setVisibility(View.GONE);
        ((MyViewHolder) holder).tv_nomal_price.setVisibility(View.VISIBLE);
        // Goods of type "WATM" skip all flag checks and show nowPrice with the normal price struck
        // through. equals is called on the getter's result, so this line needs a non-null goods
        // type.
        if (finalCommitCart.getGoodsTypeType().equals("WATM")){
            ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
            ((MyViewHolder) holder).tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNomalPrice()));
            ((MyViewHolder) holder).tv_nomal_price.getPaint().setStrikeThruText(true); //中划线
        }else {
            // The flags are strings compared with "1", tested in the order combo, discount, gift,
            // then plain. A goods with several flags set takes the first match.
            String isCombo = finalCommitCart.getIsCombo();
            String isDis = finalCommitCart.getIsDis();
            String isGift = finalCommitCart.getIsGift();
            String isVIP = finalCommitCart.getIsVIP();
            // A combo shows only the combo price; setting the second price text to empty keeps a
            // reused row from showing an old struck price.
            if (isCombo.equals("1")) {
                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getComboPrice()));
                ((MyViewHolder) holder).tv_nomal_price.setText("");
            } else if (isDis.equals("1")) {
                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getDiscount()));
                ((MyViewHolder) holder).tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                ((MyViewHolder) holder).tv_nomal_price.getPaint().setStrikeThruText(true); //中划线

                // A positive maxDisBuyNum limits the discount to that many pieces, and the banner
                // shows the discount price with that limit. For example, limit 2, nothing bought
                // yet and count 3: 2 < 3, so the row says 2 pieces are discounted, shows the full
                // nowPrice and hides the struck price.
                if (finalCommitCart.getMaxDisBuyNum()>0){ //当前商品是限购类型
                    ((MyViewHolder) holder).ll_maxDisBuyNum.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).tv_maxDisBuyNum.setText(DisplayUtils.formatDoule(finalCommitCart.getDiscount())+"元限购"+finalCommitCart.getMaxDisBuyNum()+"件");
                    // With nothing bought yet, the whole limit is still available, so it is
                    // compared directly with the count in the cart.
                    if (finalCommitCart.getBuyNum()==0){
                        //尚无已购数量
                        if (finalCommitCart.getMaxDisBuyNum()<finalCommitCart.getCount()){
                            //限购数量<本次购买数量-->含折扣商品
                            ((MyViewHolder) holder).tv_maxDesc.setVisibility(View.VISIBLE);
                            ((MyViewHolder) holder).tv_maxDesc.setText("含"+finalCommitCart.getMaxDisBuyNum()+"件折扣商品");
                            ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                            ((MyViewHolder) holder).tv_nomal_price.setVisibility(View.GONE);
                        }else {
                            //限购数量>=本次购买数量
                            ((MyViewHolder) holder).tv_maxDesc.setVisibility(View.GONE);
                            ((MyViewHolder) holder).tv_maxDesc.setText("");
                            ((MyViewHolder) holder).tv_nomal_price.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Otherwise the remaining quota is maxDisBuyNum minus buyNum. For example,
                        // limit 2 with 2 already bought leaves 0, so the banner is hidden and the
                        // row falls back to nowPrice with no struck price.
                        if (finalCommitCart.getMaxDisBuyNum()-finalCommitCart.getBuyNum()<=0){
                            //已购数量>=限购数量
                            ((MyViewHolder) holder).ll_maxDisBuyNum.setVisibility(View.GONE);
                            ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                            ((MyViewHolder) holder).tv_nomal_price.setVisibility(View.GONE);
                        }else {
                            // For example, limit 5 with 2 bought leaves 3. A count of 4 exceeds 3,
                            // so the note says 3 discounted pieces and the full nowPrice is shown;
                            // a count of 3 keeps the discount price over the struck nowPrice.
                            if (finalCommitCart.getMaxDisBuyNum()-finalCommitCart.getBuyNum()<finalCommitCart.getCount()){
                                //剩余限购数量<本次购买数量
                                ((MyViewHolder) holder).tv_maxDesc.setVisibility(View.VISIBLE);
                                ((MyViewHolder) holder).tv_maxDesc.setText("含"+(finalCommitCart.getMaxDisBuyNum()-finalCommitCart.getBuyNum())+"件折扣商品");
                                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                                ((MyViewHolder) holder).tv_nomal_price.setVisibility(View.GONE);
                            }else {
                                //剩余限购数量>=本次购买数量
                                ((MyViewHolder) holder).tv_maxDesc.setVisibility(View.GONE);
                                ((MyViewHolder) holder).tv_maxDesc.setText("");
                                ((MyViewHolder) holder).tv_nomal_price.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else if (isGift.equals("1")) {
                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getGiftmoney()));
                ((MyViewHolder) holder).tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                ((MyViewHolder) holder).tv_nomal_price.getPaint().setStrikeThruText(true); //中划线
            } else {
                /**
                 * 显示正常商品价格，如果是vip，显示vip价格，否则显示正常显示*/
                String mAmountValue = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip);//是否是vip
                // The VIP choice comes from the stored preference, not from the goods, and only
                // the exact value "1" selects the VIP price.
                if (mAmountValue.equals("1")) {
                    ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getVipPrice()));
                } else {
                    ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                }
                ((MyViewHolder) holder).tv_nomal_price.setText("");
            }
        }


        ((MyViewHolder) holder).iv_choose_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry, its position at bind time and its current isChoosed.
                if (onItemClickListener != null) {
                        onItemClickListener.setChoosed(finalCommitCart,position,finalCommitCart.getIsChoosed());

                }
            }
        });

        ((MyViewHolder) holder).iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDelClick(v, position);
                }
            }
        });

        ((MyViewHolder) holder).iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Add is forwarded only when ViolentClickUtils.isFastClick() returns true;
                    // choose and delete are forwarded without that check.
                    if (ViolentClickUtils.isFastClick()) {
                        onItemClickListener.onAddClick(v, position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return commitCarts == null ? 0 : commitCarts.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not tied to a particular goods and changes when
        // entries move.
        return position;
    }

    /**
     * Looks up each child view once per inflated row; RecyclerView then reuses the holder across
     * binds.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the itemView field of RecyclerView.ViewHolder; both point to the same row view.
         */
        public View itemView;
        private ImageView iv_choose_goods;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_name;
        private TextView tv_specificationDetails;
        private TextView tv_now_price; //现价
        private TextView tv_nomal_price; //原价
        private ImageView iv_del;
        private ImageView iv_add;
        private TextView tv_goods_count;
        /**
         * Holds the purchase-limit banner that tv_maxDisBuyNum fills; tv_maxDesc holds the note on
         * how many pieces get the discount.
         */
        private LinearLayout ll_maxDisBuyNum;
        private TextView tv_maxDisBuyNum;
        private TextView tv_maxDesc;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            iv_choose_goods = itemView.findViewById(R.id.iv_choose_goods);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_specificationDetails = itemView.findViewById(R.id.tv_specificationDetails);
            tv_now_price = itemView.findViewById(R.id.tv_now_price);
            tv_nomal_price = itemView.findViewById(R.id.tv_nomal_price);
            iv_del = itemView.findViewById(R.id.iv_del);
            iv_add = itemView.findViewById(R.id.iv_add);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            ll_maxDisBuyNum = itemView.findViewById(R.id.ll_maxDisBuyNum);
            tv_maxDisBuyNum = itemView.findViewById(R.id.tv_maxDisBuyNum);
            tv_maxDesc = itemView.findViewById(R.id.tv_maxDesc);
        }
    }
}
