/*
 * Lets the user search goods by keyword, keeps a recent-search history and lists the matching
 * goods. A search can start from the keyboard's search action, the search text button or a tapped
 * history tag. Every one of these paths runs through gotoSearch, which updates the history list,
 * saves it as JSON in shared preferences and sends the request in getSearch. The server reply
 * reaches setResult, which swaps in the goods list and switches between the result list and the
 * empty view. The history list, its tag adapter and the Gson instance are shared state: initView
 * builds the adapters, and getHistoryDatas creates the Gson used when saving.
 */
package com.fenmerix.guoranhao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.details.DetailsToGoodsActivity;
import com.fenmerix.guoranhao.adapter.SearchGoodsAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_search;
    private ImageView iv_search_clean;
    private TextView tv_search, tv_call;
    private LinearLayout ll_history;
    private TextView clear_all_records;
    private TagFlowLayout fl_history;
    private TagAdapter historyAdapter;
    /**
     * Holds the most recent search first and backs the history tag adapter directly, so any change
     * needs historyAdapter.notifyDataChanged before it shows.
     */
    private List<String> historyDatas = new ArrayList<>();
    private RecyclerView rv_search_result;
    private SearchGoodsAdapter searchGoodsAdapter;
    /**
     * Holds the current results; setResult points it at each new reply's list, and item clicks
     * read goods ids from it by position.
     */
    private List<GoodsBean> goodsObjects = new ArrayList<>();
    private LinearLayout no_search_data;
    /**
     * Assigned only in getHistoryDatas, while gotoSearch uses it to serialize the history, so a
     * search relies on that method having run first.
     */
    private Gson gson;
    private final int DEFAULT_RECORD_NUMBER = 10;//默认保存搜索记录最新十条

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_search_goods;
    }

    @Override
    protected void initView() {
        setTitle("搜索");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_search = findViewById(R.id.et_search);
        iv_search_clean = findViewById(R.id.iv_search_clean);
        tv_search = findViewById(R.id.tv_search);
        tv_call = findViewById(R.id.tv_call);
        ll_history = findViewById(R.id.ll_history);
        clear_all_records = findViewById(R.id.clear_all_records);
        fl_history = findViewById(R.id.fl_history);
        rv_search_result = findViewById(R.id.rv_search_result);
        no_search_data = findViewById(R.id.no_search_data);

        iv_search_clean.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        clear_all_records.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon shows only while the field holds at least one character.
                if (charSequence.toString().length() > 0) {
                    iv_search_clean.setVisibility(View.VISIBLE);
                } else {
                    iv_search_clean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returns true for the search action even when the text is empty, so the action
                // counts as handled; any other action returns false and passes through.
                if (i == EditorInfo.IME_ACTION_SEARCH) {// 点击搜索按键后的操作
                    // The text is trimmed, so input made only of spaces is rejected like empty
                    // input, and the trimmed text is what gets searched and stored.
                    String content = et_search.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        showToast("请输入要搜索的关键字");
                        return true;
                    } else {
                        DisplayUtils.hideKeyboard(et_search);// 隐藏键盘
                        gotoSearch(content);
                        Log.e("zs", "显示系统键盘搜索按键，实现搜索功能");
                        return true;
                    }
                }
                return false;
            }
        });
        initHistoryAdapter();
        initResultAdapter();
    }

    @Override
    protected void initNetData() {
        tv_call.setText(SharedPreferencesUtil.getValue(SharedPreferencesUtil.feedback_method));
        getHistoryDatas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_all_records:
                showDialog("确定要删除全部历史记录？", new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the list in memory, redraws the tags and stores an empty string,
                        // which getHistoryDatas treats as having no history on the next load.
                        historyDatas.clear();
                        historyAdapter.notifyDataChanged();
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.historyDatas, "");
                    }
                });
                break;
            case R.id.iv_search_clean:
                et_search.setText("");
                // Clearing the text returns to the history view, shown only if at least one entry
                // exists, and hides both the result list and the empty-result view.
                if (historyDatas.size() > 0) {
                    ll_history.setVisibility(View.VISIBLE);
                } else {
                    ll_history.setVisibility(View.GONE);
                }
                rv_search_result.setVisibility(View.GONE);
                no_search_data.setVisibility(View.GONE);
                break;
            case R.id.tv_search:
                String content = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入要搜索的关键字");
                } else {
                    DisplayUtils.hideKeyboard(et_search);// 隐藏键盘
                    gotoSearch(content);
                }
                break;
        }
    }

    /**
     * 通用dialog弹窗
     */
    private void showDialog(String content, DialogInterface.OnClickListener sureListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setPositiveButton("确定", sureListener);
        // A null listener makes the cancel button just close the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 获取历史记录
     */
    private void getHistoryDatas() {
        gson = new Gson();
        String json = SharedPreferencesUtil.getValue(SharedPreferencesUtil.historyDatas);
        Log.e("zs", "historyDatas拿取json---" + json);
        // Empty or missing JSON hides the history panel; otherwise the stored string list is
        // appended to historyDatas, and notifyDataChanged needs initHistoryAdapter to have run
        // already.
        if (TextUtils.isEmpty(json)) {
            ll_history.setVisibility(View.GONE);
        } else {
            ll_history.setVisibility(View.VISIBLE);
            List<String> historyList = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            historyDatas.addAll(historyList);
            historyAdapter.notifyDataChanged();
        }
    }

    private void initHistoryAdapter() {
        historyAdapter = new TagAdapter<String>(historyDatas) {
            @Override
            public View getView(FlowLayout flowLayout, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(SearchGoodsActivity.this).inflate(
                        R.layout.item_search_history, fl_history, false);
                tv.setText(s);
                return tv;
            }
        };
        fl_history.setAdapter(historyAdapter);
        fl_history.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {// 短点击
            @Override
            public void onTagClick(View view, int position, FlowLayout gridFlowLayout) {
                // Tapping a tag repeats its search with the cursor at the end, and gotoSearch then
                // moves that entry to the front of the history.
                String s = historyDatas.get(position);
                et_search.setText(s);
                et_search.setSelection(et_search.length());
                gotoSearch(s);
            }
        });
        fl_history.setOnLongClickListener(new TagFlowLayout.OnLongClickListener() { // 长点击
            @Override
            public void onLongClick(View view, int position) {

            }
        });
        fl_history.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    private void initResultAdapter() {
        rv_search_result.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searchGoodsAdapter = new SearchGoodsAdapter(goodsObjects, this);
        rv_search_result.setAdapter(searchGoodsAdapter);
        searchGoodsAdapter.setOnItemClickListener(new SearchGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent = new Intent(SearchGoodsActivity.this, DetailsToGoodsActivity.class);
                intent.putExtra("goodsId", goodsObjects.get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void setResult(ResultsListToPagination<GoodsBean> data) {
        // The field is repointed rather than refilled, so the click handler reads from the newest
        // results; an empty list shows the no-data view instead of the list.
        goodsObjects = data.getData().getObjects();
        if (goodsObjects.size() == 0) {
            rv_search_result.setVisibility(View.GONE);
            no_search_data.setVisibility(View.VISIBLE);
        } else {
            rv_search_result.setVisibility(View.VISIBLE);
            no_search_data.setVisibility(View.GONE);
            searchGoodsAdapter.setList(goodsObjects);
        }
    }

    private void gotoSearch(String content) {
        // Drops an existing equal entry first, so a repeated search moves to the front instead of
        // appearing twice.
        for (int i = 0; i < historyDatas.size(); i++) {
            if (historyDatas.get(i).equals(content)) {
                historyDatas.remove(content);
                break;
            }
        }
        historyDatas.add(0, content);
        // Caps the list at DEFAULT_RECORD_NUMBER: with 10 saved entries and a new term, the list
        // reaches 11, and the entry at index 10, the oldest, is removed.
        if (historyDatas.size() >= DEFAULT_RECORD_NUMBER + 1) {
            historyDatas.remove(DEFAULT_RECORD_NUMBER);
        }
        historyAdapter.notifyDataChanged();
        // The whole list is written back as a JSON string array under the same key that
        // getHistoryDatas reads.
        String json = gson.toJson(historyDatas);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.historyDatas, json);
        Log.e("zs", "historyDatas存储json---" + json);
        getSearch(content);
        // The history panel stays hidden while results are on screen; the clear icon brings it
        // back.
        ll_history.setVisibility(View.GONE);
    }

    /**
     * 搜索
     */
    private void getSearch(String content) {
        // Sends the stored firm id and the keyword; the other arguments are fixed strings.
        new NetCenter().GetNetCenter(this, RetrofitBuilder.CreateApi(this).searchGoods(
                "search_goods2", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId), content,
                "1", "100"), new ResponseCallback() {
            @Override
            public void OK(Object object) {
                ResultsListToPagination<GoodsBean> results = (ResultsListToPagination) object;
                // Only status code 100000 fills the results; any other code shows the server's
                // status text as a toast.
                if (results.getStatusCode().equals("100000")) {
                    setResult(results);
                } else {
                    showToast(results.getStatusStr());
                }
            }

            @Override
            public void Complete() {
            }

            @Override
            public void Fail(Throwable ex) {
            }
        });
    }

    @Override
    protected void customDestroy() {

    }
}
