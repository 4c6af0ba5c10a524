/*
 * Fills a list with rows that show a random phone number from RandomValue and a random minutes-ago
 * text. getItemCount reports Integer.MAX_VALUE so that the list keeps on scrolling, and every bind
 * draws fresh values, so a row gets new text whenever it is bound again.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.utils.RandomValue;

public class RandomTelAdapter extends RecyclerView.Adapter{

    /** 上下文对象 */

    private Context mContext;

    public RandomTelAdapter( Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_random_tel, parent, false);

        RandomTelAdapter.MyViewHolder holder = new RandomTelAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RandomTelAdapter.MyViewHolder viewHolder = (RandomTelAdapter.MyViewHolder) holder;
        // Appending "" turns whatever getTel returns into a String for setText.
        viewHolder.tv_tel.setText(RandomValue.getTel()+"");
        // Math.random() times 100, cast to int, gives 0 to 99; for example, 0.427 becomes 42 and
        // shows "42分钟前拼成".
        viewHolder.tv_minute.setText((int) (Math.random() * 100) + "分钟前拼成");
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private TextView tv_tel, tv_minute;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_tel = itemView.findViewById(R.id.tv_tel);
            tv_minute = itemView.findViewById(R.id.tv_minute);
        }
    }
}
