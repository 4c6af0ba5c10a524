/*
 * Lists group-buy activities, each with an image, a status button, a time line, the group size,
 * the goods name and a struck-through normal price. onBindViewHolder uses the bean's actStatus to
 * pick the button colour and text and to choose between the start time, the end time or a fixed
 * ended message. Taps on the join button and on the whole row both go to one OnItemClickListener
 * with the row position. setList replaces the data and rebinds everything, and a null list shows
 * no rows.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.GroupListBean;
import com.fenmerix.guoranhao.widget.RoundedImageView2;

import java.util.List;

/**
 * Description:拼团
 */

public class GroupAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<GroupListBean> list;

    /**
     * Takes the list first and the context second. The list is kept as given and may be null,
     * because getItemCount treats null as empty.
     */
    public GroupAdapter(List<GroupListBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    public void setList(List<GroupListBean> list) {
        this.list = list;
        notifyDataSetChanged();//通知数据集变化
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //实例化view,加载方式固定
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final GroupListBean bean = list.get(position);

        MyViewHolder myHolder = (MyViewHolder) holder;

        // Glide shows icon_default_green when the activity image fails to load.
        Glide.with(mContext).load(bean.getActPic())
                .error(R.mipmap.icon_default_green).into(myHolder.riv_logo);

        // actStatus 0 means not started: grey button, start time, and the notice shown. 1 means
        // open: green button and end time. 2 means ended: grey button and fixed text. Any other
        // value runs no branch, so a recycled holder keeps the button text, colour, notice and
        // time left by its previous row.
        if (bean.getActStatus() == 0) {
            myHolder.tv_join_group_notice.setVisibility(View.VISIBLE);
            myHolder.tv_goto_join.setBackgroundResource(R.drawable.radius_gray_25);
            myHolder.tv_goto_join.setTextColor(mContext.getResources().getColor(R.color.white));
            myHolder.tv_goto_join.setText("未开始");
            myHolder.tv_join_group_time.setText("开始时间: " + bean.getStartTime());
        } else if (bean.getActStatus() == 1) {
            myHolder.tv_join_group_notice.setVisibility(View.GONE);
            myHolder.tv_goto_join.setBackgroundResource(R.drawable.radius_green_25);
            myHolder.tv_goto_join.setTextColor(mContext.getResources().getColor(R.color.white));
            myHolder.tv_goto_join.setText("去拼团");
            myHolder.tv_join_group_time.setText("截止时间: " + bean.getEndTime());
        } else if (bean.getActStatus() == 2) {
            myHolder.tv_join_group_notice.setVisibility(View.GONE);
            myHolder.tv_goto_join.setBackgroundResource(R.drawable.radius_gray_25);
            myHolder.tv_goto_join.setTextColor(mContext.getResources().getColor(R.color.white));
            myHolder.tv_goto_join.setText("已结束");
            myHolder.tv_join_group_time.setText("活动结束");
        }

        // This text is the same for every row and does not come from the bean.
        myHolder.tv_join_group.setText("VIP享1人成团");
        // A memberLimit of 3 is shown as "3人团".
        myHolder.tv_group_count.setText(bean.getMemberLimit() + "人团");
        // Seven leading tab characters indent the goods name inside tv_group_name.
        myHolder.tv_group_name.setText("\t\t\t\t\t\t\t" + bean.getGoodsName());
        myHolder.tv_group_discount_price.setText(bean.getGroupPrice());
        myHolder.tv_group_default_price.setText("¥" + bean.getNormalPrice());
        // Strike-through is a paint flag, so invalidate is called to redraw with the line. The
        // flag stays set on the recycled view, which suits this field because every row uses it.
        myHolder.tv_group_default_price.getPaint().setStrikeThruText(true);//中划线
        myHolder.tv_group_default_price.invalidate();

        // The join button and the whole row report the same position. The View argument is what
        // lets the listener tell the two apart.
        myHolder.tv_goto_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

        myHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    //定义一个ViewHolder继承RecyclerView.ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides RecyclerView.ViewHolder.itemView with a field that holds the same view.
         */
        public View itemView;
        private LinearLayout ll_item;
        private RoundedImageView2 riv_logo;
        private TextView tv_join_group;
        private TextView tv_join_group_time;
        private TextView tv_join_group_notice;
        private TextView tv_group_count;
        private TextView tv_group_name;
        private TextView tv_group_discount_price;
        private TextView tv_group_default_price;
        private TextView tv_goto_join;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_item = itemView.findViewById(R.id.ll_item);
            riv_logo = itemView.findViewById(R.id.riv_logo);
            tv_join_group = itemView.findViewById(R.id.tv_join_group);
            tv_join_group_time = itemView.findViewById(R.id.tv_join_group_time);
            tv_join_group_notice = itemView.findViewById(R.id.tv_join_group_notice);
            tv_group_count = itemView.findViewById(R.id.tv_group_count);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            tv_group_discount_price = itemView.findViewById(R.id.tv_group_discount_price);
            tv_group_default_price = itemView.findViewById(R.id.tv_group_default_price);
            tv_goto_join = itemView.findViewById(R.id.tv_goto_join);
        }
    }

    @Override
    public int getItemCount() {
        //RecyclerView显示的长度
        return null == list ? 0 : list.size();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * view is either tv_goto_join or ll_item, and position is the index captured when the row
         * was bound.
         */
        void onItemClick(View view, int position);
    }

}
