/*
 * Shows team members as rows of item_pager_active, each with the member's pet name and face image.
 * The list starts as null and is set through setData, which redraws all rows; until then
 * getItemCount returns 0.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.TeamMemberBean;

import java.util.List;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberAdapter.MyViewHolder> {
    /**
     * Stays null until setData is called; getItemCount treats null as empty, so no row is bound
     * before then.
     */
    private List<TeamMemberBean.MembersBean> list;
    private final Context context;

    public TeamMemberAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Stores the list reference as given and rebinds every row; passing null empties the view.
     */
    public void setData(List<TeamMemberBean.MembersBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.item_pager_active,parent,false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TeamMemberBean.MembersBean bean=list.get(position);

        holder. tv_active_title.setText(bean.getPetName());//姓名

        // Glide loads the face image into iv_active_logo and shows icon_default_green if the load
        // fails.
        Glide.with(context).load(bean.getFaceImg())
                .error(R.mipmap.icon_default_green)
                .into(holder.iv_active_logo);//logo
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    //定义接口
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;


    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        TextView tv_active_title;
        ImageView iv_active_logo;

        public MyViewHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            tv_active_title = (TextView) view.findViewById(R.id.tv_active_title);
            iv_active_logo = (ImageView) view.findViewById(R.id.iv_active_logo);
        }


    }
}
