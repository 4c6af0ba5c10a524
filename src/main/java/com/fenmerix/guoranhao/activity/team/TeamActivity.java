/*
 * Shows the user's sharing screen: an invite image, a team member count and a rebate total, each
 * fetched by a POST to the same API with a different method name and the stored user credentials.
 * The invite image is requested from initNetData, while onResume refetches the member count and
 * rebate total so they update each time the screen returns. Successful raw responses are kept in
 * memberResult and rebateResult and handed to the detail activities as intent extras. The share
 * button fetches a poster URL and opens a dialog whose save action checks storage permission,
 * renders the image view into a bitmap and writes it as a JPEG, then asks the media scanner to
 * index it.
 */
package com.fenmerix.guoranhao.activity.team;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.TeamMemberBean;
import com.fenmerix.guoranhao.bean.TeamRebateBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TeamActivity extends BaseActivity {
    private ImageView iv_share_logo;
    private TextView tv_share;

    private TextView tv_team_member_count;
    private TextView tv_team_detail;
    private TextView tv_rebate_amount;
    private TextView tv_rebate_detail;
    /**
     * Raw JSON of the last successful member-count response; while it is still empty,
     * TeamMemberActivity receives an empty extra and shows nothing.
     */
    private String memberResult = "";
    /**
     * Raw JSON of the last successful rebate response, passed unchanged to TeamRebateActivity; it
     * stays empty until a rebate request succeeds.
     */
    private String rebateResult = "";

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_team;
    }

    @Override
    protected void initView() {
        setTitle("我的分享");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_share_logo = (ImageView) findViewById(R.id.iv_share_logo);
        tv_share = (TextView) findViewById(R.id.tv_share);

        tv_team_member_count = (TextView) findViewById(R.id.tv_team_member_count);
        tv_team_detail = (TextView) findViewById(R.id.tv_team_detail);
        tv_rebate_amount = (TextView) findViewById(R.id.tv_rebate_amount);
        tv_rebate_detail = (TextView) findViewById(R.id.tv_rebate_detail);
        // The activity itself is the listener, and onClick dispatches on view id, so each view
        // registered here needs a matching case there.
        tv_share.setOnClickListener(this);
        tv_team_detail.setOnClickListener(this);
        tv_rebate_detail.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        // Requested here rather than in onResume, so the invite image is not refetched when the
        // screen resumes.
        getInvitedQrcode();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so values changed while a detail screen was open are refreshed
        // on return; each callback writes only its own field and view, so they may finish in
        // either order.
        getMemberList();
        getRebateList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_share:
                // The dialog does not open directly; it appears only if the poster request comes
                // back with the success status.
                getVipInvitedQrcode();
                break;
            case R.id.tv_team_detail:
                Intent intent = new Intent(this, TeamMemberActivity.class);
                // Passes the cached raw response, not parsed data, so the detail screen parses the
                // same JSON again.
                intent.putExtra("memberResult", memberResult);
                startActivity(intent);
                break;
            case R.id.tv_rebate_detail:
                Intent intent2 = new Intent(this, TeamRebateActivity.class);
                intent2.putExtra("rebateResult", rebateResult);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void customDestroy() {

    }

    /**
     * Renders the view's current drawing onto a white background in an offscreen bitmap and saves
     * it under a timestamped name. It uses the measured size, so the view must already be laid
     * out; Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
     */
    private void resBitmap(ImageView iv_share_logo) {
        //创建一个与目标视图布局的位图
        Bitmap bitmap = Bitmap.createBitmap(iv_share_logo.getMeasuredWidth(), iv_share_logo.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        //创建一个画布，使用指定位图实例化该画布
        Canvas canvas = new Canvas(bitmap);
        //绘制背景颜色白色
        canvas.drawColor(Color.WHITE);
        //将当前视图绘制到画布上
        iv_share_logo.draw(canvas);
        String str;
        // The millisecond timestamp gives distinct names to saves made in different milliseconds,
        // e.g. 1234567 gives 1234567_share.jpg, so repeated saves do not overwrite each other.
        str = System.currentTimeMillis() + "_share.jpg";
        savePictureToLocal(bitmap, str);
    }

    /**
     * Writes the bitmap as a JPEG under the "crm" folder at the root of external storage, then
     * asks the media scanner to index it. A null bitmap returns without a toast, and any exception
     * is logged and shows a failure toast.
     */
    public void savePictureToLocal(Bitmap bitmap, String str) {
        if (bitmap == null) {
            return;
        }
        try {
            // The path is the external storage root plus "/crm"; mkdirs also creates missing
            // parents, and its result is not checked, so a failure there shows up as an exception
            // when the stream opens.
            File filePath = new File(Environment.getExternalStorageDirectory() + "/crm");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(filePath, str);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The finally block closes the stream even if compress or flush throws; that exception
            // then reaches the outer catch and shows the failure toast.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                //100：代表最高质量
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            // The success toast comes before the scan request, and saveImageToGallery catches its
            // own exceptions, so a scan failure never changes the toast.
            showToast("保存成功，请前往图库查看");
            saveImageToGallery(file, str);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("保存失败");
        }
    }

    public void saveImageToGallery(File file, String fileName) {
        try {
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            this.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permissions are requested when write access is missing, and the image is saved once it is
     * granted. With write access, the image is captured and saved right away.
     */
    private void checkPermission(final ImageView iv_qr_code) {
        if (ContextCompat.checkSelfPermission(TeamActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE和READ_EXTERNAL_STORAGE权限
            saveAfterPermission = () -> resBitmap(iv_qr_code);
            // The request code 103 is the value ActivityCompat hands back with the permission
            // result, which tells this request apart from others.
            ActivityCompat.requestPermissions(TeamActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    103);
        } else {
            resBitmap(iv_qr_code);
        }
    }

    /**
     * Shows the poster in a modal dialog inflated from view_to_vip_invited_qr_code. Glide loads
     * the image asynchronously after the dialog is shown, so a save before loading finishes
     * captures whatever the view draws at that moment.
     */
    private void showShareDialog(String url) {
        View layout = LayoutInflater.from(this).inflate(R.layout.view_to_vip_invited_qr_code, null);
        LinearLayout frameLayout = (LinearLayout) layout.findViewById(R.id.frameLayout);

        ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
        final ImageView iv_qr_code = (ImageView) layout.findViewById(R.id.iv_qr_code);
        TextView tv_share = (TextView) layout.findViewById(R.id.tv_share);
        TextView tv_save = (TextView) layout.findViewById(R.id.tv_save);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(layout);
        dialog.show();
        frameLayout.setOnClickListener(new View.OnClickListener() {

            //此处不针对该事件做任何处理，以达到屏蔽的效果
            @Override
            public void onClick(View v) {

            }
        });
        Glide.with(this).load(url).into(iv_qr_code);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建一个与目标视图布局的位图
                Bitmap bitmap = Bitmap.createBitmap(iv_qr_code.getMeasuredWidth(), iv_qr_code.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                //创建一个画布，使用指定位图实例化该画布
                Canvas canvas = new Canvas(bitmap);
                //绘制背景颜色白色
                canvas.drawColor(Color.WHITE);
                //将当前视图绘制到画布上
                iv_qr_code.draw(canvas);
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the dialog's iv_qr_code, not the activity's iv_share_logo, so the saved
                // file is the poster.
                checkPermission(iv_qr_code);
            }
        });
    }


    /**
     * 获取分享图片
     */
    private void getInvitedQrcode() {
        // Each request in this class sends the same credential fields read from
        // SharedPreferencesUtil, and only the method value differs. source is the literal "userId"
        // followed by the id, e.g. id 42 gives userId42.
        Map<String, String> maps = new HashMap<>();
        maps.put("method", "invited_qr_code");
        maps.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        maps.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", maps, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Any statusCode other than the string 100000 counts as failure, including a
                    // missing one, for which optString returns an empty string; the server's
                    // statusStr is then shown as a toast.
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    // The data field holds the image URL; if the field is missing, optString
                    // passes an empty string to Glide.
                    Glide.with(TeamActivity.this).load(jsonObject.optString("data")).into(iv_share_logo);
                } catch (Exception e) {
                    // JSON parse errors are only printed, and the image view keeps its current
                    // content.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 获取vip有效的分享图片
     */
    private void getVipInvitedQrcode() {
        Map<String, String> maps = new HashMap<>();
        maps.put("method", "invited_qr_code_poster");
        maps.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        maps.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", maps, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Unlike the other requests, a non-success status returns without a toast, so
                    // the share tap then shows nothing to the user.
                    if (!"100000".equals(statusCode)) {
                        return;
                    }
                    // 显示分享框
                    showShareDialog(jsonObject.optString("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获取我的会员列表
     */
    private void getMemberList() {
        Map<String, String> maps = new HashMap<>();
        maps.put("method", "vip_member_list_size");
        maps.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        maps.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", maps, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    // Cached before parsing, so the detail screen can still reuse the response
                    // even if the Gson step below fails.
                    memberResult = s;
                    Type type = new TypeToken<ResultsData<TeamMemberBean>>() {
                    }.getType();
                    ResultsData<TeamMemberBean> resultsData = new Gson().fromJson(s, type);
                    TeamMemberBean bean = resultsData.getData();
                    // Any exception from parsing or from a missing data object is printed, and the
                    // count keeps its previous text.
                    tv_team_member_count.setText(bean.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获取我的返利总金额
     */
    private void getRebateList() {
        Map<String, String> maps = new HashMap<>();
        maps.put("method", "rebate_detail_list_account");
        maps.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        maps.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        maps.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", maps, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    rebateResult = s;
                    Type type = new TypeToken<ResultsData<TeamRebateBean>>() {
                    }.getType();
                    ResultsData<TeamRebateBean> resultsData = new Gson().fromJson(s, type);
                    TeamRebateBean bean = resultsData.getData();
                    // The displayed total is the sum of three amounts from the response, e.g.
                    // money 10.5, goWalletMoney 2.0 and withdrawMoney 3.25 give 15.75, which
                    // DisplayUtils.formatDoule then formats.
                    double totalRebate = bean.getMoney() + bean.getGoWalletMoney() + bean.getWithdrawMoney();
                    tv_rebate_amount.setText(DisplayUtils.formatDoule(totalRebate));
                } catch (Exception e) {
                    // A parse failure leaves the previous amount on screen, although rebateResult
                    // has already been updated by then.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
