/*
 * Shows whether account deletion succeeded, based on the boolean status extra, and on failure
 * shows the error extra. The back key and the title back button run the same steps. On success
 * they clear the stored user data, mark the user as logged out and open MainActivity at "mine";
 * both paths then finish. A change to one path should be mirrored in the other.
 */
package com.fenmerix.guoranhao.activity.delete;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

/**
* 注销账号结果页面
* DeleteAccountResultActivity
*/ 
public class DeleteAccountResultActivity extends BaseActivity {

    private ImageView iv_delete_status;
    private TextView tv_delete_status;
    private LinearLayout ll_fail;
    private TextView tv_result_fail;
    /**
     * Set from the intent in initView and read again when leaving, so the exit steps match the
     * result that was displayed.
     */
    private boolean status = false;
    private String error = "";
    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_delete_account_result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled by finishing directly and returning false, instead of passing it
        // to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            System.out.println("按下了back键   onKeyDown()");
            if(status){
                //清空用户信息
                SharedPreferencesUtil.clearData();
                //设置登录状态为否
                SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, false);
                Intent intent = new Intent(getActivity(),MainActivity.class);
                intent.putExtra(MainApplication.GO_TO_MAIN,"mine");
                startActivity(intent);
            }
            finish();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void initView() {
        setTitle("账号注销");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status){
                    //清空用户信息
                    SharedPreferencesUtil.clearData();
                    //设置登录状态为否
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, false);
                    Intent intent = new Intent(getActivity(),MainActivity.class);
                    intent.putExtra(MainApplication.GO_TO_MAIN,"mine");
                    startActivity(intent);
                }

                finish();
            }
        });
         iv_delete_status = findViewById(R.id.iv_delete_status);
         tv_delete_status = findViewById(R.id.tv_delete_status);
         ll_fail = findViewById(R.id.ll_fail);
         tv_result_fail = findViewById(R.id.tv_result_fail);
         // Both screens in this package that open this page put a status extra.
         // DeleteAccountActivity sends false with an error text; DeleteAccountCheckActivity sends
         // true without one.
         status = getIntent().getExtras().getBoolean("status");
         if(status){
             iv_delete_status.setBackgroundResource(R.mipmap.cancellation_succ);
             tv_delete_status.setText("账户注销成功");
             ll_fail.setVisibility(View.GONE);
         }else{
            iv_delete_status.setBackgroundResource(R.mipmap.cancellation_fail);
            tv_delete_status.setText("账户注销失败");
            ll_fail.setVisibility(View.VISIBLE);
            // The error extra is read only on this failure branch, matching the sender that
            // supplies it.
            error = getIntent().getExtras().getString("error");
            tv_result_fail.setText(error);
         }
    }

    @Override
    protected void initNetData() {

    }

    @Override
    protected void customDestroy() {

    }
}
