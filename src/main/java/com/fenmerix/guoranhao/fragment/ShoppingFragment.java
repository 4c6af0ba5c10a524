/*
 * Shows a two-level goods catalogue next to a local shopping cart, and submits the chosen cart
 * rows as an order. First-level types load into the left menu. Choosing one fetches its
 * second-level groups, which feed the horizontal menu, the four-column pop-up grid and the goods
 * list as one shared list, so item positions match across all three. Cart rows live in
 * CartManager's database: the click handlers write through it, and its update listener requeries
 * the rows and redraws the count, total and panels. Full-reduction tiers load separately and
 * change how the total is shown. The observer registered in initCartDb is unregistered in
 * customDestroy.
 */
package com.fenmerix.guoranhao.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.SearchGoodsActivity;
import com.fenmerix.guoranhao.activity.SubmitGoodsOrderActivity;
import com.fenmerix.guoranhao.adapter.CartAdapter;
import com.fenmerix.guoranhao.adapter.CartInvalidAdapter;
import com.fenmerix.guoranhao.adapter.ShoppingLeftMenuAdapter;
import com.fenmerix.guoranhao.adapter.ShoppingRightGoods1Adapter;
import com.fenmerix.guoranhao.adapter.ShoppingRightMenuAdapter;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.Commit;
import com.fenmerix.guoranhao.bean.CommitCart;
import com.fenmerix.guoranhao.bean.FullReductionBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.ShoppingLeftMenuBean;
import com.fenmerix.guoranhao.bean.ShoppingRightMenuBean;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.ActiveUtils;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout ll_search;

    private RecyclerView rv_left_menu;
    private ShoppingLeftMenuAdapter leftMenuAdapter;

    private ImageView iv_right_logo;
    private LinearLayout ll_right_menu;
    private RecyclerView rv_right_menu;
    private ImageView iv_right_arrow;
    private RecyclerView rv_right_goods;
    private TextView tv_right_nodata;

    private LinearLayout ll_full_reduction;
    private TextView tv_full_reduction_content;

    private ImageView iv_shopping_bar;
    private TextView tv_cart_count;
    private TextView tv_cart_empty;
    private TextView tv_reduction_money;
    private TextView tv_submit_cart;

    private LinearLayout ll_pop_menu;
    private RecyclerView rv_pop_menu;

    private LinearLayout ll_cart;
    private LinearLayout ll_cart_condition;
    private TextView tv_cart_condition_content;
    private TextView tv_choose_all_cart;

    private LinearLayout ll_cart_menu;
    private TextView tv_del_all_cart;
    private RecyclerView rv_cart_goods;
    private LinearLayout ll_cart_invalid;
    private TextView tv_clear_invalid;
    private RecyclerView rv_cart_invalid;

    private ShoppingRightMenuAdapter rightMenuAdapter;
    private ShoppingRightMenuAdapter rightMenuPopAdapter;
    private ShoppingRightGoods1Adapter rightGoodsAdapter;

    private CartAdapter cartAdapter;
    private CartInvalidAdapter cartInvalidAdapter;

    private CartManager cartManager;

    /**
     * Full-reduction tiers in server order; setFullReductionMoney checks every one of them against
     * the chosen total.
     */
    private List<FullReductionBean> fullReductionBeans = new ArrayList<>();
    /**
     * Index into leftMenuBeans of the selected first-level type; onResume uses it to reload that
     * type's second-level groups.
     */
    private int leftSelectPost = 0;
    private List<ShoppingLeftMenuBean> leftMenuBeans = new ArrayList<>();
    /**
     * Index into the shared second-level list, kept in step between the strip, the pop-up grid and
     * the first visible goods row.
     */
    private int rightSelectPost = 0;


    /**
     * setSecondData assigns one incoming list to all three fields, so after a load they refer to
     * the same list object and positions line up across the three adapters.
     */
    private List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> rightMenuBeans = new ArrayList<>();
    private List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> rightMenuPopBeans = new ArrayList<>();
    private List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> rightGoodsBeans = new ArrayList<>();

    /**
     * Both cart lists are replaced, not edited, on each refresh and passed to the adapters through
     * setCartData. The cart item listeners index commitCarts by adapter position, so the list and
     * the adapters must stay in step.
     */
    private List<CommitCart> commitCarts = new ArrayList<>();
    private List<CommitCart> commitCartsInvalid = new ArrayList<>();

    /**
     * Set when a menu tap starts a jump, so the next onScrolled keeps the tapped index instead of
     * taking the first visible row.
     */
    private boolean isClickMove = false;


    /**
     * Starts true, so a cart refresh that runs before the tiers arrive still goes through
     * setFullReductionMoney. With an empty tier list the discount is 0 and the plain total is
     * shown.
     */
    private boolean isHaveFullReduction = true;
    /**
     * Split on "&"; only the first part is read, as the typeCode of the first-level type to open.
     */
    private String params;
    private String[] linkArr;

    public ShoppingFragment() {

    }

    /**
     * With params set, setFirstData opens the matching first-level type instead of the first one.
     */
    public ShoppingFragment(String params) {
        this.params = params;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_shopping;
    }

    @Override
    protected void initView(View contentView) {
        ll_search = contentView.findViewById(R.id.ll_search);

        rv_left_menu = contentView.findViewById(R.id.rv_left_menu);

        iv_right_logo = contentView.findViewById(R.id.iv_right_logo);
        ll_right_menu = contentView.findViewById(R.id.ll_right_menu);
        rv_right_menu = contentView.findViewById(R.id.rv_right_menu);
        iv_right_arrow = contentView.findViewById(R.id.iv_right_arrow);

        rv_right_goods = contentView.findViewById(R.id.rv_right_goods);
        tv_right_nodata = contentView.findViewById(R.id.tv_right_nodata);

        ll_full_reduction = contentView.findViewById(R.id.ll_full_reduction);
        tv_full_reduction_content = contentView.findViewById(R.id.tv_full_reduction_content);

        iv_shopping_bar = contentView.findViewById(R.id.iv_shopping_bar);
        tv_cart_count = contentView.findViewById(R.id.tv_cart_count);
        tv_cart_empty = contentView.findViewById(R.id.tv_cart_empty);
        tv_reduction_money = contentView.findViewById(R.id.tv_reduction_money);
        tv_submit_cart = contentView.findViewById(R.id.tv_submit_cart);

        // Order matters here. cartManager must exist before initRightAdapter hands it to the goods
        // adapter. getCartDb needs every adapter in place, because it calls setCartData on them.
        initCartDb();

        initLeftAdapter(contentView);

        initRightAdapter(contentView);

        initRightPop(contentView);

        initCartAdapter(contentView);
        getCartDb();

        //Listener
        ll_search.setOnClickListener(this);

        tv_submit_cart.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);
        iv_right_logo.setOnClickListener(this);
        iv_shopping_bar.setOnClickListener(this);
        // ll_cart and the other cart panel views are looked up in initCartAdapter, so these
        // listeners must come after it.
        ll_cart.setOnClickListener(this);
        // onClick has no case for ll_cart_condition or ll_cart_menu, so a tap on either does
        // nothing in this class.
        ll_cart_condition.setOnClickListener(this);
        ll_cart_menu.setOnClickListener(this);

        tv_choose_all_cart.setOnClickListener(this);
        tv_del_all_cart.setOnClickListener(this);
        tv_clear_invalid.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both requests are asynchronous and independent. The tiers may arrive before or after the
        // cart is first drawn, and setFullReduction allows for either order.
        getFirst();
        getFirmFullReduction();
    }

    @Override
    protected void customDestroy() {
        // Pairs with registerOberver in initCartDb, so the update listener stops firing once the
        // fragment is torn down.
        cartManager.unRegisterObserver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until getFirst has filled leftMenuBeans; after that, each resume re-requests the
        // second-level groups for leftSelectPost.
        if (leftMenuBeans.size() > 0) {
            getSecond(leftMenuBeans.get(leftSelectPost).getTypeCode());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                startActivity(SearchGoodsActivity.class);
                break;
            case R.id.iv_right_logo:
                // tmBean is null when the selected first-level type has no ad, so a tap on the
                // logo then does nothing.
                if (tmBean != null) {
                    ActiveUtils.jumpType(getActivity(), tmBean.getType(), tmBean.getParams(), tmBean.getAdContent(), tmBean.getParams());
                }
                break;

            case R.id.iv_right_arrow:
                // Toggles the four-column pop-up grid and flips the arrow icon to match.
                if (ll_pop_menu.getVisibility() == View.VISIBLE) {
                    ll_pop_menu.setVisibility(View.GONE);
                    iv_right_arrow.setImageResource(R.mipmap.to_bottom_gray);
                } else {
                    ll_pop_menu.setVisibility(View.VISIBLE);
                    iv_right_arrow.setImageResource(R.mipmap.to_top_gray);
                }

                break;
            case R.id.iv_shopping_bar:
                // Section visibility is set before the early return below, so the inner lists are
                // correct even when the panel is not toggled.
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


                // With both lists empty there is nothing to show, so the panel is left as it is.
                if (commitCarts.size() == 0 && commitCartsInvalid.size() == 0) {
                    return;
                }
                if (ll_cart.getVisibility() == View.VISIBLE) {
                    ll_cart.setVisibility(View.GONE);
                } else {
                    ll_cart.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ll_cart:
                ll_cart.setVisibility(View.GONE);
                break;

            case R.id.tv_choose_all_cart:
                if (commitCarts.size() == 0) {
                    return;
                }
                // isChooseAll is set only here and starts false. The first tap marks every valid
                // row as chosen (1) and the next unmarks them (0), whatever single-row choices
                // were made in between.
                if (isChooseAll) {
                    isChooseAll = false;
                    // setCompoundDrawables draws nothing without bounds, so the bounds are set
                    // first from the drawable's minimum size.
                    Drawable img_off = getResources().getDrawable(R.mipmap.ic_un_choosed);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    tv_choose_all_cart.setCompoundDrawables(img_off, null, null, null);
                    for (CommitCart cartGoods : commitCarts) {
                        String onlyId = cartGoods.getOnly_id();
                        cartManager.updateGoodsChoosed(onlyId, 0);
                    }
                } else {
                    isChooseAll = true;
                    Drawable img_off = getResources().getDrawable(R.mipmap.ic_choosed);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    tv_choose_all_cart.setCompoundDrawables(img_off, null, null, null);
                    // Only the valid rows in commitCarts are touched; invalid rows keep their
                    // choose flag.
                    for (CommitCart cartGoods : commitCarts) {
                        String onlyId = cartGoods.getOnly_id();
                        cartManager.updateGoodsChoosed(onlyId, 1);
                    }
                }

                break;
            case R.id.tv_del_all_cart:
                // Deletes every chosen row by only_id. With nothing chosen, the user gets a toast
                // and nothing changes.
                List<String> onlyIds = cartManager.getChooseOnlyIds();
                if (onlyIds.size() == 0) {
                    showToast("请勾选要删除的商品");
                } else {

                    for (String onlyId : onlyIds) {
                        cartManager.deleteGoodsByOnlyId(onlyId);
                    }

                    // The panel closes only when the whole cart, invalid rows included, reaches
                    // zero rows; the views are redrawn by the CartManager listener.
                    if (cartManager.queryCartCount() == 0) {
                        ll_cart.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.tv_clear_invalid:
                // Removes every invalid row and leaves the valid rows untouched.
                for (int i = 0; i < commitCartsInvalid.size(); i++) {
                    CommitCart cartGoods = commitCartsInvalid.get(i);
                    String onlyId = cartGoods.getOnly_id();
                    cartManager.deleteGoodsByOnlyId(onlyId);
                }
                if (cartManager.queryCartCount() == 0) {
                    ll_cart.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_submit_cart:
                // A user who is not logged in is sent to LoginActivity before any cart data is
                // read.
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    startActivity(LoginActivity.class);
                    return;
                }

                // Only chosen rows are sent. Each becomes a Commit of goodsId, specificationId and
                // count, and ParseUtils.toCartJson turns the list into the goodsList string.
                List<CommitCart> cartGoodsList = cartManager.queryGoodsByChoose();
                if (cartGoodsList.size() == 0) {
                    showToast("请先选择商品在提交订单");
                    return;
                }

                List<Commit> postGoods = new ArrayList<>();
                for (int i = 0; i < cartGoodsList.size(); i++) {
                    CommitCart cartGoods = cartGoodsList.get(i);
                    postGoods.add(new Commit(cartGoods.getGoodsId(), cartGoods.getSpecificationId(), cartGoods.getCount()));
                }
                String goodsList = ParseUtils.toCartJson(postGoods);

                submitCart(goodsList);
                break;
        }
    }


    private void initLeftAdapter(View contentView) {
        rv_left_menu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        leftMenuAdapter = new ShoppingLeftMenuAdapter(getActivity(), leftMenuBeans);
        rv_left_menu.setAdapter(leftMenuAdapter);
        leftMenuAdapter.setOnItemClickListener(new ShoppingLeftMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selecting a left entry moves the highlight, reloads the second-level groups for
                // its typeCode, then shows or hides the ad logo.
                leftSelectPost = position;
                leftMenuAdapter.setSelectPost(leftSelectPost);
                getSecond(leftMenuBeans.get(position).getTypeCode());
                if (!TextUtils.isEmpty(leftMenuBeans.get(position).getAdInfoVo().toString())) {
                    // The ad info is written to JSON and read back with Gson to get it as an
                    // AdInfoVoBean; if the logo fails to load, the default image is shown.
                    String json = new Gson().toJson(leftMenuBeans.get(position).getAdInfoVo());
                    tmBean = new Gson().fromJson(json, ShoppingLeftMenuBean.AdInfoVoBean.class);
                    Glide.with(getActivity()).load(tmBean.getAdLogo())
                            .error(R.mipmap.icon_default_green)
                            .into(iv_right_logo);
                    iv_right_logo.setVisibility(View.VISIBLE);
                } else {
                    tmBean = null;
                    iv_right_logo.setVisibility(iv_right_logo.GONE);
                }

            }
        });
    }

    private void initRightAdapter(View contentView) {
        // Horizontal strip of second-level groups. A tap highlights the group in both the strip
        // and the pop-up grid, and jumps the goods list to the same index.
        rv_right_menu.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rightMenuAdapter = new ShoppingRightMenuAdapter(getActivity(), rightMenuBeans);
        rv_right_menu.setAdapter(rightMenuAdapter);
        rightMenuAdapter.setOnItemClickListener(new ShoppingRightMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                rightSelectPost = position;
                rightMenuAdapter.setSelectPost(rightSelectPost);
                rightMenuPopAdapter.setSelectPost(rightSelectPost);
                isClickMove = true;
                rv_right_goods.scrollToPosition(rightSelectPost);
            }
        });

        // There is one goods row per second-level group, so a menu index is also a goods list
        // position.
        rv_right_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightGoodsAdapter = new ShoppingRightGoods1Adapter(rightGoodsBeans, commitCarts, getActivity(), cartManager);
        rv_right_goods.setAdapter(rightGoodsAdapter);
        rv_right_goods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) rv_right_goods.getLayoutManager();
                // onScrolled runs for the jump started by a menu tap as well as for the user's own
                // drags.
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (firstItemPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // Worked case: a tap on index 3 sets rightSelectPost to 3. If the jump leaves row
                // 2 first visible, the first onScrolled clears isClickMove and keeps 3
                // highlighted. A later drag that shows row 1 first sets rightSelectPost to 1 and
                // scrolls the strip to it. If the first visible row already equals
                // rightSelectPost, nothing changes and isClickMove stays set.
                if (rightSelectPost != firstItemPosition) {
                    if (isClickMove) {
                        isClickMove = false;
                    } else {
                        rightSelectPost = firstItemPosition;
                    }
                    rightMenuAdapter.setSelectPost(rightSelectPost);
                    rv_right_menu.smoothScrollToPosition(rightSelectPost);
                }

            }
        });
        // The goods adapter can open the cart panel directly through this callback.
        rightGoodsAdapter.setShowCartListener(new ShoppingRightGoods1Adapter.ShowCartListener() {
            @Override
            public void showCart() {
                ll_cart.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initRightPop(View contentView) {
        ll_pop_menu = contentView.findViewById(R.id.ll_pop_menu);
        rv_pop_menu = contentView.findViewById(R.id.rv_pop_menu);
        // The four-column grid shares the strip's item positions, and its tap handler does the
        // same work as the strip's handler.
        rv_pop_menu.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rightMenuPopAdapter = new ShoppingRightMenuAdapter(getActivity(), rightMenuPopBeans);
        rv_pop_menu.setAdapter(rightMenuPopAdapter);
        rightMenuPopAdapter.setOnItemClickListener(new ShoppingRightMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                rightSelectPost = position;
                rightMenuAdapter.setSelectPost(rightSelectPost);
                rightMenuPopAdapter.setSelectPost(rightSelectPost);
                isClickMove = true;
                rv_right_goods.scrollToPosition(rightSelectPost);
            }
        });

        // Starts hidden; only iv_right_arrow opens and closes it.
        ll_pop_menu.setVisibility(View.GONE);
    }

    private void initCartAdapter(View contentView) {
        ll_cart = contentView.findViewById(R.id.ll_cart);
        ll_cart_condition = contentView.findViewById(R.id.ll_cart_condition);
        tv_cart_condition_content = contentView.findViewById(R.id.tv_cart_condition_content);
        tv_choose_all_cart = contentView.findViewById(R.id.tv_choose_all_cart);

        ll_cart_menu = contentView.findViewById(R.id.ll_cart_menu);
        tv_del_all_cart = contentView.findViewById(R.id.tv_del_all_cart);
        rv_cart_goods = contentView.findViewById(R.id.rv_cart_goods);
        rv_cart_goods.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // cartAdapter starts with the empty initial list; getCartDb and the CartManager listener
        // give it the real rows.
        cartAdapter = new CartAdapter(commitCarts, getActivity());
        rv_cart_goods.setAdapter(cartAdapter);
        cartAdapter.setOnItemClickListener(new CartAdapter.OnItemClickListener() {
            @Override
            public void onAddClick(View view, int position) {
                // The row is read from commitCarts by position, so the adapter must be showing
                // this same list.
                CommitCart cartGoods = commitCarts.get(position);
                if (cartGoods != null) {
                    int count = cartGoods.getCount() + 1;
                    // For WATM goods, stock is checked against this row's new count. For other
                    // goods, it is checked against the total count of every row sharing the
                    // specificationId, plus one. For example, stockNum 5 with rows summing to 5
                    // gives 6, which stops with a toast.
                    if (cartGoods.getGoodsTypeType().equals("WATM")) {
                        if (cartGoods.getStockNum() < count) {
                            ToastUtil.showToast(getActivity(), "库存不足");
                            return;
                        }
                    } else {
                        int sum = cartManager.getGoodsLibraryIdToCount(cartGoods.getSpecificationId());
                        int count1 = sum + 1;
                        if (cartGoods.getStockNum() < count1) {
                            ToastUtil.showToast(getActivity(), "库存不足");
                            return;
                        }

                        // The discount limit only warns. With maxDisBuyNum 2 and buyNum 0, the
                        // toast shows when the count goes from 2 to 3. With maxDisBuyNum 2 and
                        // buyNum 1, one unit of allowance is left, so it shows going from 1 to 2.
                        // The count is updated either way.
                        if (cartGoods.isDis.equals("1")) {
                            if (cartGoods.getMaxDisBuyNum() > 0) {
                                if (cartGoods.getBuyNum() == 0) {
                                    if (cartGoods.getMaxDisBuyNum() == count - 1) {
                                        ToastUtil.showToast(getActivity(), "特价商品限购" + cartGoods.getMaxDisBuyNum() + "份，超过" + cartGoods.getMaxDisBuyNum() + "份恢复原价");
                                    }
                                } else {
                                    if (cartGoods.getMaxDisBuyNum() - cartGoods.getBuyNum() == count - 1) {
                                        ToastUtil.showToast(getActivity(), "特价商品限购" + cartGoods.getMaxDisBuyNum() + "份，超过" + cartGoods.getMaxDisBuyNum() + "份恢复原价");
                                    }
                                }

                            }
                        }
                    }
                    // The new count is written with "add"; the panel is redrawn by the CartManager
                    // listener.
                    cartManager.updateGoodsCount(cartGoods.getOnly_id(), count, "add");
                }

            }

            @Override
            public void onDelClick(View view, int position) {
                CommitCart cartGoods = commitCarts.get(position);
                if (cartGoods != null) {
                    // Passes count minus one with "del", so a row holding 1 is sent a count of 0.
                    int count = cartGoods.getCount() - 1;
                    cartManager.updateGoodsCount(cartGoods.getOnly_id(), count, "del");
                }
            }

            @Override
            public void setChoosed(CommitCart cartGoods, int position, int choose) {
                // The choose value passed in is the row's current flag, and it is inverted: 1
                // stores 0, and anything else stores 1. The row comes from commitCarts by
                // position, not from the cartGoods argument.
                CommitCart cartGoods1 = commitCarts.get(position);
                if (cartGoods1 != null) {
                    if (choose == 1) {
                        cartManager.updateGoodsChoosed(cartGoods1.getOnly_id(), 0);
                    } else {
                        cartManager.updateGoodsChoosed(cartGoods1.getOnly_id(), 1);
                    }

                }

            }
        });

        ll_cart_invalid = contentView.findViewById(R.id.ll_cart_invalid);
        tv_clear_invalid = contentView.findViewById(R.id.tv_clear_invalid);
        rv_cart_invalid = contentView.findViewById(R.id.rv_cart_invalid);
        rv_cart_invalid.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Invalid rows show in their own list with no item listeners, so they can only be removed
        // all at once through tv_clear_invalid.
        cartInvalidAdapter = new CartInvalidAdapter(commitCartsInvalid, getActivity());
        rv_cart_invalid.setAdapter(cartInvalidAdapter);

    }


    private void initCartDb() {
        cartManager = new CartManager(getActivity());
        // The observer lets CartManager call cartToUpdate when cart data changes; customDestroy
        // unregisters it.
        cartManager.registerOberver();
        cartManager.setCartUpdateListener(new CartManager.CartUpdateListener() {
            @Override
            public void cartToUpdate() {
                // Both lists are requeried rather than patched, then the count, chosen count and
                // total are redrawn from fresh database queries.
                commitCarts = cartManager.queryGoodsByCart();
                rightGoodsAdapter.setCartData(commitCarts);
                cartAdapter.setCartData(commitCarts);

                commitCartsInvalid = cartManager.queryCartGoodsToInvalid();
                cartInvalidAdapter.setCartData(commitCartsInvalid);

                if (commitCartsInvalid.size() == 0) {
                    ll_cart_invalid.setVisibility(View.GONE);
                } else {
                    ll_cart_invalid.setVisibility(View.VISIBLE);
                }

                if (commitCarts.size() > 0 || commitCartsInvalid.size() > 0) {
                    // The badge counts the whole cart through queryCartCount, while the submit
                    // label and the total cover chosen rows only.
                    int queryCartCount = cartManager.queryCartCount();
                    tv_cart_count.setText(queryCartCount + "");

                    int choose = cartManager.queryCartCountToChoosed();
                    tv_submit_cart.setText("提交订单(" + choose + ")");
                    double money = cartManager.queryCartMoneyToChoosed();
                    // With tiers, the total is shown after the matching discount. Without tiers,
                    // the plain chosen total is shown and the discount text is hidden.
                    if (!isHaveFullReduction) {
                        tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money));
                        tv_reduction_money.setVisibility(View.GONE);
                    } else {
                        setFullReductionMoney(money);
                    }
                } else {
                    tv_cart_count.setText("0");
                    tv_cart_empty.setText("购物车是空的");
                    tv_submit_cart.setText("提交订单(0)");
                    tv_reduction_money.setVisibility(View.GONE);
                }

            }
        });
    }

    private void getCartDb() {

        // Reads only when logged in. Unlike cartToUpdate, it always shows the plain total and
        // ignores the tiers, which setFullReduction applies when they arrive.
        if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
            commitCarts = cartManager.queryGoodsByCart();
            rightGoodsAdapter.setCartData(commitCarts);
            cartAdapter.setCartData(commitCarts);

            commitCartsInvalid = cartManager.queryCartGoodsToInvalid();
            cartInvalidAdapter.setCartData(commitCartsInvalid);

            if (commitCarts.size() > 0 || commitCartsInvalid.size() > 0) {

                int queryCartCount = cartManager.queryCartCount();
                tv_cart_count.setText(queryCartCount + "");
                int choose = cartManager.queryCartCountToChoosed();
                tv_submit_cart.setText("提交订单(" + choose + ")");
                double money = cartManager.queryCartMoneyToChoosed();
                tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money));
            } else {
                tv_cart_count.setText("0");
                tv_cart_empty.setText("购物车是空的");
                tv_submit_cart.setText("提交订单(0)");
            }
        }
    }


    /**
     * Marks the goods the server rejected as invalid. A row key is goodsId, "_", then
     * specificationId, so goodsId 12 with specification 7 gives "12_7", or the goodsId alone for
     * WATM goods. Goods with no matching cart row are ignored.
     */
    private void setInvalid(List<Commit> booksBeans) {
        for (int i = 0; i < booksBeans.size(); i++) {

            Commit goodsBean = booksBeans.get(i);
            StringBuilder sb = new StringBuilder();
            sb.append(goodsBean.goodsId)
                    .append("_")
                    .append(goodsBean.getSpecificationId());
            String onlyId = sb.toString();
            // Tries the goodsId_specificationId key first, then falls back to goodsId alone.
            if (!cartManager.isGoodsByOnlyId(onlyId)) {
                onlyId = goodsBean.goodsId;
            }
            // Checked again because the fallback key may have no row either.
            if (cartManager.isGoodsByOnlyId(onlyId)) {
                cartManager.updateGoodsInvalid(onlyId, 1);
            }
        }

    }

    private void setFullReductionMoney(double money) {
        double freeMoney = 0;
        // Each tier whose minCost the total meets overwrites freeMoney, so the last such tier in
        // list order wins. With tiers 50/5 then 100/12 and a total of 120, freeMoney ends at 12
        // and the total shows as 108. The tier values are parsed from strings on each call.
        for (int i = 0; i < fullReductionBeans.size(); i++) {
            FullReductionBean fullReductionBean = fullReductionBeans.get(i);
            if (money >= Double.parseDouble(fullReductionBean.getMinCost())) {
                freeMoney = Double.parseDouble(fullReductionBean.getFreeMoney());
            }
        }
        // When no tier is met, freeMoney stays 0, the full total is shown and the discount label
        // is hidden.
        tv_cart_empty.setText("¥" + DisplayUtils.formatDoule(money - freeMoney));
        if (freeMoney > 0) {
            tv_reduction_money.setText("已减" + freeMoney + "元");
            tv_reduction_money.setVisibility(View.VISIBLE);
        } else {
            tv_reduction_money.setText("");
            tv_reduction_money.setVisibility(View.GONE);
        }
    }


    private void setFirstData(List<ShoppingLeftMenuBean> asList) {
        // An empty list leaves the left menu and the current selection as they were.
        if (asList.size() > 0) {
            leftMenuBeans = asList;
            leftMenuAdapter.setList(leftMenuBeans);
            boolean isFind = false;
            // The first part of params is matched against each typeCode. On a match, that entry is
            // selected and loaded, and the method returns before the ad logo code below, so the
            // logo is set only on the default path.
            if (!TextUtils.isEmpty(params)) {
                linkArr = params.split("&");
                if (linkArr.length > 0) {
                    if (linkArr.length >= 1) {
                        String firstTypeId = linkArr[0];

                        for (int i = 0; i < leftMenuBeans.size(); i++) {
                            if (leftMenuBeans.get(i).getTypeCode().equals(firstTypeId)) {
                                isFind = true;
                                leftSelectPost = i;
                                leftMenuAdapter.setSelectPost(i);
                                break;
                            }
                        }

                        if (isFind) {
                            getSecond(firstTypeId);
                            return;
                        }

                    }
                }

            }

            // Default path, taken when params is empty or matches no type: loads the first entry
            // and shows its ad logo, with no error image set here.
            getSecond(leftMenuBeans.get(0).getTypeCode());
            if (!TextUtils.isEmpty(leftMenuBeans.get(0).getAdInfoVo().toString())) {
                String json = new Gson().toJson(leftMenuBeans.get(0).getAdInfoVo());
                tmBean = new Gson().fromJson(json, ShoppingLeftMenuBean.AdInfoVoBean.class);
                Glide.with(getActivity()).load(tmBean.getAdLogo())
                        .into(iv_right_logo);
                iv_right_logo.setVisibility(View.VISIBLE);
            } else {
                tmBean = null;
                iv_right_logo.setVisibility(iv_right_logo.GONE);
            }


        }
    }

    private void setSecondData(List<ShoppingRightMenuBean.GoodsTypeSecondVOBean> asList) {
        // An empty group list is ignored, so the previous type's groups stay on screen.
        if (asList.size() > 0) {
            rightMenuBeans = asList;
            rightMenuAdapter.setList(rightMenuBeans);

            rightMenuPopBeans = asList;
            rightMenuPopAdapter.setList(rightMenuPopBeans);

            rightGoodsBeans = asList;
            rightGoodsAdapter.setList(rightGoodsBeans);

        }
    }

    /**
     * The cart total is recomputed right away, because the cart may have been drawn before the
     * tiers loaded. An empty cart keeps its message.
     */
    private void setFullReduction(List<FullReductionBean> fullReductionBeans) {
        // The flag controls both the tier banners here and how cartToUpdate draws the total.
        if (fullReductionBeans.size() > 0) {
            isHaveFullReduction = true;
        } else {
            isHaveFullReduction = false;
        }

        if (isHaveFullReduction) {
            ll_full_reduction.setVisibility(View.VISIBLE);
            ll_cart_condition.setVisibility(View.VISIBLE);
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < fullReductionBeans.size(); i++) {
                // Each tier reads like "满50减5" for minCost "50" and freeMoney "5"; the same text
                // fills the catalogue banner and the cart panel strip.
                strings.add("满" + fullReductionBeans.get(i).getMinCost() + "减" + fullReductionBeans.get(i).getFreeMoney());
            }
            tv_full_reduction_content.setText(DisplayUtils.listToString(strings));
            tv_cart_condition_content.setText(DisplayUtils.listToString(strings));
        } else {
            ll_full_reduction.setVisibility(View.GONE);
            ll_cart_condition.setVisibility(View.GONE);
        }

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
     * Tracks the select-all toggle for tv_choose_all_cart only; taps on single rows do not change
     * it.
     */
    private boolean isChooseAll = false;

    //获取一级分类菜单
    private void getFirst() {
        // Requests the first-level types for the stored firmId. A failure or a parse error changes
        // nothing. The local map hides the params field inside this method.
        Map<String, String> params = new HashMap<>();
        params.put("method", "goods_first_type_two");
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post("https://api.fruitstore.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsList<ShoppingLeftMenuBean>>() {
                    }.getType();
                    ResultsList<ShoppingLeftMenuBean> resultsList = new Gson().fromJson(result, type);
                    List<ShoppingLeftMenuBean> outData = resultsList.getData();
                    setFirstData(outData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

        });
    }

    //通过typeCode获取二级分类菜单
    private void getSecond(String typeCode) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "goods_all_list2");
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("firstTypeId", typeCode);
        // userId is sent only when one is stored, so a request made while logged out omits it.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId))) {
            params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        }

        MyHttpRequest.getInstance().post(getActivity(), "https://api.fruitstore.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsData<ShoppingRightMenuBean>>() {
                    }.getType();
                    // A parse error, or a response with no data or no group list, lands in the
                    // catch. The catch empties the second-level lists and shows a no-goods toast.
                    ResultsData<ShoppingRightMenuBean> resultsList = new Gson().fromJson(result, type);
                    ShoppingRightMenuBean outData = resultsList.getData();
                    setSecondData(outData.getGoodsTypeSecondVO());
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a successful load the three fields share one list, so this first clear
                    // empties it for every adapter.
                    rightMenuBeans.clear();
                    rightMenuAdapter.setList(rightMenuBeans);

                    rightMenuPopBeans.clear();
                    rightMenuPopAdapter.setList(rightMenuPopBeans);

                    rightGoodsBeans.clear();
                    rightGoodsAdapter.setList(rightGoodsBeans);

                    showToast("暂无商品");
                }
            }


            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

        });
    }

    //满减信息
    private void getFirmFullReduction() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "full_to_sub_list");
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));

        MyHttpRequest.getInstance().post("https://api.fruitstore.example/server/api.do", params, new RequestCallback() {

            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsList<FullReductionBean>>() {
                    }.getType();
                    ResultsList<FullReductionBean> resultsList = new Gson().fromJson(result, type);
                    // The field is replaced before setFullReduction runs, so later total
                    // calculations use the new tiers.
                    fullReductionBeans = resultsList.getData();
                    setFullReduction(fullReductionBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Ad of the currently selected first-level type. When it is null, no logo is shown and a tap
     * on the logo does nothing.
     */
    private ShoppingLeftMenuBean.AdInfoVoBean tmBean;

    //商品提交订单
    private void submitCart(String goodsList) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "shop_cart_submit_nine");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // source is the literal "userId" followed by the stored id; the other values come straight
        // from SharedPreferencesUtil.
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("goodsList", goodsList);
        MyHttpRequest.getInstance().post(getActivity(), "https://api.fruitstore.example/server/api.do", params, new RequestCallback() {

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");

                    // On status "100000" the cart panel closes, and SubmitGoodsOrderActivity
                    // receives the raw response and the same goodsList string. Any other status
                    // shows statusStr.
                    if ("100000".equals(statusCode)) {

                        if (ll_cart.getVisibility() == View.VISIBLE) {
                            ll_cart.setVisibility(View.GONE);
                        }
                        Intent intent = new Intent(getActivity(), SubmitGoodsOrderActivity.class);
                        intent.putExtra("result", result);
                        intent.putExtra("goodsList", goodsList);
                        startActivity(intent);

                    } else {
                        showToast(statusStr);
                        // For status "100613", the data array is read as Commit items and
                        // setInvalid flags the matching cart rows.
                        if ("100613".equals(statusCode)) {
                            Type type = new TypeToken<ResultsList<Commit>>() {
                            }.getType();
                            ResultsList<Commit> resultsList = new Gson().fromJson(result, type);
                            List<Commit> outData = resultsList.getData();
                            setInvalid(outData);
                        }
                    }
                } catch (Exception e) {
                    // Malformed responses are only logged.
                    e.printStackTrace();

                }
            }


            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

        });
    }


}
