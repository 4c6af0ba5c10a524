/*
 * Shows rebate records in a RecyclerView, one row per record with its type name, creation time and
 * amount. setData replaces the list and redraws. Each bind copies three getters of the row's bean
 * straight into text views with no formatting, and a null list shows no rows.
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
import com.fenmerix.guoranhao.bean.TeamRebateBean;

import java.util.List;

public class TeamRebateAdapter extends RecyclerView.Adapter<TeamRebateAdapter.MyViewHolder> {
    private final Context context;
    private List<TeamRebateBean.DetailsBean> list;
    private OnItemClickLitener mOnItemClickLitener;

    public TeamRebateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row. A null argument empties the view.
     */
    public void setData(List<TeamRebateBean.DetailsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    //创建新View，被LayoutManager所调用
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rebate, viewGroup, false);
        return new MyViewHolder(view);
    }

    ///将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        // Only positions below getItemCount reach here, so the list is non-null at this point.
        final TeamRebateBean.DetailsBean detailsBean = list.get(position);
        viewHolder.tv_name.setText(detailsBean.getRebateTypeName());
        viewHolder.tv_time.setText(detailsBean.getCreateTime());
        viewHolder.tv_money.setText(detailsBean.getDetailMoney());
    }

    //获取数据条数的总数
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing binds before setData.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Finds the row's views once when the layout is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        TextView tv_name;
        TextView tv_time;
        TextView tv_money;
        public MyViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_name = view.findViewById(R.id.tv_name);
            tv_time = view.findViewById(R.id.tv_time);
            tv_money = view.findViewById(R.id.tv_money);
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
