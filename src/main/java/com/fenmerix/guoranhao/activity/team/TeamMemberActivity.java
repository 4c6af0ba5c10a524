/*
 * Shows the team members in a four-column grid, built only from the raw JSON that TeamActivity
 * passes in the memberResult extra; this screen makes no request of its own. The parsing step in
 * initNetData writes into the views and adapter that initView creates.
 */
package com.fenmerix.guoranhao.activity.team;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.TeamMemberAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.TeamMemberBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TeamMemberActivity extends BaseActivity {
    private TextView tv_team_member_count;
    private TextView tv_no_member;
    private RecyclerView rv_member;
    private TeamMemberAdapter memberAdapter;
    private String memberResult = "";
    private TeamMemberBean memberBean;
    private List<TeamMemberBean.MembersBean> memberList = new ArrayList<>();

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_team_member;
    }

    @Override
    protected void initView() {
        setTitle("我的团队");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_team_member_count = (TextView) findViewById(R.id.tv_team_member_count);
        tv_no_member = (TextView) findViewById(R.id.tv_no_member);
        rv_member = (RecyclerView) findViewById(R.id.rv_member);
        rv_member.setLayoutManager(new GridLayoutManager(this, 4));
        memberAdapter = new TeamMemberAdapter(this);
        rv_member.setAdapter(memberAdapter);
    }

    @Override
    protected void initNetData() {
        // getStringExtra returns null when the extra is absent. TextUtils.isEmpty covers both null
        // and the empty string TeamActivity sends before a member request succeeds, and in either
        // case the count, grid and empty label stay untouched.
        memberResult = getIntent().getStringExtra("memberResult");
        if (TextUtils.isEmpty(memberResult)) {
            return;
        }
        Type type = new TypeToken<ResultsData<TeamMemberBean>>() {
        }.getType();
        ResultsData<TeamMemberBean> resultsData = new Gson().fromJson(memberResult, type);
        memberBean = resultsData.getData();
        tv_team_member_count.setText(memberBean.getSize());
        memberList = memberBean.getMembers();
        memberAdapter.setData(memberList);
        // The empty label is only made visible, never hidden again, because the data is parsed
        // only once in this method.
        if (memberList.size() == 0) {
            tv_no_member.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void customDestroy() {

    }
}
