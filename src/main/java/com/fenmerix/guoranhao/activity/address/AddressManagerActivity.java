/*
 * Shows the delivery addresses for the stored userId, fetched by a POST with method
 * "address_manager" and split in two: entries whose overRange is "1" go to a second section that
 * cannot be used, and all others go to the main list. The list reloads in onResume, so it
 * refreshes each time the screen comes back to the foreground. The isFrom field decides two
 * things: whether firmId is added to the request, and what tapping a main-list address does. A tap
 * either opens the editor or hands the address back through setResult and finishes.
 */
package com.fenmerix.guoranhao.activity.address;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.SubmitGoodsOrderActivity;
import com.fenmerix.guoranhao.activity.SubmitGroupOrderActivity;
import com.fenmerix.guoranhao.adapter.AddressManagerAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressManagerActivity extends BaseActivity {
    private TextView tv_empty, tv_add_address;
    private LinearLayout ll_address, ll_address_not;
    private RecyclerView rv_address, rv_address_not;
    private AddressManagerAdapter addressYesAdapter, addressNotAdapter;
    /**
     * Both lists are cleared and refilled on each successful response, and the tap handler indexes
     * addressYes by adapter position.
     */
    private List<AddressBean> addressYes = new ArrayList<>();
    private List<AddressBean> addressNot = new ArrayList<>();
    /**
     * Stays "default" unless initNetData replaces it with the intent's "isFrom" extra. The handled
     * values are "default", "submitGoods" and "submitGroup", and any other value makes a main-list
     * tap do nothing. It must not be null, since getList and the tap handler call equals on it.
     */
    private String isFrom = "default";//是否从确认订单页面跳转;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_address_manager;
    }

    @Override
    protected void initView() {
        setTitle("收货地址");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        rv_address = (RecyclerView) findViewById(R.id.rv_address);
        // reverseLayout is true, so the adapter's position 0 is laid out at the bottom and the
        // last address at the top; the out-of-range list is set up the same way.
        rv_address.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        addressYesAdapter = new AddressManagerAdapter(addressYes, this);
        rv_address.setAdapter(addressYesAdapter);
        addressYesAdapter.setOnItemClickListener(new AddressManagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isFrom.equals("default")) {
                    //编辑地址
                    Intent intent = new Intent(AddressManagerActivity.this, AddressEditActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("addrId", addressYes.get(position).getId());
                    // The bean travels as a Serializable extra, so AddressBean must implement
                    // Serializable or this cast throws ClassCastException.
                    intent.putExtra("addrBean", (Serializable) addressYes.get(position));
                    startActivity(intent);
                } else if (isFrom.equals("submitGoods")) {
                    //商品确认订单
                    Intent intent = new Intent(AddressManagerActivity.this, SubmitGoodsOrderActivity.class);
                    // The intent's target class is never started; the intent only carries the
                    // chosen address back as result data under "addrBean".
                    intent.putExtra("addrBean", (Serializable) addressYes.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (isFrom.equals("submitGroup")) {
                    //拼团确认订单
                    Intent intent = new Intent(AddressManagerActivity.this, SubmitGroupOrderActivity.class);
                    intent.putExtra("addrBean", (Serializable) addressYes.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        ll_address_not = (LinearLayout) findViewById(R.id.ll_address_not);
        rv_address_not = (RecyclerView) findViewById(R.id.rv_address_not);
        rv_address_not.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        addressNotAdapter = new AddressManagerAdapter(addressNot, this);
        rv_address_not.setAdapter(addressNotAdapter);
        addressNotAdapter.setOnItemClickListener(new AddressManagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // From this screen an out-of-range address can be neither edited nor chosen; a tap
                // only shows a toast.
                showToast("地址超出配送范围，不可操作");
            }
        });

        tv_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加地址
                Intent intent = new Intent(AddressManagerActivity.this, AddressEditActivity.class);
                intent.putExtra("type", "add");
                // Add mode sends "-1" as the id and no "addrBean" extra, while edit mode passes
                // the bean and its own id.
                intent.putExtra("addrId", "-1");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initNetData() {
        // Needs a launching intent whose extras hold "isFrom"; if getExtras() returns null, this
        // line throws.
        isFrom = getIntent().getExtras().getString("isFrom");
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than only at creation makes addresses added or edited in
        // AddressEditActivity appear when the user comes back.
        getList();
    }

    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "address_manager");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        if (!isFrom.equals("default")) {
            // firmId is sent only when the screen was opened from an order page, not on the plain
            // management path.
            params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        }
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String data) {
                // Clearing first stops repeated onResume reloads from appending duplicates.
                addressYes.clear();
                addressNot.clear();
                try {
                    Type listType = new TypeToken<ResultsList<AddressBean>>() {
                    }.getType();
                    List<AddressBean> list = new Gson().<ResultsList<AddressBean>>fromJson(data, listType).getData();
                    // A null data list throws here and is handled by the catch below.
                    if (list.size() > 0) {
                        for (AddressBean addressBean : list) {
                            // Only the exact string "1" marks an address as out of range; "0", an
                            // empty string or any other value goes to the main list. Example:
                            // values "1", "0", "0" give one out-of-range entry and two selectable
                            // ones, and the out-of-range section is shown. A null overRange throws
                            // and falls into the catch.
                            if (addressBean.getOverRange().equals("1")) {
                                //超出配送范围
                                addressNot.add(addressBean);
                            } else {
                                addressYes.add(addressBean);
                            }
                        }
                        addressYesAdapter.setList(addressYes);
                        addressNotAdapter.setList(addressNot);
                        if (addressNot.size() > 0) {
                            ll_address_not.setVisibility(View.VISIBLE);
                        } else {
                            ll_address_not.setVisibility(View.GONE);
                        }
                        // The main section is shown whenever the response held any address, even
                        // when every one is out of range and addressYes is empty.
                        ll_address.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        ll_address.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A parse failure is logged and the emptied lists are handed to the adapters.
                    // The views keep their previous visibility.
                    e.printStackTrace();
                    addressYes.clear();
                    addressNot.clear();
                    addressYesAdapter.setList(addressYes);
                    addressNotAdapter.setList(addressNot);
                }


            }

            @Override
            public void onFailed(String data) {

            }

            @Override
            public void onFinish() {
            }
        });
    }
}
