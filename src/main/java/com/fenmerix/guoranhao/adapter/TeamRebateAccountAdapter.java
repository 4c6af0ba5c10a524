/*
 * Shows a list of payout accounts in a RecyclerView, where each row has a type label, the account
 * text, and either a selected/unselected mark or edit and delete buttons. setData stores the list
 * together with the id of the currently selected account, and onBindViewHolder compares each row's
 * id with that id to choose the mark image. setShowMenu switches every row between selection mode
 * and edit mode and redraws them all. Clicks go to one optional listener, which gets the row's
 * type, account and id, plus the view and bind position for edit and delete.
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

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.TeamRebateAccountBean;

import java.util.List;

public class TeamRebateAccountAdapter extends RecyclerView.Adapter<TeamRebateAccountAdapter.MyViewHolder> {
    private final Context context;
    private List<TeamRebateAccountBean> list;
    /**
     * True shows the edit and delete buttons and hides the selection mark. The constructor always
     * overwrites the false default.
     */
    private boolean isShowMenu = false;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Id of the selected account. A null or unmatched value leaves every row showing the
     * unselected image.
     */
    private String accountId;

    public TeamRebateAccountAdapter(Context context, boolean isShowMenu) {
        this.context = context;
        this.isShowMenu = isShowMenu;
    }

    public void setData(List<TeamRebateAccountBean> list, String accountId) {
        this.list = list;
        this.accountId = accountId;
        // Redraws every row, because a new list and a new selected id can change any row's mark at
        // once.
        notifyDataSetChanged();
    }

    public void setShowMenu(boolean showMenu) {
        isShowMenu = showMenu;
        // Redraws all rows so that every visible row switches mode together.
        notifyDataSetChanged();
    }

    public boolean isShowMenu() {
        return isShowMenu;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rebate_account, viewGroup, false);
        return new MyViewHolder(view);
    }

    ///将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        // Runs only for positions below getItemCount, so a null list never reaches this line.
        final TeamRebateAccountBean detailsBean = list.get(position);

        // equals is called on the bean's value, so getOfflinePayType must not return null. "1"
        // picks the first label, and any other value picks the second.
        if (detailsBean.getOfflinePayType().equals("1")) {
            viewHolder.tv_name.setText("微信账户：");
        } else {
            viewHolder.tv_name.setText("支付宝账户：");
        }
        viewHolder.tv_account.setText(detailsBean.getAccount());

        // Also calls equals on the bean's id, so that id must be non-null. The row whose id equals
        // the stored accountId gets the chosen image.
        if (detailsBean.getId().equals(accountId)) {
            viewHolder.iv_choose_pay.setImageResource(R.mipmap.ic_choosed);
        } else {
            viewHolder.iv_choose_pay.setImageResource(R.mipmap.ic_un_choosed);
        }
        // The two modes exclude each other. Each branch sets all three views because a recycled
        // holder keeps the visibility left by its previous row.
        if (isShowMenu) {
            viewHolder.tv_edit.setVisibility(View.VISIBLE);
            viewHolder.tv_del.setVisibility(View.VISIBLE);
            viewHolder.iv_choose_pay.setVisibility(View.GONE);
        } else {
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_del.setVisibility(View.GONE);
            viewHolder.iv_choose_pay.setVisibility(View.VISIBLE);
        }
        // The listeners are rebuilt on every bind so that a recycled holder reports the bean of
        // the row it now shows. The null check happens at click time, so the listener may be set
        // after binding.
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onClick(detailsBean.getOfflinePayType(), detailsBean.getAccount(), detailsBean.getId());
                }
            }
        });
        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onEditClick(view, detailsBean.getOfflinePayType(), detailsBean.getAccount(), detailsBean.getId(), position);
                }
            }
        });
        viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickLitener != null) {
                    // Passes only the id and the bind position, which is enough for the receiver
                    // to find or remove the row.
                    mOnItemClickLitener.onDelClick(view, detailsBean.getId(), position);
                }
            }
        });
    }

    //获取数据条数的总数
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind happens before setData.
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no view searches.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        TextView tv_name;
        TextView tv_account;
        TextView tv_edit;
        TextView tv_del;
        ImageView iv_choose_pay;

        public MyViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_name = view.findViewById(R.id.tv_name);
            tv_account = view.findViewById(R.id.tv_account);
            tv_edit = view.findViewById(R.id.tv_edit);
            tv_del = view.findViewById(R.id.tv_del);
            iv_choose_pay = view.findViewById(R.id.iv_choose_pay);
        }
    }

    /**
     * The row click carries the type, account and id. Edit also passes the clicked view and
     * position, and delete passes the view, id and position.
     */
    public interface OnItemClickLitener {
        void onClick(String type, String account, String id);

        void onDelClick(View v, String id, int position);

        void onEditClick(View v, String type, String account, String id, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
