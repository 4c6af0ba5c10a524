/*
 * Keeps the shopping cart in a content provider table at one fixed URI, turning goods data into
 * rows and rows back into CommitCart objects. Every data method goes through the resolver field,
 * which only registerOberver assigns, so registerOberver must run first; it also starts the
 * observer that forwards each table change to the listener given to setCartUpdateListener, until
 * unRegisterObserver stops it. New items go from addCommitCart to insertGoods, and later changes
 * go through the update methods, each picking rows by only_id. The query methods read the whole
 * table and filter in Java on count, isChoosed and isInvalid, and queryCartMoneyToChoosed prices
 * the chosen, valid rows.
 */
package com.fenmerix.guoranhao.databaseUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one Context plus a resolver and listener that are filled in later, so a fresh instance
 * cannot reach the table until registerOberver has run.
 */
public class CartManager {
    /**
     * Used to fetch the ContentResolver and passed as the context to every ToastUtil.showToast
     * call in this class.
     */
    private Context mContext;
    /**
     * Called from the observer whenever the table reports a change; it stays null until
     * setCartUpdateListener is called.
     */
    private CartUpdateListener cartUpdateListener;
    /**
     * Assigned only in registerOberver; every query, insert, update and delete below goes through
     * it, so none of them can work before that call.
     */
    private ContentResolver resolver;

    /**
     * Only stores the context; no provider access happens until registerOberver.
     */
    public CartManager(Context context) {
        this.mContext = context;
    }

    /**
     * 内容观察者
     */
    private CartContentOberver cartContentOberver = new CartContentOberver(new Handler());


    /**
     * Must be called before any other data method because it is the single place resolver is set.
     * Passing true for notifyForDescendants makes the observer fire for changes on URIs below
     * goods_cart as well as on the table URI itself.
     */
    public void registerOberver() {
        //得到内容解析者
        resolver = mContext.getContentResolver();
        //注册观察者
        resolver.registerContentObserver(Uri.parse("content://com.grhao.CartProvider/goods_cart"), true, cartContentOberver);

    }

    /**
     * 解除绑定
     */
    public void unRegisterObserver(){
        //反注册观察者
        resolver.unregisterContentObserver(cartContentOberver);
    }

    /**
     * 购物车数据变化时的回调
     */
    public interface CartUpdateListener {
        /**
         * Carries no arguments, so the receiver only learns that the table changed and has to
         * query again to find out what changed.
         */
        public void cartToUpdate();
    }

    /**
     * 给外界提供的接口
     */
    public void setCartUpdateListener(CartUpdateListener cartUpdateListener) {
        // Replaces any earlier listener; only one receiver is kept at a time.
        this.cartUpdateListener = cartUpdateListener;
    }

    /**
     * Bridges provider change notifications to CartUpdateListener. One instance is created with
     * the field and reused, so unRegisterObserver removes the same object that registerOberver
     * added.
     */
    private class CartContentOberver extends ContentObserver {

        /**
         * The Handler is built in a field initializer, so it binds to the Looper of the thread
         * constructing CartManager; that thread must have a Looper, and onChange is delivered on
         * it.
         */
        public CartContentOberver(Handler handler) {
            super(handler);
        }

        //内容观察者回调从这个方法
        @Override
        public void onChange(boolean selfChange) {
            // The selfChange flag is not consulted; every notification is forwarded the same way,
            // each one causing exactly one cartToUpdate call.
            super.onChange(selfChange);
            //调用接口回调，去执行更新数据的操作
            cartUpdateListener.cartToUpdate();
        }
    }

    /**
     * Returns true at the first row whose only_id equals the argument, and false when the cursor
     * is null, no row matches, or any exception is thrown. The exception is printed and then
     * swallowed, so the caller sees false either way.
     */
    public boolean isGoodsByOnlyId(String only_id) {
        try {
            // Only the only_id column is projected and no selection is passed, so the provider
            // returns all rows and the matching is done in the loop below.
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return false;
            }
            while (cursor.moveToNext()) {
                // equals is called on the stored value, so the match is exact and case sensitive.
                String onlyId = cursor.getString(cursor.getColumnIndex("only_id"));
                if (onlyId.equals(only_id)) {
                    // Closed here because returning from inside the loop skips the close that
                    // follows it.
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除所有数据
     */
    public void deleteGoods() {
        //查询出所有的购物车ID
        Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id"}, null,
                null, null);
        // A null cursor means no ids can be listed, so nothing is deleted and ToastUtil.showToast
        // is called instead of deleting.
        if (cursor == null) {
            ToastUtil.showToast(mContext, "没有需要删除的数据");
            return;
        }
        while (cursor.moveToNext()) {
            String only_id = cursor.getString(cursor.getColumnIndex("only_id"));
            // One provider delete is issued per row found, each removing every row with that
            // only_id; if two rows share an id, the later call for it matches nothing.
            resolver.delete(Uri.parse("content://com.grhao.CartProvider/goods_cart"), "only_id=?", new String[]{only_id});
        }
        cursor.close();
        System.gc();
    }

    /**
     * 根据only_id删除购物车信息
     */
    public void deleteGoodsByOnlyId(String only_id) {
        // Removes every row whose only_id equals the argument. Any exception is dropped silently,
        // so a failed delete looks the same to the caller as a successful one.
        try {
            resolver.delete(Uri.parse("content://com.grhao.CartProvider/goods_cart"), "only_id=?", new String[]{only_id});
        } catch (Exception e) {
        }
    }

    /**
     * 将GoodsBean填充到CommitCart中
     */
    public CommitCart addCommitCart(GoodsBean goods_detail, int index) {
        // Builds a CommitCart from goods data without touching the table; insertGoods is what
        // stores it. Returns null when the goods id is empty, when a non-WATM goods has no
        // specifications, or when the chosen specification has no id. For non-WATM goods, index
        // must be a valid position in getSpecificationList. Numeric strings go through
        // Integer.parseInt with no catch, so a non-numeric value throws NumberFormatException out
        // of this method.
        CommitCart commitCart = new CommitCart();
        // The goods id is required because it becomes goodsId and all or part of only_id; an empty
        // or null id returns null without a toast.
        if (!TextUtils.isEmpty(goods_detail.getId())) {
            commitCart.setGoodsId(goods_detail.getId());

            // "WATM" selects the branch that ignores specifications entirely; getGoodsTypeType
            // must not be null here or equals throws.
            if (goods_detail.getGoodsTypeType().equals("WATM")) {
                //判断名称是否为空
                if (!TextUtils.isEmpty(goods_detail.getGoodsName())) {
                    commitCart.setGoodsName(goods_detail.getGoodsName());
                } else {
                    commitCart.setGoodsName("暂无");
                }
                //判断图片是否为空
                if (!TextUtils.isEmpty(goods_detail.getGoodsLogo())) {
                    commitCart.setGoodsLogo(goods_detail.getGoodsLogo());
                } else {
                    commitCart.setGoodsLogo("");
                }
                // For this type the row key is the bare goods id, so there is one row per goods.
                // Combo, discount, gift, VIP and specification fields stay unset, matching
                // insertGoods, which leaves those columns out for this type.
                commitCart.setOnly_id(goods_detail.getId());
                commitCart.setNowPrice(goods_detail.getNowPrice());
                commitCart.setNomalPrice(goods_detail.getNomalPrice());
                commitCart.setGoodsTypeType(goods_detail.getGoodsTypeType());
                if (!TextUtils.isEmpty(goods_detail.getInitNum())) {
                    // Each count field falls back to 0 when empty; a value such as "12" becomes
                    // 12.
                    commitCart.setInitNum(Integer.parseInt(goods_detail.getInitNum()));
                } else {
                    commitCart.setInitNum(0);
                }
                if (!TextUtils.isEmpty(goods_detail.getPackageNum())) {
                    // Stock for this type is copied from the package number rather than computed
                    // as a total minus sales; an empty value gives 0.
                    commitCart.setStockNum(Integer.parseInt(goods_detail.getPackageNum()));
                } else {
                    commitCart.setStockNum(0);
                }
                if (!TextUtils.isEmpty(goods_detail.getPurchaseQuantity())) {
                    commitCart.setPurchaseQuantity(Integer.parseInt(goods_detail.getPurchaseQuantity()));
                } else {
                    commitCart.setPurchaseQuantity(0);
                }
                if (!TextUtils.isEmpty(goods_detail.getMaxBuyNum())) {
                    commitCart.setMaxBuyNum(Integer.parseInt(goods_detail.getMaxBuyNum()));
                } else {
                    commitCart.setMaxBuyNum(0);
                }
                // A new item starts with count 0, chosen and valid; the count-based queries and
                // totals skip it until updateGoodsCount raises its count above 0.
                commitCart.setCount(0);
                commitCart.setIsChoosed(1);
                commitCart.setIsInvalid(0);
            } else {
                // Checked before any specification is read, so goods without specifications
                // produce a toast and null rather than an index error.
                if (goods_detail.getSpecificationList().size() <= 0) {
                    ToastUtil.showToast(mContext, "商品暂无规格，无法添加");
                    return null;
                }
                //判断名称是否为空
                if (!TextUtils.isEmpty(goods_detail.getGoodsName())) {
                    commitCart.setGoodsName(goods_detail.getGoodsName());
                } else {
                    commitCart.setGoodsName("暂无");
                }
                //判断图片是否为空
                if (!TextUtils.isEmpty(goods_detail.getGoodsLogo())) {
                    commitCart.setGoodsLogo(goods_detail.getGoodsLogo());
                } else {
                    commitCart.setGoodsLogo("");
                }
                // Flags and prices fall back to the string "0" when empty, so
                // queryCartMoneyToChoosed can later call equals and Double.parseDouble on them.
                if (!TextUtils.isEmpty(goods_detail.getIsCombo())) {
                    commitCart.setIsCombo(goods_detail.getIsCombo());
                } else {
                    commitCart.setIsCombo("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getIsDis())) {
                    commitCart.setIsDis(goods_detail.getIsDis());
                } else {
                    commitCart.setIsDis("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getIsGift())) {
                    commitCart.setIsGift(goods_detail.getIsGift());
                } else {
                    commitCart.setIsGift("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getIsVIP())) {
                    commitCart.setIsVIP(goods_detail.getIsVIP());
                } else {
                    commitCart.setIsVIP("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getComboPrice())) {
                    commitCart.setComboPrice(goods_detail.getComboPrice());
                } else {
                    commitCart.setComboPrice("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getDiscount())) {
                    commitCart.setDiscount(goods_detail.getDiscount());
                } else {
                    commitCart.setDiscount("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getGiftmoney())) {
                    commitCart.setGiftmoney(goods_detail.getGiftmoney());
                } else {
                    commitCart.setGiftmoney("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getPurchaseQuantity())) {
                    // Same empty-to-0 parsing as the WATM branch; a non-numeric string throws
                    // here.
                    commitCart.setPurchaseQuantity(Integer.parseInt(goods_detail.getPurchaseQuantity()));
                } else {
                    commitCart.setPurchaseQuantity(0);
                }
                if (!TextUtils.isEmpty(goods_detail.getMaxBuyNum())) {
                    commitCart.setMaxBuyNum(Integer.parseInt(goods_detail.getMaxBuyNum()));
                } else {
                    commitCart.setMaxBuyNum(0);
                }
                // nomalPrice is copied with no empty check, so it is stored exactly as given, null
                // included.
                commitCart.setNomalPrice(goods_detail.getNomalPrice());
                commitCart.setGoodsTypeType(goods_detail.getGoodsTypeType());
                //排除null
                if (!TextUtils.isEmpty(goods_detail.getSpecificationList().get(index).getId())) {
                    commitCart.setSpecificationId(goods_detail.getSpecificationList().get(index).getId());
                    // Example: goods id "105" with specification id "7" gives only_id "105_7", so
                    // each specification of one goods gets its own row; updateCart rebuilds the
                    // key the same way to find it.
                    commitCart.setOnly_id(goods_detail.getId() + "_" + goods_detail.getSpecificationList().get(index).getId());
                } else {
                    ToastUtil.showToast(mContext, "商品规格有误");
                    return null;
                }
                //规格描述
                String specificationDetails = goods_detail.getSpecificationList().get(index).getSpecificationDetails();
                if (!TextUtils.isEmpty(specificationDetails)) {
                    commitCart.setSpecificationDetails(specificationDetails);
                } else {
                    commitCart.setSpecificationDetails("暂无");
                }
                if (!TextUtils.isEmpty(goods_detail.getSpecificationList().get(index).getVipPrice())) {
                    commitCart.setVipPrice(goods_detail.getSpecificationList().get(index).getVipPrice());
                } else {
                    commitCart.setVipPrice("0");
                }
                if (!TextUtils.isEmpty(goods_detail.getSpecificationList().get(index).getNowPrice())) {
                    // The unit price for this branch comes from the specification, whereas the
                    // WATM branch takes it from the goods.
                    commitCart.setNowPrice(goods_detail.getSpecificationList().get(index).getNowPrice());
                } else {
                    commitCart.setNowPrice("0");
                }
                //获取总库存，未设置时按9999计
                String initNum = goods_detail.getSpecificationList().get(index).getInitNum();
                // An empty total and the string "0" both fall back to 9999, so a specification
                // with no recorded total counts as 9999 in stock before sales are subtracted.
                if (!TextUtils.isEmpty(initNum) && !initNum.equals("0")) {
                    commitCart.setInitNum(Integer.parseInt(initNum));
                } else {
                    commitCart.setInitNum(9999);
                }
                //获取卖出数量
                String saleNum = goods_detail.getSpecificationList().get(index).getSaleNum();
                if (!TextUtils.isEmpty(saleNum)) {
                    // An empty sold count means nothing sold; a non-numeric value throws.
                    commitCart.setSaleNum(Integer.parseInt(saleNum));
                } else {
                    commitCart.setSaleNum(0);
                }
                //库存==总库存-卖出数量
                commitCart.setStockNum(commitCart.getInitNum() - commitCart.getSaleNum());
                //是否打折
                if (!TextUtils.isEmpty(goods_detail.getIsDis())) {
                    // buyNum and maxDisBuyNum are filled only when isDis is exactly "1"; for other
                    // rows they keep the CommitCart's initial values, and the price calculation
                    // never reads them for such rows.
                    if (goods_detail.getIsDis().equals("1")) {
                        //已打折的数量
                        String buyNum = goods_detail.getSpecificationList().get(index).getBuyNum();
                        if (!TextUtils.isEmpty(buyNum)) {
                            // buyNum is the number already bought at the discount price; with
                            // maxDisBuyNum it later decides how many more units are priced at the
                            // discount.
                            commitCart.setBuyNum(Integer.parseInt(buyNum));
                        } else {
                            commitCart.setBuyNum(0);
                        }
                        //可打折数量
                        String maxDisBuyNum = goods_detail.getSpecificationList().get(index).getMaxDisBuyNum();
                        if (!TextUtils.isEmpty(maxDisBuyNum)) {
                            commitCart.setMaxDisBuyNum(Integer.parseInt(maxDisBuyNum));
                        } else {
                            commitCart.setMaxDisBuyNum(0);
                        }
                    }
                }
                // Same starting state as the WATM branch: count 0, chosen, valid.
                commitCart.setCount(0);
                commitCart.setIsChoosed(1);
                commitCart.setIsInvalid(0);
            }

        } else {
            // The empty goods id case is the only null return that shows no toast.
            return null;
        }
        return commitCart;
    }


    /**
     * 插入一条数据
     */
    public void insertGoods(CommitCart commitCart) {
        // Writes one new row from every field of the CommitCart. No existing row with the same
        // only_id is checked for here, so repeated calls for one key rely on the provider's own
        // handling.
        ContentValues values = new ContentValues();
        values.put("only_id", commitCart.getOnly_id());
        values.put("goodsId", commitCart.getGoodsId());
        values.put("goodsName", commitCart.getGoodsName());
        values.put("goodsLogo", commitCart.getGoodsLogo());
        // Non-WATM rows also store combo, discount, gift, VIP and specification columns; WATM rows
        // leave them out. getGoodsTypeType must not be null or equals throws.
        if (!commitCart.getGoodsTypeType().equals("WATM")) {
            values.put("isCombo", commitCart.getIsCombo());
            values.put("isDis", commitCart.getIsDis());
            values.put("isGift", commitCart.getIsGift());
            values.put("isVIP", commitCart.getIsVIP());

            values.put("comboPrice", commitCart.getComboPrice());
            values.put("discount", commitCart.getDiscount());
            values.put("giftmoney", commitCart.getGiftmoney());
            values.put("vipPrice", commitCart.getVipPrice());
            values.put("specificationId", commitCart.getSpecificationId());
            values.put("specificationDetails", commitCart.getSpecificationDetails());
        }
        // nowPrice is stored for both types because both the WATM path and the plain and discount
        // paths of queryCartMoneyToChoosed read it.
        values.put("nowPrice", commitCart.getNowPrice());

        values.put("nomalPrice", commitCart.getNomalPrice());
        values.put("goodsTypeType", commitCart.getGoodsTypeType());
        values.put("initNum", commitCart.getInitNum());
        values.put("saleNum", commitCart.getSaleNum());
        values.put("stockNum", commitCart.getStockNum());
        values.put("buyNum", commitCart.getBuyNum());
        values.put("maxDisBuyNum", commitCart.getMaxDisBuyNum());
        values.put("purchaseQuantity", commitCart.getPurchaseQuantity());
        values.put("maxBuyNum", commitCart.getMaxBuyNum());
        // count, isChoosed and isInvalid are the three columns the later filters and totals test,
        // so their starting values decide whether a new row shows up in them.
        values.put("count", commitCart.getCount());
        values.put("isChoosed", commitCart.getIsChoosed());
        values.put("isInvalid", commitCart.getIsInvalid());
        // The insert goes to the same URI the observer watches.
        resolver.insert(Uri.parse("content://com.grhao.CartProvider/goods_cart"), values);
    }

    /**
     * 根据only_id查询一条数据
     */
    public CommitCart queryGoodsByOnlyId(String only_id) {
        // Unlike the list queries, the selection is passed to the provider with only_id as a bound
        // argument, so only matching rows come back.
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id",
                    "goodsId", "goodsName", "goodsLogo", "isCombo", "isDis",
                    "isGift", "isVIP", "comboPrice", "discount", "giftmoney", "vipPrice",
                    "nowPrice", "specificationId", "specificationDetails", "nomalPrice", "goodsTypeType",
                    "initNum", "saleNum", "stockNum", "buyNum", "maxDisBuyNum", "purchaseQuantity",
                    "maxBuyNum", "count", "isChoosed", "isInvalid"}, "only_id=?", new String[]{only_id},
                    null);
            // A null cursor returns null after the toast, the same result as no match or a
            // swallowed exception, so callers cannot tell these cases apart.
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return null;
            }
            // Only the first matching row is converted and returned; any further rows with the
            // same only_id are ignored.
            while (cursor.moveToNext()) {
                CommitCart commitCart = new CommitCart();
                commitCart.setOnly_id(cursor.getString(cursor.getColumnIndex("only_id")));
                commitCart.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                commitCart.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                commitCart.setGoodsLogo(cursor.getString(cursor.getColumnIndex("goodsLogo")));
                commitCart.setIsCombo(cursor.getString(cursor.getColumnIndex("isCombo")));
                commitCart.setIsDis(cursor.getString(cursor.getColumnIndex("isDis")));
                commitCart.setIsGift(cursor.getString(cursor.getColumnIndex("isGift")));
                commitCart.setIsVIP(cursor.getString(cursor.getColumnIndex("isVIP")));
                commitCart.setComboPrice(cursor.getString(cursor.getColumnIndex("comboPrice")));
                commitCart.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                commitCart.setGiftmoney(cursor.getString(cursor.getColumnIndex("giftmoney")));
                commitCart.setVipPrice(cursor.getString(cursor.getColumnIndex("vipPrice")));
                commitCart.setNowPrice(cursor.getString(cursor.getColumnIndex("nowPrice")));
                commitCart.setSpecificationId(cursor.getString(cursor.getColumnIndex("specificationId")));
                commitCart.setSpecificationDetails(cursor.getString(cursor.getColumnIndex("specificationDetails")));
                commitCart.setNomalPrice(cursor.getString(cursor.getColumnIndex("nomalPrice")));
                commitCart.setGoodsTypeType(cursor.getString(cursor.getColumnIndex("goodsTypeType")));
                commitCart.setInitNum(cursor.getInt(cursor.getColumnIndex("initNum")));
                commitCart.setSaleNum(cursor.getInt(cursor.getColumnIndex("saleNum")));
                commitCart.setStockNum(cursor.getInt(cursor.getColumnIndex("stockNum")));
                commitCart.setBuyNum(cursor.getInt(cursor.getColumnIndex("buyNum")));
                commitCart.setMaxDisBuyNum(cursor.getInt(cursor.getColumnIndex("maxDisBuyNum")));
                commitCart.setPurchaseQuantity(cursor.getInt(cursor.getColumnIndex("purchaseQuantity")));
                commitCart.setMaxBuyNum(cursor.getInt(cursor.getColumnIndex("maxBuyNum")));
                commitCart.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                commitCart.setIsChoosed(cursor.getInt(cursor.getColumnIndex("isChoosed")));
                commitCart.setIsInvalid(cursor.getInt(cursor.getColumnIndex("isInvalid")));
                // Closed here because the return leaves before the close that follows the loop.
                cursor.close();
                return commitCart;
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        // Reached when no row matched or an exception was swallowed.
        return null;
    }

    /**
     * 查询所有数据
     */
    public List<CommitCart> queryGoods() {
        // Created before the query so that a null cursor or an exception still yields an empty,
        // non-null list.
        List<CommitCart> commitCartList = new ArrayList<>();
        try {
            // No selection is passed, so every row is read whatever its count, choice or validity.
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id",
                    "goodsId", "goodsName", "goodsLogo", "isCombo", "isDis",
                    "isGift", "isVIP", "comboPrice", "discount", "giftmoney", "vipPrice",
                    "nowPrice", "specificationId", "specificationDetails", "nomalPrice", "goodsTypeType",
                    "initNum", "saleNum", "stockNum", "buyNum", "maxDisBuyNum", "purchaseQuantity",
                    "maxBuyNum", "count", "isChoosed", "isInvalid"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return commitCartList;
            }
            // Each row becomes one CommitCart in the order the provider returns them; nothing is
            // sorted or filtered here.
            while (cursor.moveToNext()) {
                CommitCart commitCart = new CommitCart();
                commitCart.setOnly_id(cursor.getString(cursor.getColumnIndex("only_id")));
                commitCart.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                commitCart.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                commitCart.setGoodsLogo(cursor.getString(cursor.getColumnIndex("goodsLogo")));
                commitCart.setIsCombo(cursor.getString(cursor.getColumnIndex("isCombo")));
                commitCart.setIsDis(cursor.getString(cursor.getColumnIndex("isDis")));
                commitCart.setIsGift(cursor.getString(cursor.getColumnIndex("isGift")));
                commitCart.setIsVIP(cursor.getString(cursor.getColumnIndex("isVIP")));
                commitCart.setComboPrice(cursor.getString(cursor.getColumnIndex("comboPrice")));
                commitCart.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                commitCart.setGiftmoney(cursor.getString(cursor.getColumnIndex("giftmoney")));
                commitCart.setVipPrice(cursor.getString(cursor.getColumnIndex("vipPrice")));
                commitCart.setNowPrice(cursor.getString(cursor.getColumnIndex("nowPrice")));
                commitCart.setSpecificationId(cursor.getString(cursor.getColumnIndex("specificationId")));
                commitCart.setSpecificationDetails(cursor.getString(cursor.getColumnIndex("specificationDetails")));
                commitCart.setNomalPrice(cursor.getString(cursor.getColumnIndex("nomalPrice")));
                commitCart.setGoodsTypeType(cursor.getString(cursor.getColumnIndex("goodsTypeType")));
                commitCart.setInitNum(cursor.getInt(cursor.getColumnIndex("initNum")));
                commitCart.setSaleNum(cursor.getInt(cursor.getColumnIndex("saleNum")));
                commitCart.setStockNum(cursor.getInt(cursor.getColumnIndex("stockNum")));
                commitCart.setBuyNum(cursor.getInt(cursor.getColumnIndex("buyNum")));
                commitCart.setMaxDisBuyNum(cursor.getInt(cursor.getColumnIndex("maxDisBuyNum")));
                commitCart.setPurchaseQuantity(cursor.getInt(cursor.getColumnIndex("purchaseQuantity")));
                commitCart.setMaxBuyNum(cursor.getInt(cursor.getColumnIndex("maxBuyNum")));
                commitCart.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                commitCart.setIsChoosed(cursor.getInt(cursor.getColumnIndex("isChoosed")));
                commitCart.setIsInvalid(cursor.getInt(cursor.getColumnIndex("isInvalid")));
                commitCartList.add(commitCart);
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
            // After a failure part way through, the rows already added are still returned once the
            // stack trace is printed.
            e.printStackTrace();
        }
        return commitCartList;
    }

    /**
     * 购物车页面查询所有有用数据
     */
    public List<CommitCart> queryGoodsByCart() {
        // Reads the same columns as queryGoods; the cart filter is applied per row below.
        List<CommitCart> commitCartList = new ArrayList<>();
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id",
                    "goodsId", "goodsName", "goodsLogo", "isCombo", "isDis",
                    "isGift", "isVIP", "comboPrice", "discount", "giftmoney", "vipPrice",
                    "nowPrice", "specificationId", "specificationDetails", "nomalPrice", "goodsTypeType",
                    "initNum", "saleNum", "stockNum", "buyNum", "maxDisBuyNum", "purchaseQuantity",
                    "maxBuyNum", "count", "isChoosed", "isInvalid"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return commitCartList;
            }
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int isInvalid = cursor.getInt(cursor.getColumnIndex("isInvalid"));
                // Keeps rows with a positive count that are still valid, chosen or not. Example:
                // count 2 with isInvalid 0 is kept; count 0, or isInvalid 1, is skipped.
                if (count > 0 && isInvalid == 0) {
                    CommitCart commitCart = new CommitCart();
                    commitCart.setOnly_id(cursor.getString(cursor.getColumnIndex("only_id")));
                    commitCart.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    commitCart.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    commitCart.setGoodsLogo(cursor.getString(cursor.getColumnIndex("goodsLogo")));
                    commitCart.setIsCombo(cursor.getString(cursor.getColumnIndex("isCombo")));
                    commitCart.setIsDis(cursor.getString(cursor.getColumnIndex("isDis")));
                    commitCart.setIsGift(cursor.getString(cursor.getColumnIndex("isGift")));
                    commitCart.setIsVIP(cursor.getString(cursor.getColumnIndex("isVIP")));
                    commitCart.setComboPrice(cursor.getString(cursor.getColumnIndex("comboPrice")));
                    commitCart.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                    commitCart.setGiftmoney(cursor.getString(cursor.getColumnIndex("giftmoney")));
                    commitCart.setVipPrice(cursor.getString(cursor.getColumnIndex("vipPrice")));
                    commitCart.setNowPrice(cursor.getString(cursor.getColumnIndex("nowPrice")));
                    commitCart.setSpecificationId(cursor.getString(cursor.getColumnIndex("specificationId")));
                    commitCart.setSpecificationDetails(cursor.getString(cursor.getColumnIndex("specificationDetails")));
                    commitCart.setNomalPrice(cursor.getString(cursor.getColumnIndex("nomalPrice")));
                    commitCart.setGoodsTypeType(cursor.getString(cursor.getColumnIndex("goodsTypeType")));
                    commitCart.setInitNum(cursor.getInt(cursor.getColumnIndex("initNum")));
                    commitCart.setSaleNum(cursor.getInt(cursor.getColumnIndex("saleNum")));
                    commitCart.setStockNum(cursor.getInt(cursor.getColumnIndex("stockNum")));
                    commitCart.setBuyNum(cursor.getInt(cursor.getColumnIndex("buyNum")));
                    commitCart.setMaxDisBuyNum(cursor.getInt(cursor.getColumnIndex("maxDisBuyNum")));
                    commitCart.setPurchaseQuantity(cursor.getInt(cursor.getColumnIndex("purchaseQuantity")));
                    commitCart.setMaxBuyNum(cursor.getInt(cursor.getColumnIndex("maxBuyNum")));
                    commitCart.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    commitCart.setIsChoosed(cursor.getInt(cursor.getColumnIndex("isChoosed")));
                    commitCart.setIsInvalid(cursor.getInt(cursor.getColumnIndex("isInvalid")));
                    commitCartList.add(commitCart);
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        // Exceptions here are swallowed without printing, and whatever was collected before the
        // failure is returned.
        return commitCartList;
    }

    /**
     * 查询所有被选数据
     */
    public List<CommitCart> queryGoodsByChoose() {
        List<CommitCart> commitCartList = new ArrayList<>();
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id",
                    "goodsId", "goodsName", "goodsLogo", "isCombo", "isDis",
                    "isGift", "isVIP", "comboPrice", "discount", "giftmoney", "vipPrice",
                    "nowPrice", "specificationId", "specificationDetails", "nomalPrice", "goodsTypeType",
                    "initNum", "saleNum", "stockNum", "buyNum", "maxDisBuyNum", "purchaseQuantity",
                    "maxBuyNum", "count", "isChoosed", "isInvalid"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return commitCartList;
            }
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int isChoosed = cursor.getInt(cursor.getColumnIndex("isChoosed"));
                int isInvalid = cursor.getInt(cursor.getColumnIndex("isInvalid"));
                // All three must hold: positive count, isChoosed exactly 1 and isInvalid exactly
                // 0. queryCartCountToChoosed sums the counts of these same rows, and
                // queryCartMoneyToChoosed prices them.
                if (count > 0 && isChoosed == 1 && isInvalid == 0) {
                    CommitCart commitCart = new CommitCart();
                    commitCart.setOnly_id(cursor.getString(cursor.getColumnIndex("only_id")));
                    commitCart.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    commitCart.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    commitCart.setGoodsLogo(cursor.getString(cursor.getColumnIndex("goodsLogo")));
                    commitCart.setIsCombo(cursor.getString(cursor.getColumnIndex("isCombo")));
                    commitCart.setIsDis(cursor.getString(cursor.getColumnIndex("isDis")));
                    commitCart.setIsGift(cursor.getString(cursor.getColumnIndex("isGift")));
                    commitCart.setIsVIP(cursor.getString(cursor.getColumnIndex("isVIP")));
                    commitCart.setComboPrice(cursor.getString(cursor.getColumnIndex("comboPrice")));
                    commitCart.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                    commitCart.setGiftmoney(cursor.getString(cursor.getColumnIndex("giftmoney")));
                    commitCart.setVipPrice(cursor.getString(cursor.getColumnIndex("vipPrice")));
                    commitCart.setNowPrice(cursor.getString(cursor.getColumnIndex("nowPrice")));
                    commitCart.setSpecificationId(cursor.getString(cursor.getColumnIndex("specificationId")));
                    commitCart.setSpecificationDetails(cursor.getString(cursor.getColumnIndex("specificationDetails")));
                    commitCart.setNomalPrice(cursor.getString(cursor.getColumnIndex("nomalPrice")));
                    commitCart.setGoodsTypeType(cursor.getString(cursor.getColumnIndex("goodsTypeType")));
                    commitCart.setInitNum(cursor.getInt(cursor.getColumnIndex("initNum")));
                    commitCart.setSaleNum(cursor.getInt(cursor.getColumnIndex("saleNum")));
                    commitCart.setStockNum(cursor.getInt(cursor.getColumnIndex("stockNum")));
                    commitCart.setBuyNum(cursor.getInt(cursor.getColumnIndex("buyNum")));
                    commitCart.setMaxDisBuyNum(cursor.getInt(cursor.getColumnIndex("maxDisBuyNum")));
                    commitCart.setPurchaseQuantity(cursor.getInt(cursor.getColumnIndex("purchaseQuantity")));
                    commitCart.setMaxBuyNum(cursor.getInt(cursor.getColumnIndex("maxBuyNum")));
                    commitCart.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    commitCart.setIsChoosed(cursor.getInt(cursor.getColumnIndex("isChoosed")));
                    commitCart.setIsInvalid(cursor.getInt(cursor.getColumnIndex("isInvalid")));
                    commitCartList.add(commitCart);
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        return commitCartList;
    }

    /**
     * 购物车查询无效数据
     */
    public List<CommitCart> queryCartGoodsToInvalid() {
        List<CommitCart> commitCartList = new ArrayList<>();
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id",
                    "goodsId", "goodsName", "goodsLogo", "isCombo", "isDis",
                    "isGift", "isVIP", "comboPrice", "discount", "giftmoney", "vipPrice",
                    "nowPrice", "specificationId", "specificationDetails", "nomalPrice", "goodsTypeType",
                    "initNum", "stockNum", "buyNum", "maxDisBuyNum", "purchaseQuantity",
                    "maxBuyNum", "count", "isChoosed", "isInvalid"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return commitCartList;
            }
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int isInvalid = cursor.getInt(cursor.getColumnIndex("isInvalid"));
                // Mirror of queryGoodsByCart: positive count and isInvalid exactly 1; the chosen
                // flag does not matter.
                if (count > 0 && isInvalid == 1) {
                    CommitCart commitCart = new CommitCart();
                    commitCart.setOnly_id(cursor.getString(cursor.getColumnIndex("only_id")));
                    commitCart.setGoodsId(cursor.getString(cursor.getColumnIndex("goodsId")));
                    commitCart.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
                    commitCart.setGoodsLogo(cursor.getString(cursor.getColumnIndex("goodsLogo")));
                    commitCart.setIsCombo(cursor.getString(cursor.getColumnIndex("isCombo")));
                    commitCart.setIsDis(cursor.getString(cursor.getColumnIndex("isDis")));
                    commitCart.setIsGift(cursor.getString(cursor.getColumnIndex("isGift")));
                    commitCart.setIsVIP(cursor.getString(cursor.getColumnIndex("isVIP")));
                    commitCart.setComboPrice(cursor.getString(cursor.getColumnIndex("comboPrice")));
                    commitCart.setDiscount(cursor.getString(cursor.getColumnIndex("discount")));
                    commitCart.setGiftmoney(cursor.getString(cursor.getColumnIndex("giftmoney")));
                    commitCart.setVipPrice(cursor.getString(cursor.getColumnIndex("vipPrice")));
                    commitCart.setNowPrice(cursor.getString(cursor.getColumnIndex("nowPrice")));
                    commitCart.setSpecificationId(cursor.getString(cursor.getColumnIndex("specificationId")));
                    commitCart.setSpecificationDetails(cursor.getString(cursor.getColumnIndex("specificationDetails")));
                    commitCart.setNomalPrice(cursor.getString(cursor.getColumnIndex("nomalPrice")));
                    commitCart.setGoodsTypeType(cursor.getString(cursor.getColumnIndex("goodsTypeType")));
                    commitCart.setInitNum(cursor.getInt(cursor.getColumnIndex("initNum")));
                    commitCart.setStockNum(cursor.getInt(cursor.getColumnIndex("stockNum")));
                    commitCart.setBuyNum(cursor.getInt(cursor.getColumnIndex("buyNum")));
                    commitCart.setMaxDisBuyNum(cursor.getInt(cursor.getColumnIndex("maxDisBuyNum")));
                    commitCart.setPurchaseQuantity(cursor.getInt(cursor.getColumnIndex("purchaseQuantity")));
                    commitCart.setMaxBuyNum(cursor.getInt(cursor.getColumnIndex("maxBuyNum")));
                    commitCart.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                    commitCart.setIsChoosed(cursor.getInt(cursor.getColumnIndex("isChoosed")));
                    commitCart.setIsInvalid(cursor.getInt(cursor.getColumnIndex("isInvalid")));
                    commitCartList.add(commitCart);
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        return commitCartList;
    }
    /**
     * 更新数量
     *
     * @param only_id    购物车ID
     * @param count      新数量
     * @param updateType "add"时选中，"isInvalid"时不改选中状态，其他情况数量为0时取消选中
     */
    public void updateGoodsCount(String only_id, int count, String updateType) {
        // Writes count and possibly isChoosed, leaving every other column as it is. updateType
        // must not be null, since equals is called on it.
        ContentValues values = new ContentValues();
        values.put("count", count);
        // Case by case: "add" writes count and isChoosed 1; "isInvalid" writes count only; any
        // other type with count 0 writes count and isChoosed 0; any other type with a positive
        // count writes count only, keeping the current choice.
        if (!updateType.equals("isInvalid")) {
            if (updateType.equals("add")) {
                values.put("isChoosed", 1);
            } else {
                if (count == 0) {
                    values.put("isChoosed", 0);
                }
            }
        }
        try {
            // Applies to every row with that only_id; exceptions are swallowed, so a failed update
            // gives the caller no signal.
            resolver.update(Uri.parse("content://com.grhao.CartProvider/goods_cart"), values, "only_id=?", new String[]{only_id});
        } catch (Exception e) {
        }
    }

    /**
     * 更新是否选中
     */
    public void updateGoodsChoosed(String only_id, int choosed) {
        ContentValues values = new ContentValues();
        // Written as given; any value other than 1 counts as not chosen in the filters, which test
        // isChoosed == 1.
        values.put("isChoosed", choosed);
        try {
            resolver.update(Uri.parse("content://com.grhao.CartProvider/goods_cart"), values, "only_id=?", new String[]{only_id});
        } catch (Exception e) {
        }
    }
    /**
     * 更新数据库中的库存和打折数量
     * */
    public void updateCart(GoodsBean goods_detail, int index, CommitCart commitCart) {
        // Refreshes the stock and discount quota of a stored row from new goods data. Only
        // stockNum, maxDisBuyNum and buyNum can change; the stored initNum and saleNum stay as
        // they were. WATM goods have no specification to refresh from.
        if (goods_detail.getGoodsTypeType().equals("WATM")) return;
        // Rebuilds the key exactly as addCommitCart does for non-WATM goods, e.g. "105_7"; index
        // must be a valid position in the specification list.
        String only_id = goods_detail.getId() + "_" + goods_detail.getSpecificationList().get(index).getId();
        // When the keys differ nothing is written, so a CommitCart belonging to another goods or
        // specification is ignored.
        if (only_id.equals(commitCart.getOnly_id())) {
            //只更新有变化的字段
            ContentValues values = new ContentValues();
            //获取总库存
            String initNum = goods_detail.getSpecificationList().get(index).getInitNum();
            String saleNum = goods_detail.getSpecificationList().get(index).getSaleNum();
            // Starts from the same 9999 fallback addCommitCart uses, so a row created with an
            // empty or "0" total compares equal here when nothing has changed.
            int stockNum = 9999;
            if (!TextUtils.isEmpty(initNum) && !initNum.equals("0")) {
                stockNum = Integer.parseInt(initNum);
            }
            if (!TextUtils.isEmpty(saleNum)) {
                // Example: initNum "100" and saleNum "30" give 70; if the stored stockNum is
                // already 70, no column is added.
                stockNum = stockNum - Integer.parseInt(saleNum);
            } else {
                stockNum = stockNum - 0;
            }
            // The comparison is against the passed CommitCart, not a fresh read, so its values are
            // taken as the current row.
            if (stockNum != commitCart.getStockNum()) {
                values.put("stockNum", stockNum);
            }
            //是否打折
            if (!TextUtils.isEmpty(goods_detail.getIsDis())) {
                // The discount columns are refreshed only when the new goods data has isDis
                // exactly "1"; otherwise the stored values stay.
                if (goods_detail.getIsDis().equals("1")) {
                    //可打折数量
                    String maxDisBuyNum = goods_detail.getSpecificationList().get(index).getMaxDisBuyNum();
                    int buyNum;
                    if (!TextUtils.isEmpty(maxDisBuyNum)) {
                        buyNum = Integer.parseInt(maxDisBuyNum);
                    } else {
                        buyNum = 0;
                    }
                    // The value compared and written here is the specification's maxDisBuyNum,
                    // empty meaning 0, despite the local variable's name.
                    if (buyNum != commitCart.getMaxDisBuyNum()) {
                        values.put("maxDisBuyNum", buyNum);
                    }
                    //已打折的数量
                    String buyedNum = goods_detail.getSpecificationList().get(index).getBuyNum();
                    int boughtNum;
                    if (!TextUtils.isEmpty(buyedNum)) {
                        boughtNum = Integer.parseInt(buyedNum);
                    } else {
                        boughtNum = 0;
                    }
                    // The specification's buyNum goes to the buyNum column, with empty meaning 0,
                    // only when it differs from the passed object.
                    if (boughtNum != commitCart.getBuyNum()) {
                        values.put("buyNum", boughtNum);
                    }
                }
            }
            try {
                // The provider update is skipped when no column differs, so an unchanged row
                // causes no write.
                if (values.size() > 0) {
                    resolver.update(Uri.parse("content://com.grhao.CartProvider/goods_cart"), values, "only_id=?", new String[]{only_id});
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * 更新是否有效，失效时取消选中
     */
    public void updateGoodsInvalid(String only_id, int isInvalid) {
        ContentValues values = new ContentValues();
        values.put("isInvalid", isInvalid);
        // Marking a row invalid also unchooses it, removing it from the chosen lists and totals;
        // setting isInvalid back to 0 leaves isChoosed as it is, which is 0 if this method
        // invalidated the row earlier.
        if (isInvalid == 1) {
            values.put("isChoosed", 0);
        }
        try {
            resolver.update(Uri.parse("content://com.grhao.CartProvider/goods_cart"), values, "only_id=?", new String[]{only_id});
        } catch (Exception e) {
        }
    }

    /**
     * 查询购物车一个商品的数量
     */
    public int queryGoodsIdByCount(String goodsId) {
        // Sums count over every row whose goodsId matches, ignoring the chosen and valid flags, so
        // all specifications of one goods add up. Example: rows "105_7" with count 2 and "105_9"
        // with count 3 give 5 for goodsId "105".
        int count = 0;
        try {
            // All rows are read and matched in Java rather than through a selection argument.
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"goodsId", "count"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                // A null cursor returns 0 after the toast, the same result as a cart without that
                // goods.
                return 0;
            }
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("goodsId"));
                if (id.equals(goodsId)) {
                    int goodsCount = cursor.getInt(cursor.getColumnIndex("count"));
                    count = count + goodsCount;
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        // After a swallowed exception, the sum gathered up to that point is returned.
        return count;
    }


    /**
     * 查询购物车总数量
     */
    public int queryCartCount() {
        // Totals units across all rows, chosen or not and valid or not. Example: counts 2, 0 and 3
        // give 5.
        int total = 0;
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"count"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return 0;
            }
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                // Counts of 0 or below are skipped, so they cannot lower the total.
                if (count > 0) {
                    total = total + cursor.getInt(cursor.getColumnIndex("count"));
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * 获取已选中商品的only_id
     */
    public List<String> getChooseOnlyIds() {
        // Collects only_id of each row with a positive count and isChoosed exactly 1, in provider
        // order.
        List<String> EGIDs = new ArrayList<>();
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"only_id", "goodsId", "specificationId", "count", "isChoosed"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return EGIDs;
            }
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int isChoose = cursor.getInt(cursor.getColumnIndex("isChoosed"));
                // isInvalid is not part of this test; invalid rows stay out of the list only when
                // their isChoosed is 0, as updateGoodsInvalid sets it.
                if (count > 0 && isChoose == 1) {
                    String onlyId = cursor.getString(cursor.getColumnIndex("only_id"));
                    EGIDs.add(onlyId);
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        return EGIDs;
    }

    /**
     * 根据spec判断，购物车中的总数量
     */
    public int getGoodsLibraryIdToCount(String spec) {
        // Adds count for every row whose specificationId equals spec, whatever its flags;
        // insertGoods writes no specificationId for WATM rows, so those rows are not matched
        // through this column.
        int count = 0;
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"),
                    new String[]{"stockNum", "count"}, "specificationId=?", new String[]{spec}, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return count;
            }
            while (cursor.moveToNext()) {
                int itemCount = cursor.getInt(cursor.getColumnIndex("count"));
                // Counts are added as they are, including 0 and negatives, unlike queryCartCount.
                count = count + itemCount;
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
            // On failure the stack trace is printed and the partial sum is returned.
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 查询购物车中已选中且有效商品的总数量
     */
    public int queryCartCountToChoosed() {
        // Counts units, not rows. Example: chosen valid rows with counts 2 and 4 plus an unchosen
        // row with 5 give 6.
        int total = 0;
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"count", "isChoosed", "isInvalid"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return 0;
            }
            while (cursor.moveToNext()) {
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int isChoose = cursor.getInt(cursor.getColumnIndex("isChoosed"));
                int isInvalid = cursor.getInt(cursor.getColumnIndex("isInvalid"));
                // The nested checks form the same filter as queryGoodsByChoose: count above 0,
                // isChoosed 1, isInvalid 0.
                if (count > 0) {
                    if (isChoose == 1) {
                        if (isInvalid == 0) {
                            total = total + cursor.getInt(cursor.getColumnIndex("count"));
                        }
                    }
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * 购物车选择计算总金额
     */
    public double queryCartMoneyToChoosed() {
        // Adds the price of every chosen, valid row with a positive count. The unit price is
        // picked in a fixed order: WATM goods use nowPrice; other goods use comboPrice when
        // isCombo is "1", the tiered discount rule when isDis is "1", giftmoney when isGift is
        // "1", vipPrice when the stored isVip preference is "1", and nowPrice otherwise. A parse
        // failure on any row ends the loop, and the total so far is returned.
        double totals = 0d;
        // Declared outside the try so the finally block can close it when an exception leaves it
        // open.
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://com.grhao.CartProvider/goods_cart"), new String[]{"isCombo",
                    "isDis", "isGift", "isVIP", "comboPrice", "discount", "giftmoney",
                    "vipPrice", "nowPrice", "nomalPrice", "goodsTypeType", "count", "buyNum", "maxDisBuyNum",
                    "isChoosed", "isInvalid"}, null, null, null);
            if (cursor == null) {
                ToastUtil.showToast(mContext, "没有查询到数据");
                return 0.00;
            }
            while (cursor.moveToNext()) {
                // Reset for each row; holds a unit price that is multiplied by count at the end of
                // the row.
                double money = 0.00;
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int isChoose = cursor.getInt(cursor.getColumnIndex("isChoosed"));
                int isInvalid = cursor.getInt(cursor.getColumnIndex("isInvalid"));
                if (count > 0) {
                    if (isChoose == 1) {
                        if (isInvalid == 0) {
                            String goodsTypeType = cursor.getString(cursor.getColumnIndex("goodsTypeType"));
                            // WATM rows read only nowPrice, which is why insertGoods can leave the
                            // combo, discount and gift columns out for them.
                            if (goodsTypeType.equals("WATM")) {
                                double nowPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex("nowPrice")));
                                money = nowPrice;
                            } else {
                                String isCombo = cursor.getString(cursor.getColumnIndex("isCombo"));
                                String isDis = cursor.getString(cursor.getColumnIndex("isDis"));
                                String isGift = cursor.getString(cursor.getColumnIndex("isGift"));
                                cursor.getString(cursor.getColumnIndex("isVIP"));
                                // Combo comes first: a row with isCombo "1" is charged comboPrice
                                // per unit even if isDis or isGift is also "1".
                                if (isCombo.equals("1")) {
                                    double comboPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex("comboPrice")));
                                    money = comboPrice;
                                } else {
                                    // The discount path builds the whole row total itself instead
                                    // of a unit price, then uses continue to skip the shared count
                                    // * money step.
                                    if (isDis.equals("1")) {
                                        //可打折的数量
                                        int maxDisBuyNum = cursor.getInt(cursor.getColumnIndex("maxDisBuyNum"));
                                        //已购买数量
                                        int boughtNums = cursor.getInt(cursor.getColumnIndex("buyNum"));
                                        //打折后的价格
                                        double discount = Double.parseDouble(cursor.getString(cursor.getColumnIndex("discount")));
                                        //原价
                                        double nowPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex("nowPrice")));

                                        double singlePrice = 0.00;
                                        // A maxDisBuyNum of 0 or less puts no limit on discounted
                                        // units, so every unit is charged the discount price.
                                        if (maxDisBuyNum > 0) {
                                            if (boughtNums == 0) {
                                                // Example with no earlier purchases: maxDisBuyNum 3,
                                                // count 5, discount 8.0 and nowPrice 10.0 give 3 *
                                                // 8.0 + 2 * 10.0 = 44.0; a count of 3 or less is
                                                // charged entirely at 8.0.
                                                if (maxDisBuyNum < count) {
                                                    //可打折数量小于购买数量，超出部分按原价
                                                    double totalNow = 0;
                                                    totalNow = (count - maxDisBuyNum) * nowPrice;
                                                    double totalDis = 0;
                                                    totalDis = maxDisBuyNum * discount;
                                                    singlePrice = totalDis + totalNow;
                                                } else {
                                                    singlePrice = count * discount;
                                                }
                                            } else {
                                                //购买后剩余可打折的数量
                                                int lastNums = maxDisBuyNum - boughtNums;
                                                // The quota left is the limit minus earlier
                                                // purchases. Example: limit 3, bought 1, count 4
                                                // leave 2 units at 8.0 and 2 at 10.0 for 36.0; count
                                                // 1 gives leftNum -1 and just 8.0. When leftNum is 0
                                                // both branches give count * discount.
                                                if (lastNums > 0) {
                                                    double totalNow = 0;
                                                    int leftNum = count - lastNums;
                                                    if (leftNum < 0) {
                                                        singlePrice = count * discount;
                                                    } else {
                                                        totalNow = leftNum * nowPrice;
                                                        double totalDis = 0;
                                                        totalDis = lastNums * discount;
                                                        singlePrice = totalDis + totalNow;
                                                    }
                                                } else {
                                                    // The quota is used up, e.g. limit 3 and bought 3,
                                                    // so every unit is charged nowPrice.
                                                    singlePrice = count * nowPrice;
                                                }
                                            }
                                        } else {
                                            // Example: maxDisBuyNum 0, count 4 and discount 8.0
                                            // give 32.0.
                                            singlePrice = count * discount;
                                        }
                                        totals = totals + singlePrice;
                                        // Required because singlePrice already includes the count;
                                        // falling through would add count * money as well, with
                                        // money still 0.00 here.
                                        continue;
                                    } else {
                                        if (isGift.equals("1")) {
                                            double giftmoney = Double.parseDouble(cursor.getString(cursor.getColumnIndex("giftmoney")));
                                            money = giftmoney;
                                        } else {
                                            // The VIP price depends on a preference read for each
                                            // row, not on the row's isVIP column; getValue must
                                            // return a non-null string or equals throws and the
                                            // loop ends.
                                            if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip).equals("1")) {
                                                double vipPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex("vipPrice")));
                                                money = vipPrice;
                                            } else {
                                                double nowPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndex("nowPrice")));
                                                money = nowPrice;
                                            }
                                        }
                                    }
                                }
                            }
                            // Shared by the WATM, combo, gift, VIP and plain paths. Example:
                            // nowPrice "12.5" and count 2 add 25.0.
                            totals = totals + count * money;
                        }
                    }
                }
            }
            cursor.close();
            System.gc();
        } catch (Exception e) {
        } finally {
            // Handles the exception path, where the close inside the try was not reached.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The sum is returned as a plain double; no rounding is applied here.
        return totals;
    }


}
