/*
 * Shows a list of orders in a RecyclerView, choosing one of six row layouts for each order from
 * its status and pickup method. getItemViewType maps each OrderListToGoodsBean to a TYPE_n id.
 * onCreateViewHolder inflates the matching layout into a holder, and onBindViewHolder fills that
 * holder's views by checking its runtime class. Every row shows its goods logos in a nested
 * horizontal list, capped at six entries. Button taps reach the caller only through the single
 * ItemClickListener, which gets the row's adapter position and nothing else.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.OrderListToGoodsBean;
import com.fenmerix.guoranhao.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder with instanceof to
 * reach the view fields of its row type.
 */
public class OrderListToGoodsAdapter extends RecyclerView.Adapter {

    /**
     * Holds a reference to the caller's list, not a copy, once the constructor or setList runs.
     * Changes the caller makes to that list only show after a notify call.
     */
    private List<OrderListToGoodsBean> orderList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    final int VIEW_TYPE = 0x00000005;
    /**
     * View type ids that getItemViewType returns and onCreateViewHolder switches on. TYPE_1
     * through TYPE_6 each select exactly one holder class and layout.
     */
    final int TYPE_1 = 0x00000001;
    final int TYPE_2 = 0x00000002;
    final int TYPE_3 = 0x00000003;
    final int TYPE_4 = 0x00000004;
    final int TYPE_5 = 0x00000005;
    final int TYPE_6 = 0x00000006;

    /**
     * Keeps the given list as the adapter's data source. No listener is set yet, so taps do
     * nothing until setItemClickListener is called.
     */
    public OrderListToGoodsAdapter(Context context, List<OrderListToGoodsBean> orderList) {
        this.context = context;
        this.orderList = orderList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list and redraws every row with notifyDataSetChanged. Rows are not diffed, so
     * all visible holders are bound again.
     */
    public void setList(List<OrderListToGoodsBean> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Picks the row type by checking conditions in order. For example, status 3 with pickUpMethod
     * 2 gives TYPE_5, and status 6 gives TYPE_1. Status 3 with any pickUpMethod other than 1 or 2
     * matches none of the earlier branches and falls through to TYPE_6, as does any status not
     * listed here.
     */
    @Override
    public int getItemViewType(int position) {
        int orderStatus = orderList.get(position).getOrderStatus();
        int pickUpMethod = orderList.get(position).getPickUpMethod();

        if (orderStatus == 1) {
            return TYPE_3;
        } else if (orderStatus == 3 && pickUpMethod == 1) {
            return TYPE_4;
        } else if (orderStatus == 3 && pickUpMethod == 2) {
            return TYPE_5;
        } else if (orderStatus == 5 || orderStatus == 6 || orderStatus == 7) {
            return TYPE_1;
        } else if (orderStatus == -1) {
            return TYPE_2;
        } else {
            // The catch-all type, so every position gets one of the six types the switch in
            // onCreateViewHolder handles.
            return TYPE_6;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the current list's size; each order is one row.
        return orderList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder view = null;
        switch (viewType) {
            //已完成
            case TYPE_1:
                view = new OkHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_goods_ok, parent, false));
                break;

            //已作废
            case TYPE_2:
                view = new CancleHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_goods_cancel, parent, false));
                break;

            //待支付
            case TYPE_3:
                view = new NotPayHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_goods_notpay, parent, false));
                break;

            //自提中
            case TYPE_4:
                view = new SelfPickupHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_goods_selfpickup, parent, false));
                break;

            //待收货
            case TYPE_5:
                view = new ReceiptHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_goods_receipt, parent, false));
                break;

            //其它
            case TYPE_6:
                view = new OtherHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_goods_other, parent, false));
                break;
        }

        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Looked up once per bind. Every click callback set below reports the position of this
        // bind, not the bean.
        final OrderListToGoodsBean orderListBean = orderList.get(position);
        if (holder instanceof OkHolder) {
            //已完成
            OkHolder hol = (OkHolder) holder;

            hol.tv_time.setText(orderListBean.getCreateTime());
            hol.tv_type.setText("已完成");
            // Goods count is wrapped in the "共…件" text; for example, getGoodsNum() 3 shows "共3件".
            hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
            // The total uses the paid amount, passed through DisplayUtils.formatDoule before the
            // "总价¥" prefix is added.
            hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));

            // Tapping the row body asks the listener to open this order. The null check lets the
            // adapter run before setItemClickListener is called.
            hol.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);
                    }
                }
            });

            // Completed and voided rows both offer delete, which reports the position through
            // onDel.
            hol.tv_del_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDel(position);
                    }
                }
            });

            // Caps the logos at six entries. If there are more than six, the first five are kept
            // and the sixth becomes the marker "more". For example, 9 logos give indices 0–4 plus
            // "more", 6 items in total. Exactly 6 logos are all kept, with no marker. The same
            // block appears in every branch.
            List<String> goodsLogoList = new ArrayList<>();
            List<String> goodsLogo = orderListBean.getGoodsLogo();
            if (goodsLogo.size() > 6) {
                for (int i = 0; i < goodsLogo.size(); i++) {
                    if (i != 5) {
                        goodsLogoList.add(goodsLogo.get(i));
                    } else {
                        goodsLogoList.add("more");
                        break;
                    }
                }
            } else {
                goodsLogoList.addAll(goodsLogo);
            }

            // Passes touches on the logo strip to the row body, so tapping the icons acts like
            // tapping the row and fires its detail click. When ll_details reports the event as
            // handled, returning true keeps the strip's own onTouchEvent from getting it.
            hol.rv_goods_icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((OkHolder) holder).ll_details.onTouchEvent(event);
                }
            });
            // A new layout manager and logo adapter are created on each bind, so a recycled holder
            // never keeps the logos of the order it showed before.
            hol.rv_goods_icon.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            OrderListToGoodsLogoAdapter orderListToGoodsLogoAdapter = new OrderListToGoodsLogoAdapter(context, goodsLogoList);
            hol.rv_goods_icon.setAdapter(orderListToGoodsLogoAdapter);

        } else if (holder instanceof CancleHolder) {
            //已作废
            CancleHolder hol = (CancleHolder) holder;

            hol.tv_time.setText(orderListBean.getCreateTime());
            hol.tv_type.setText("已作废");
            hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
            hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));

            hol.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);
                    }
                }
            });

            hol.tv_del_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDel(position);
                    }
                }
            });

            List<String> goodsLogoList = new ArrayList<>();
            List<String> goodsLogo = orderListBean.getGoodsLogo();
            if (goodsLogo.size() > 6) {
                for (int i = 0; i < goodsLogo.size(); i++) {
                    if (i != 5) {
                        goodsLogoList.add(goodsLogo.get(i));
                    } else {
                        goodsLogoList.add("more");
                        break;
                    }
                }
            } else {
                goodsLogoList.addAll(goodsLogo);
            }

            hol.rv_goods_icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((CancleHolder) holder).ll_details.onTouchEvent(event);
                }
            });
            hol.rv_goods_icon.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            OrderListToGoodsLogoAdapter orderListToGoodsLogoAdapter = new OrderListToGoodsLogoAdapter(context, goodsLogoList);
            hol.rv_goods_icon.setAdapter(orderListToGoodsLogoAdapter);

        } else if (holder instanceof NotPayHolder) {
            //待支付
            NotPayHolder hol = (NotPayHolder) holder;

            hol.tv_time.setText(orderListBean.getCreateTime());
            hol.tv_type.setText("待支付");
            hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
            hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));

            hol.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);
                    }
                }
            });

            // An unpaid order offers two actions: cancelling, which reports through onCancel, and
            // paying, which reports through gotoPay below.
            hol.tv_cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onCancel(position);
                    }
                }
            });

            // Pay button callback. It carries only the position, so the listener must look the
            // order up in its own copy of the list.
            hol.tv_goto_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.gotoPay(position);
                    }
                }
            });

            List<String> goodsLogoList = new ArrayList<>();
            List<String> goodsLogo = orderListBean.getGoodsLogo();
            if (goodsLogo.size() > 6) {
                for (int i = 0; i < goodsLogo.size(); i++) {
                    if (i != 5) {
                        goodsLogoList.add(goodsLogo.get(i));
                    } else {
                        goodsLogoList.add("more");
                        break;
                    }
                }
            } else {
                goodsLogoList.addAll(goodsLogo);
            }

            hol.rv_goods_icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((NotPayHolder) holder).ll_details.onTouchEvent(event);
                }
            });
            hol.rv_goods_icon.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            OrderListToGoodsLogoAdapter orderListToGoodsLogoAdapter = new OrderListToGoodsLogoAdapter(context, goodsLogoList);
            hol.rv_goods_icon.setAdapter(orderListToGoodsLogoAdapter);

        } else if (holder instanceof SelfPickupHolder) {
            //自提中


            if (orderListBean.getIsMachineGoods().equals("1")){
                // The machine variant labels the row for machine pickup and swaps which pickup
                // block is visible. It does not set the pickup-time text.
                SelfPickupHolder hol = (SelfPickupHolder) holder;

                hol.tv_time.setText(orderListBean.getCreateTime());
                hol.tv_type.setText("WATM待自提");
                hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
                hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));

                // Both visibilities are set in each branch. A recycled holder may last have shown
                // the other variant, so setting only one would leave both blocks visible or both
                // hidden.
                hol.ll_is_firm.setVisibility(View.GONE);
                hol.ll_is_Machine.setVisibility(View.VISIBLE);

            }else {
                SelfPickupHolder hol = (SelfPickupHolder) holder;

                hol.tv_time.setText(orderListBean.getCreateTime());
                hol.tv_type.setText("待自提");
                hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
                hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));
                // Only the regular self-pickup variant shows a pickup time, built from
                // getPreSendTime after the "自提时间" prefix.
                hol.tv_self_pickup_time.setText("自提时间" + orderListBean.getPreSendTime());

                hol.ll_is_firm.setVisibility(View.VISIBLE);
                hol.ll_is_Machine.setVisibility(View.GONE);
            }

            // Cast again here so the listener setup below is shared by both variants. Both the
            // code icon and the scan icon are wired every time, even though only the block that
            // holds one of them is visible.
            SelfPickupHolder hol = (SelfPickupHolder) holder;

            hol.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);
                    }
                }
            });

            // The code icon in the regular pickup block reports through getErcode.
            hol.iv_ercode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.getErcode(position);
                    }
                }
            });

            // The icon in the machine pickup block reports through scanErcode instead.
            hol.iv_is_MachineGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.scanErcode(position);
                    }
                }
            });

            List<String> goodsLogoList = new ArrayList<>();
            List<String> goodsLogo = orderListBean.getGoodsLogo();
            if (goodsLogo.size() > 6) {
                for (int i = 0; i < goodsLogo.size(); i++) {
                    if (i != 5) {
                        goodsLogoList.add(goodsLogo.get(i));
                    } else {
                        goodsLogoList.add("more");
                        break;
                    }
                }
            } else {
                goodsLogoList.addAll(goodsLogo);
            }

            hol.rv_goods_icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((SelfPickupHolder) holder).ll_details.onTouchEvent(event);
                }
            });
            hol.rv_goods_icon.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            OrderListToGoodsLogoAdapter orderListToGoodsLogoAdapter = new OrderListToGoodsLogoAdapter(context, goodsLogoList);
            hol.rv_goods_icon.setAdapter(orderListToGoodsLogoAdapter);

        } else if (holder instanceof ReceiptHolder) {
            //待收货
            ReceiptHolder hol = (ReceiptHolder) holder;

            hol.tv_time.setText(orderListBean.getCreateTime());
            hol.tv_type.setText("待收货");
            hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
            hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));

            hol.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);
                    }
                }
            });

            // A row waiting for receipt has one action, confirming receipt, which is reported
            // through confirmReceipt.
            hol.tv_confirm_receipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.confirmReceipt(position);
                    }
                }
            });

            List<String> goodsLogoList = new ArrayList<>();
            List<String> goodsLogo = orderListBean.getGoodsLogo();
            if (goodsLogo.size() > 6) {
                for (int i = 0; i < goodsLogo.size(); i++) {
                    if (i != 5) {
                        goodsLogoList.add(goodsLogo.get(i));
                    } else {
                        goodsLogoList.add("more");
                        break;
                    }
                }
            } else {
                goodsLogoList.addAll(goodsLogo);
            }

            hol.rv_goods_icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((ReceiptHolder) holder).ll_details.onTouchEvent(event);
                }
            });
            hol.rv_goods_icon.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            OrderListToGoodsLogoAdapter orderListToGoodsLogoAdapter = new OrderListToGoodsLogoAdapter(context, goodsLogoList);
            hol.rv_goods_icon.setAdapter(orderListToGoodsLogoAdapter);

        } else if (holder instanceof OtherHolder) {
            // Used for refunds, timeouts and any status or pickup pairing that getItemViewType
            // does not map to a more specific type.
            OtherHolder hol = (OtherHolder) holder;

            hol.tv_time.setText(orderListBean.getCreateTime());
            // Only these four statuses get a label here. Any other status routed to TYPE_6 gets
            // an empty tv_type. This layout has no action buttons, only
            // the detail click.
            if (orderListBean.getOrderStatus() == -3) {
                hol.tv_type.setText("已退款");
            } else if (orderListBean.getOrderStatus() == -2) {
                hol.tv_type.setText("退款中");
            } else if (orderListBean.getOrderStatus() == -4) {
                hol.tv_type.setText("订单超时");
            } else if (orderListBean.getOrderStatus() == 8) {
                hol.tv_type.setText("WATM取货中");
            } else {
                // The label is cleared so a recycled holder does not keep the label of the order
                // it showed before.
                hol.tv_type.setText("");
            }
            hol.tv_goods_count.setText("共" + orderListBean.getGoodsNum() + "件");
            hol.tv_goods_money.setText("总价¥" + DisplayUtils.formatDoule(orderListBean.getRealPayMoney()));

            List<String> goodsLogoList = new ArrayList<>();
            List<String> goodsLogo = orderListBean.getGoodsLogo();
            if (goodsLogo.size() > 6) {
                for (int i = 0; i < goodsLogo.size(); i++) {
                    if (i != 5) {
                        goodsLogoList.add(goodsLogo.get(i));
                    } else {
                        goodsLogoList.add("more");
                        break;
                    }
                }
            } else {
                goodsLogoList.addAll(goodsLogo);
            }

            hol.rv_goods_icon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((OtherHolder) holder).ll_details.onTouchEvent(event);
                }
            });
            hol.rv_goods_icon.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            OrderListToGoodsLogoAdapter orderListToGoodsLogoAdapter = new OrderListToGoodsLogoAdapter(context, goodsLogoList);
            hol.rv_goods_icon.setAdapter(orderListToGoodsLogoAdapter);

            // Set after the touch forwarding above. Order does not matter here, since touches only
            // arrive later, and setOnClickListener makes ll_details clickable so forwarded taps
            // reach this listener.
            hol.ll_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onDetail(position);
                    }
                }
            });
        }
    }

    //已完成
    public class OkHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_goods_count;
        private TextView tv_goods_money;
        private TextView tv_del_order;
        private RecyclerView rv_goods_icon;

        /**
         * Looks up the views of the completed-order layout. The ids must exist in
         * item_order_list_goods_ok, or the fields stay null and binding fails.
         */
        public OkHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_del_order = itemView.findViewById(R.id.tv_del_order);
            rv_goods_icon = itemView.findViewById(R.id.rv_goods_icon);
        }
    }

    //已作废
    public class CancleHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_goods_count;
        private TextView tv_goods_money;
        private TextView tv_del_order;
        private RecyclerView rv_goods_icon;

        /**
         * Takes the same view ids as OkHolder, including the delete button, but for the voided
         * layout item_order_list_goods_cancel.
         */
        public CancleHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_del_order = itemView.findViewById(R.id.tv_del_order);
            rv_goods_icon = itemView.findViewById(R.id.rv_goods_icon);
        }
    }

    //待支付
    public class NotPayHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_goods_count;
        private TextView tv_goods_money;
        private TextView tv_cancel_order;
        private TextView tv_goto_pay;
        private RecyclerView rv_goods_icon;

        /**
         * Also looks up the cancel and pay buttons, which only the unpaid layout
         * item_order_list_goods_notpay has.
         */
        public NotPayHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_cancel_order = itemView.findViewById(R.id.tv_cancel_order);
            tv_goto_pay = itemView.findViewById(R.id.tv_goto_pay);
            rv_goods_icon = itemView.findViewById(R.id.rv_goods_icon);
        }
    }

    //自提中
    public class SelfPickupHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_goods_count;
        private TextView tv_goods_money;
        private LinearLayout ll_is_firm;
        private TextView tv_self_pickup_time;
        private ImageView iv_ercode;
        private LinearLayout ll_is_Machine;
        private ImageView iv_is_MachineGoods;
        private RecyclerView rv_goods_icon;

        /**
         * Looks up both pickup blocks, the regular one (ll_is_firm, pickup time, code icon) and
         * the machine one (ll_is_Machine, scan icon). onBindViewHolder shows one block and hides
         * the other.
         */
        public SelfPickupHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            ll_is_firm = itemView.findViewById(R.id.ll_is_firm);
            tv_self_pickup_time = itemView.findViewById(R.id.tv_self_pickup_time);
            iv_ercode = itemView.findViewById(R.id.iv_ercode);
            ll_is_Machine = itemView.findViewById(R.id.ll_is_Machine);
            iv_is_MachineGoods = itemView.findViewById(R.id.iv_is_MachineGoods);
            rv_goods_icon = itemView.findViewById(R.id.rv_goods_icon);
        }
    }

    //待收货
    public class ReceiptHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_goods_count;
        private TextView tv_goods_money;
        private TextView tv_confirm_receipt;
        private RecyclerView rv_goods_icon;

        /**
         * Looks up the shared fields plus the confirm-receipt button from
         * item_order_list_goods_receipt.
         */
        public ReceiptHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            tv_confirm_receipt = itemView.findViewById(R.id.tv_confirm_receipt);
            rv_goods_icon = itemView.findViewById(R.id.rv_goods_icon);
        }
    }

    //其它
    public class OtherHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout ll_details;
        private TextView tv_time;
        private TextView tv_type;
        private TextView tv_goods_count;
        private TextView tv_goods_money;
        private RecyclerView rv_goods_icon;

        /**
         * Looks up only the shared display views. This layout offers no buttons beyond the row
         * body's detail tap.
         */
        public OtherHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_details = itemView.findViewById(R.id.ll_details);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_type = itemView.findViewById(R.id.tv_type);
            tv_goods_count = itemView.findViewById(R.id.tv_goods_count);
            tv_goods_money = itemView.findViewById(R.id.tv_goods_money);
            rv_goods_icon = itemView.findViewById(R.id.rv_goods_icon);
        }
    }


    /**
     * The single receiver for all button callbacks. If it is null, taps are ignored.
     */
    private ItemClickListener itemClickListener;

    /**
     * Each callback gets the adapter position at bind time. onDetail can come from any row type;
     * onDel comes from completed and voided rows; onCancel and gotoPay from unpaid rows; getErcode
     * and scanErcode from self-pickup rows; confirmReceipt from receipt rows.
     */
    public interface ItemClickListener {
        void onCancel(int position);

        void onDetail(int position);

        void onDel(int position);

        void gotoPay(int position);

        void getErcode(int position);

        void scanErcode(int position);

        void confirmReceipt(int position);
    }

    /**
     * Rows read this field when they are tapped, not when they are bound, so a listener set after
     * binding still receives taps from rows already on screen.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
