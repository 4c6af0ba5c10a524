/*
 * Adapter that lists saved addresses, each row showing consignee, mobile and a combined address
 * line, with a default label on the entry whose isDefault is "1". Taps are passed by position to
 * the single listener set through setOnItemClickListener.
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
import com.fenmerix.guoranhao.bean.AddressBean;

import java.util.List;

public class AddressManagerAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<AddressBean> list;

    /**
     * Holds the caller's list by reference; getItemCount treats null as zero rows.
     */
    public AddressManagerAdapter(List<AddressBean> list, Context context) {
        this.mContext = context;
        this.list = list;
    }

    /**
     * Replaces the list and rebinds every row, so positions captured in click handlers are
     * renewed.
     */
    public void setList(List<AddressBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AddressBean bean = list.get(position);
        MyViewHolder vh = (MyViewHolder) holder;
        vh.tv_name.setText(bean.getConsignee());
        vh.tv_mobile.setText(bean.getMobile());
        // Only the exact string "1" marks the default, and getIsDefault() must not be null or this
        // call throws. Both branches set the label's visibility because a recycled holder keeps
        // whatever its previous row left.
        if(bean.getIsDefault().equals("1")){
            vh.tv_default.setVisibility(View.VISIBLE);
            // The default row's address begins with five tab characters, shifting it right while
            // the label shows; both branches otherwise join province, city, county, a single
            // space, then addName, address and street.
            vh.tv_address.setText("\t\t\t\t\t"+bean.getProvinceName()+bean.getCityName()+bean.getCountyName()+" "+bean.getAddName()+bean.getAddress()+bean.getStreet());
        }else {
            vh.tv_default.setVisibility(View.GONE);
            vh.tv_address.setText(bean.getProvinceName()+bean.getCityName()+bean.getCountyName()+" "+bean.getAddName()+bean.getAddress()+bean.getStreet());
        }
        vh.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any row is tapped, since it is called without a
                // null check; position is the value captured at bind time.
                onItemClickListener.onItemClick(v, position);
            }
        });

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private LinearLayout ll_item;
        private TextView tv_name,tv_mobile,tv_default,tv_address;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
            tv_default = (TextView) itemView.findViewById(R.id.tv_default);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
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
}
