/*
 * Shows gift card images in a RecyclerView from a list of URL strings, one ImageView per row.
 * Glide loads each image and shows a default drawable when a load fails. The adapter is declared
 * without a holder type, so binding casts to MzViewHolder, the only type that onCreateViewHolder
 * creates.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;

import java.util.List;

public class WalletGiftcardAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> urlList;
    private OnItemClickListener onItemClickListener;

    public WalletGiftcardAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.urlList = urlList;
    }

    /**
     * Replaces the URL list and redraws every row. A null list shows nothing.
     */
    public void setList(List<String> urlList) {
        this.urlList = urlList;
        notifyDataSetChanged();
    }

    @Override
    public WalletGiftcardAdapter.MzViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WalletGiftcardAdapter.MzViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_wallet_giftcard, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because this adapter's onCreateViewHolder produces every holder it binds.
        WalletGiftcardAdapter.MzViewHolder mzViewHolder = (WalletGiftcardAdapter.MzViewHolder) viewHolder;
        // The error drawable is shown when the URL fails to load.
        Glide.with(context).load(urlList.get(position)).error(R.mipmap.icon_default_green).into(mzViewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        if (urlList != null) {
            return urlList.size();
        }
        return 0;
    }

    class MzViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        MzViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
