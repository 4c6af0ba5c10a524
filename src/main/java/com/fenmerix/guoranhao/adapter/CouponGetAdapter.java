/*
 * Binds claimable coupons to RecyclerView rows inflated from item_coupon_get, showing amount,
 * minimum-order condition, name, goods range and user range for each. The bean's claim state
 * (getIsCanReceive) decides how the status button and the reason text look. The host supplies data
 * through the constructor or setList, and registers an OnItemClickListener that receives the row
 * position when the status button of a claimable coupon is tapped.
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
import com.fenmerix.guoranhao.bean.CouponGetBean;

import java.util.List;

public class CouponGetAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CouponGetBean> list;
    /**
     * Receives taps on the status button, and only for coupons whose claim state is 1.
     */
    private OnItemClickListener onItemClickListener;


    public CouponGetAdapter(List<CouponGetBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the held list reference rather than copying into it, then signals a full data
     * change so every visible row rebinds; passing null makes getItemCount report zero rows.
     */
    public void setList(List<CouponGetBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_get, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CouponGetBean couponGetBean = list.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The amount gets a yuan sign prefix, so a money value of 5 shows as "¥5"; the next line
        // wraps the minimum order amount in a fixed prefix and suffix in the same way.
        myViewHolder.tv_money.setText("¥" + couponGetBean.getMoney());
        myViewHolder.tv_use_condition.setText("满" + couponGetBean.getLeastOrderMoney() + "可用");
        myViewHolder.tv_title.setText(couponGetBean.getName());
        // Only a value of exactly 1 selects the group-buy-only label; 0 or any other value selects
        // the alternative label. The user range works the same way, with 1 naming the bean's firm
        // and anything else showing the platform-wide label.
        myViewHolder.tv_type_range.setText(couponGetBean.getCouponTypeRange() == 1 ? "仅限拼团类商品" : "除拼团商品外");
        myViewHolder.tv_user_range.setText(couponGetBean.getUserRange() == 1 ? "仅限" + couponGetBean.getFirmName() + "使用" : "全平台通用");
        // Recycled holders keep the previous row's settings, so each of the three known states
        // sets the button visibility and the reason text together. State 1 shows a green claim
        // button, state 2 shows a gray claimed label, and state 3 hides the button and shows the
        // bean's reason in red. Any other value leaves both views as they were.
        if (couponGetBean.getIsCanReceive() == 1) {
            myViewHolder.tv_status.setVisibility(View.VISIBLE);
            myViewHolder.tv_status.setText("领取");
            myViewHolder.tv_status.setBackgroundResource(R.drawable.coupon_green);
            myViewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
            myViewHolder.tv_reason.setText("");
        } else if (couponGetBean.getIsCanReceive() == 2) {
            myViewHolder.tv_status.setVisibility(View.VISIBLE);
            myViewHolder.tv_status.setText("已领取");
            myViewHolder.tv_status.setBackgroundResource(R.drawable.coupon_gray);
            myViewHolder.tv_status.setTextColor(mContext.getResources().getColor(R.color.gray));
            myViewHolder.tv_reason.setText("");
        } else if (couponGetBean.getIsCanReceive() == 3) {
            myViewHolder.tv_status.setVisibility(View.GONE);
            myViewHolder.tv_reason.setText(couponGetBean.getReason());
            myViewHolder.tv_reason.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        myViewHolder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The claim state is checked again at tap time, so a tap on a claimed or
                // unavailable coupon is ignored. The position passed on is the one captured when
                // the row was bound.
                if (couponGetBean.getIsCanReceive() == 1) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        myViewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setOnItemClickListener(CouponGetAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView can lay out before data arrives.
        return list == null ? 0 : list.size();
    }


    /**
     * Implemented by the host to react to a claim tap; it receives the tapped button view and the
     * row position.
     */
    public interface OnItemClickListener {
        void onItemClick(View item, int postion);
    }


    /**
     * Looks up the row's child views once per inflated layout, so binding a recycled row needs no
     * further findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private TextView tv_money, tv_use_condition, tv_title, tv_type_range, tv_user_range,tv_reason,
                tv_status;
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
            tv_reason = (TextView)itemView.findViewById(R.id.tv_reason);
            tv_status = (TextView)itemView.findViewById(R.id.tv_status);

        }
    }
}
