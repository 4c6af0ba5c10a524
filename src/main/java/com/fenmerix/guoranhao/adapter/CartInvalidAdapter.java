/*
 * Shows cart entries as rows built from the item_goods_cart_invalid layout, with picture, name,
 * spec, count and price. Prices follow the same order as the main cart rows: the "WATM" type
 * first, then combo, discount, gift, and finally the VIP or normal price. There is no
 * purchase-limit banner, and the bind attaches no click handlers. setCartData clears and refills
 * the list given to the constructor, so the caller and the adapter share that list.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

/**
 * Extends the untyped RecyclerView.Adapter, so every bind casts the holder to MyViewHolder.
 */
public class CartInvalidAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CommitCart> commitCarts;
    private OnItemClickListener onItemClickListener;

    public CartInvalidAdapter(List<CommitCart> commitCarts, Context mContext) {
        this.mContext = mContext;
        this.commitCarts = commitCarts;
    }

    /**
     * Refills the shared list in place and redraws every row. If the same list object is passed
     * in, clear empties it before addAll, which leaves it empty.
     */
    public void setCartData(List<CommitCart> commitCartList) {
        commitCarts.clear();
        commitCarts.addAll(commitCartList);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void setChoosed(CommitCart commitCart, int position, int isChoosed);

        void onAddClick(View view, int position);

        void onDelClick(View view, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Inflates with attachToRoot false so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_cart_invalid, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommitCart commitCart = commitCarts.get(position);
        final CommitCart finalCommitCart = commitCart;
        // Glide loads the logo asynchronously and shows the shortcut mipmap if loading fails.
        Glide.with(mContext).load(finalCommitCart.getGoodsLogo()).error(R.mipmap.shortcut).into(((MyViewHolder) holder).iv_goods_img);
        ((MyViewHolder) holder).tv_goods_name.setText(finalCommitCart.getGoodsName());
        ((MyViewHolder) holder).tv_specificationDetails.setText(finalCommitCart.getSpecificationDetails());
        ((MyViewHolder) holder).tv_goods_count.setText(finalCommitCart.getCount() + "");
        // "WATM" goods show nowPrice over a struck normal price without checking any flag; the
        // goods type must not be null for equals to be called.
        if (finalCommitCart.getGoodsTypeType().equals("WATM")){
            ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
            ((MyViewHolder) holder).tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNomalPrice()));
            ((MyViewHolder) holder).tv_nomal_price.getPaint().setStrikeThruText(true); //中划线
        }else {
            // The string flags are tested against "1" in the order combo, discount, gift, so the
            // first match wins when several are set.
            String isCombo = finalCommitCart.getIsCombo();
            String isDis = finalCommitCart.getIsDis();
            String isGift = finalCommitCart.getIsGift();
            String isVIP = finalCommitCart.getIsVIP();
            // Each branch sets the second price text, to either a struck price or empty, so a
            // reused row does not keep another goods' price text.
            if (isCombo.equals("1")) {
                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getComboPrice()));
                ((MyViewHolder) holder).tv_nomal_price.setText("");
            } else if (isDis.equals("1")) {
                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getDiscount()));
                ((MyViewHolder) holder).tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                ((MyViewHolder) holder).tv_nomal_price.getPaint().setStrikeThruText(true); //中划线
            } else if (isGift.equals("1")) {
                ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getGiftmoney()));
                ((MyViewHolder) holder).tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                ((MyViewHolder) holder).tv_nomal_price.getPaint().setStrikeThruText(true); //中划线
            } else {
                /**
                 * 显示正常商品价格，如果是vip，显示vip价格，否则显示正常显示*/
                String mAmountValue = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip);//是否是vip
                // Only a stored VIP preference of exactly "1" shows the VIP price; any other value
                // shows nowPrice.
                if (mAmountValue.equals("1")) {
                    ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getVipPrice()));
                } else {
                    ((MyViewHolder) holder).tv_now_price.setText("¥" + DisplayUtils.formatDoule(finalCommitCart.getNowPrice()));
                }
                ((MyViewHolder) holder).tv_nomal_price.setText("");
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return commitCarts == null ? 0 : commitCarts.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not tied to a particular goods.
        return position;
    }

    /**
     * Looks up the row's child views once and keeps them while RecyclerView reuses the holder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private TextView tv_invalid;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_name;
        private TextView tv_specificationDetails;
        private TextView tv_now_price; //现价
        private TextView tv_nomal_price; //原价
        private ImageView iv_del;
        private ImageView iv_add;
        private TextView tv_goods_count;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tv_invalid = itemView.findViewById(R.id.tv_invalid);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_specificationDetails = itemView.findViewById(R.id.tv_specificationDetails);
            tv_now_price = itemView.findViewById(R.id.tv_now_price);
            tv_nomal_price = itemView.findViewById(R.id.tv_nomal_price);
            iv_del = itemView.findViewById(R.id.iv_del);
            iv_add = itemView.findViewById(R.id.iv_add);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
        }
    }
}
