/*
 * Shows exchange records in a RecyclerView, one item_word_exchange_record row per record. The list
 * is held by reference and swapped out whole through setList, which redraws every row.
 * onCreateViewHolder inflates a row and caches its four text views in MyViewHolder, and
 * onBindViewHolder fills them from the bean at that position. A tap on a row goes to the listener
 * set through setOnItemClickListener, if one is set, along with the bound position.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.WordExchangeRecordBean;

import java.util.List;

public class WordExchangeRecordAdapter extends RecyclerView.Adapter  {

    private Context mContext;
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never reached with
     * it.
     */
    private List<WordExchangeRecordBean> list;

    public WordExchangeRecordAdapter(List<WordExchangeRecordBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Keeps the given reference rather than a copy, and notifyDataSetChanged rebinds every visible
     * row; passing null empties the list view.
     */
    public void setList(List<WordExchangeRecordBean> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_exchange_record, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final WordExchangeRecordBean bean = list.get(position);
        int groupNewMemberIsCreate = bean.getGroupNewMemberIsCreate();
        // The title is the goods name plus a suffix. groupNewMemberIsCreate 0 appends "-我参与的" and
        // any other value appends "-我发起的", so a bean named A with value 1 shows "A-我发起的".
        myViewHolder.tv_goods_name.setText(bean.getGoodsName()+"-"+(groupNewMemberIsCreate==0?"我参与的":"我发起的"));
        myViewHolder.tv_create_time.setText(bean.getCreateTime());
        // Status picks both the label and whether tv_result shows: only 3 and -1 make it visible,
        // while 0, 1 and 2 hide it. A value outside these five sets neither, so the row keeps
        // whatever the reused holder last displayed.
        int status = bean.getStatus();
        if (status == 0) {
            myViewHolder.tv_status.setText("待审核");
            myViewHolder.tv_result.setVisibility(View.GONE);
        } else if (status == 1) {
            myViewHolder.tv_status.setText("待自提");
            myViewHolder.tv_result.setVisibility(View.GONE);
        } else if (status == 2) {
            myViewHolder.tv_status.setText("已提货");
            myViewHolder.tv_result.setVisibility(View.GONE);
        } else if (status == 3) {
            myViewHolder.tv_status.setText("兑换失败");
            myViewHolder.tv_result.setVisibility(View.VISIBLE);
        } else if (status == -1) {
            myViewHolder.tv_status.setText("审核未通过");
            myViewHolder.tv_result.setVisibility(View.VISIBLE);
        }

        // Each bind attaches a new listener, replacing the one from the holder's previous item.
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Passes the position captured when this row was bound.
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    //3.对外提供监听类，以及点击事件的方法
    //3.1定义接口：1》当前方法是public的，外部可以访问。2》当前方法属于接口（就是一个空壳），需要实现去做具体的细节
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    //3.2声明一个接口的属性
    private OnItemClickListener onItemClickListener;

    //3.3对外提供的接口实现类对象的set方法
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * The itemView field shadows the one in RecyclerView.ViewHolder; both point to the same
     * inflated row because the constructor assigns it right after super.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        public View itemView;
        private TextView tv_goods_name;
        private TextView tv_create_time;
        private TextView tv_status;
        private TextView tv_result;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_create_time = itemView.findViewById(R.id.tv_create_time);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_result = itemView.findViewById(R.id.tv_result);
        }
    }
}
