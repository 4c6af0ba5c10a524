/*
 * Shows a user's group-buy orders as a RecyclerView list, choosing one of four row layouts for
 * each entry from its group status and order status. getItemViewType maps each entry to a type
 * constant, onCreateViewHolder inflates the matching layout and holder class, and onBindViewHolder
 * fills the row by checking which holder class it received. The list is shared by reference with
 * the caller and swapped through setList, which redraws every row. Taps on a row's detail area,
 * invite, QR code, confirm or delete buttons are passed back as the row position to an
 * ItemClickListener that the caller sets, and are ignored while none is set.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.OrderListToGroupBean;
import com.fenmerix.guoranhao.utils.TimeUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderListToGroupAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate layouts, to start Glide loads and to read color resources while binding.
     */
    private Context context;
    /**
     * The empty list is only a default; the constructor and setList replace it with the caller's
     * list, so getItemCount and every bind read that list.
     */
    private List<OrderListToGroupBean> orderList = new ArrayList<>();

    /**
     * The row layouts are TYPE_0 for group status 0, TYPE_1 for group status 1 with order status
     * 3, TYPE_3 for group status 1 with order status 4 or 7, and TYPE_2 for any other pair.
     */
    final int TYPE_0 = 0;
    final int TYPE_1 = 1;
    final int TYPE_2 = 2;
    final int TYPE_3 = 3;

    public OrderListToGroupAdapter(Context context, List<OrderListToGroupBean> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    /**
     * Stores the caller's list itself rather than a copy, then redraws all rows; later edits the
     * caller makes to the same list appear only after another notify call.
     */
    public void setList(List<OrderListToGroupBean> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * 获取 ViewType
     */
    @Override
    public int getItemViewType(int position) {
        // Both statuses are read from the entry at this position, so the group info and the order
        // info must both be present for every entry.
        int groupStatus = orderList.get(position).getGroupInfo().getStatus();
        int orderStatus = orderList.get(position).getOrderInfo().getOrderStatus();
        // The order of checks matters: group status 0 wins whatever the order status is. Example:
        // group 1 with order 7 skips the first two tests and gives TYPE_3, while group 1 with
        // order 5, or group status 2, falls through to TYPE_2.
        if (groupStatus == 0) {
            return TYPE_0;
        } else if (groupStatus == 1 && orderStatus == 3) {
            return TYPE_1;
        } else if (groupStatus == 1 && orderStatus == 7 || groupStatus == 1 && orderStatus == 4) {
            return TYPE_3;
        } else {
            return TYPE_2;
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    // 自定义点击事件
    public interface ItemClickListener {
        void onDetail(int position);
        void onInvite(int position);
        void getErcode(int position);
        void confirmReceipt(int i);
        void onDel(int position);
    }

    /**
     * Stays null until setItemClickListener is called; each click handler checks for null, so taps
     * before then do nothing.
     */
    private OrderListToGroupAdapter.ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 创建 ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the four values that getItemViewType returns has a case below; any other view
        // type would leave this null.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_0:
                // attachToRoot is false because RecyclerView adds the row view itself, while the
                // parent still supplies the layout params.
                view = LayoutInflater.from(context).inflate(R.layout.item_order_list_grouping, parent, false);
                holder = new GroupingHolder(view);
                break;
            case TYPE_1:
                view = LayoutInflater.from(context).inflate(R.layout.item_order_list_group_success, parent, false);
                holder = new SuccessHolder(view);
                break;
            case TYPE_2:
                view = LayoutInflater.from(context).inflate(R.layout.item_order_list_group_fail, parent, false);
                holder = new FailHolder(view);
                break;
            case TYPE_3:
                view = LayoutInflater.from(context).inflate(R.layout.item_order_list_group_finish, parent, false);
                holder = new FinishHolder(view);
                break;
        }
        return holder;
    }

    /**
     * 绑定 ViewHolder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All three parts of the entry are read once per bind; groupActivity stays an untyped
        // Object and is converted only in the success branch.
        OrderListToGroupBean orderListToGroupBean = orderList.get(position);
        final OrderListToGroupBean.OrderInfoBean orderInfoBean = orderListToGroupBean.getOrderInfo();
        OrderListToGroupBean.GroupInfoBean groupInfo = orderListToGroupBean.getGroupInfo();
        Object groupActivity = orderListToGroupBean.getGroupActivity();
        // Branches on the holder's class rather than on the view type; this works because
        // onCreateViewHolder creates exactly one holder class per type.
        if (holder instanceof GroupingHolder) {
            GroupingHolder groupingHolder = (GroupingHolder) holder;
            groupingHolder.tv_time.setText(orderInfoBean.getCreateTime());
            // Seats left are memberLimit minus memberSize; for example, a limit of 5 with 3
            // members shows "还剩2人".
            groupingHolder.tv_type.setText("待成团 | 还剩" + (groupInfo.getMemberLimit() - groupInfo.getMemberSize()) + "人");
            // Glide shows the placeholder icon until the order logo has loaded into the view.
            Glide.with(context).load(orderInfoBean.getOrderLogo()).placeholder(R.mipmap.icon_default_green).into(groupingHolder.iv_group_logo);
            groupingHolder.tv_group_count.setText(groupInfo.getMemberLimit() + "人团");
            groupingHolder.tv_group_name.setText("\t\t\t\t\t\t" + orderInfoBean.getAllGoodsName());
            groupingHolder.tv_goods_nomal_money.setText("¥" + orderInfoBean.getGoodsMoney());
            groupingHolder.tv_goods_count.setText("共" + orderInfoBean.getAllGoodsCount() + "件");
            groupingHolder.tv_goods_money.setText("总价¥" + orderInfoBean.getRealPayMoney());

            // Listeners are set again on every bind, so a recycled holder reports the row it is
            // bound to now and not the one it showed before.
            groupingHolder.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);  // 跳转订单详情
                    }
                }
            });

            groupingHolder.tv_invite_friends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onInvite(position);  // 邀请好友
                    }
                }
            });

        } else if (holder instanceof SuccessHolder) {
            SuccessHolder successHolder = (SuccessHolder) holder;
            successHolder.tv_time.setText(orderInfoBean.getCreateTime());
            // Pickup method 2 gets the awaiting-delivery text and hides the QR image; any other
            // value gets the awaiting-self-pickup text and shows it.
            if (orderInfoBean.getPickUpMethod()==2){
                successHolder.tv_type.setText("拼团成功 | 待收货");
                successHolder.iv_ercode.setVisibility(View.GONE);
            }else {
                successHolder.tv_type.setText("拼团成功 | 待自提");
                // Visibility is set in both branches because holders are recycled, so setting it
                // in only one branch would keep the previous row's state.
                successHolder.iv_ercode.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(orderInfoBean.getOrderLogo()).placeholder(R.mipmap.icon_default_green).into(successHolder.iv_group_logo);
            successHolder.tv_group_count.setText(groupInfo.getMemberLimit() + "人团");
            successHolder.tv_group_name.setText("\t\t\t\t\t\t" + orderInfoBean.getAllGoodsName());
            successHolder.tv_goods_nomal_money.setText("¥" + orderInfoBean.getGoodsMoney());
            successHolder.tv_goods_count.setText("共" + orderInfoBean.getAllGoodsCount() + "件");
            successHolder.tv_goods_money.setText("总价¥" + orderInfoBean.getRealPayMoney());
            // The emptiness test is made on the object's toString text, not on the object itself.
            if (!TextUtils.isEmpty(groupActivity.toString())){
                // 经 JSON 转换为 GroupActivityBean
                String str = new Gson().toJson(groupActivity);
                OrderListToGroupBean.GroupActivityBean dataBean =new Gson().fromJson(str, OrderListToGroupBean.GroupActivityBean.class);
                // Both methods show the same start and end times joined by "~", each formatted
                // with TimeUtils.dataChange; only the label changes, to delivery time for method 2
                // and pickup time otherwise.
                if (orderInfoBean.getPickUpMethod()==2){
                    successHolder.tv_self_pickup_time.setText("配送时间:\n" + TimeUtils.dataChange(dataBean.getPickUpSelfStartTime()) + "~" + TimeUtils.dataChange(dataBean.getPickUpSelfEndTime()));
                }else {
                    successHolder.tv_self_pickup_time.setText("自提时间:\n" + TimeUtils.dataChange(dataBean.getPickUpSelfStartTime()) + "~" + TimeUtils.dataChange(dataBean.getPickUpSelfEndTime()));
                }

            }else {
                // With no activity data, only the pickup-time label is shown, without any times.
                successHolder.tv_self_pickup_time.setText("自提时间:\n");
            }
            successHolder.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);  // 跳转订单详情
                    }
                }
            });
            successHolder.iv_ercode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.getErcode(position);  // 查看二维码
                    }
                }
            });


        } else if (holder instanceof FailHolder) {
            FailHolder failHolder = (FailHolder) holder;
            failHolder.tv_time.setText(orderInfoBean.getCreateTime());
            // Failed groups get a fixed status text that reads as group failed and refunded,
            // whatever the entry holds.
            failHolder.tv_type.setText("拼团失败 | 已退款");
            Glide.with(context).load(orderInfoBean.getOrderLogo()).placeholder(R.mipmap.icon_default_green).into(failHolder.iv_group_logo);
            failHolder.tv_group_count.setText(groupInfo.getMemberLimit() + "人团");
            failHolder.tv_group_name.setText("\t\t\t\t\t\t" + orderInfoBean.getAllGoodsName());
            failHolder.tv_goods_nomal_money.setText("¥" + orderInfoBean.getGoodsMoney());
            failHolder.tv_goods_count.setText("共" + orderInfoBean.getAllGoodsCount() + "件");
            failHolder.tv_goods_money.setText("总价¥" + orderInfoBean.getRealPayMoney());

            failHolder.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);  // 跳转订单详情
                    }
                }
            });
            // 拼团失败，点击删除订单
            failHolder.tv_del_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDel(position);  //  删除订单
                    }
                }
            });

        } else if (holder instanceof FinishHolder) {
            // Finish rows cover group status 1 with order status 4 or 7. Only pickup method 2 with
            // order status 4 gets the awaiting-receipt text and a green confirm button; every
            // other case gets the completed text and a gray delete button. Text, background and
            // color are set in every branch so that a recycled holder loses its earlier style.
            if (orderInfoBean.getPickUpMethod() == 2){
                if (orderInfoBean.getOrderStatus() == 4){
                    FinishHolder finishHolder = (FinishHolder) holder;
                    finishHolder.tv_type.setText("拼团成功 | 待收货");
                    finishHolder.tv_del_order.setText("确认收货");
                    finishHolder.tv_del_order.setBackgroundResource(R.drawable.radius_green_50);
                    finishHolder.tv_del_order.setTextColor(context.getResources().getColor(R.color.white));
                }else {
                    FinishHolder finishHolder = (FinishHolder) holder;
                    finishHolder.tv_type.setText("交易完成");
                    finishHolder.tv_del_order.setText("删除订单");
                    finishHolder.tv_del_order.setBackgroundResource(R.drawable.radius_gray_white_50);
                    finishHolder.tv_del_order.setTextColor(context.getResources().getColor(R.color.black));
                }
            }else {
                FinishHolder finishHolder = (FinishHolder) holder;
                finishHolder.tv_type.setText("交易完成");
                finishHolder.tv_del_order.setText("删除订单");
                finishHolder.tv_del_order.setBackgroundResource(R.drawable.radius_gray_white_50);
                finishHolder.tv_del_order.setTextColor(context.getResources().getColor(R.color.black));
            }

            // These fields are filled the same way for every finish row, whichever branch ran
            // above.
            Glide.with(context).load(orderInfoBean.getOrderLogo()).placeholder(R.mipmap.icon_default_green).into(((FinishHolder) holder).iv_group_logo);
            ((FinishHolder) holder).tv_time.setText(orderInfoBean.getCreateTime());
            ((FinishHolder) holder).tv_group_count.setText(groupInfo.getMemberLimit() + "人团");
            ((FinishHolder) holder).tv_group_name.setText("\t\t\t\t\t\t" + orderInfoBean.getAllGoodsName());
            ((FinishHolder) holder).tv_goods_nomal_money.setText("¥" + orderInfoBean.getGoodsMoney());
            ((FinishHolder) holder).tv_goods_count.setText("共" + orderInfoBean.getAllGoodsCount() + "件");
            ((FinishHolder) holder).tv_goods_money.setText("总价¥" + orderInfoBean.getRealPayMoney());

            ((FinishHolder) holder).ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);   // 跳转订单详情
                    }
                }
            });

            ((FinishHolder) holder).tv_del_order.setOnClickListener(new View.OnClickListener() {
                // At tap time the action is chosen again from the same captured orderInfoBean,
                // with the same test that chose the label: confirmReceipt for method 2 with status
                // 4, and onDel otherwise.
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        if (orderInfoBean.getPickUpMethod() == 2 && orderInfoBean.getOrderStatus() == 4){
                            itemClickListener.confirmReceipt(position);   // 确认收货
                        }else {
                            itemClickListener.onDel(position); // 删除订单
                        }
                    }
                }
            });
        }
    }



    /**
     * Holder for group status 0 rows; it finds its views once, when the layout is inflated, so
     * that each bind only sets values.
     */
    public class GroupingHolder extends RecyclerView.ViewHolder { // 待成团
        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time, tv_type;
        private RoundedImageView iv_group_logo;
        private TextView tv_group_count, tv_group_name, tv_goods_nomal_money, tv_goods_count, tv_goods_money, tv_invite_friends;

        public GroupingHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_group_logo = itemView.findViewById(R.id.iv_group_logo);
            tv_group_count = itemView.findViewById(R.id.tv_group_count);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            tv_goods_nomal_money = itemView.findViewById(R.id.tv_goods_nomal_money);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_invite_friends = itemView.findViewById(R.id.tv_invite_friends);
        }
    }

    /**
     * Holder for rows of type TYPE_1; besides the shared fields it keeps the pickup-time text and
     * the QR image that opens the code.
     */
    public class SuccessHolder extends RecyclerView.ViewHolder { // 拼团成功
        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time,tv_type;
        private RoundedImageView iv_group_logo;
        private TextView tv_group_count, tv_group_name, tv_goods_nomal_money, tv_goods_count, tv_goods_money, tv_self_pickup_time;
        private ImageView iv_ercode;

        public SuccessHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_group_logo = itemView.findViewById(R.id.iv_group_logo);
            tv_group_count = itemView.findViewById(R.id.tv_group_count);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            tv_goods_nomal_money = itemView.findViewById(R.id.tv_goods_nomal_money);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_self_pickup_time = itemView.findViewById(R.id.tv_self_pickup_time);
            iv_ercode = itemView.findViewById(R.id.iv_ercode);
        }
    }

    /**
     * Holder for rows of type TYPE_3; tv_del_order serves as either the confirm-receipt button or
     * the delete button, depending on the bind.
     */
    public class FinishHolder extends RecyclerView.ViewHolder { // 交易完成 / 待收货
        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time,tv_type;
        private RoundedImageView iv_group_logo;
        private TextView tv_group_count,tv_group_name,tv_goods_nomal_money,tv_goods_count,tv_goods_money,tv_del_order;


        public FinishHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_group_logo = itemView.findViewById(R.id.iv_group_logo);
            tv_group_count = itemView.findViewById(R.id.tv_group_count);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            tv_goods_nomal_money = itemView.findViewById(R.id.tv_goods_nomal_money);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_del_order = itemView.findViewById(R.id.tv_del_order);

        }
    }

    /**
     * Holder for rows of type TYPE_2; it has the same views as FinishHolder, but its tv_del_order
     * only ever triggers onDel.
     */
    public class FailHolder extends RecyclerView.ViewHolder { // 拼团失败
        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time,tv_type;
        private RoundedImageView iv_group_logo;
        private TextView tv_group_count, tv_group_name, tv_goods_nomal_money, tv_goods_count, tv_goods_money, tv_del_order;

        public FailHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            iv_group_logo = itemView.findViewById(R.id.iv_group_logo);
            tv_group_count = itemView.findViewById(R.id.tv_group_count);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            tv_goods_nomal_money = itemView.findViewById(R.id.tv_goods_nomal_money);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_del_order = itemView.findViewById(R.id.tv_del_order);
        }
    }

}
