/*
 * Adapter that shows map search results (PoiItem) as rows of name and address, and passes each
 * tap's position to one registered listener.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.fenmerix.guoranhao.R;

import java.util.List;

public class AddressEditMapAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<PoiItem> list;

    /**
     * Keeps the caller's list reference rather than a copy; a null list is allowed and shows as
     * zero rows.
     */
    public AddressEditMapAdapter(List<PoiItem> list, Context context) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Swaps in the new list and rebinds every row, which also renews the positions captured by the
     * click handlers.
     */
    public void setList(List<PoiItem> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inputtips, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PoiItem item = list.get(position);
        MyViewHolder vh = (MyViewHolder) holder;
        vh.mName.setText(item.getTitle());
        // City name, area name and snippet are joined with no separators, so the three pieces run
        // together as one string.
        vh.mAddress.setText(item.getCityName() + item.getAdName()+item.getSnippet());
        vh.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener has to be registered before any row is tapped, because it is called
                // here without a null check; position is the value captured when the row was
                // bound.
                onItemClickListener.onItemClick(v, position);
            }
        });

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private LinearLayout ll_item;
        private TextView mName, mAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            mName = (TextView) itemView.findViewById(R.id.name);
            mAddress = (TextView) itemView.findViewById(R.id.adress);
        }
    }

    public interface OnItemClickListener {
        /**
         * @param view ： 当前被点击的View
         * @param position : 被点击项的位置
         */
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they identify a slot in the list, not a particular
        // PoiItem.
        return position;
    }
}
