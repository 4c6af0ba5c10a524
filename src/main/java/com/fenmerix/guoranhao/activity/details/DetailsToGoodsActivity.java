/*
 * Shows one product's details screen with a bottom cart panel. It loads the goods details and the
 * firm's full-reduction rules from the server, then draws the banner, prices and stock state. Cart
 * data lives in a local CartManager store. Click handlers only write to that store, and the update
 * listener registered in initCartDb reloads the valid and invalid lists, the totals and this
 * product's count badge. Goods with several specifications are added through a bottom-sheet
 * dialog. Submitting posts the chosen lines and either opens the order screen or flags the lines
 * the server rejected. A share dialog can save a rendered card as a JPEG after a permission check.
 */
package com.fenmerix.guoranhao.activity.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.donkingliang.banner.CustomBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.SubmitGoodsOrderActivity;
import com.fenmerix.guoranhao.adapter.CartAdapter;
import com.fenmerix.guoranhao.adapter.CartInvalidAdapter;
import com.fenmerix.guoranhao.adapter.GoodsSpecificationAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.Commit;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.FullReductionBean;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.bean.GoodsDetailsBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ToastUtil;
import com.fenmerix.guoranhao.utils.ViolentClickUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseActivity's layout, initView, initNetData, onClick and customDestroy hooks, and
 * uses its showToast, setTitle, setBackAndLeftTitle and startActivity(Class) helpers.
 */
public class DetailsToGoodsActivity extends BaseActivity {

    private CustomBanner bannerView;
    private TextView tv_goods_name, tv_now_price, tv_nomal_price, tv_is_vip, tv_vip_price, tv_goods_count, tv_goods_empty, tv_cart_count, tv_cart_empty;
    private TextView tv_reduction_money, tv_maxDisBuyNum;
    private ImageView iv_del, iv_add, iv_shopping_bar;
    private LinearLayout ll_nomal, ll_vip;
    private TextView tv_full_reduction_content, tv_cart_condition_content, tv_submit_cart;
    private LinearLayout ll_full_reduction;
    private LinearLayout ll_cart, ll_cart_condition, ll_cart_menu;
    private TextView tv_choose_all_cart, tv_del_all_cart;
    private RecyclerView rv_cart_goods, rv_cart_invalid;
    private CartAdapter cartAdapter;

    /**
     * goodsId comes from the launching intent and firmId from shared preferences, both in
     * initNetData; the share code image and the cart submission send them to the server.
     */
    private String goodsId, firmId;
    /**
     * Stays null until the details request succeeds and setDataView assigns it; the minus and plus
     * handlers and getCartGoodsCount dereference it without a check, while the share button checks
     * it first.
     */
    private GoodsBean goodsBean;


    /**
     * Valid cart lines shown in rv_cart_goods. The store listener replaces this field and passes
     * the new list to the adapter, so the adapter's position-based callbacks index into the same
     * list the adapter displays.
     */
    private List<CommitCart> commitCarts = new ArrayList<>();
    private CartManager cartManager;

    /**
     * Lines the store reports as invalid, shown in rv_cart_invalid; the clear-invalid button
     * deletes the lines in this list by only_id.
     */
    private List<CommitCart> commitCartsInvalid = new ArrayList<>();
    private LinearLayout ll_cart_invalid;
    private TextView tv_clear_invalid;
    private CartInvalidAdapter cartInvalidAdapter;

    /**
     * Replaced by the server's rule list; setFullReductionMoney reads it each time it computes the
     * payable amount.
     */
    private List<FullReductionBean> fullReductionBeans = new ArrayList<>();
    /**
     * Starts true, so a store refresh that arrives before the rules goes through
     * setFullReductionMoney; with the list still empty, that shows the plain total and hides the
     * reduction label.
     */
    private boolean isHaveFullReduction = true;
    /**
     * A local toggle for the choose-all button that only this button flips; each tap writes the
     * opposite state to every line in commitCarts.
     */
    private boolean isChooseAll = false;
    private TextView tv_share;


    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_details_goods;
    }

    /**
     * Sets the title and back button, creates the cart store, finds the detail views, builds the
     * cart panel and wires every clickable view to this activity's onClick.
     */
    @Override
    protected void initView() {
        setTitle("商品详情");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listener registered here reads adapters and views that are assigned further down
        // this method, so they are null until initView has run to its end.
        initCartDb();

        bannerView = (CustomBanner) findViewById(R.id.bannerView);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_maxDisBuyNum = (TextView) findViewById(R.id.tv_maxDisBuyNum);

        ll_nomal = (LinearLayout) findViewById(R.id.ll_nomal);
        tv_now_price = (TextView) findViewById(R.id.tv_now_price);
        tv_nomal_price = (TextView) findViewById(R.id.tv_nomal_price);

        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
        tv_is_vip = (TextView) findViewById(R.id.tv_is_vip);
        tv_vip_price = (TextView) findViewById(R.id.tv_vip_price);

        iv_del = (ImageView) findViewById(R.id.iv_del);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
        tv_goods_empty = (TextView) findViewById(R.id.tv_goods_empty);

        ll_full_reduction = (LinearLayout) findViewById(R.id.ll_full_reduction);
        tv_full_reduction_content = (TextView) findViewById(R.id.tv_full_reduction_content);

        // Must run before the listener registrations below, because it is where ll_cart,
        // ll_cart_condition, ll_cart_menu, tv_choose_all_cart, tv_del_all_cart and
        // tv_clear_invalid are found.
        initCartAdapter();

        iv_shopping_bar = (ImageView) findViewById(R.id.iv_shopping_bar);
        tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
        tv_cart_empty = (TextView) findViewById(R.id.tv_cart_empty);
        tv_reduction_money = (TextView) findViewById(R.id.tv_reduction_money);
        tv_submit_cart = (TextView) findViewById(R.id.tv_submit_cart);

        tv_share = (TextView) findViewById(R.id.tv_share);
        // Passing this routes the tap to the onClick override below, which switches on the view
        // id.
        tv_share.setOnClickListener(this);

        iv_shopping_bar.setOnClickListener(this);
        tv_submit_cart.setOnClickListener(this);
        iv_shopping_bar.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        ll_cart.setOnClickListener(this);
        // ll_cart_condition and ll_cart_menu have no case in onClick, so a tap on them only
        // reaches super.onClick and does not hide the panel the way a tap on ll_cart does.
        ll_cart_condition.setOnClickListener(this);
        ll_cart_menu.setOnClickListener(this);

        tv_choose_all_cart.setOnClickListener(this);
        tv_del_all_cart.setOnClickListener(this);
        tv_clear_invalid.setOnClickListener(this);


    }

    /**
     * Starts two independent requests whose replies can arrive in either order, then reads the
     * local cart synchronously; setFullReduction redraws the total so the result does not depend
     * on that order.
     */
    @Override
    protected void initNetData() {
        firmId = SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId);
        // The launching intent must carry extras with a goodsId string, because getExtras() is
        // dereferenced without a check.
        goodsId = getIntent().getExtras().getString("goodsId");
        getDetails();
        getFirmFullReduction();

        getCartDb();
    }

    /**
     * Each cart case only writes to CartManager; the lists, the badge and the totals are redrawn
     * by the store listener from initCartDb, not here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        List<Commit> list;
        switch (v.getId()) {
            case R.id.iv_shopping_bar:
                // Each list is shown only when it has entries. The panel is toggled only when at
                // least one list is non-empty, so with an empty cart the tap leaves the panel as
                // it is.
                if (commitCarts.size() == 0) {
                    rv_cart_goods.setVisibility(View.GONE);
                } else {
                    rv_cart_goods.setVisibility(View.VISIBLE);
                }

                if (commitCartsInvalid.size() == 0) {
                    ll_cart_invalid.setVisibility(View.GONE);
                } else {
                    ll_cart_invalid.setVisibility(View.VISIBLE);
                }

                if (commitCarts.size() == 0 && commitCartsInvalid.size() == 0) {

                } else {
                    if (ll_cart.getVisibility() == View.VISIBLE) {
                        ll_cart.setVisibility(View.GONE);
                    } else {
                        ll_cart.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.tv_submit_cart:
                // Submitting needs a logged-in user; otherwise the login screen opens and nothing
                // is sent.
                if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    // Only lines marked as chosen in the store are sent, not the whole commitCarts
                    // list.
                    List<CommitCart> carts = cartManager.queryGoodsByChoose();
                    if (carts.size() == 0) {
                        showToast("请先选择商品在提交订单");
                        return;
                    }
                    list = new ArrayList<>();
                    for (int i = 0; i < carts.size(); i++) {
                        CommitCart commitCart = carts.get(i);
                        // Each chosen line becomes a Commit of goods id, specification id and
                        // count, and ParseUtils.toCartJson turns the list into the goodsList
                        // parameter.
                        list.add(new Commit(commitCart.getGoodsId(), commitCart.getSpecificationId(), commitCart.getCount()));
                    }
                    String commitJson = ParseUtils.toCartJson(list);
                    submitCart(commitJson);
                } else {
                    startActivity(LoginActivity.class);
                }

                break;

            case R.id.iv_del:
                // WATM goods and goods with exactly one specification map to one cart line, so
                // delCart decrements it directly. With several specifications there is no single
                // line to pick here, so the cart panel opens instead.
                if (goodsBean.getGoodsTypeType().equals("WATM")) {
                    delCart(goodsBean);
                } else if (goodsBean.getSpecificationList().size() == 1) {
                    delCart(goodsBean);
                } else {
                    ll_cart.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_add:
                // The whole add path runs only when ViolentClickUtils.isFastClick() returns true;
                // when it returns false the tap is ignored.
                if (ViolentClickUtils.isFastClick()) {
                    if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                        startActivity(LoginActivity.class);
                        return;
                    }

                    // WATM goods and single-specification goods add one unit at specification
                    // index 0. Several specifications open the chooser dialog, and goods with no
                    // specification only get a toast.
                    if (goodsBean.getGoodsTypeType().equals("WATM")) {
                        addCart(goodsBean, 0, 1);
                    } else {
                        if (goodsBean.getSpecificationList().size() > 0) {
                            if (goodsBean.getSpecificationList().size() == 1) {
                                addCart(goodsBean, 0, 1);
                            } else {
                                showSpecificationDialog(goodsBean);
                            }
                        } else {
                            ToastUtil.showToast(this, "商品暂无规格，无法添加");
                        }
                    }

                }
                break;

            case R.id.ll_cart:
                ll_cart.setVisibility(View.GONE);
                break;

                case R.id.tv_choose_all_cart:
                // With an empty valid list the handler returns early, leaving isChooseAll and the
                // icon unchanged.
                if (commitCarts.size() == 0) {
                    return;
                } else if (isChooseAll) {
                    isChooseAll = false;

                    Drawable mDrawable = getResources().getDrawable(R.mipmap.ic_un_choosed);
                    // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                    // set to its minimum size first or the icon would not show.
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    tv_choose_all_cart.setCompoundDrawables(mDrawable, null, null, null);
                    for (CommitCart commitCart : commitCarts) {
                        cartManager.updateGoodsChoosed(commitCart.getOnly_id(),0);
                    }
                } else {
                    isChooseAll = true;

                    Drawable mDrawable = getResources().getDrawable(R.mipmap.ic_choosed);
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    tv_choose_all_cart.setCompoundDrawables(mDrawable, null, null, null);
                    for (CommitCart commitCart : commitCarts) {
                        cartManager.updateGoodsChoosed(commitCart.getOnly_id(),1);
                    }
                }

                break;

            case R.id.tv_del_all_cart:
                // The ids come from the store's chosen flags, not from the on-screen list. Each
                // chosen line is written with count 0 and mode "del", and the panel closes once
                // the store's count reaches 0.
                List<String> ids = cartManager.getChooseOnlyIds();
                if (ids.size() == 0) {
                    showToast("请勾选要删除的商品");
                } else {
                    for (String onlyId : ids) {
                        cartManager.updateGoodsCount(onlyId, 0, "del");
                    }
                    if (cartManager.queryCartCount() == 0) {
                        ll_cart.setVisibility(View.GONE);
                    }
                }

                break;

            case R.id.tv_clear_invalid:
                // Deletes the invalid lines by only_id as listed in commitCartsInvalid, then hides
                // the panel when the store holds nothing.
                for (int i = 0; i < commitCartsInvalid.size(); i++) {
                    CommitCart commitCart = commitCartsInvalid.get(i);
                    String only_id = commitCart.getOnly_id();
                    cartManager.deleteGoodsByOnlyId(only_id);
                }

                if (cartManager.queryCartCount() == 0) {
                    ll_cart.setVisibility(View.GONE);
                }

                break;

            case R.id.tv_share:
                // The share card reads goodsBean, so the dialog opens only after the details have
                // loaded.
                if (goodsBean != null) {
                    showShareDialog();
                }
                break;
        }
    }

    /**
     * Finds the cart panel views and sets up both lists: the valid list with minus, plus and
     * choose callbacks that write to the store, and a read-only list for invalid lines.
     */
    private void initCartAdapter() {
        ll_cart = (LinearLayout) findViewById(R.id.ll_cart);
        ll_cart_condition = (LinearLayout) findViewById(R.id.ll_cart_condition);
        tv_cart_condition_content = (TextView) findViewById(R.id.tv_cart_condition_content);
        ll_cart_menu = (LinearLayout) findViewById(R.id.ll_cart_menu);
        tv_choose_all_cart = (TextView) findViewById(R.id.tv_choose_all_cart);
        tv_del_all_cart = (TextView) findViewById(R.id.tv_del_all_cart);

        rv_cart_goods = (RecyclerView) findViewById(R.id.rv_cart_goods);
        rv_cart_goods.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        cartAdapter = new CartAdapter(commitCarts, this);
        rv_cart_goods.setAdapter(cartAdapter);
        cartAdapter.setOnItemClickListener(new CartAdapter.OnItemClickListener() {


            @Override
            public void onDelClick(View v, int postion) {
                // Decrements the tapped line by one with mode "del". For example, a count of 3 is
                // written as 2; what the store does at 0 is left to CartManager.
                CommitCart commitCart = commitCarts.get(postion);
                if (commitCart != null) {
                    int count = commitCart.getCount();
                    count -= 1;
                    cartManager.updateGoodsCount(commitCart.getOnly_id(), count, "del");
                }

            }

            @Override
            public void onAddClick(View v, int postion) {
                CommitCart commitCart = commitCarts.get(postion);
                if (commitCart != null) {
                    int count = commitCart.getCount();
                    // The new count is one more than the line's count. WATM lines compare it with
                    // the line's own stock. Other lines compare the stock with the specification's
                    // total across the cart plus one, so a stock of 5 with 5 already in the cart
                    // is refused.
                    count += 1;

                    if (commitCart.getGoodsTypeType().equals("WATM")) {
                        if (commitCart.getStockNum() < count) {
                            ToastUtil.showToast(DetailsToGoodsActivity.this, "库存不足");
                            return;
                        }
                    } else {
                        //当前购物车已有库存
                        int stockNum = cartManager.getGoodsLibraryIdToCount(commitCart.getSpecificationId());
                        if (commitCart.getStockNum() < stockNum + 1) {
                            ToastUtil.showToast(DetailsToGoodsActivity.this, "库存不足");
                            return;
                        } else {
                            // Special-price lines with a positive limit get a notice on the add
                            // that passes the limit, and the add still goes through. With limit 2
                            // and buyNum 0, adding from a count of 2 matches 3 - 1 == 2. With a
                            // nonzero buyNum the threshold is limit minus buyNum.
                            if (commitCart.isDis.equals("1") && commitCart.getMaxDisBuyNum() > 0) {
                                if (commitCart.getBuyNum() == 0) {
                                    if (commitCart.getMaxDisBuyNum() == (count - 1)) {
                                        ToastUtil.showToast(BaseActivity.getActivity(), "特价商品限购" + commitCart.getMaxDisBuyNum() + "份，超过" + commitCart.getMaxDisBuyNum() + "份恢复原价");
                                    }
                                } else {
                                    if ((commitCart.getMaxDisBuyNum() - commitCart.getBuyNum()) == (count - 1)) {
                                        ToastUtil.showToast(BaseActivity.getActivity(), "特价商品限购" + commitCart.getMaxDisBuyNum() + "份，超过" + commitCart.getMaxDisBuyNum() + "份恢复原价");

                                    }
                                }
                            }
                        }
                    }

                    cartManager.updateGoodsCount(commitCart.getOnly_id(), count, "add");

                }
            }

            @Override
            public void setChoosed(CommitCart commitCart, int postion, int ischoosed) {
                CommitCart mcommitCart = commitCarts.get(postion);
                if (mcommitCart != null) {
                    if (ischoosed == 1) {
                        cartManager.updateGoodsChoosed(mcommitCart.getOnly_id(), 0);
                    } else {
                        cartManager.updateGoodsChoosed(mcommitCart.getOnly_id(), 1);
                    }
                }
            }
        });

        ll_cart_invalid = (LinearLayout) findViewById(R.id.ll_cart_invalid);
        tv_clear_invalid = (TextView) findViewById(R.id.tv_clear_invalid);

        rv_cart_invalid = (RecyclerView) findViewById(R.id.rv_cart_invalid);
        rv_cart_invalid.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        cartInvalidAdapter = new CartInvalidAdapter(commitCartsInvalid, this);
        rv_cart_invalid.setAdapter(cartInvalidAdapter);
    }

    /**
     * Creates the store, starts its observer and installs the listener that redraws the whole cart
     * panel after each change. customDestroy unregisters the observer.
     */
    private void initCartDb() {
        cartManager = new CartManager(this);
        cartManager.registerOberver();
        cartManager.setCartUpdateListener(new CartManager.CartUpdateListener() {
            @Override
            public void cartToUpdate() {

                // Both fields are replaced and handed to their adapters, so the onClick handlers
                // and the adapter callbacks work on the lists now shown.
                commitCarts = cartManager.queryGoodsByCart();
                cartAdapter.setCartData(commitCarts);

                commitCartsInvalid = cartManager.queryCartGoodsToInvalid();
                cartInvalidAdapter.setCartData(commitCartsInvalid);

                if (commitCartsInvalid.size() == 0) {
                    ll_cart_invalid.setVisibility(View.GONE);
                } else {
                    ll_cart_invalid.setVisibility(View.VISIBLE);
                }

                // When both lists are empty the badge and the submit label show 0, the total area
                // shows the empty-cart message and the reduction label is hidden.
                if (commitCarts.size() <= 0 && commitCartsInvalid.size() <= 0) {
                    tv_cart_count.setText("0");
                    tv_cart_empty.setText("购物车是空的");
                    tv_submit_cart.setText("提交订单(" + 0 + ")");
                    tv_reduction_money.setVisibility(View.GONE);
                } else {
                    // The badge counts every line while the submit label and the price count only
                    // chosen lines. With rules present, the price is passed to
                    // setFullReductionMoney to subtract the matching reduction.
                    int cartCount = cartManager.queryCartCount();
                    tv_cart_count.setText("" + cartCount);
                    int chooseCount = cartManager.queryCartCountToChoosed();
                    tv_submit_cart.setText("提交订单(" + chooseCount + ")");
                    double money = cartManager.queryCartMoneyToChoosed();
                    if (!isHaveFullReduction) {
                        tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money));
                        tv_reduction_money.setVisibility(View.GONE);
                    } else {
                        setFullReductionMoney(money);
                    }
                }

                //购物车上商品角标
                getCartGoodsCount();


            }
        });

    }


    /**
     * Initial cart load for a logged-in user; when logged out the panel keeps its layout defaults.
     * Unlike the listener it always shows the plain total, and setFullReduction applies any
     * reduction once the rules arrive.
     */
    private void getCartDb() {
        if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {

            commitCarts = cartManager.queryGoodsByCart();
            cartAdapter.setCartData(commitCarts);

            commitCartsInvalid = cartManager.queryCartGoodsToInvalid();
            cartInvalidAdapter.setCartData(commitCartsInvalid);

            if (commitCarts.size() <= 0 && commitCartsInvalid.size() <= 0) {
                tv_cart_count.setText("0");
                tv_cart_empty.setText("购物车是空的");
                tv_submit_cart.setText("提交订单(" + 0 + ")");
            } else {
                int cartCount = cartManager.queryCartCount();
                tv_cart_count.setText("" + cartCount);
                int chooseCount = cartManager.queryCartCountToChoosed();
                tv_submit_cart.setText("提交订单(" + chooseCount + ")");
                double money = cartManager.queryCartMoneyToChoosed();
                tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money));
            }
        }
    }

    private void getCartGoodsCount() {
        if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
            // The store sums this goods id across its lines. A sum of 0 hides the minus button and
            // the count, a positive sum shows it, and a negative sum leaves both views unchanged.
            int count = cartManager.queryGoodsIdByCount(goodsBean.getId());
            if (count == 0) {
                iv_del.setVisibility(View.GONE);
                tv_goods_count.setVisibility(View.GONE);
                tv_goods_count.setText("0");
            } else if (count > 0) {
                iv_del.setVisibility(View.VISIBLE);
                tv_goods_count.setVisibility(View.VISIBLE);
                tv_goods_count.setText(count + "");
            }
        }
    }

    /**
     * 提交订单，返回失效规格
     *
     * @param invalids
     */
    private void setInvalid(List<Commit> invalids) {
        // Returned entries are flagged only if they are still in the local cart. The lookup key
        // uses the goodsId_specificationId form, or the goodsId alone for WATM goods.
        for (int i = 0; i < invalids.size(); i++) {
            // For example, goods 12 with specification 7 is looked up as "12_7" and then as "12".
            // Entries found under neither key are ignored.
            Commit invalid = invalids.get(i);
            String onlyId = invalid.goodsId + "_" + invalid.getSpecificationId();
            boolean b = cartManager.isGoodsByOnlyId(onlyId);
            if (!b) {
                onlyId = invalid.goodsId;
                b = cartManager.isGoodsByOnlyId(onlyId);
            }
            if (b) {
                // Marks the matching stored line with invalid flag 1.
                cartManager.updateGoodsInvalid(onlyId, 1);
            }
        }
    }

    /**
     * 按满减规则显示应付金额和已减金额
     *
     * @param money
     */
    private void setFullReductionMoney(double money) {
        // Every rule whose minimum is reached overwrites the reduction, so the last matching rule
        // in list order is applied. With rules 满100减10 then 满200减30 and 250 chosen, both match, 30
        // is applied, and the screen shows ¥220 with 已减30.0元. An empty list leaves 0, which shows
        // the plain total and hides the label.
        double FullReductionMoney = 0;
        for (int i = 0; i < fullReductionBeans.size(); i++) {
            FullReductionBean fullReductionBean = fullReductionBeans.get(i);
            // Double.parseDouble throws NumberFormatException on a non-numeric minCost or
            // freeMoney, and nothing here catches it.
            double minCost = Double.parseDouble(fullReductionBean.getMinCost());
            if (money >= minCost) {
                double freeMoney = Double.parseDouble(fullReductionBean.getFreeMoney());
                FullReductionMoney = freeMoney;
            }
        }

        tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money - FullReductionMoney));
        if (FullReductionMoney > 0) {
            // The reduction is concatenated as a raw double, so 30 prints as 30.0, while the
            // payable amount above goes through DisplayUtils.formatDoule.
            tv_reduction_money.setText("已减" + FullReductionMoney + "元");
            tv_reduction_money.setVisibility(View.VISIBLE);
        } else {
            tv_reduction_money.setText("");
            tv_reduction_money.setVisibility(View.GONE);
        }
    }

    /**
     * 添加到购物车
     *
     * @param goodsList
     * @param i
     * @param i1
     */
    private void addCart(GoodsBean goodsList, int i, int i1) {
        // i is the specification index and i1 the quantity to add. The key is the goods id alone
        // for WATM goods and goodsId_specificationId otherwise; for example goods 12 with
        // specification 7 gives "12_7".
        String onlyId = "";
        if (goodsList.getGoodsTypeType().equals("WATM")) {
            onlyId = goodsList.getId();
        } else {
            onlyId = goodsList.getId() + "_" + goodsList.getSpecificationList().get(i).getId();
        }

        boolean b = cartManager.isGoodsByOnlyId(onlyId);
        // A new key gets a line built by addCommitCart and inserted. An existing key has its
        // stored line refreshed by updateCart with the screen's goodsBean and index i.
        if (!b) {
            CommitCart commitCart = cartManager.addCommitCart(goodsList, i);
            if (commitCart != null) {
                cartManager.insertGoods(commitCart);
            }
        } else {
            CommitCart byOnlyId = cartManager.queryGoodsByOnlyId(onlyId);
            cartManager.updateCart(goodsBean, i, byOnlyId);
        }

        // The line is read back so the count and stock checks below use the stored values,
        // including for a line just inserted.
        CommitCart commitCart = cartManager.queryGoodsByOnlyId(onlyId);
        if (commitCart != null) {
            int count = commitCart.getCount();
            count += i1;

            if (commitCart.getGoodsTypeType().equals("WATM")) {
                if (commitCart.getStockNum() < count) {
                    ToastUtil.showToast(this, "库存不足");
                    return;
                }
            } else {
                //当前购物车已有库存
                int StockNum = cartManager.getGoodsLibraryIdToCount(commitCart.getSpecificationId());
                // Non-WATM stock is compared with the specification's total across all cart lines
                // plus i1. For example, a stock of 10 with 8 in the cart refuses adding 3, since
                // 10 < 11, and the count is not updated.
                if (commitCart.getStockNum() < StockNum + i1) {
                    ToastUtil.showToast(this, "库存不足");
                    return;
                } else {
                    // The notice fires only when the count before the add equals the remaining
                    // limit exactly. So with limit 2 and buyNum 0, adding 3 to a count of 1 passes
                    // the limit without a notice, because 1 != 2. The extra check skips the notice
                    // when the remaining limit is 0.
                    if (commitCart.isDis.equals("1") && commitCart.getMaxDisBuyNum() > 0) {
                        if (commitCart.getBuyNum() == 0) {
                            if (commitCart.getMaxDisBuyNum() == (count - i1)) {
                                ToastUtil.showToast(BaseActivity.getActivity(), "特价商品限购" + commitCart.getMaxDisBuyNum() + "份，超过" + commitCart.getMaxDisBuyNum() + "份恢复原价");
                            }
                        } else {
                            if ((commitCart.getMaxDisBuyNum() - commitCart.getBuyNum()) == (count - i1) && (commitCart.getMaxDisBuyNum() - commitCart.getBuyNum() != 0)) {
                                ToastUtil.showToast(BaseActivity.getActivity(), "特价商品限购" + commitCart.getMaxDisBuyNum() + "份，超过" + commitCart.getMaxDisBuyNum() + "份恢复原价");

                            }
                        }
                    }
                }
            }

            // A line currently flagged invalid is written with mode "isInvalid" instead of "add",
            // and the new count goes to the store in both cases.
            if (commitCart.getIsInvalid() == 1) {
                cartManager.updateGoodsCount(onlyId, count, "isInvalid");
            } else {
                cartManager.updateGoodsCount(onlyId, count, "add");
            }
        }

    }

    /**
     * Removes one unit from this product's line. Non-WATM goods always use the line for
     * specification index 0, which matches how iv_del reaches here only for WATM or
     * single-specification goods. A missing line is ignored.
     */
    private void delCart(GoodsBean goodsBe) {
        if (goodsBe.getGoodsTypeType().equals("WATM")) {
            String id = goodsBe.getId();
            CommitCart commitCart = cartManager.queryGoodsByOnlyId(id);
            if (commitCart != null) {
                int count = commitCart.getCount();
                count -= 1;
                cartManager.updateGoodsCount(id, count, "del");
            }
        } else {
            if (goodsBe.getSpecificationList().size() == 0) {
                ToastUtil.showToast(this, "商品暂无规格，无法在此删除");
                return;
            }
            String onlyId = goodsBe.getId() + "_" + goodsBe.getSpecificationList().get(0).getId();
            CommitCart commitCart = cartManager.queryGoodsByOnlyId(onlyId);
            if (commitCart != null) {
                int count = commitCart.getCount();
                count -= 1;
                cartManager.updateGoodsCount(onlyId, count, "del");
            }
        }
    }

    /**
     * Index of the specification chosen in the dialog. It is reset to 0 on each open, and the save
     * and plus buttons treat an index at or beyond the list size as out of stock.
     */
    private int selectPost = 0;

    /**
     * 选择规格弹窗
     *
     * @param bean
     */
    private void showSpecificationDialog(GoodsBean bean) {
        // Opens a full-width bottom sheet for choosing a specification and a quantity. The
        // quantity stays in the dialog's count text until save passes it to addCart.
        AlertDialog dialogs;
        View layout = LayoutInflater.from(this).inflate(R.layout.view_to_goods_specification, null);
        TextView tv_close = layout.findViewById(R.id.tv_close);
        RoundedImageView iv_goods_img = layout.findViewById(R.id.iv_goods_img);
        TextView tv_goods_name = layout.findViewById(R.id.tv_goods_name);

        LinearLayout ll_nomal = layout.findViewById(R.id.ll_nomal);
        TextView tv_now_price = layout.findViewById(R.id.tv_now_price);
        TextView tv_nomal_price = layout.findViewById(R.id.tv_nomal_price);

        LinearLayout ll_vip = layout.findViewById(R.id.ll_vip);
        TextView tv_is_vip = layout.findViewById(R.id.tv_is_vip);
        TextView tv_vip_price = layout.findViewById(R.id.tv_vip_price);

        ImageView iv_del = layout.findViewById(R.id.iv_del);
        TextView tv_goods_count = layout.findViewById(R.id.tv_goods_count);
        ImageView iv_add = layout.findViewById(R.id.iv_add);
        RecyclerView rv_specification = layout.findViewById(R.id.rv_specification);

        TextView tv_save = layout.findViewById(R.id.tv_save);

        dialogs = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        dialogs.setView(layout);
        dialogs.setCanceledOnTouchOutside(false);
        Window window = dialogs.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The decor view's default padding is removed so that the MATCH_PARENT width set below
        // reaches both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialogs.show();


        Glide.with(this).load(bean.getGoodsLogo()).into(iv_goods_img);
        tv_goods_name.setText(bean.getGoodsName());

        String isCombo = bean.getIsCombo();
        String isDis = bean.getIsDis();
        String isGift = bean.getIsGift();
        String isVIP = bean.getIsVIP();


        // Price precedence is combo, then discount, then gift, then VIP, then plain. The first
        // three show the specification's current price struck through as the original price, and
        // the last two show the current and VIP prices. The same chain repeats for each item click
        // and for refreshPrice.
        if (isCombo.equals("1")) {
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getComboPrice()));
            tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true);

        } else if (isDis.equals("1")) {
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getDiscount()));
            tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true);
        } else if (isGift.equals("1")) {
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥0.00");
            tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true);
        } else if (isVIP.equals("1")) {
            ll_vip.setVisibility(View.VISIBLE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.setText("");
            tv_vip_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getVipPrice()));
        } else {
            ll_vip.setVisibility(View.VISIBLE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getNowPrice()));
            tv_nomal_price.setText("");
            tv_vip_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(0).getVipPrice()));
        }

        selectPost = 0;

        rv_specification.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter gets the cart store as well as the specification list, and it reports the
        // selection back through the two callbacks below.
        GoodsSpecificationAdapter specificationAdapter = new GoodsSpecificationAdapter(this, cartManager, bean.getSpecificationList());
        rv_specification.setAdapter(specificationAdapter);
        specificationAdapter.setOnItemClickListener(new GoodsSpecificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int postion) {
                selectPost = postion;
                specificationAdapter.setSelectPost(postion,false);

                if (isCombo.equals("1")) {
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getComboPrice()));
                    tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true);

                } else if (isDis.equals("1")) {
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getDiscount()));
                    tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true);
                } else if (isGift.equals("1")) {
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥0.00");
                    tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true);
                } else if (isVIP.equals("1")) {
                    ll_vip.setVisibility(View.VISIBLE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getNowPrice()));
                    tv_nomal_price.setText("");
                    tv_vip_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getVipPrice()));
                } else {
                    ll_vip.setVisibility(View.VISIBLE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getNowPrice()));
                    tv_nomal_price.setText("");
                    tv_vip_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(postion).getVipPrice()));
                }

            }

            @Override
            public void refreshPrice(int position, boolean isGroup) {
                selectPost = position;
                if (!isGroup) {
                    if (isCombo.equals("1")) {
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("¥--");
                    } else if (isDis.equals("1")) {
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("¥--");
                    } else if (isGift.equals("1")) {
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("¥--");
                    } else if (isVIP.equals("1")) {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥--");
                    } else {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥--");
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥--");
                    }
                } else {
                    if (isCombo.equals("1")) {
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getComboPrice()));
                        tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getNowPrice()));
                        tv_nomal_price.getPaint().setStrikeThruText(true);

                    } else if (isDis.equals("1")) {
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getDiscount()));
                        tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getNowPrice()));
                        tv_nomal_price.getPaint().setStrikeThruText(true);
                    } else if (isGift.equals("1")) {
                        ll_vip.setVisibility(View.GONE);
                        tv_now_price.setText("¥0.00");
                        tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getNowPrice()));
                        tv_nomal_price.getPaint().setStrikeThruText(true);
                    } else if (isVIP.equals("1")) {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getNowPrice()));
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getVipPrice()));
                    } else {
                        ll_vip.setVisibility(View.VISIBLE);
                        tv_now_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getNowPrice()));
                        tv_nomal_price.setText("");
                        tv_vip_price.setText("¥" + DisplayUtils.formatDoule(bean.getSpecificationList().get(position).getVipPrice()));
                    }
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });


        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the dialog's count, never the store, and does not go below 1.
                // Integer.parseInt needs the count text to be numeric.
                int count = Integer.parseInt(tv_goods_count.getText().toString());
                if (count == 1) {
                    return;
                }
                count -= 1;

                tv_goods_count.setText(count + "");

            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.parseInt(tv_goods_count.getText().toString());

                // For WATM goods the inner branch is skipped, so plus does nothing in the dialog.
                // For an index beyond the list it only shows a toast.
                if (selectPost < bean.getSpecificationList().size()) {
                    if (!bean.getGoodsTypeType().equals("WATM")) {

                        String onlyId = bean.getId() + "_" + bean.getSpecificationList().get(selectPost).getId();
                        CommitCart commitCart = cartManager.queryGoodsByOnlyId(onlyId);

                        if (commitCart != null) {
                            //当前购物车已有库存
                            int StockNum = cartManager.getGoodsLibraryIdToCount(commitCart.getSpecificationId());
                            // When the line is already in the cart, the cart total plus the
                            // pending count must stay below the stock. For example, a stock of 5
                            // with 3 in the cart refuses raising a pending 2, since 3 + 2 >= 5.
                            if (StockNum + count >= commitCart.getStockNum()) {
                                ToastUtil.showToast(DetailsToGoodsActivity.this, "库存不足");
                            } else {
                                count += 1;
                                tv_goods_count.setText(count + "");
                            }
                        } else {
                            // Without a cart line, the stock is initNum minus saleNum. An empty or
                            // "0" initNum counts as 9999 and an empty saleNum as 0. For example,
                            // init "20" and sale "18" give 2, so the count can go from 1 to 2 but
                            // not to 3.
                            String initNum = bean.getSpecificationList().get(selectPost).getInitNum();
                            String saleNum = bean.getSpecificationList().get(selectPost).getSaleNum();
                            int in, sa;
                            if (!TextUtils.isEmpty(initNum) && !initNum.equals("0")) {
                                in = Integer.parseInt(initNum);
                            } else {
                                in = 9999;
                            }

                            if (!TextUtils.isEmpty(saleNum)) {
                                sa = Integer.parseInt(saleNum);
                            } else {
                                sa = 0;
                            }
                            int kuc = in - sa;
                            if (count >= kuc) {
                                ToastUtil.showToast(DetailsToGoodsActivity.this, "库存不足");
                            } else {
                                count += 1;
                                tv_goods_count.setText(count + "");
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(DetailsToGoodsActivity.this, "库存不足");
                }


            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectPost >= bean.getSpecificationList().size()) {
                    ToastUtil.showToast(DetailsToGoodsActivity.this, "商品库存不足");
                    return;
                }

                // The dialog closes after the call whether or not addCart accepted the quantity.
                addCart(bean, selectPost, Integer.parseInt(tv_goods_count.getText().toString()));

                dialogs.dismiss();
            }
        });


    }

    /**
     * 生成分享图片
     *
     * @param relativeLayout
     */
    private void resBitmap(RelativeLayout relativeLayout) {
        // Uses the view's measured size, so the share card must already be laid out in the shown
        // dialog. Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        relativeLayout.draw(canvas);

        // A millisecond timestamp in the file name gives each save its own file.
        String imgName = System.currentTimeMillis() + "_share.jpg";
        savePictureToLocal(bitmap, imgName);
    }

    /**
     * 保存图片
     * @param bitmap
     * @param photoTitle
     */
    public void savePictureToLocal(Bitmap bitmap, String photoTitle) {
        // Writes the bitmap as a JPEG at quality 100 into a crm folder under external storage,
        // creating the folder and the file as needed. Any exception, such as a denied write, ends
        // in the failure toast instead of the success toast.
        if (bitmap == null) {
            return;
        }

        try {
            String path = Environment.getExternalStorageDirectory() + "/crm";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            File f = new File(file, photoTitle);
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // The finally block closes the stream even when compress or flush throws; the
                // outer catch then reports the failure.
                fos.close();
            }
            Toast.makeText(this, "保存成功，请前往图库查看", Toast.LENGTH_SHORT).show();
            // 最后通知图库更新
            this.saveImageToGallery(f,photoTitle);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存文件到图库
     * @param file
     * @param title
     */
    public void saveImageToGallery(File file,String title){
        // Broadcasts a media-scanner request for the file's Uri so the gallery can index it. Any
        // exception is only printed.
        try{

            Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri=Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 动态申请权限
     *
     * @param relativeLayout
     */
    private void checkPermission(RelativeLayout relativeLayout) {
        // Permission is requested when the write permission is missing. With it granted, the
        // image is drawn and saved straight away; after a request, it is saved once granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            //申请权限
            saveAfterPermission = () -> resBitmap(relativeLayout);
            // Requests both write and read storage access; the image is not drawn in this branch.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    103);
        } else {
            resBitmap(relativeLayout);
        }
    }


    /**
     * Builds the share card with the logo, name, price and a code image requested from the server,
     * and wires its save button through the permission check.
     */
    private void showShareDialog() {
        AlertDialog dialogs;
        View layout = LayoutInflater.from(this).inflate(R.layout.view_to_share_goods, null);

        LinearLayout frameLayout = layout.findViewById(R.id.frameLayout);

        RelativeLayout rl_content = layout.findViewById(R.id.rl_content);

        ImageView iv_goods_logo = layout.findViewById(R.id.iv_goods_logo);
        TextView tv_goods_name = layout.findViewById(R.id.tv_goods_name);
        TextView tv_goods_now_price = layout.findViewById(R.id.tv_goods_now_price);
        TextView tv_goods_nomal_price = layout.findViewById(R.id.tv_goods_nomal_price);
        ImageView iv_ercode = layout.findViewById(R.id.iv_ercode);

        TextView tv_share = layout.findViewById(R.id.tv_share);
        TextView tv_save = layout.findViewById(R.id.tv_save);

        dialogs = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialogs.setView(layout);

        dialogs.show();

        // Registering a listener makes the view clickable, so taps on it are consumed here and do
        // nothing.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Glide.with(this).load(goodsBean.getGoodsLogo()).into(iv_goods_logo);
        // The code image is fetched by URL with firmId and goodsId as query parameters, so the
        // card matches this firm and goods.
        String url = "https://api.shop.example/server/api.do?method=get_wxacode_unlimit&firmId=" + firmId + "&goodsId=" + goodsId + "&from=APP_Android&version=1.0.0";
        Glide.with(this).load(url).into(iv_ercode);
        tv_goods_name.setText(goodsBean.getGoodsName());


        // Prices here are concatenated without formatDoule. WATM goods show their now price, and
        // the rest use the combo, discount, gift, VIP, plain precedence. VIP and plain goods with
        // no specification keep the layout's default text.
        if (goodsBean.getGoodsTypeType().equals("WATM")) {
            tv_goods_now_price.setText("¥" + goodsBean.getNowPrice());
        } else {
            String isCombo = goodsBean.getIsCombo();
            String isDis = goodsBean.getIsDis();
            String isGift = goodsBean.getIsGift();
            String isVIP = goodsBean.getIsVIP();
            if (isCombo.equals("1")) {
                tv_goods_now_price.setText("¥" + goodsBean.getComboPrice());
            } else if (isDis.equals("1")) {
                tv_goods_now_price.setText("¥" + goodsBean.getDiscount());
            } else if (isGift.equals("1")) {
                tv_goods_now_price.setText("¥0.00");
            } else if (isVIP.equals("1")) {
                if (goodsBean.getSpecificationList().size() > 0) {
                    tv_goods_now_price.setText("¥" + goodsBean.getSpecificationList().get(0).getNowPrice());
                }
            } else {
                if (goodsBean.getSpecificationList().size() > 0) {
                    tv_goods_now_price.setText("¥" + goodsBean.getSpecificationList().get(0).getNowPrice());
                }

            }
        }

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Bitmap.createBitmap(rl_content.getMeasuredWidth(), rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                rl_content.draw(canvas);
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card view is passed along so it can be drawn into a bitmap once storage
                // access is available.
                checkPermission(rl_content);
            }
        });


    }


    /**
     * 滚动栏资源，类型
     *
     * @param imgUrl
     */
    private void setBannerView(List<String> imgUrl) {
        // Each page is a full-size FIT_XY image view, and Glide loads the page's URL into it when
        // the banner binds that position.
        bannerView.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }

            @Override
            public void updateUI(Context context, View view, int position, String img) {
                Glide.with(context).load(img).into((ImageView) view);

            }

        }, imgUrl);
        bannerView.setCurrentItem(0);
    }


    /**
     * 获取满减活动
     *
     * @param fullReductionBeans
     */
    private void setFullReduction(List<FullReductionBean> fullReductionBeans) {

        // The parameter shadows the field of the same name, though getFirmFullReduction passes
        // that same list. A non-empty list turns on both the detail banner and the cart condition
        // line, each listing the rules as 满minCost减freeMoney joined by DisplayUtils.listToString.
        if (fullReductionBeans.size() > 0) {
            isHaveFullReduction = true;
        } else {
            isHaveFullReduction = false;
        }


        if (isHaveFullReduction) {
            ll_full_reduction.setVisibility(View.VISIBLE);
            ll_cart_condition.setVisibility(View.VISIBLE);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < fullReductionBeans.size(); i++) {
                list.add("满" + fullReductionBeans.get(i).getMinCost() + "减" + fullReductionBeans.get(i).getFreeMoney());
            }
            tv_full_reduction_content.setText(DisplayUtils.listToString(list));
            tv_cart_condition_content.setText(DisplayUtils.listToString(list));
        } else {
            ll_full_reduction.setVisibility(View.GONE);
            ll_cart_condition.setVisibility(View.GONE);
        }

        // The total is recomputed because the cart may already have been drawn before the rules
        // arrived. An empty cart keeps its message.
        if (cartManager.queryCartCount() == 0) {
            return;
        }
        double money = cartManager.queryCartMoneyToChoosed();
        if (!isHaveFullReduction) {
            tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money));
            tv_reduction_money.setVisibility(View.GONE);
        } else {
            setFullReductionMoney(money);
        }
    }


    /**
     * 显示商品详情
     *
     * @param resultsData
     */
    private void setDataView(ResultsData<GoodsDetailsBean> resultsData) {
        GoodsDetailsBean data = resultsData.getData();
        String goodsPics = data.getGoodsInfo().getGoodsPics();
        List<String> imgUrl = Arrays.asList(goodsPics.split("@"));
        setBannerView(imgUrl);

        goodsBean = data.getGoodsInfo();
        tv_goods_name.setText(goodsBean.getGoodsName());

        if (goodsBean.getGoodsTypeType().equals("WATM")) {
            ll_vip.setVisibility(View.GONE);
            tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getNowPrice()));
            tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getNomalPrice()));
            tv_nomal_price.getPaint().setStrikeThruText(true);

            // A WATM package count of "0" shows the sold-out label and hides plus. Non-WATM goods
            // with no specification skip the price setup entirely.
            if (goodsBean.getPackageNum().equals("0")) {
                tv_goods_empty.setVisibility(View.VISIBLE);
                iv_add.setVisibility(View.GONE);
            } else {
                tv_goods_empty.setVisibility(View.GONE);
                iv_add.setVisibility(View.VISIBLE);
            }
        } else {
            if (goodsBean.getSpecificationList().size() > 0) {
                String isCombo = goodsBean.getIsCombo();
                String isDis = goodsBean.getIsDis();
                String isGift = goodsBean.getIsGift();
                String isVIP = goodsBean.getIsVIP();
                if (isCombo.equals("1")) {
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getComboPrice()));
                    tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true);

                } else if (isDis.equals("1")) {
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getDiscount()));
                    tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true);
                    String maxDisBuyNum = goodsBean.getSpecificationList().get(0).getMaxDisBuyNum();
                    // An empty or "0" limit hides the limit label. Otherwise it reads as the
                    // formatted discount price followed by 元限购 and the limit and 件.
                    if (maxDisBuyNum.equals("") || maxDisBuyNum.equals("0")) {
                        tv_maxDisBuyNum.setText("不限购");
                        tv_maxDisBuyNum.setVisibility(View.GONE);
                    } else {
                        tv_maxDisBuyNum.setText(DisplayUtils.formatDoule(goodsBean.getDiscount()) + "元限购" + goodsBean.getSpecificationList().get(0).getMaxDisBuyNum() + "件");
                        tv_maxDisBuyNum.setVisibility(View.VISIBLE);
                    }
                } else if (isGift.equals("1")) {
                    ll_vip.setVisibility(View.GONE);
                    tv_now_price.setText("¥0.00");
                    tv_nomal_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    tv_nomal_price.getPaint().setStrikeThruText(true);
                    // Gift goods hide the plus button, so they cannot be added from this screen.
                    iv_add.setVisibility(View.GONE);
                } else if (isVIP.equals("1")) {
                    ll_vip.setVisibility(View.VISIBLE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    tv_nomal_price.setText("");
                    tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getVipPrice()));
                } else {
                    ll_vip.setVisibility(View.VISIBLE);
                    tv_now_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getNowPrice()));
                    tv_nomal_price.setText("");
                    tv_vip_price.setText("¥" + DisplayUtils.formatDoule(goodsBean.getSpecificationList().get(0).getVipPrice()));
                }

            }
        }

        // Runs now because the badge needs goodsBean's id, which was not available during
        // getCartDb.
        getCartGoodsCount();

    }


    /**
     * 获取商品详情
     */
    private void getDetails() {
        // Posts the goods_show3 method with goodsId and firmId, and adds userId only when one is
        // stored.
        Map<String, String> map = new HashMap<>();
        map.put("method", "goods_show3");
        map.put("goodsId", goodsId);
        map.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId))) {
            map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        }
        String urlStr = "https://api.shop.example/server/api.do";
        MyHttpRequest.getInstance().post(this, urlStr, map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String resole) {
                try {
                    JSONObject json = new JSONObject(resole);
                    String statusCode = json.optString("statusCode");
                    String statusStr = json.optString("statusStr");
                    // Only status 100000 is parsed into the details bean. Any other status shows
                    // statusStr as a toast, and an unparseable body or a network failure leaves
                    // the screen unchanged.
                    if ("100000".equals(statusCode)) {
                        Type type = new TypeToken<ResultsData<GoodsDetailsBean>>() {
                        }.getType();
                        ResultsData<GoodsDetailsBean> dataList = new Gson().fromJson(resole, type);
                        setDataView(dataList);

                    } else {
                        showToast(statusStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String error) {

            }
        });


    }

    /**
     * 活动满减
     */
    private void getFirmFullReduction() {
        // Posts full_to_sub_list for the firm. The body is parsed straight into a rule list with
        // no status check.
        Map<String, String> param = new HashMap<>();
        param.put("method", "full_to_sub_list");
        param.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", param, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String resole) {
                try {
                    Type type = new TypeToken<ResultsList<FullReductionBean>>() {
                    }.getType();
                    ResultsList<FullReductionBean> fullReductionBeanResultsList = new Gson().fromJson(resole, type);
                    // Any exception in parsing or in setFullReduction, including a null rule list,
                    // is caught below and only printed, leaving the rules as they were.
                    fullReductionBeans = fullReductionBeanResultsList.getData();
                    setFullReduction(fullReductionBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * 获取分享图片
     */
    private void getShare() {
        Map<String, String> param = new HashMap<>();
        param.put("method", "get_wxacode_unlimit");
        param.put("firmId", "136");
        param.put("goodsId", "13");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", param, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String resole) {

            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * 购物车提交订单
     *
     * @param goodsList
     */
    private void submitCart(String goodsList) {
        // Posts shop_cart_submit_nine with the stored userId, tokenId and secretKey as sign,
        // source built as "userId" followed by the id, firmId and the goods JSON.
        Map<String, String> param = new HashMap<>();
        param.put("method", "shop_cart_submit_nine");
        param.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        param.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        param.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        param.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        param.put("firmId", firmId);
        param.put("goodsList", goodsList);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", param, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String resole) {
                try {
                    JSONObject json = new JSONObject(resole);
                    String statusCode = json.optString("statusCode");
                    String statusStr = json.optString("statusStr");
                    // On status 100000 the cart panel closes and the order screen opens with the
                    // raw response and the same goods JSON. Other statuses show statusStr.
                    if ("100000".equals(statusCode)) {
                        if (ll_cart.getVisibility() == View.VISIBLE) {
                            ll_cart.setVisibility(View.GONE);
                        }
                        Intent intent = new Intent(DetailsToGoodsActivity.this, SubmitGoodsOrderActivity.class);
                        intent.putExtra("result", resole);
                        intent.putExtra("goodsList", goodsList);
                        startActivity(intent);
                    } else {
                        showToast(statusStr);
                        // Status 100613 carries a list of rejected goods and specifications, which
                        // setInvalid marks in the store.
                        if ("100613".equals(statusCode)) {
                            Type type = new TypeToken<ResultsList<Commit>>() {
                            }.getType();
                            ResultsList<Commit> resultsList = new Gson().fromJson(resole, type);
                            setInvalid(resultsList.getData());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    @Override
    protected void customDestroy() {
        // Pairs with registerOberver in initCartDb, so the store's observer is dropped when the
        // activity is destroyed.
        cartManager.unRegisterObserver();
    }
}
