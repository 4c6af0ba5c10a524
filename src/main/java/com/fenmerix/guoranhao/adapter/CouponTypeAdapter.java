/*
 * Shows coupons in read-only rows inflated from item_coupon, each with an amount, a minimum-order
 * condition, a name, a goods range, a user range and an end date. Data arrives through the
 * constructor or setList, and each bind copies bean fields straight into the cached views of
 * MyViewHolder.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.CouponBean;

import java.util.List;

public class CouponTypeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CouponBean> list;
    private OnItemClickListener onItemClickListener;


    public CouponTypeAdapter(List<CouponBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Swaps in the new list reference and redraws every row; a null list makes getItemCount return
     * zero.
     */
    public void setList(List<CouponBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CouponBean couponBean = list.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // This bean exposes the amount through getCouponMoney and the name through getCouponName,
        // so it does not share getters with the bean used by the claim list.
        myViewHolder.tv_money.setText("¥" + couponBean.getCouponMoney());
        myViewHolder.tv_use_condition.setText("满" + couponBean.getLeastOrderMoney() + "可用");
        myViewHolder.tv_title.setText(couponBean.getCouponName());
        // A range value of 1 picks the group-buy-only label and any other value picks the
        // alternative. The user range likewise shows the firm's name only when it is 1.
        myViewHolder.tv_type_range.setText(couponBean.getCouponTypeRange() == 1 ? "仅限拼团类商品" : "除拼团商品外");
        myViewHolder.tv_user_range.setText(couponBean.getUserRange() == 1 ? "仅限" + couponBean.getFirmName() + "使用" : "全平台通用");
        // The end time is appended after a fixed prefix exactly as the bean returns it, with no
        // date formatting here.
        myViewHolder.tv_end_time.setText("有效期至" + couponBean.getEndTime());
        myViewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setOnItemClickListener(CouponTypeAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setList is
        // called.
        return list == null ? 0 : list.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View item, int postion);
    }


    /**
     * Caches the row's child views once, when the layout is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private TextView tv_money, tv_use_condition, tv_title, tv_type_range, tv_user_range, tv_end_time;
        private LinearLayout ll_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item =  itemView.findViewById(R.id.ll_item);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_use_condition = (TextView) itemView.findViewById(R.id.tv_use_condition);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_type_range = (TextView) itemView.findViewById(R.id.tv_type_range);
            tv_user_range = (TextView) itemView.findViewById(R.id.tv_user_range);
            tv_end_time = (TextView)itemView.findViewById(R.id.tv_end_time);

        }
    }
}
