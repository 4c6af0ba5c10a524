/*
 * Lists coupons for selection, showing the checked icon on the one whose id equals chooseId and
 * the unchecked icon on every other. Each row also shows the amount, the minimum order, the name,
 * the goods scope, the user scope and the end date. setList swaps in a new list and chosen id
 * together and then redraws all rows, so moving the check mark takes a new setList call. Only taps
 * on the choose icon reach the OnItemClickListener.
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

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.CouponBean;

import java.util.List;

public class CouponChooseAdapter extends RecyclerView.Adapter{



    private Context mContext;
    private List<CouponBean> list;
    private OnItemClickListener onItemClickListener;
    /**
     * Compared by equals with each coupon's id; null leaves every row unchecked.
     */
    private String chooseId;

    public CouponChooseAdapter(List<CouponBean> list, Context context) {
        mContext = context;
        this.list = list;
    }

    /**
     * Unlike the cart adapters, this replaces the reference, so the caller's previous list is left
     * untouched.
     */
    public void setList(List<CouponBean> list,String chooseId) {
        this.list = list;
        this.chooseId = chooseId;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {


        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_coupon_choose, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CouponBean couponBean = list.get(position);
        ((MyViewHolder) holder).tv_money.setText("¥"+couponBean.getCouponMoney());
        ((MyViewHolder) holder).tv_use_condition.setText("满"+couponBean.getLeastOrderMoney()+"可用" );
        ((MyViewHolder) holder).tv_title.setText(couponBean.getCouponName());
        ((MyViewHolder) holder).tv_type_range.setText(couponBean.getCouponTypeRange()==1?"仅限拼团类商品":"除拼团商品外");
        ((MyViewHolder) holder).tv_user_range.setText(couponBean.getUserRange()==1?"仅限"+couponBean.getFirmName()+"使用":"全平台通用");
        ((MyViewHolder) holder).tv_end_time.setText("有效期至"+couponBean.getEndTime());
        // getId() must not be null; a null chooseId simply makes the comparison false.
        if (couponBean.getId().equals(chooseId)){
            ((MyViewHolder) holder).iv_choose.setImageResource(R.mipmap.ic_choosed);
        }else {
            ((MyViewHolder) holder).iv_choose.setImageResource(R.mipmap.ic_un_choosed);
        }
        ((MyViewHolder) holder).iv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap with the position captured at bind time, and only if a listener
                // has been set.
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(v,position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up each child view once per inflated row for reuse across binds.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        private LinearLayout ll_item;
        private ImageView iv_choose;
        private TextView tv_money;
        private TextView tv_use_condition;
        private TextView tv_title;
        private TextView tv_type_range;
        private TextView tv_user_range;
        private TextView tv_end_time;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ll_item = itemView.findViewById(R.id.ll_item);
            iv_choose = itemView.findViewById(R.id.iv_choose);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_use_condition = itemView.findViewById(R.id.tv_use_condition);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_type_range = itemView.findViewById(R.id.tv_type_range);
            tv_user_range = itemView.findViewById(R.id.tv_user_range);
            tv_end_time = itemView.findViewById(R.id.tv_end_time);
        }
    }
    /**
     * Receives taps on the choose icon only.
     */
    public  interface  OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
