/*
 * Lists gift goods in rows from item_goods_gift, each with an image, a name, prices and a
 * single-selection marker. Selection is held as text in selectPost: a row is marked when
 * selectPost equals its position written as a string. Tapping a marker only reports the position
 * to ChoosedListener, so the mark moves only after the host calls setSelectPost, which rebinds
 * every row.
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
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<GoodsBean> list;
    private ChoosedListener choosedListener;
    /**
     * Starts empty, which matches no position, so no row is marked at first; a value of "2" marks
     * the third row.
     */
    String selectPost = "";

    public GiftAdapter(Context mContext, List<GoodsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<GoodsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows, so both the old and the new marker images update.
     */
    public void setSelectPost(String selectPost) {
        this.selectPost = selectPost;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_gift, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GoodsBean goodsBean = list.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        Glide.with(mContext)
                .load(goodsBean.getGoodsLogo())
                .error(R.mipmap.icon_default_green)
                .into(myViewHolder.iv_goods_img);
        myViewHolder.tv_goods_name.setText(goodsBean.getGoodsName());
        // 设置价格
        if (goodsBean.getSpecificationList().size() > 0) {
            myViewHolder.tv_now_price.setText("¥0.00");
            myViewHolder.tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
            // The strike-through flag is added to the paint's other flags.
            myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true);
        } else {
            // With no specifications, "¥" + 0 gives "¥0", without decimals, and the original price
            // is left blank.
            myViewHolder.tv_now_price.setText("¥" + 0);
            myViewHolder.tv_nomal_price.setText("");
        }
        // position + "" turns 3 into "3" so it can be compared with the string selection.
        if (selectPost.equals(position+"")){
            myViewHolder.iv_choose_goods.setImageResource(R.mipmap.ic_choosed);
        } else {
            myViewHolder.iv_choose_goods.setImageResource(R.mipmap.ic_un_choosed);
        }
        myViewHolder.iv_choose_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener is set; otherwise the listener gets the
                // position captured at bind time.
                if (choosedListener != null) {
                    choosedListener.choosed(position);
                }
            }
        });
    }

    public void setChoosedListener(ChoosedListener choosedListener) {
        this.choosedListener = choosedListener;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }


    /**
     * Implemented by the host to learn which row's marker was tapped, so that it can call
     * setSelectPost in response.
     */
    public interface ChoosedListener {
        void choosed(int position);
    }


    /**
     * Looks up the row's image, name, price and marker views once, when the layout is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_name;
        private ImageView iv_choose_goods;
        private TextView tv_now_price;
        private TextView tv_nomal_price;
        private LinearLayout ll_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = itemView.findViewById(R.id.ll_item);
            iv_goods_img =  itemView.findViewById(R.id.iv_goods_img);
            iv_choose_goods =  itemView.findViewById(R.id.iv_choose_goods);
            tv_goods_name =  itemView.findViewById(R.id.tv_goods_name);
            tv_now_price =  itemView.findViewById(R.id.tv_now_price);
            tv_nomal_price =  itemView.findViewById(R.id.tv_nomal_price);

        }
    }
}
