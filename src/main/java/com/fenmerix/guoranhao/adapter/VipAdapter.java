/*
 * Lists VIP benefit entries, each row showing a name and a logo image that Glide loads from the
 * bean's logo value. setData swaps in a new list and redraws every row. A null list yields zero
 * rows.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.VipBean;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.MyViewHolder> {
    private final Context context;
    private List<VipBean.VipEquityListBean> list;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * The context is kept for the Glide requests made during binding.
     */
    public VipAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VipBean.VipEquityListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    //创建新View，被LayoutManager所调用
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vip, viewGroup, false);
        return new MyViewHolder(view);
    }

    ///将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        final VipBean.VipEquityListBean detailsBean = list.get(position);
        viewHolder.tv_active_title.setText(detailsBean.getName());
        // Glide loads the image asynchronously. Calling into() on a recycled ImageView replaces
        // the request left on that view, so a row does not end up showing the logo of a row it
        // showed before.
        Glide.with(context).load(detailsBean.getLogo()).into(viewHolder.iv_active_logo);
    }

    //获取数据条数的总数
    @Override
    public int getItemCount() {
        // A null list means no rows.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Caches the row's title, logo and container views when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        TextView tv_active_title;
        ImageView iv_active_logo;
        public MyViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_active_title = view.findViewById(R.id.tv_active_title);
            iv_active_logo = view.findViewById(R.id.iv_active_logo);
        }
    }

    /**
     * Callback that takes the clicked view and its position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
