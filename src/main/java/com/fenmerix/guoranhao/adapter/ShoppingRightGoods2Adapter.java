/*
 * Binds a list of GoodsBean rows to a RecyclerView, showing each product's image, name and a price
 * block chosen by its type and flags, plus plus and minus controls that change a local cart held
 * by CartManager. A plus tap does one of two things. For WATM goods or goods with a single
 * specification it adds one unit straight away. Otherwise it opens a bottom dialog where a
 * specification and quantity are picked before addCart is called. A minus tap calls delCart or
 * hands the choice to the ShowCartListener. Cart rows are keyed by the bare goods id for WATM
 * goods and by goodsId_specificationId otherwise; addCart, delCart and the dialog each rebuild
 * that same key. The selectPost field is shared by the dialog's listeners and is reset to 0 each
 * time a dialog opens, and every cart action first requires the login flag in
 * SharedPreferencesUtil.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.details.DetailsToGoodsActivity;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ToastUtil;
import com.fenmerix.guoranhao.utils.ViolentClickUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

/**
 * Rows are built from list only; the cart count on each row is read from cartManager at bind time,
 * so it reflects the cart as of the last bind.
 */
public class ShoppingRightGoods2Adapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * May be null, in which case getItemCount reports 0; setList swaps this reference rather than
     * copying it.
     */
    private List<GoodsBean> list;
    /**
     * Kept as the same instance for the adapter's life: setCartData empties and refills it instead
     * of replacing it, so a caller holding this list sees the new contents.
     */
    private List<CommitCart> commitCarts;
    /**
     * Index into the open dialog's specification list; written by the dialog's item and refresh
     * callbacks and read by its plus and save handlers.
     */
    int selectPost = 0;
    /**
     * Local cart store; every count lookup, insert and update in this adapter goes through it.
     */
    private CartManager cartManager;

    public ShoppingRightGoods2Adapter(List<GoodsBean> list, List<CommitCart> commitCarts,Context mContext, CartManager cartManager) {
        this.mContext = mContext;
        this.list = list;
        this.commitCarts = commitCarts;
        this.cartManager = cartManager;
    }

    /**
     * Replaces the reference without copying and rebinds every row; passing null empties the view.
     */
    public void setList(List<GoodsBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Mutates the list given to the constructor in place, then rebinds all rows.
     */
    public void setCartData(List<CommitCart> cartData){
        this.commitCarts.clear();
        this.commitCarts.addAll(cartData);
        notifyDataSetChanged();
    }

    /**
     * Inflated with the parent for layout params but not attached, because RecyclerView attaches
     * the item view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_right_goods2, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Binds one row in three steps: the price block, the cart count, then the click listeners.
     * Every price-block view whose visibility a branch can change is set on every path, because
     * holders are reused across positions.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final GoodsBean goodsBean = list.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;

        Glide.with(mContext)
                .load(goodsBean.getGoodsLogo())
                .error(R.mipmap.icon_default_green)
                .into(myViewHolder.iv_goods_img);
        myViewHolder.tv_goods_name.setText(goodsBean.getGoodsName());


        // Reset first because only the special-price branch below can show it; a reused holder
        // would otherwise keep another row's limit text.
        myViewHolder.tv_maxDisBuyNum.setVisibility(View.GONE);
        //生鲜
        if(goodsBean.getGoodsTypeType().equals("WATM")){
            // WATM goods are priced from the goods bean itself, not from a specification, and show
            // the current price against a struck-through normal price.
            myViewHolder.ll_vip.setVisibility(View.GONE);
            myViewHolder.tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getNowPrice()));
            myViewHolder.tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getNomalPrice()));
            myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
            // A package number of exactly "0" marks the row as sold out: the empty label replaces
            // the plus button, so nothing can be added from the row.
            if(goodsBean.getPackageNum().equals("0")){
                myViewHolder.tv_goods_empty.setVisibility(View.VISIBLE);
                myViewHolder.iv_add.setVisibility(View.GONE);
            }else {
                myViewHolder.tv_goods_empty.setVisibility(View.GONE);
                myViewHolder.iv_add.setVisibility(View.VISIBLE);
            }

        } else {
            // Non-WATM rows take their prices from the first specification. The flags are checked
            // in a fixed priority: combo, special price, gift, VIP, then plain. A product flagged
            // both combo and special price therefore shows the combo price.
            myViewHolder.tv_goods_empty.setVisibility(View.GONE);
            myViewHolder.iv_add.setVisibility(View.VISIBLE);
            //商品价格由规格决定
            String isCombo = goodsBean.getIsCombo();
            String isDis = goodsBean.getIsDis();
            String isGift =  goodsBean.getIsGift();
            String isVIP =  goodsBean.getIsVIP();
            //规格大于0
            if(goodsBean.getSpecificationList().size() > 0){
                //组合
                if(isCombo.equals("1")){
                    // The combo price comes from the bean, and the struck-through reference is the
                    // first specification's current price.
                    myViewHolder.ll_vip.setVisibility(View.GONE);
                    myViewHolder.tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getComboPrice()));
                    myViewHolder.tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                }
                //特价
                else if(isDis.equals("1")){
                    // The special price comes from the bean's discount, not from the
                    // specification.
                    myViewHolder.ll_vip.setVisibility(View.GONE);
                    myViewHolder.tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getDiscount()));
                    myViewHolder.tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                    // Limit text appears only when the first specification's limit is neither
                    // empty nor "0"; for a limit of "2" it reads the formatted discount followed
                    // by 元限购2件.
                    String maxDisBuyNum = goodsBean.getSpecificationList().get(0).getMaxDisBuyNum();
                    if(!maxDisBuyNum.equals("") && !maxDisBuyNum.equals("0")){
                        myViewHolder.tv_maxDisBuyNum.setText(DisplayUtils.formatDoule(goodsBean.getDiscount())+"元限购"+goodsBean.getSpecificationList().get(0).getMaxDisBuyNum()+"件");
                        myViewHolder.tv_maxDisBuyNum.setVisibility(View.VISIBLE);
                    }else {
                        myViewHolder.tv_maxDisBuyNum.setText("不限购");
                        myViewHolder.tv_maxDisBuyNum.setVisibility(View.GONE);
                    }

                }
                //赠品
                else if(isGift.equals("1")){
                    // Gifts show a zero price and lose the plus button, so a gift cannot be added
                    // from this row.
                    myViewHolder.ll_vip.setVisibility(View.GONE);
                    myViewHolder.tv_now_price.setText("¥0.00");
                    myViewHolder.tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                    myViewHolder.iv_add.setVisibility(View.GONE);
                }
                //是vip商品
                else if (isVIP.equals("1")) {
                    // VIP and plain rows fill the same fields: the current and VIP prices from the
                    // first specification, with the normal price blanked.
                    myViewHolder.ll_vip.setVisibility(View.VISIBLE);
                    myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.setText("");
                    myViewHolder.tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getVipPrice()));
                }
                //普通
                else {
                    myViewHolder.ll_vip.setVisibility(View.VISIBLE);
                    myViewHolder.tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    myViewHolder.tv_nomal_price.setText("");
                    myViewHolder.tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getVipPrice()));
                }
            } else {
                //规格为0
                myViewHolder.ll_vip.setVisibility(View.VISIBLE);
                // With no specification there is no price to read, so zero placeholders are shown;
                // the plus handler later refuses to add such goods.
                myViewHolder.tv_now_price.setText("¥0");
                myViewHolder.tv_nomal_price.setText("");
                myViewHolder.tv_vip_price.setText("¥0");
            }

        }


        //初始化购物车数量
        if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)){
            // The count is looked up by the bare goods id, even for goods whose cart key is
            // id_spec. A count of zero hides the minus button and the count, and a positive count
            // shows both.
            int count = cartManager.queryGoodsIdByCount(goodsBean.getId());
            if (count == 0){
                myViewHolder.iv_del.setVisibility(View.GONE);
                myViewHolder.tv_goods_count.setVisibility(View.GONE);
                myViewHolder.tv_goods_count.setText("0");
            }else if( count > 0){
                myViewHolder.iv_del.setVisibility(View.VISIBLE);
                myViewHolder.tv_goods_count.setVisibility(View.VISIBLE);
                myViewHolder.tv_goods_count.setText(count+"");
            }
        }


        // Opens the detail screen, passing the goods id as the goodsId extra.
        myViewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DetailsToGoodsActivity.class);
                intent.putExtra("goodsId", goodsBean.getId());
                mContext.startActivity(intent);
            }
        });

        // Minus handler: login is checked first, then the product decides whether a one-unit
        // removal can be made from here.
        myViewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)){
                    // Not logged in: the login screen opens and the cart is left untouched.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }

                // WATM goods and goods with exactly one specification have an unambiguous cart
                // key, so one unit is removed directly. With zero or several specifications the
                // choice goes to the ShowCartListener, and the tap does nothing if none is set.
                if(goodsBean.getGoodsTypeType().equals("WATM")){
                    //生鲜
                    delCart(goodsBean);
                    return;
                }else{
                    //其他
                    if(goodsBean.getSpecificationList().size() == 1){
                        //只有一个规格
                        delCart(goodsBean);
                        return;
                    }else {
                        //无规格或规格大于1
                        if(showCartListener != null){
                            showCartListener.showCart();
                        }
                    }
                }

            }
        });

        // Plus handler: the tap is gated, then login is checked, then the number of specifications
        // decides between a direct add, a refusal and the dialog.
        myViewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps for which ViolentClickUtils.isFastClick() returns false are dropped before
                // the login check, so they neither open login nor touch the cart.
                if(!ViolentClickUtils.isFastClick()){
                    return;
                }
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }

                // One unit is added at specification index 0 when the key is unambiguous (WATM, or
                // exactly one specification). Zero specifications are refused with a toast, and
                // several open the specification dialog.
                if(goodsBean.getGoodsTypeType().equals("WATM")){
                    //生鲜
                    addCart(goodsBean,0,1);

                }else {
                    //其他         选择
                    if(goodsBean.getSpecificationList().size() == 0){
                        ToastUtil.showToast(mContext,"商品暂无规格，无法添加");
                        return;
                    }
                    if(goodsBean.getSpecificationList().size() == 1){
                        addCart(goodsBean,0,1);
                    }else {
                        //弹出选择
                        showSpecificationDialog(goodsBean);
                    }
                }

            }
        });

    }

    /**
     * The listener is stored for later minus taps; rows already bound pick it up because the
     * handler reads the field when tapped.
     */
    public void setShowCartListener(ShowCartListener showCartListener){
        this.showCartListener = showCartListener;
    }

    /**
     * Null until setShowCartListener is called; the minus handler checks for null before calling
     * it.
     */
    private ShowCartListener showCartListener;
    /**
     * Callback for minus taps that cannot be resolved to a single cart row.
     */
    public interface ShowCartListener{
        void showCart();
    }


    @Override
    public int getItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does no view lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder  {
        public View itemView;


        private LinearLayout ll_item;
        private RoundedImageView iv_goods_img;
        private TextView tv_goods_name,tv_maxDisBuyNum;

        private LinearLayout ll_nomal;
        private TextView tv_now_price,tv_nomal_price;
        private LinearLayout ll_vip;
        private TextView tv_is_vip,tv_vip_price;

        private ImageView iv_del;
        private ImageView iv_add;
        private TextView tv_goods_count,tv_goods_empty;

        public MyViewHolder(View view) {
            super(view);
            // Holds the same view as the inherited itemView.
            itemView = view;

            ll_item = itemView.findViewById(R.id.ll_item);
            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_maxDisBuyNum = (TextView) itemView.findViewById(R.id.tv_maxDisBuyNum);

            ll_nomal = (LinearLayout)itemView.findViewById(R.id.ll_nomal);
            tv_now_price = (TextView) itemView.findViewById(R.id.tv_now_price);
            tv_nomal_price = (TextView) itemView.findViewById(R.id.tv_nomal_price);
            ll_vip = (LinearLayout)itemView.findViewById(R.id.ll_vip);
            tv_is_vip = (TextView) itemView.findViewById(R.id.tv_is_vip);
            tv_vip_price = (TextView)itemView.findViewById(R.id.tv_vip_price);

            iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            iv_add = (ImageView) itemView.findViewById(R.id.iv_add);
            tv_goods_count = (TextView) itemView.findViewById(R.id.tv_goods_count);
            tv_goods_empty = (TextView) itemView.findViewById(R.id.tv_goods_empty);

        }
    }

    /**
     * 添加购物车
     */
    private void addCart(GoodsBean goodsInfo,int selectPost,int orderCount){
        // Adds orderCount units of the specification at index selectPost to the local cart; the
        // index is ignored for WATM goods. It first makes sure a cart row exists for the key,
        // inserting a new one or refreshing the stored row from goodsInfo. It then re-reads the
        // row, checks stock and special-price limits, and writes the new count. Example: goods id
        // 12 with specification id 5 uses the key 12_5.
        String goodsID = "";
        if(goodsInfo.getGoodsTypeType().equals("WATM")){
            //生鲜
            goodsID = goodsInfo.getId();
        }else {
            //规格加商品组成goodsId
            goodsID = goodsInfo.getId()+"_"+ goodsInfo.getSpecificationList().get(selectPost).getId();
        }



        //本地不存在该商品就插入
        if (!cartManager.isGoodsByOnlyId(goodsID)){
            // A row is inserted only when addCommitCart returns one; the re-read below decides
            // whether the count step runs at all.
            CommitCart commitCart = cartManager.addCommitCart(goodsInfo,selectPost);
            if(commitCart != null){
                cartManager.insertGoods(commitCart);
            }
        } else {
            //存在更新商品,更新信息
            cartManager.updateCart(goodsInfo,selectPost,cartManager.queryGoodsByOnlyId(goodsID));
        }



        //购物车商品增加数量
        CommitCart commitCart = cartManager.queryGoodsByOnlyId(goodsID);
        // The row is read back after the insert or update, so the count and stock used below come
        // from the stored row. The insert or update above has already been written when a stock
        // check below refuses the add.
        if( commitCart != null){
            // newCount is the row's count after this add; newCount - orderCount is its count
            // before.
            int newCount = commitCart.getCount() + orderCount;

            //生鲜或者其他

            //库存判断
            if(commitCart.getGoodsTypeType().equals("WATM")){
                // WATM stock is compared with this row's new count alone. Example: with stock 3,
                // row count 2 and orderCount 1, the new count of 3 is allowed; a further add gives
                // 4 and is refused.
                if(commitCart.getStockNum() < newCount){
                    ToastUtil.showToast(mContext,"库存不足");
                    return;
                }
            } else {
                //其他类型库存判断
                int count = cartManager.getGoodsLibraryIdToCount(commitCart.getSpecificationId());
                // Other goods compare stock with the count CartManager returns for the
                // specification id plus orderCount, not with this row's count. Example: with stock
                // 5, specification count 4 and orderCount 2, the total of 6 exceeds 5, so no count
                // is written.
                if(commitCart.getStockNum() < (count + orderCount)){   //        规格总数量 <     规格数量（自己购物车） +   规格数量（当前）
                    ToastUtil.showToast(mContext,"库存不足");
                    return;
                }

                //特价数量判断
                if(commitCart.isDis.equals("1")){
                    // Notice only: with a positive limit, a toast warns that units past the limit
                    // return to the normal price, but the add still goes ahead. With buyNum 0 it
                    // fires when the count before this add equals the limit. Otherwise it fires
                    // when the remaining allowance (limit minus buyNum) is nonzero and equals that
                    // count. Example: limit 3, buyNum 1 and count before 2 give 3-1 = 2, so the
                    // toast shows.
                    if(commitCart.getMaxDisBuyNum() > 0 ){
                        if(commitCart.getBuyNum() == 0){
                            if(commitCart.getMaxDisBuyNum() == newCount-orderCount){
                                ToastUtil.showToast(mContext,"特价商品限购"+commitCart.getMaxDisBuyNum()+"份，超过"+commitCart.getMaxDisBuyNum()+"份恢复原价");
                            }
                        }else if(commitCart.getMaxDisBuyNum() - commitCart.getBuyNum() == newCount-orderCount && (commitCart.getMaxDisBuyNum() - commitCart.getBuyNum() != 0)){
                            ToastUtil.showToast(mContext,"特价商品限购"+commitCart.getMaxDisBuyNum()+"份，超过"+commitCart.getMaxDisBuyNum()+"份恢复原价");
                        }

                    }
                }

            }

            // Rows with isInvalid 1 are written with the isInvalid tag instead of add; what each
            // tag changes is decided inside CartManager.updateGoodsCount.
            if(commitCart.getIsInvalid() == 1){
                cartManager.updateGoodsCount(goodsID,newCount,"isInvalid");
            }else {
                cartManager.updateGoodsCount(goodsID,newCount,"add");
            }
        }

    }

    /**
     * 删除购物车
     */
    private void delCart(GoodsBean goodsInfo){
        // Removes one unit from the row found by the same key addCart builds, and ignores a
        // missing row. The new count is passed on with the del tag even when it reaches 0, so
        // CartManager decides what a count of 0 means.
        if(goodsInfo.getGoodsTypeType().equals("WATM")){
            //生鲜
            String id = goodsInfo.getId();

            CommitCart commitCart = cartManager.queryGoodsByOnlyId(id);

            //购物车商品减一
            if( commitCart != null){
                int newCount =  commitCart.getCount() - 1;
                cartManager.updateGoodsCount(id,newCount,"del");
            }
        } else {

            // With zero specifications there is no key to build, so the removal is refused with a
            // toast.
            if(goodsInfo.getSpecificationList().size() == 0){
                //规格为0
                ToastUtil.showToast(mContext,"商品暂无规格，无法在此删除");
                return;
            }

            // The key uses specification 0, which matches the only case that reaches here from the
            // row: a product with exactly one specification.
            String goodsID = goodsInfo.getId()+"_"+ goodsInfo.getSpecificationList().get(0).getId();

            CommitCart commitCart = cartManager.queryGoodsByOnlyId(goodsID);
            //购物车商品减一
            if( commitCart != null){
                int newCount =  commitCart.getCount() - 1;
                cartManager.updateGoodsCount(goodsID,newCount,"del");
            }
        }

    }

    /**
     * 显示规格选择
     */
    private void showSpecificationDialog(GoodsBean goodsInfo){
        //初始化View
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_to_goods_specification, null);
        // Builds a bottom sheet from view_to_goods_specification: a header with image, name and
        // price, a horizontal specification list, a quantity stepper and a save button. The chosen
        // quantity lives only in tv_goods_count's text and the chosen specification in the
        // selectPost field; save passes both to addCart. The first price is read from
        // specification 0, so a non-empty list is expected; the row's plus handler opens the
        // dialog only when there is more than one.
        TextView tv_close = (TextView) view.findViewById(R.id.tv_close);

        RoundedImageView iv_goods_img = (RoundedImageView) view.findViewById(R.id.iv_goods_img);
        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);

        LinearLayout ll_nomal = (LinearLayout)view.findViewById(R.id.ll_nomal);
        TextView tv_now_price = (TextView) view.findViewById(R.id.tv_now_price);
        TextView tv_nomal_price = (TextView) view.findViewById(R.id.tv_nomal_price);
        LinearLayout ll_vip = (LinearLayout)view.findViewById(R.id.ll_vip);
        TextView tv_is_vip = (TextView) view.findViewById(R.id.tv_is_vip);
        TextView tv_vip_price = (TextView)view.findViewById(R.id.tv_vip_price);

        ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
        TextView tv_goods_count = (TextView) view.findViewById(R.id.tv_goods_count);
        ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);

        RecyclerView rv_specification = (RecyclerView)view.findViewById(R.id.rv_specification);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);

        //初始化对话框
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.ActionSheetDialogStyle).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        //从底部显示
        Window window = dialog.getWindow();
        // Window settings are applied before show, so the dialog first appears docked to the
        // bottom, full width and without decor padding.
        window.setGravity(Gravity.BOTTOM);
        //去除边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.show();


        // Unlike the row image, no error placeholder is set here.
        Glide.with(mContext)
                .load(goodsInfo.getGoodsLogo())
                .into(iv_goods_img);

        tv_goods_name.setText(goodsInfo.getGoodsName());

        // The four flags are read once and captured by the listeners below. The header uses the
        // row's priority (combo, special price, gift, VIP, plain) but has no limit text and does
        // not hide the plus button for gifts.
        String isCombo = goodsInfo.getIsCombo();
        String isDis = goodsInfo.getIsDis();
        String isGift =  goodsInfo.getIsGift();
        String isVIP =  goodsInfo.getIsVIP();

        //组合
        if(isCombo.equals("1")){
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getComboPrice()));
            tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
        }
        //特价
        else if(isDis.equals("1")){
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getDiscount()));
            tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
        }
        //赠品
        else if(isGift.equals("1")){
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥0.00");
            tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
        }
        //是vip商品
        else if (isVIP.equals("1")) {
            ll_vip.setVisibility(View.VISIBLE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.setText("");
            tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getVipPrice()));
        }
        //普通
        else {
            ll_vip.setVisibility(View.VISIBLE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.setText("");
            tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(0).getVipPrice()));
        }

        // Reset on every open so a previous dialog's selection cannot carry over; plus and save
        // use the first specification until a callback changes it.
        selectPost = 0;
        rv_specification.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        // The specification adapter gets the cart manager and the same list, so its positions are
        // indices into goodsInfo.getSpecificationList().
        final GoodsSpecificationAdapter specificationAdapter = new GoodsSpecificationAdapter(mContext, cartManager, goodsInfo.getSpecificationList());
        rv_specification.setAdapter(specificationAdapter);
        specificationAdapter.setOnItemClickListener(new GoodsSpecificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap selects the position, asks the specification adapter to mark it (with
                // false as the second argument), and redraws the header from that specification.
                selectPost = position;
                specificationAdapter.setSelectPost(selectPost,false);
                //组合
                if(isCombo.equals("1")){
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getComboPrice()));
                    tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                }
                //特价
                else if(isDis.equals("1")){
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getDiscount()));
                    tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                }
                //赠品
                else if(isGift.equals("1")){
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥0.00");
                    tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                }
                //是vip商品
                else if (isVIP.equals("1")) {
                    ll_vip.setVisibility(View.VISIBLE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                    tv_nomal_price.setText("");
                    tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getVipPrice()));
                }
                //普通
                else {
                    ll_vip.setVisibility(View.VISIBLE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                    tv_nomal_price.setText("");
                    tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getVipPrice()));
                }
            }

            @Override
            public void refreshPrice(int position,boolean isStock) {
                // Called by the specification adapter with a position and whether it has stock.
                // Without stock, ¥-- placeholders replace the prices; with stock, the header is
                // redrawn as in onItemClick. The selection is updated in both cases, so an
                // out-of-stock position is still checked by the plus handler and by addCart.
                selectPost = position;

                if(!isStock){
                    //无库存
                    //组合
                    if(isCombo.equals("1")){
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("¥--");
                    }
                    //特价
                    else if(isDis.equals("1")){
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("¥--");
                    }
                    //赠品
                    else if(isGift.equals("1")){
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("¥--");
                    }
                    //是vip商品
                    else if (isVIP.equals("1")) {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥--");
                    }
                    //普通
                    else {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥--");
                    }
                }else{
                    //有库存

                    //组合
                    if(isCombo.equals("1")){
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getComboPrice()));
                        tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                        tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                    }
                    //特价
                    else if(isDis.equals("1")){
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getDiscount()));
                        tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                        tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                    }
                    //赠品
                    else if(isGift.equals("1")){
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥0.00");
                        tv_nomal_price.setText("¥"+DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                        tv_nomal_price.getPaint().setStrikeThruText(true); //设置中间划线
                    }
                    //是vip商品
                    else if (isVIP.equals("1")) {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getVipPrice()));
                    }
                    //普通
                    else {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getNowPrice()));
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsInfo.getSpecificationList().get(selectPost).getVipPrice()));
                    }
                }

            }
        });

        //关闭事件
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //减少事件
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The displayed text is the only store of the quantity, and the stepper never goes
                // below 1.
                int count = Integer.parseInt(tv_goods_count.getText().toString());
                if (count == 1){
                    return;
                }
                count--;
                tv_goods_count.setText(count+"");
            }
        });
        //增加事件
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //库存判断
                int count = Integer.parseInt(tv_goods_count.getText().toString());



                // An index past the list is treated as out of stock. For non-WATM goods already in
                // the cart, the cap is the stock minus the count CartManager reports for the
                // specification. Example: with stock 5 and cart count 3, a shown 1 gives 4 < 5 and
                // becomes 2; at 2 the sum reaches 5 and the toast shows. WATM goods match neither
                // branch, so their count stays unchanged.
                if(selectPost < goodsInfo.getSpecificationList().size()){
                    if(!goodsInfo.getGoodsTypeType().equals("WATM")){
                        String goodsID = goodsInfo.getId()+"_"+ goodsInfo.getSpecificationList().get(selectPost).getId();
                        CommitCart commitCart = cartManager.queryGoodsByOnlyId(goodsID);
                        if(commitCart != null){
                            int cartCount = cartManager.getGoodsLibraryIdToCount(commitCart.getSpecificationId());
                            if((cartCount + count) >= commitCart.getStockNum()){   //        规格数量（自己购物车） +   规格数量（当前） >= 规格总数量
                                ToastUtil.showToast(mContext,"库存不足");
                                return;
                            }
                            count++;
                            tv_goods_count.setText(count+"");
                        }else {
                            // For goods not yet in the cart, the cap comes from the
                            // specification's initial and sold numbers. An empty or "0" initial
                            // number falls back to 9999, and an empty sold number to 0. Example:
                            // initial 10 and sold 7 cap the shown count at 3.
                            String initNum = goodsInfo.getSpecificationList().get(selectPost).getInitNum();
                            String saleNum = goodsInfo.getSpecificationList().get(selectPost).getSaleNum();
                            int initNumInt = 9999;
                            int saleNumInt = 0;
                            if(!TextUtils.isEmpty(initNum) && !initNum.equals("0")){
                                initNumInt = Integer.parseInt(initNum);
                            }
                            if(!TextUtils.isEmpty(saleNum)){
                                saleNumInt = Integer.parseInt(saleNum);
                            }
                            if(count >= (initNumInt - saleNumInt)){
                                ToastUtil.showToast(mContext,"库存不足");
                                return;
                            }
                            count++;
                            tv_goods_count.setText(count+"");
                        }
                    }

                }else {
                    ToastUtil.showToast(mContext,"库存不足");
                    return;
                }

            }
        });

        //确定事件
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save re-checks the index, passes the shown count to addCart and closes the
                // dialog. The dialog closes even when addCart refuses for stock, because addCart
                // reports only through a toast.
                if(selectPost >= goodsInfo.getSpecificationList().size()){
                    ToastUtil.showToast(mContext,"商品库存不足");
                    return;
                }
                addCart(goodsInfo,selectPost,Integer.parseInt(tv_goods_count.getText().toString()));
                dialog.dismiss();
            }
        });


}

}
