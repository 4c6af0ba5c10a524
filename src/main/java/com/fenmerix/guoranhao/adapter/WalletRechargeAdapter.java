/*
 * Shows recharge amount options as selectable tiles. Each tile shows the amount in yuan, plus
 * coupon and bonus lines that appear only when their values are non-zero. One tile, the one at
 * choosePosition, is drawn as highlighted. A click only reports the position to the listener, so
 * the caller must call setChoosePosition to move the highlight.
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
import com.fenmerix.guoranhao.bean.WalletOnlineRechargeBean;

import java.util.List;

public class WalletRechargeAdapter extends RecyclerView.Adapter {
    private List<WalletOnlineRechargeBean.RsListBean> list;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so the first tile is highlighted. A value outside the list range highlights no
     * tile.
     */
    private int choosePosition = 0;
    private Context mContext;

    public WalletRechargeAdapter(List<WalletOnlineRechargeBean.RsListBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }


    public void setList(List<WalletOnlineRechargeBean.RsListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the old tile loses its highlight and the new one gains it. For example,
     * passing 2 highlights the third tile.
     */
    public void setChoosePosition(int choosePosition) {
        this.choosePosition = choosePosition;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wallet_recharge, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        WalletOnlineRechargeBean.RsListBean tixianBean = list.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // String concatenation appends the yuan unit, so an amount that prints as 100 shows as
        // "100元".
        holder.tv_money.setText(tixianBean.getMoney() + "元");
        // A non-zero coupon value shows a "赠X元红包礼品" line, and zero hides it. Both branches set
        // visibility because recycled holders keep the previous row's state.
        if (tixianBean.getGiveCouponMoney() != 0) {
            holder.tv_giveCouponMoney.setVisibility(View.VISIBLE);
            holder.tv_giveCouponMoney.setText("赠" + tixianBean.getGiveCouponMoney() + "元红包礼品");
        } else {
            holder.tv_giveCouponMoney.setVisibility(View.GONE);
        }
        // A non-zero bonus value shows "再送X元", and zero hides the line. The same recycling reason
        // applies to setting visibility in both branches.
        if (tixianBean.getGiveMoney() != 0) {
            holder.tv_giveMoney.setVisibility(View.VISIBLE);
            holder.tv_giveMoney.setText("再送" + tixianBean.getGiveMoney() + "元");
        } else {
            holder.tv_giveMoney.setVisibility(View.GONE);
        }

        // The highlighted tile gets white text on the green drawable, and every other tile gets
        // black text on the plain drawable.
        if (choosePosition == position) {
            holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_giveCouponMoney.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.ll_recharge.setBackgroundResource(R.drawable.wallet_recharge_green);
        } else {
            holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.tv_giveCouponMoney.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.ll_recharge.setBackgroundResource(R.drawable.wallet_recharge_un_green);
        }
        // The bind position is captured for this click. The null check happens at click time, so
        // the listener can be set after binding.
        holder.ll_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Holds the tile container and its three text views, looked up once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_recharge;
        private TextView tv_money;
        private TextView tv_giveCouponMoney;
        private TextView tv_giveMoney;

        public View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_recharge = itemView.findViewById(R.id.ll_recharge);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_giveCouponMoney = itemView.findViewById(R.id.tv_giveCouponMoney);
            tv_giveMoney = itemView.findViewById(R.id.tv_giveMoney);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

}
