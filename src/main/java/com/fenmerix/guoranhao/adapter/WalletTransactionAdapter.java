/*
 * Shows wallet transaction records with a name, time, serial number and a signed amount. The sign
 * follows a list-wide type string given to setList together with the list. Type "1" puts "+" on
 * every amount. Any other type puts "-" on every amount except rows named "退款", which get "+". The
 * adapter is declared without a holder type, so binding casts to MyViewHolder.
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
import com.fenmerix.guoranhao.bean.WalletTransactionBean;

import java.util.List;

public class WalletTransactionAdapter extends RecyclerView.Adapter {
    private List<WalletTransactionBean> list;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    /**
     * Defaults to "2", so a list passed only through the constructor uses the non-"1" sign rule.
     * It must stay non-null because binding calls type.equals.
     */
    private String type = "2";

    public WalletTransactionAdapter(List<WalletTransactionBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * The list and type are set together so that the sign rule always matches the data being
     * shown.
     */
    public void setList(List<WalletTransactionBean> list, String type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wallet_transaction, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        WalletTransactionBean tixianBean = list.get(position);
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.tv_type.setText(tixianBean.getName());
        holder.tv_time.setText(tixianBean.getTime());
        // Puts the "交易流水" label before the serial number in the same text view.
        holder.tv_number.setText("交易流水" + tixianBean.getSerialNum());
        // Example with an amount of 50: type "1" gives "+50". Type "2" with the name "退款" gives
        // "+50", and type "2" with any other name gives "-50". The non-"1" branch calls equals on
        // getName, so the name must be non-null there.
        if (type.equals("1")) {
            holder.tv_money.setText("+" + tixianBean.getMoney());
        } else {
            if (tixianBean.getName().equals("退款")) {
                holder.tv_money.setText("+" + tixianBean.getMoney());
            } else {
                holder.tv_money.setText("-" + tixianBean.getMoney());
            }
        }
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

    /**
     * Caches the row's container and four text views once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_item;
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_number;
        private TextView tv_money;

        public View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ll_item = itemView.findViewById(R.id.ll_item);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_money = itemView.findViewById(R.id.tv_money);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
