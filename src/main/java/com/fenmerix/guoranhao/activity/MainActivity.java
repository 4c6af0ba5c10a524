/*
 * Hosts the app's bottom tab bar, swaps four fragments into R.id.layout, and at startup asks the
 * server for version info and system config. Each tab tap or GO_TO_MAIN intent first resets all
 * tabs through clearState, then highlights one tab and replaces the fragment. checkVersion fills
 * the update fields, which the update dialogs, checkPermission and downloadAPK read in turn. The
 * download runs on a worker thread and reports through a main-thread Handler, which finally calls
 * installApk. On every resume a logged-in user's tokenId is checked again, and a rejected token
 * clears stored login data and opens LoginActivity.
 */
package com.fenmerix.guoranhao.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.SystemInfoBean;
import com.fenmerix.guoranhao.fragment.GroupFragment;
import com.fenmerix.guoranhao.fragment.HomeFragment;
import com.fenmerix.guoranhao.fragment.MineFragment;
import com.fenmerix.guoranhao.fragment.ShoppingFragment;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.inter.OnPermissionResultListener;
import com.fenmerix.guoranhao.utils.DeviceUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the four tab containers share one onClick that switches by view
 * id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tab containers that receive clicks; the matching icon and label fields below are recolored
     * to show which tab is selected.
     */
    private LinearLayout ll_home, ll_shopping, ll_group, ll_me;
    private ImageView iv_home, iv_shopping, iv_group, iv_me;
    private TextView tv_home, tv_shopping, tv_group, tv_me;

    /**
     * Update fields filled by checkVersion from the server response; they stay empty strings until
     * a successful check, and the dialogs and the download read them afterwards.
     */
    private String isForce = "";
    private String isShow = "";
    private String appUrl = "";
    private String appVersion = "";
    private String appUpdateContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On API 23 and above the layout extends under a transparent status bar with dark status
        // icons; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //去掉状态栏颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // initView must run before initNetData and before any tab switch, since the tab methods
        // dereference the view fields it assigns.
        initView();
        initNetData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called when the activity is reused for a new intent; the GO_TO_MAIN extra names the tab
        // to show, and values other than the four listed leave the current tab as it is.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String str = bundle.getString(MainApplication.GO_TO_MAIN);
            if (str.equals("home")) {
                clearState();
                homeShow();
            } else if (str.equals("shopping")) {
                // Only the shopping tab takes an extra argument, the params string, which is
                // passed into ShoppingFragment; a missing or empty value becomes the empty string.
                String params = bundle.getString("params");
                if (TextUtils.isEmpty(params)) params = "";
                clearState();
                shoppingShow(params);
            } else if (str.equals("group")) {
                clearState();
                groupShow();
            } else if (str.equals("mine")) {
                clearState();
                mineShow();
            }
        }
    }

    /**
     * Binds the tab views, routes their clicks to onClick and opens on the home tab.
     */
    protected void initView() {
        ll_home = findViewById(R.id.ll_home);
        ll_shopping = findViewById(R.id.ll_shopping);
        ll_group = findViewById(R.id.ll_group);
        ll_me = findViewById(R.id.ll_me);

        // ImageView
        iv_home = findViewById(R.id.iv_home);
        iv_shopping = findViewById(R.id.iv_shopping);
        iv_group = findViewById(R.id.iv_group);
        iv_me = findViewById(R.id.iv_me);

        // TextView
        tv_home = findViewById(R.id.tv_home);
        tv_shopping = findViewById(R.id.tv_shopping);
        tv_group = findViewById(R.id.tv_group);
        tv_me = findViewById(R.id.tv_me);

        // 设置单击事件
        ll_home.setOnClickListener(this);
        ll_shopping.setOnClickListener(this);
        ll_group.setOnClickListener(this);
        ll_me.setOnClickListener(this);

        // 默认首页
        clearState();
        homeShow();

        // Logs the value returned by DeviceUtils.sHA1 for this context at error level under the
        // tag SHA1----.
        Log.e("SHA1----", DeviceUtils.sHA1(this));
    }

    /**
     * Starts both server requests one after the other without waiting for either; their callbacks
     * write separate state.
     */
    protected void initNetData() {
        checkVersion();
        getSystemConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 是否已登录
        boolean isLogin = SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false);
        if (isLogin) {
            // 是否需要重新登录
            checkTokenId();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case resets all tabs first and then highlights the tapped one; reversing the order
        // would wipe the new highlight. The shopping tab opened from here gets an empty params
        // string.
        switch (view.getId()) {
            case R.id.ll_home: {
                clearState();
                homeShow();
                break;
            }
            case R.id.ll_shopping: {
                clearState();
                shoppingShow("");
                break;
            }
            case R.id.ll_group: {
                clearState();
                groupShow();
                break;
            }
            case R.id.ll_me: {
                clearState();
                mineShow();
                break;
            }
        }
    }

    /**
     * Highlights the home icon and label, then replaces the content with a fresh HomeFragment; a
     * new instance is made on every call, so earlier fragment state is not reused.
     */
    private void homeShow() {
        iv_home.setImageResource(R.mipmap.tab_bar_home_b);
        tv_home.setTextColor(getResources().getColor(R.color.main_color));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout, new HomeFragment())
                .commit();
    }

    /**
     * scanResult is handed to the ShoppingFragment constructor; tab taps pass an empty string and
     * onNewIntent passes the params extra.
     */
    private void shoppingShow(String scanResult) {
        iv_shopping.setImageResource(R.mipmap.tab_bar_cart_b);
        tv_shopping.setTextColor(getResources().getColor(R.color.main_color));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout, new ShoppingFragment(scanResult))
                .commit();
    }

    private void groupShow() {
        iv_group.setImageResource(R.mipmap.tab_bar_group_b);
        tv_group.setTextColor(getResources().getColor(R.color.main_color));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout, new GroupFragment())
                .commit();
    }

    private void mineShow() {
        iv_me.setImageResource(R.mipmap.tab_bar_mine_b);
        tv_me.setTextColor(getResources().getColor(R.color.main_color));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout, new MineFragment())
                .commit();
    }

    /**
     * Puts all four tabs into the unselected look (the _a icons and black text); callers then
     * apply the _b icon and main color to exactly one tab.
     */
    private void clearState() {
        iv_home.setImageResource(R.mipmap.tab_bar_home_a);
        iv_shopping.setImageResource(R.mipmap.tab_bar_cart_a);
        iv_group.setImageResource(R.mipmap.tab_bar_group_a);
        iv_me.setImageResource(R.mipmap.tab_bar_mine_a);

        tv_home.setTextColor(getResources().getColor(R.color.black));
        tv_shopping.setTextColor(getResources().getColor(R.color.black));
        tv_group.setTextColor(getResources().getColor(R.color.black));
        tv_me.setTextColor(getResources().getColor(R.color.black));
    }

    /*
     * 提示更新的对话框
     */
    private void noticeUpdate() {
        // Optional update prompt: the dialog keeps the default cancelable behavior, so the back
        // key closes it just as the later button does.
        View view = LayoutInflater.from(this).inflate(R.layout.view_to_update, null);
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setView(view)
                .show();
        TextView content = view.findViewById(R.id.content);
        TextView number = view.findViewById(R.id.number);
        Button now = view.findViewById(R.id.now);
        Button later = view.findViewById(R.id.later);
        // Both dialogs use the same layout, so the second button's text is set here for each
        // dialog.
        later.setText("以后再说");

        content.setText(appUpdateContent);
        number.setText(appVersion);
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Accepting goes through the permission check, which starts the download at once
                // or after the grant result arrives.
                checkPermission();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /*
     * 强制更新
     */
    private void mustUpdate() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_to_update, null);
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setView(view)
                .show();
        // Forced update: the dialog is not cancelable, so it closes only through one of its two
        // buttons.
        dialog.setCancelable(false);
        TextView content = view.findViewById(R.id.content);
        TextView number = view.findViewById(R.id.number);
        Button now = view.findViewById(R.id.now);
        Button later = view.findViewById(R.id.later);
        later.setText("退出");
        content.setText(appUpdateContent);
        number.setText(appVersion);
        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkPermission();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 退出应用
                android.os.Process.killProcess(android.os.Process.myPid());
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                manager.restartPackage(getPackageName());
            }
        });
    }

    /*
     * 检查权限
     */
    private void checkPermission() {
        // If any of the three permissions is missing, all three are requested with request code
        // 100 and the download waits for onRequestPermissionsResult; otherwise it starts at once.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.REQUEST_INSTALL_PACKAGES)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES}, 100);
        } else {
            // appUrl---下载apk地址   appVersion---最新版本号
            downloadAPK(appUrl, appVersion);
        }
    }

    /**
     * Optional receiver for results of request code 104; outside callers set it, and it may stay
     * null.
     */
    private OnPermissionResultListener mPermissionListener;

    public void setOnPermissionResultListener(OnPermissionResultListener listener) {
        this.mPermissionListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes from checkPermission. Only grantResults[0] is examined, which is the
        // read-storage permission given the order of the request array. When it is granted, the
        // download starts with the stored update fields.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // appUrl---下载apk地址   appVersion---最新版本号
                downloadAPK(appUrl, appVersion);
            } else {
                Toast.makeText(MainActivity.this, "获取权限失败，请手动打开手机存储权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 104) {
            // For code 104, the listener, if one is set, gets the raw result first. A granted
            // first permission then opens ScanCodeActivity; otherwise a toast explains that camera
            // scanning may fail.
            if (mPermissionListener != null)
                mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(MainActivity.this, ScanCodeActivity.class));
            } else {
                Toast.makeText(this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 下载APK
     * apkUrl  新版本下载地址
     * versionName  新版本
     */
    private void downloadAPK(final String apkUrl, final String versionName) {
        // 显示下载进度
        ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        // Progress runs from 0 to 100 and the user cannot dismiss this dialog; it closes only on
        // failure message 1 or completion message 3.
        dialog.setTitle("新版本下载中");
        dialog.setMessage("正在下载中，请稍等");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.show();

        // 接收下载进度
        Handler handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Built without a looper argument on the UI thread, this Handler runs
                // handleMessage there, so the worker thread can update the dialog through it.
                // Message codes: 0 carries the percent in arg1, 1 is download failure, 2 is file
                // creation failure, and 3 is completion with the file name in obj.
                switch (msg.what) {
                    case 0:
                        dialog.setProgress(msg.arg1);
                        break;
                    case 1:
                        // The failure toast appears only while the dialog is still up.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            ToastUtil.showToast(MainActivity.this, "下载失败，请稍后再试");
                        }
                        break;
                    case 2:
                        ToastUtil.showToast(MainActivity.this, "请检查存储设置");
                        break;
                    case 3:
                        if (dialog.isShowing()) dialog.dismiss();
                        // Rebuilds the file path from the Downloads directory and the name sent by
                        // the worker; installApk uses this file Uri only below API 24.
                        Uri uri = Uri.fromFile(new File(
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                (String) msg.obj));
                        installApk(uri, (String) msg.obj);
                        break;
                }
            }
        };

        // 新开线程下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // The target file is prepared only when external storage is mounted. It is named
                // from versionName, e.g. version 2.1.0 gives grhao_V2.1.0.apk in the public
                // Downloads directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + "/grhao_V" + versionName + ".apk");
                    // An existing file of that name is kept and then truncated when
                    // FileOutputStream opens it, so a repeat download overwrites it.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            // A creation failure reports code 2 and stops the thread before any
                            // network call.
                            handle.sendEmptyMessage(2);
                            return;
                        }
                    }
                }
                try {
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // Content length from the response header, used as the divisor for the
                    // percent.
                    long length = conn.getContentLength();
                    FileOutputStream fs = new FileOutputStream(file);
                    InputStream is = conn.getInputStream();
                    int ch;
                    long count = 0;
                    byte[] bytes = new byte[1024];
                    // Reads in 1024-byte chunks. After each write the percent is count * 100 /
                    // length, e.g. 512000 of 1024000 bytes gives 50. Each progress message is
                    // queued one second after it is sent.
                    while ((ch = is.read(bytes)) != -1) {
                        count += ch;
                        fs.write(bytes, 0, ch);
                        fs.flush();
                        Message message = handle.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) (count * 100 / length);
                        handle.sendMessageDelayed(message, 1000);
                    }
                    fs.close();
                    is.close();
                    Message message = handle.obtainMessage();
                    message.what = 3;// 下载完成
                    message.obj = file.getName();
                    // Completion is delayed by the same second, so it is handled after the
                    // progress messages queued before it; obj carries only the file name.
                    handle.sendMessageDelayed(message, 1000);
                } catch (Exception e) {
                    // Any exception while connecting, reading or writing reports code 1.
                    handle.sendEmptyMessage(1);// 下载失败
                }
            }
        }).start();
    }

    /*
     * 安装
     * fileUri
     * apkFile  文件名
     */
    private void installApk(Uri fileUri, String apkFile) {
        // From API 24 the file is shared through a content Uri from FileProvider with the
        // authority string below, built from the same Downloads path and name, and it replaces the
        // fileUri argument; older versions use the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent install_1 = new Intent(Intent.ACTION_VIEW);
            install_1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install_1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            fileUri = FileProvider.getUriForFile(MainActivity.this,
                    // 授权主体
                    "com.fenmerix.guoranhao.FileProvider",
                    new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), apkFile)
            );//通过FileProvider创建一个content类型的Uri
            install_1.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(install_1);
        } else {
            Intent install_2 = new Intent(Intent.ACTION_VIEW);
            install_2.setDataAndType(fileUri, "application/vnd.android.package-archive");
            install_2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install_2);
        }

        // After the installer activity is started, the app ends its own process.
        android.os.Process.killProcess(android.os.Process.myPid());
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        manager.restartPackage(getPackageName());
    }

    /*
     * 检查更新
     */
    private void checkVersion() {
        // Posts method=version_check; onSucceed handles the response, and failures are ignored.
        Map<String, String> params = new HashMap<>();
        params.put("method", "version_check");
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String statusCode = jsonObject.optString("statusCode");
                    // Any status code other than the string 100000 ends the check silently.
                    if (!"100000".equals(statusCode)) {
                        return;
                    }
                    // 版本信息JSON
                    String dataJSON = jsonObject.optString("data");
                    JSONObject obj = new JSONObject(dataJSON);
                    isForce = obj.optString("isForce");// 是否是强制更新
                    isShow = obj.optString("isShow");// 是否显示更新
                    appUrl = obj.optString("appUrl");// 更新地址
                    appVersion = obj.optString("number");// 最新版本号
                    appUpdateContent = obj.optString("upgradeContent");// 更新内容


                    // Versions are compared as integers with the dots removed. For example, server
                    // 1.2.3 becomes 123 and installed 1.2.2 becomes 122, so an update is offered;
                    // equal or lower server versions stop here.
                    int newVersion = Integer.parseInt(appVersion.replace(".", ""));
                    int oldVersion = Integer.parseInt(DeviceUtils.getVersionName(MainActivity.this).replace(".", ""));
                    if (newVersion <= oldVersion) {// 当前版本和最新版本比较，高于当前版本提示更新
                        return;
                    }

                    // isShow equal to 0 suppresses any prompt, even for a newer version. After
                    // that, isForce equal to 1 selects the forced dialog, and every other value,
                    // including empty, selects the optional one.
                    if ("0".equals(isShow)) return;// 不更新

                    if (!"1".equals(isForce)) {
                        noticeUpdate();// 提示更新
                    } else {
                        mustUpdate();// 强制更新
                    }
                } catch (JSONException e) {
                    // Malformed JSON in the body or in the data field shows a failure toast.
                    e.printStackTrace();
                    ToastUtil.showToast(MainActivity.this, "检查更新失败");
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

    /*
     * 系统配置：客服电话、支付宝私钥、未付款订单自动取消时间
     */
    private void getSystemConfig() {
        // Posts method=system_config_constant and parses the whole body with Gson into ResultsData
        // of SystemInfoBean.
        Map<String, String> params = new HashMap<>();
        params.put("method", "system_config_constant");
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String data) {
                try {
                    ResultsData<SystemInfoBean> result = new Gson().fromJson(data, new TypeToken<ResultsData<SystemInfoBean>>() {}.getType());
                    // On the success status, three fields of data are saved under their preference
                    // keys for other screens to read. Other statuses leave stored values
                    // unchanged, and a syntax error is only printed.
                    if ("100000".equals(result.getStatusCode())) {
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.feedback_method, result.getData().getFeedback_method());
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.AlipPrivate, result.getData().getAlipay_rsa_private());
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.order_nopay_cancel_time, result.getData().getOrder_nopay_cancel_time());
                    }
                } catch (JsonSyntaxException e) {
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

    /*
     * 验证tokenId是否有效
     */
    private void checkTokenId() {
        // Posts method=auto_login2 with the stored tokenId, using the post overload that also
        // takes this activity.
        Map<String, String> params = new HashMap<>();
        params.put("method", "auto_login2");
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post(this, "https://api.fruitshop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // A non-success status shows the server's statusStr and wipes stored
                    // preferences. It then writes isLogin and isFirstStart as false after the
                    // wipe, so both are set explicitly, and opens LoginActivity. A success status
                    // needs no action.
                    if (!"100000".equals(statusCode)) {
                        // 清除登录信息
                        ToastUtil.showToast(MainActivity.this, statusStr);
                        SharedPreferencesUtil.clearData();
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, false);
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isFirstStart, false);
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        return;
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; stored login data is left as it is.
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
