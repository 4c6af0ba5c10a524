/*
 * Lists second-level categories as a selectable menu, one name per row from
 * item_shopping_right_menu. selectPost marks the highlighted row and starts at 0, and
 * setSelectPost and setList both redraw all rows. Clicking a row passes the view and its position
 * to an optional listener.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.ShoppingRightMenuBean;

import java.util.List;

public class ShoppingRightMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> datas;
    /**
     * Holds the highlighted position; any value outside the list range highlights no row.
     */
    private int selectPost = 0;

    public ShoppingRightMenuAdapter(Context context, List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setSelectPost(int selectPost) {
        this.selectPost = selectPost;
        notifyDataSetChanged();
    }

    public void setList(List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> list) {
        this.datas = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_shopping_right_menu, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder itemHolder = (MyViewHolder) holder;
        // Tags the row view with its position so the position can be read back from the view
        // alone.
        itemHolder.itemView.setTag(position);

        ShoppingRightMenuBean.GoodsTypeSecondVOBean goodsTypeSecondVOBean = datas.get(position);

        itemHolder.tv_type_name.setText(goodsTypeSecondVOBean.getName());

        // Only the name view is styled, and both branches set the background and text color
        // because holders are recycled. For example, with selectPost 0, row 0 shows green_little
        // behind main_color text, and the other rows show main_bg behind gray text.
        if (position == selectPost) {
            itemHolder.tv_type_name.setBackgroundColor(context.getResources().getColor(R.color.green_little));
            itemHolder.tv_type_name.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            itemHolder.tv_type_name.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
            itemHolder.tv_type_name.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // The click reports the position captured at bind time. The listener field is read at
        // click time, so clicks are ignored while it is null.
        itemHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads a null list.
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private OnItemClickListener onItemClickListener;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private LinearLayout ll_item;
        private TextView tv_type_name;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            tv_type_name = (TextView) itemView.findViewById(R.id.tv_type_name);
        }
    }
}
