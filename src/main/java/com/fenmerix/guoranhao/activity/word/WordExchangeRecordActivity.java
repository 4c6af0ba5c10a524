/*
 * Loads the signed-in user's exchange records with status "4" in one request and shows them in a
 * vertical list; tapping a row opens WordOrderDetailsActivity with that record's id. getList
 * parses the reply into a pagination wrapper, replaces recordDatas with its objects and hands that
 * list to the adapter, switching between the list and the empty text. Because the field is
 * replaced rather than filled, the click handler reads whichever list the latest reply or failure
 * produced.
 */
package com.fenmerix.guoranhao.activity.word;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.WordExchangeRecordAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.bean.WordExchangeRecordBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口令兑换记录
 */
public class WordExchangeRecordActivity extends BaseActivity {
    private RecyclerView rv_record;
    private WordExchangeRecordAdapter recordAdapter;
    /**
     * Reassigned by every reply and by every parse failure, and each time the same object is
     * passed to the adapter, so click positions index the list being shown.
     */
    private List<WordExchangeRecordBean> recordDatas = new ArrayList<>();
    private TextView tv_empty;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_word_exchange_record;
    }

    @Override
    protected void initView() {
        setTitle("兑换纪录");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_empty = findViewById(R.id.tv_empty);
        rv_record = findViewById(R.id.rv_record);
        rv_record.setLayoutManager(new LinearLayoutManager(WordExchangeRecordActivity.this, RecyclerView.VERTICAL, false));
        recordAdapter = new WordExchangeRecordAdapter(recordDatas, WordExchangeRecordActivity.this);
        rv_record.setAdapter(recordAdapter);
        recordAdapter.setOnItemClickListener(new WordExchangeRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(WordExchangeRecordActivity.this, WordOrderDetailsActivity.class);
                // The record id travels under the key exchangeRcdId for the details screen to
                // read.
                intent.putExtra("exchangeRcdId", recordDatas.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initNetData() {
        getList();
    }

    @Override
    protected void customDestroy() {

    }

    //获取数据
    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "new_exchange_list");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("status", "4");
        // Only page 1 with a page size of 100 is ever requested; no later page is fetched.
        params.put("pageNo", "1");
        params.put("pageSize", "100");
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String response) {
                try {
                    Type type = new TypeToken<ResultsListToPagination<WordExchangeRecordBean>>() {
                    }.getType();
                    ResultsListToPagination<WordExchangeRecordBean> resultsToPagination = new Gson().fromJson(response, type);
                    // Unlike the wallet screen, which reads getList, records come from getObjects.
                    recordDatas = resultsToPagination.getData().getObjects();
                    recordAdapter.setList(recordDatas);
                    // If getObjects yields null, size() throws and the catch below logs it,
                    // clears the list and shows the empty view.
                    if (recordDatas.size() > 0) {
                        rv_record.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    } else {
                        rv_record.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A fresh empty list goes to the adapter so rows from an earlier reply do not
                    // remain beside the empty text and the error toast.
                    recordDatas = new ArrayList<>();
                    recordAdapter.setList(recordDatas);
                    rv_record.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    Toast.makeText(WordExchangeRecordActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onFinish() {
            }
        });

    }
}
