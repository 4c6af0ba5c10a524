/*
 * Shows two identical rows, each with a fixed one-person-left text, the same countdown string and
 * a join button. The owner pushes each new time text through setMinute, which redraws both rows,
 * and taps on a join button report that row's position to an optional listener.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;

public class RandomCountdownAdapter extends RecyclerView.Adapter {

    private OnItemClickListener onItemClickListener;
    /** 上下文对象 */
    private Context mContext;
    /**
     * This text is shown until the first setMinute call; the string is displayed as given and
     * never parsed.
     */
    private String minute = "00:00:01";

    public RandomCountdownAdapter(Context context) {
        this.mContext = context;
    }

    public void setMinute(String minute) {
        this.minute = minute;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_random_countdown, parent, false);

        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates MyViewHolder, so this cast always matches.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tv_member_count.setText("还剩1人拼团");
        viewHolder.tv_minute.setText(minute);
        viewHolder.tv_goto_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setOnItemClickListener has been called.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two rows, whatever the countdown value is.
        return 2;
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private TextView tv_member_count, tv_minute, tv_goto_join;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_member_count = itemView.findViewById(R.id.tv_member_count);
            tv_minute = itemView.findViewById(R.id.tv_minute);
            tv_goto_join = itemView.findViewById(R.id.tv_goto_join);
        }
    }
}
