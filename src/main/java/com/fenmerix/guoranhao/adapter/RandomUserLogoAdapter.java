/*
 * Shows a list of image address strings as circular logos in a RecyclerView, one row per string
 * from item_random_user_logo. The list given to the constructor or to setData is read directly on
 * each bind, and setData redraws every row. Only the first row shows the tv_head label.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.widget.CircleImageView;

import java.util.List;

public class RandomUserLogoAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds the image address for each row and also decides which error image that row uses; it
     * must be non-null because getItemCount reads its size without a check.
     */
    private List<String> data;

    public RandomUserLogoAdapter(Context mContext, List<String> data) {
        this.mContext = mContext;
        this.data = data;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_random_user_logo, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MyViewHolder itemHolder = (MyViewHolder) holder;
        // An entry equal to "no" falls back to icon_mark when loading fails; every other entry
        // falls back to icon_default_green.
        if (data.get(position).equals("no")) {
            Glide.with(mContext).load(data.get(position))
                    .error(R.mipmap.icon_mark)
                    .into(itemHolder.civ_logo);
        } else {
            Glide.with(mContext).load(data.get(position))
                    .error(R.mipmap.icon_default_green)
                    .into(itemHolder.civ_logo);
        }


        // Both branches set visibility because recycled holders keep the state of the row they
        // showed before. Without the GONE branch, a holder that once showed row 0 would keep the
        // label when reused for another row.
        if (position==0) {
            itemHolder.tv_head.setVisibility(View.VISIBLE);
        }else {
            itemHolder.tv_head.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private CircleImageView civ_logo;
        private TextView tv_head;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            civ_logo = (CircleImageView) itemView.findViewById(R.id.civ_logo);
            tv_head = (TextView) itemView.findViewById(R.id.tv_head);
        }
    }
}
