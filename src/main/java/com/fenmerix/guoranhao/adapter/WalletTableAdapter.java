/*
 * Shows the contents of a recharge gift bag as table rows. Each row copies three bean getters, for
 * name, count and term, straight into text views. The adapter is declared without a holder type,
 * so binding casts to MyViewHolder, which onCreateViewHolder always creates. setList replaces the
 * list and redraws, and a null list shows no rows.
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
import com.fenmerix.guoranhao.bean.WalletRechargeGiftBagListBean;

import java.util.List;

public class WalletTableAdapter extends RecyclerView.Adapter {
    private OnItemClickListener onItemClickListener;
    private List<WalletRechargeGiftBagListBean> list;
    private Context mContext;

    public WalletTableAdapter(List<WalletRechargeGiftBagListBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }


    /**
     * Replaces the list and redraws every row.
     */
    public void setList(List<WalletRechargeGiftBagListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wallet_table, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        WalletRechargeGiftBagListBean tixianBean = list.get(position);
        // The cast holds because onCreateViewHolder only returns MyViewHolder.
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.tv_tab_name.setText(tixianBean.getName());
        holder.tv_tab_count.setText(tixianBean.getNum());
        holder.tv_tab_term.setText(tixianBean.getRealDays());
    }

    /**
     * Caches the row container and the three table cell views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item;
        private TextView tv_tab_name;
        private TextView tv_tab_count;
        private TextView tv_tab_term;

        public View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_tab_name = itemView.findViewById(R.id.tv_tab_name);
            tv_tab_count = itemView.findViewById(R.id.tv_tab_count);
            tv_tab_term = itemView.findViewById(R.id.tv_tab_term);

        }
    }

    /**
     * Callback that takes the clicked view and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

}
