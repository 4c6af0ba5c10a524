/*
 * Starts account deletion. The user first taps a checkbox-style image, which turns the delete
 * button green and enables it, and the button then asks for confirmation in a dialog. Confirming
 * calls userCancellation, which sends the stored user id, token, source and sign. The reply's
 * status code picks the next screen: the SMS check page or the result page showing the server's
 * error text.
 */
package com.fenmerix.guoranhao.activity.delete;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.AlertDialog;

/**
* 注销账号首页
* DeleteAccountActivity
*/ 
public class DeleteAccountActivity  extends BaseActivity{

    private ImageView iv_agree;
    private Button btn_delete;
    //false协议未勾选，true协议已勾选
    private boolean isAgree = false;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void initView() {
        setTitle("账号注销");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_agree = findViewById(R.id.iv_agree);
        btn_delete = findViewById(R.id.btn_delete);
        iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the old value of isAgree and flips it afterwards. The first tap
                // shows the checked icon, the green background and enables the button; the second
                // tap reverses all three.
                if(!isAgree){
                    iv_agree.setImageResource(R.mipmap.ic_choosed);
                    btn_delete.setBackgroundResource(R.drawable.radius_green_5);
                    btn_delete.setEnabled(true);
                }else{
                    iv_agree.setImageResource(R.mipmap.ic_un_choosed);
                    btn_delete.setBackgroundResource(R.drawable.radius_gray_5);
                    btn_delete.setEnabled(false);
                }
                isAgree = !isAgree;
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button gets no listener; only the positive button goes on to
                // userCancellation.
                AlertDialog alertDialog = new AlertDialog(DeleteAccountActivity.this).builder()
                        .setCanceledOnTouchOutside(false)
                        .setTitle("注销账号")
                        .setMsg("确定注销账号吗？注销后将不可恢复")
                        .setNegativeButton("取消", R.color.gray, null)
                        .setPositiveButton("确定", R.color.main_color, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userCancellation();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    @Override
    protected void initNetData() {

    }

    /**
     * 注销账号
     */
    private void userCancellation(){
        // All four credential values are read from SharedPreferencesUtil at the moment the call is
        // made.
        new NetCenter().GetNetCenter(DeleteAccountActivity.this,
                RetrofitBuilder.CreateApi(DeleteAccountActivity.this).userCancellation("user_cancellation",
                        SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId),SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId),
                        SharedPreferencesUtil.getValue(SharedPreferencesUtil.source),SharedPreferencesUtil.getValue(SharedPreferencesUtil.sign)),
                new ResponseCallback<ResultsData>() {
                    @Override
                    public void OK(ResultsData data) {

                        // Any status code other than "100000" opens the result page with status
                        // false and the server's status text as error. Only "100000" continues to
                        // DeleteAccountCheckActivity. This activity stays on the back stack in
                        // both cases.
                        if(!"100000".equals(data.getStatusCode())){
                            Intent intent = new Intent(DeleteAccountActivity.this,DeleteAccountResultActivity.class);
                            intent.putExtra("status",false);
                            intent.putExtra("error",data.getStatusStr());
                            startActivity(intent);
                        }else{
                            startActivity(DeleteAccountCheckActivity.class);
                        }
                    }

                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Fail(Throwable e) {

                    }
                });
    }
    @Override
    protected void customDestroy() {

    }
}
