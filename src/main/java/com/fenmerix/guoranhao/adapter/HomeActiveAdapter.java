/*
 * Shows home-page entrance icons as a title and an image for each entry, both taken from the
 * entry's icon object. The list starts null, so no rows show until setData supplies data and
 * rebinds. A click listener is attached to each row at bind time only if OnItemClickLitener has
 * already been set, and a tap reports the row's ll_item and its position.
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
import com.fenmerix.guoranhao.bean.Home2Bean;

import java.util.List;

public class HomeActiveAdapter extends RecyclerView.Adapter<HomeActiveAdapter.MyViewHolder> {

    private List<Home2Bean.EntranceListBean> list;

    /**
     * The context is used only by Glide to load the icon images.
     */
    private final Context context;

    public HomeActiveAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Home2Bean.EntranceListBean> list) {
        this.list = list;
        notifyDataSetChanged();//通知数据集变化
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pager_active, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Home2Bean.EntranceListBean bean = list.get(position);
        // Both the title and the image URL come from getIcon(), which is used without a null
        // check.
        holder.tv_active_title.setText(bean.getIcon().getTitle());
        Glide.with(context).load(bean.getIcon().getUrl()).
                error(R.mipmap.icon_default_green).into(holder.iv_active_logo);
        // The listener is checked at bind time, so rows bound before setOnItemClickLitener is
        // called get no click handler until they are bound again.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap lands on itemView, but the callback receives ll_item as the view.
                    mOnItemClickLitener.onItemClick(holder.ll_item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //RecyclerView显示的长度
        return null == list ? 0 : list.size();
    }

    //定义一个ViewHolder继承RecyclerView.ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_active_title;
        ImageView iv_active_logo;
        LinearLayout ll_item;

        public MyViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_active_title = view.findViewById(R.id.tv_active_title);
            iv_active_logo = view.findViewById(R.id.iv_active_logo);
        }
    }

    //创建一个回调接口
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
