/*
 * Shows the user's VIP status, three explanation sections and a grid of equity items, all fetched
 * from the server each time the screen resumes. initView binds the views and sets up a 4-column
 * grid backed by VipAdapter, and onResume calls getVipIntroduction. getVipIntroduction posts the
 * stored user credentials, checks the status code, parses the body with Gson into
 * ResultsData<VipBean> and passes it to setDataView. setDataView switches the status views and the
 * recharge button label according to isVip and beforeIsVip, fills the title/description pairs and
 * hands the equity list to the adapter. The recharge button opens WalletActivity, and coming back
 * from it reloads the data through onResume.
 */
package com.fenmerix.guoranhao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.adapter.VipAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.VipBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP专区
 */
public class VipActivity extends BaseActivity {

    private RoundedImageView iv_user_face;
    private TextView tv_user_name;
    private TextView tv_user_status;
    private ImageView iv_user_vip;
    private TextView tv_vip_status;
    private RecyclerView rv_vip;

    private TextView tv_vipGain_title;
    private TextView tv_vipGain_content;
    private TextView tv_vipMember_title;
    private TextView tv_vipMember_content;
    private TextView tv_vipMemberEquity_title;
    private TextView tv_vipMemberEquity_content;
    private TextView tv_goto_recharge;
    /**
     * Created once in initView; each successful load replaces its items through setData.
     */
    private VipAdapter vipAdapter;

    private List<VipBean.VipEquityListBean> vipEquityListBeanList = new ArrayList<>();

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView() {
        setTitle("VIP");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_user_face = findViewById(R.id.iv_user_face);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_status = findViewById(R.id.tv_user_status);
        iv_user_vip = findViewById(R.id.iv_user_vip);
        tv_vip_status = findViewById(R.id.tv_vip_status);

        rv_vip = findViewById(R.id.rv_vip);
        // Lays the equity items out four per row.
        rv_vip.setLayoutManager(new GridLayoutManager(this,4));
        vipAdapter = new VipAdapter(this);
        rv_vip.setAdapter(vipAdapter);

        tv_vipGain_title = findViewById(R.id.tv_vipGain_title);
        tv_vipGain_content = findViewById(R.id.tv_vipGain_content);
        tv_vipMember_title = findViewById(R.id.tv_vipMember_title);
        tv_vipMember_content = findViewById(R.id.tv_vipMember_content);
        tv_vipMemberEquity_title = findViewById(R.id.tv_vipMemberEquity_title);
        tv_vipMemberEquity_content = findViewById(R.id.tv_vipMemberEquity_content);
        tv_goto_recharge = findViewById(R.id.tv_goto_recharge);

        // Passing this routes the tap to the onClick override below.
        tv_goto_recharge.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Loading here rather than in initNetData refreshes the data every time the screen comes
        // back to the front, for example on return from WalletActivity.
        super.onResume();
        getVipIntroduction();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; only tv_goto_recharge is handled here.
        super.onClick(v);
        if(v.getId() == R.id.tv_goto_recharge){
            startActivity(WalletActivity.class);
        }
    }

    @Override
    protected void initNetData() {


    }

    @Override
    protected void customDestroy() {
    }

    private void setDataView(VipBean vipBean) {
        // cuserInfo and the three section beans must be present; if one is missing, the resulting
        // exception is caught in onSucceed and the views stay only partly filled.
        VipBean.CuserInfoBean cuserInfo = vipBean.getCuserInfo();
        // Glide loads the avatar asynchronously and shows icon_default_green if the load fails.
        Glide.with(this).load(cuserInfo.getFaceImg()).error(R.mipmap.icon_default_green).into(iv_user_face);;
        tv_user_name.setText(cuserInfo.getPetName());
        // isVip is compared as the string "1"; any other value, such as "0", takes the non-VIP
        // branch.
        if(cuserInfo.getIsVip().equals("1")){
            tv_user_status.setVisibility(View.GONE);
            iv_user_vip.setVisibility(View.VISIBLE);
            tv_vip_status.setVisibility(View.VISIBLE);
            // With remainingDays 12 this reads 您的VIP将在12天后（…）到期, with vipEndTime placed inside the
            // parentheses.
            tv_vip_status.setText("您的VIP将在"+cuserInfo.getRemainingDays()+"天后（"+cuserInfo.getVipEndTime()+"）到期");
            tv_goto_recharge.setText("续费");
        }else{
            tv_user_status.setVisibility(View.VISIBLE);
            iv_user_vip.setVisibility(View.GONE);
            tv_vip_status.setVisibility(View.GONE);
            // Users who were VIP before see 立即充值 and users who never were see 充值成为VIP; both labels
            // still open WalletActivity.
            if(cuserInfo.getBeforeIsVip().equals("1")){
                tv_goto_recharge.setText("立即充值");
            }else{
                tv_goto_recharge.setText("充值成为VIP");
            }
        }

        VipBean.VipGainMethodBean vipGainMethodBean = vipBean.getVipGainMethod();
        tv_vipGain_title.setText(vipGainMethodBean.getTitle());
        tv_vipGain_content.setText(vipGainMethodBean.getDesc());

        VipBean.VipMemberDeadlineBean vipMemberDeadlineBean = vipBean.getVipMemberDeadline();
        tv_vipMember_title.setText(vipMemberDeadlineBean.getTitle());
        tv_vipMember_content.setText(vipMemberDeadlineBean.getDesc());

        VipBean.VipMemberEquityBean vipMemberEquityBean = vipBean.getVipMemberEquity();
        tv_vipMemberEquity_title.setText(vipMemberEquityBean.getTitle());
        tv_vipMemberEquity_content.setText(vipMemberEquityBean.getDesc());

        List<VipBean.VipEquityListBean> vipEquityList = vipBean.getVipEquityList();
        // The server list replaces whatever the grid showed after the previous resume.
        vipAdapter.setData(vipEquityList);
    }

    /**
     * 获取vip说明
     */
    private void getVipIntroduction() {
        Map<String, String> params = new HashMap<>();
        // method selects the server operation; source is the literal prefix "userId" followed by
        // the id, so id 42 gives "userId42", and sign carries the stored secretKey value.
        params.put("method", "vip_equity_explain");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId"+SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));

        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("statusCode");
                    String message = json.optString("statusStr");
                    // Any statusCode other than "100000", including a missing one, shows statusStr
                    // as a toast and skips parsing.
                    if (!"100000".equals(code)) {
                        showToast(message);
                        return;
                    }
                    // The anonymous TypeToken subclass keeps the generic argument so Gson can
                    // build ResultsData<VipBean> from the same body that held the status fields.
                    Type type = new TypeToken<ResultsData<VipBean>>(){}.getType();
                    ResultsData<VipBean> data = new Gson().fromJson(result,type);
                    setDataView(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
