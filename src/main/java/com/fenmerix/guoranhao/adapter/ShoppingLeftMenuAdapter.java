/*
 * Lists first-level shopping categories from ShoppingLeftMenuBean as a left-side menu and
 * highlights one row. selectPost holds the highlighted position and starts at 0. setSelectPost and
 * setList both redraw every row, so the highlight and the names update together. Row clicks are
 * passed with their position to an optional listener.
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
import com.fenmerix.guoranhao.bean.ShoppingLeftMenuBean;

import java.util.List;

public class ShoppingLeftMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ShoppingLeftMenuBean> datas;
    /**
     * Holds the position of the highlighted row; a value outside 0 to size-1 leaves no row
     * highlighted.
     */
    private int selectPost = 0;

    public ShoppingLeftMenuAdapter(Context context, List<ShoppingLeftMenuBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setSelectPost(int selectPost) {
        this.selectPost = selectPost;
        notifyDataSetChanged();
    }

    public void setList(List<ShoppingLeftMenuBean> list) {
        this.datas = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_shopping_left_menu, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder itemHolder = (MyViewHolder) holder;
        // Tags the row view with its position so the position can be read back from the view
        // alone.
        itemHolder.itemView.setTag(position);

        ShoppingLeftMenuBean shoppingLeftMenuBean = datas.get(position);

        itemHolder.left_type_name.setText(shoppingLeftMenuBean.getTypeName());

        // Both branches set all three styles because holders are recycled. For example, with
        // selectPost 2, row 2 gets a white background, a visible marker and main_color text, while
        // every other row gets main_bg, a hidden marker and black text.
        if (position == selectPost) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            itemHolder.left_sign.setVisibility(View.VISIBLE);
            itemHolder.left_type_name.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
            // INVISIBLE rather than GONE keeps the marker's space, so names stay aligned between
            // selected and unselected rows.
            itemHolder.left_sign.setVisibility(View.INVISIBLE);
            itemHolder.left_type_name.setTextColor(context.getResources().getColor(R.color.black));
        }

        // The position is captured at bind time; because setSelectPost and setList redraw all
        // rows, the captured positions are refreshed whenever either is called.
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
        private View left_sign;
        private TextView left_type_name;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            left_sign = (View) itemView.findViewById(R.id.left_sign);
            left_type_name = (TextView) itemView.findViewById(R.id.left_type_name);
        }
    }
}
