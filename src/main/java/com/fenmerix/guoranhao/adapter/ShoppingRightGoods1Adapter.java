/*
 * Shows second-level categories, each row holding the category name and a nested vertical list of
 * that category's goods. Every bind builds a new ShoppingRightGoods2Adapter for the row, passing
 * the goods, the shared cart list, the context and the CartManager. A showCart call from any
 * nested adapter is relayed to this adapter's own listener. setCartData refills the shared cart
 * list and redraws all rows, which rebuilds the nested adapters.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.bean.ShoppingRightMenuBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;

import java.util.List;

public class ShoppingRightGoods1Adapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> list;
    private String kindType;
    private String typeId;
    private CartManager cartManager;
    /**
     * Holds the cart entries shared with every nested adapter. setCartData changes this list in
     * place, so it must be mutable, and the caller's list given to the constructor changes too.
     */
    private List<CommitCart> commitCarts;

    public ShoppingRightGoods1Adapter(List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> list,List<CommitCart> commitCarts, Context mContext, CartManager cartManager) {
        this.list = list;
        this.commitCarts = commitCarts;
        this.mContext = mContext;
        this.cartManager = cartManager;

    }

    public void setKindType(String kindType, String typeId) {
        this.kindType = kindType;
        this.typeId = typeId;
    }

    public void setList(List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the existing list instead of replacing the field, so the object already
     * handed to nested adapters stays the same one.
     */
    public void setCartData(List<CommitCart> commitCarts) {
        this.commitCarts.clear();
        this.commitCarts.addAll(commitCarts);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_right_goods1, parent, false);
        // Replaces the inflated layout params so each row spans the parent's width and sizes its
        // height to its content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new TextRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TextRecyclerHolder) {
            TextRecyclerHolder itemHolder = (TextRecyclerHolder) holder;
            itemHolder.ll_item.setTag(position);
            ShoppingRightMenuBean.GoodsTypeSecondVOBean bean = list.get(position);
            itemHolder.tv_menu_name.setText(bean.getName());


            final List<GoodsBean> goodsInfoVOList = bean.getGoodsInfoVOList();

            // A new layout manager and a new adapter are made on each bind, so a recycled holder
            // never keeps the goods of the row it showed before.
            itemHolder.rv_right_goods.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            ShoppingRightGoods2Adapter adapter = new ShoppingRightGoods2Adapter(goodsInfoVOList,commitCarts,mContext,cartManager);
            itemHolder.rv_right_goods.setAdapter(adapter);
            adapter.setShowCartListener(new ShoppingRightGoods2Adapter.ShowCartListener() {
                @Override
                public void showCart() {
                    // The outer listener is read at the moment the nested adapter calls, so
                    // setting it after binding still takes effect; if it is null, the call is
                    // dropped.
                    if (showCartListener != null) {
                        showCartListener.showCart();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because its size is read without a check.
        return list.size();
    }


    public interface ShowCartListener {
        void showCart();
    }


    private ShowCartListener showCartListener;

    public void setShowCartListener(ShowCartListener listener) {
        this.showCartListener = listener;
    }


    /**
     * RecyclerView的ViewHolder
     */
    class TextRecyclerHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item, ll_item_name;
        TextView tv_menu_name;
        RecyclerView rv_right_goods;

        private TextRecyclerHolder(View view) {
            super(view);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            ll_item_name = (LinearLayout) view.findViewById(R.id.ll_item_name);
            tv_menu_name = (TextView) view.findViewById(R.id.tv_menu_name);
            rv_right_goods = (RecyclerView) view.findViewById(R.id.rv_right_goods);
        }
    }
}
