/*
 * Shows the details of one group-buy activity and lets a logged-in user start or join a group
 * order for it. initNetData reads the actId extra and sends two independent requests: one for the
 * details and one for the share QR image address. setDataView stores the returned beans in fields,
 * fills the screen and, while the activity is running, starts the fake-phone ticker, the
 * open-group list and a one-second countdown driven by timeHandler. The buttons and the dialogs
 * read those shared fields and actStatus, set groupType, and then call submitGroup. submitGroup
 * opens SubmitGroupOrderActivity with the server's raw reply.
 */
package com.fenmerix.guoranhao.activity.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.donkingliang.banner.CustomBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.SubmitGroupOrderActivity;
import com.fenmerix.guoranhao.adapter.RandomCountdownAdapter;
import com.fenmerix.guoranhao.adapter.RandomTelAdapter;
import com.fenmerix.guoranhao.adapter.RandomUserLogoAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.GroupDetailsBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.RuleBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.utils.TimeUtils;
import com.fenmerix.guoranhao.widget.AutoPollRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼团商品详情
 */
public class DetailsToGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Copied from the activity bean in setDataView; it stays at its default 0 until the details
     * arrive, so the purchase buttons answer "not in progress" before then.
     */
    private int actStatus;//活动状态 0 未开始：最新活动商品、未开始 、1:进行中、2:已经结束
    private String actId;//活动id
    /**
     * Cached after the first successful getRule, so later taps on the notice icon open the dialog
     * without a new request.
     */
    private RuleBean ruleBean = null;//规则
    /**
     * Filled once by getRandomUserLogo with up to groupMembers * 2 avatar URLs.
     * showJoinGroupDialog splits it into two halves.
     */
    private List<String> randomUserLogos = null;//随机头像

    private ScrollView sv_content;
    private CustomBanner bannerView;//轮播图
    private TextView tv_join_group_time, tv_join_group_notice;
    private TextView tv_group_count;//xx人团
    private TextView tv_group_name;//商品名字
    private TextView tv_group_now_price;//拼团价
    private TextView tv_group_nomal_price;//平价
    private TextView tv_sale_count;//销量
    private TextView tv_self_mention, tv_self_mention_time;
    private ImageView iv_self_mention_notice;
    private WebView wb;
    private TextView tv_share, tv_top;
    private RelativeLayout rl_random;
    private AutoPollRecyclerView rv_random;
    private LinearLayout ll_countdown;
    private RecyclerView rv_countdown;
    private TextView tv_goods_price, tv_vip_submit_cart, tv_submit_cart;

    /**
     * Both strings must match the "yyyy-MM-dd HH:mm:ss" pattern that spikeAa parses. The server's
     * time, not the device clock, is the start of the countdown.
     */
    private String endTime = "";//结束时间
    private String serverTime = "";//服务器时间

    private RandomTelAdapter randomTelAdapter;
    private RandomCountdownAdapter randomCountdownAdapter;

    /**
     * Overwritten from memberLimit in setDataView. It sets how many avatars are requested and
     * where the avatar list is split.
     */
    private int groupMembers = 1;//团人数
    /**
     * Written by whichever button is pressed, just before submitGroup. submitGroup and its
     * callback both read this field.
     */
    private int groupType = 1;// 拼团类型 1-普通用户 2-vip用户
    /**
     * QR image address from getShareUrl. It stays empty until that request returns the success
     * code.
     */
    private String dataUrl = "";

    /**
     * All three are assigned together in setDataView and are null until then. The share tap checks
     * only groupGoodsBean before the dialog reads all of them.
     */
    private GroupDetailsBean groupDetailsBean;
    private GroupDetailsBean.GroupActivityBean groupActivityBean;
    private GroupDetailsBean.GroupGoodsBean groupGoodsBean;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_details_group;
    }

    @Override
    protected void initView() {
        setTitle("商品详情");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sv_content = findViewById(R.id.sv_content);
        bannerView =  findViewById(R.id.bannerView);
        tv_join_group_time =  findViewById(R.id.tv_join_group_time);
        tv_join_group_notice =  findViewById(R.id.tv_join_group_notice);
        tv_group_count =  findViewById(R.id.tv_group_count);
        tv_group_name =  findViewById(R.id.tv_group_name);
        tv_group_now_price =  findViewById(R.id.tv_group_now_price);
        tv_group_nomal_price =  findViewById(R.id.tv_group_nomal_price);
        tv_sale_count =  findViewById(R.id.tv_sale_count);
        tv_self_mention =  findViewById(R.id.tv_self_mention);
        tv_self_mention_time =  findViewById(R.id.tv_self_mention_time);
        iv_self_mention_notice =  findViewById(R.id.iv_self_mention_notice);
        wb = findViewById(R.id.wb);
        // JavaScript and DOM storage apply to the detail HTML that setDataView later loads into
        // this WebView.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setDefaultTextEncodingName("UTF-8");
        tv_share = findViewById(R.id.tv_share);
        tv_top = findViewById(R.id.tv_top);
        rl_random = findViewById(R.id.rl_random);
        rv_random = findViewById(R.id.rv_random);
        ll_countdown = findViewById(R.id.ll_countdown);
        rv_countdown = findViewById(R.id.rv_countdown);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        tv_vip_submit_cart = findViewById(R.id.tv_vip_submit_cart);
        tv_submit_cart = findViewById(R.id.tv_submit_cart);


        // All five views route to the switch in onClick below.
        iv_self_mention_notice.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_top.setOnClickListener(this);
        tv_vip_submit_cart.setOnClickListener(this);
        tv_submit_cart.setOnClickListener(this);


        // Shows or hides the back-to-top button from the vertical scroll offset only. The content
        // and screen heights are read on every scroll event.
        sv_content.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int scrollV, int i2, int oldScrollV) {
                Log.e("Y轴移动的位置", oldScrollV + " ===== " + scrollV);

                // 内容高
                int scrollViewMeasuredHeight = sv_content.getChildAt(0).getMeasuredHeight();
                // 屏幕高度
                WindowManager wm = getWindowManager();
                int height = wm.getDefaultDisplay().getHeight();
                // Hides the button near the top and shows it only after a full screen height of
                // scrolling; offsets in between leave it as it was. For example, if 50dp is 150px
                // and the screen is 1920px high: 100 hides it, 1000 changes nothing, 2000 shows
                // it.
                if (scrollV <= DisplayUtils.dp2px(DetailsToGroupActivity.this, 50)) {
                    tv_top.setVisibility(View.INVISIBLE);
                } else {
                    if (scrollV >= height * 1) {
                        tv_top.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

    }

    @Override
    protected void initNetData() {
        // The launching Intent must carry a bundle with an actId string. Both requests below run
        // independently, so either may finish first.
        actId = getIntent().getExtras().getString("actId");
        getDetails();
        getShareUrl();
    }

    @Override
    protected void customDestroy() {
        // Drops pending countdown messages so the handler stops re-posting itself and stops
        // touching views after the activity is gone.
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_self_mention_notice:
                // The first tap fetches the rule and shows it from the callback; later taps reuse
                // the cached bean.
                if (ruleBean == null) {
                    getRule();
                } else {
                    showRuleDialog(ruleBean.getDesc());
                }
                break;
            case R.id.tv_share:
                // groupGoodsBean is set only once the details have loaded, so the share poster is
                // never built from empty data.
                if (groupGoodsBean != null)
                    showShareDialog();
                break;
            case R.id.tv_top:
                if (sv_content != null) {
                    //滑动到顶部
                    sv_content.smoothScrollTo(0, 0);
                }
                break;
            case R.id.tv_vip_submit_cart:
                // Login is checked first; an anonymous user is sent to LoginActivity and nothing
                // else runs.
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    showToast("请先登录");
                    startActivity(LoginActivity.class);
                    return;
                }
                // Only a stored value of exactly "0" counts as non-VIP here.
                if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip).equals("0")) {
                    showToast("非vip不能独享成团");
                    return;
                }
                // Status 0 gives a toast. Status 2 or any other value matches neither check, so
                // the tap does nothing.
                if (actStatus == 0) {
                    showToast("活动未在进行中");
                    return;
                }
                if (actStatus == 1) {
                    // groupType has to be set before submitGroup, because the request body and the
                    // success callback both read the field.
                    groupType = 2;
                    submitGroup();
                }
                break;
            case R.id.tv_submit_cart:
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    showToast("请先登录");
                    startActivity(LoginActivity.class);
                    return;
                }
                // Same gates as the VIP button, minus the VIP check; a finished activity (status
                // 2) again does nothing.
                if (actStatus == 0) {
                    showToast("活动未在进行中");
                    return;
                }
                if (actStatus == 1) {
                    groupType = 1;
                    submitGroup();
                }
                break;
        }
    }

    /**
     * 初始化随机电话
     */
    private void initRandomTel() {
        // Sets up the vertically scrolling phone list, and start() begins its automatic polling.
        // setDataView calls this only for a running activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_random.setLayoutManager(layoutManager);
        randomTelAdapter = new RandomTelAdapter(this);
        rv_random.setAdapter(randomTelAdapter);
        rv_random.start();
    }

    /**
     * 初始化随机开团列表
     */
    private void initRandomCountdown() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_countdown.setLayoutManager(layoutManager);
        // The adapter is created fresh here. spikeBb pushes each new countdown string into it.
        randomCountdownAdapter = new RandomCountdownAdapter(this);
        rv_countdown.setAdapter(randomCountdownAdapter);
        randomCountdownAdapter.setOnItemClickListener(new RandomCountdownAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The first tap on any row downloads the avatars and opens the dialog from the
                // callback; later taps open it straight away from the cached list.
                if (randomUserLogos == null) {
                    getRandomUserLogo(position);
                } else {
                    showJoinGroupDialog(position);
                }
            }
        });
    }

    /**
     * Remaining milliseconds until the activity ends. spikeAa sets it, timeHandler counts it down,
     * and spikeBb formats it.
     */
    private long diff = 0;

    /**
     * 获取倒计时
     */
    private void spikeAa() {
        // Computes the end time minus the server time and starts the ticker at once. If parsing
        // throws, diff keeps its previous value (0 on first load), so the first message finds it
        // not positive and hides the countdown list; an end time already passed has the same
        // effect.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date start;
        Date end;
        try {
            end = df.parse(endTime);
            start = df.parse(serverTime);
            diff = end.getTime() - start.getTime();
        } catch (Exception e) {

        }
        timeHandler.sendEmptyMessage(COUNT_DOWN);
    }

    private String hh = "";
    private String mm = "";
    private String ss = "";

    /**
     * Breaks diff into days, hours, minutes and seconds. For example, diff = 90,061,000 gives day
     * 1, hour 25 − 24 = 1, min 1501 − 1440 − 60 = 1, and s 90061 − 86400 − 3600 − 60 = 1.
     */
    private void spikeBb() {
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        // Folds the days back into the hours, so the display never shows a day part: the example
        // above becomes "25:01:01". Each part below one digit gets a leading zero.
        long hour2 = hour + day * 24;
        if (hour2 >= 10) {
            hh = hour2 + "";
        } else {
            hh = "0" + hour2;
        }
        if (min >= 10) {
            mm = min + "";
        } else {
            mm = "0" + min;
        }
        if (s >= 10) {
            ss = s + "";
        } else {
            ss = "0" + s;
        }
        // The adapter receives the whole "HH:mm:ss" string on every tick.
        randomCountdownAdapter.setMinute(hh + ":" + mm + ":" + ss);
    }

    /**
     * 活动结束回调
     */
    private void spikeCc() {
        // Runs once, when diff is no longer positive. The handler then stops re-posting, so the
        // list stays hidden.
        ll_countdown.setVisibility(View.GONE);
    }

    // ---------------------------倒计时定时器--------------------------------
    private static final int COUNT_DOWN = 0;
    /**
     * Each message subtracts one second, redraws, and re-posts itself after 1000 ms. The first
     * message, from spikeAa, has no delay. With diff = 3000 the display goes 00:00:02, 00:00:01,
     * 00:00:00, then the next message sees 0 and hides the list.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (diff > 0) {
                diff = diff - 1000;
                spikeBb();
                this.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
            } else {
                spikeCc();
            }
        }
    };

    /**
     * 截图
     */
    private void resBitmap(RelativeLayout rl_content){
        //获取RelativeLayout实际高度（解决异步问题）
        Bitmap bmp = Bitmap.createBitmap(rl_content.getMeasuredWidth(),
                rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE); // 防止透明背景变黑
        // Drawing over the white fill makes transparent parts white in the JPEG, which has no
        // alpha channel.
        rl_content.draw(canvas);
        savePictureToLocal(bmp, System.currentTimeMillis() + "_share.jpg");
    }

    /**
     * 保存bitmap到本地
     *  @param fileName
     */
    public void savePictureToLocal(Bitmap bm, String fileName) {
        // A null bitmap returns quietly, with no toast.
        if (bm == null) {
            return;
        }
        try {
            // The "crm" folder under external storage is created if missing. FileOutputStream
            // truncates any existing file of the same name.
            File file = new File(Environment.getExternalStorageDirectory() + "/crm");
            if (!file.exists()) {
                file.mkdirs();
            }
            File imageFile = new File(file, fileName);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // Quality 100 keeps the highest JPEG quality. The finally block closes the stream
                // even when compress or flush throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            // Reached only when writing succeeded; an exception anywhere above, including folder
            // or file creation, shows the failure toast instead.
            Toast.makeText(this, "保存成功，请前往图库查看", Toast.LENGTH_SHORT).show();
            saveImageToGallery(imageFile, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存文件到本地图库
     *
     * @param picture
     */
    public void saveImageToGallery(File picture, String fileName) {
        try {
            // Asks the media scanner to index the file through its file Uri, so the image appears
            // in the gallery. Failures are only printed.
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // 其次把文件插入到系统图库
            Uri uri = Uri.fromFile(picture);
            intentBc.setData(uri);
            DetailsToGroupActivity.this.sendBroadcast(intentBc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission(RelativeLayout rl_content) {
        // When the write permission is missing, the capture is kept in saveAfterPermission and
        // both storage permissions are requested under code 103, instead of drawing now. When the
        // permission is granted, the bitmap is saved straight away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            saveAfterPermission = () -> resBitmap(rl_content);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
        } else {
            resBitmap(rl_content);
        }

    }

    /**
     * 分享图片弹框
     */
    private void showShareDialog() {
        AlertDialog dialog;

        // Builds the share poster from the current beans and dataUrl. Only the save button writes
        // anything to storage.
        View view = LayoutInflater.from(this).inflate(R.layout.view_to_share_group, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        final RelativeLayout rl_content = view.findViewById(R.id.rl_content);
        ImageView iv_group_logo = view.findViewById(R.id.iv_group_logo);
        TextView tv_group_date = view.findViewById(R.id.tv_group_date);
        TextView tv_group_count = view.findViewById(R.id.tv_group_count);
        TextView tv_group_name = view.findViewById(R.id.tv_group_name);
        TextView tv_group_now_price = view.findViewById(R.id.tv_group_now_price);
        TextView tv_group_nomal_price = view.findViewById(R.id.tv_group_nomal_price);
        ImageView iv_ercode = view.findViewById(R.id.iv_ercode);
        TextView tv_share = view.findViewById(R.id.tv_share);
        TextView tv_save = view.findViewById(R.id.tv_save);

        // The dialog is shown before its views are filled; the setters below update the visible
        // dialog.
        dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.show();

        // Setting a listener makes the panel clickable, so its taps are handled here and do
        // nothing.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Uses only the first picture of the "@"-separated list and falls back to the default
        // image on load error.
        Glide.with(this).load(groupGoodsBean.getGoodsPics().split("@")[0]).error(R.mipmap.icon_default_green).into(iv_group_logo);
        // dataUrl is still empty if the QR request has not come back with the success code.
        Glide.with(this).load(dataUrl).into(iv_ercode);
        tv_group_date.setText("截止时间：" + groupActivityBean.getEndTime());
        tv_group_count.setText(groupActivityBean.getMemberLimit() + "人团");
        tv_group_name.setText("\t\t\t\t\t\t" + groupGoodsBean.getGoodsName());
        tv_group_now_price.setText("¥" + groupGoodsBean.getGroupPrice());
        tv_group_nomal_price.setText("¥" + groupGoodsBean.getNormalPrice());
        // Strikes through the normal price; invalidate redraws the view with the changed paint
        // flag.
        tv_group_nomal_price.getPaint().setStrikeThruText(true);
        tv_group_nomal_price.invalidate();

        // 分享图片
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取RelativeLayout实际高度（解决异步问题）
                Bitmap bmp = Bitmap.createBitmap(rl_content.getMeasuredWidth(),
                        rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE); // 防止透明背景变黑
                rl_content.draw(canvas);
            }
        });

        // 保存图库
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving goes through the permission check, which either captures now or defers
                // the capture.
                checkPermission(rl_content);
            }
        });

    }


    /**
     * 自提规则弹框
     */
    private void showRuleDialog(String str) {
        // Shows the pickup rules in a fixed-size box that only iv_close dismisses, because touches
        // outside are ignored.
        AlertDialog dialog;

        View view = LayoutInflater.from(this).inflate(R.layout.view_to_notice, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        TextView tv_content = view.findViewById(R.id.tv_content);


        dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Sized to the display, for example 1080×1920 gives 756×960 px. Applied to the inner panel
        // before show.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (d.getWidth() * 0.7), (int) (d.getHeight() * 0.5)); //控制dialog大小
        frameLayout.setLayoutParams(layoutParams);
        dialog.show();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tv_content.setText(str);
    }

    /**
     * 选择拼团弹框
     */
    private void showJoinGroupDialog(int position) {
        // Shows the goods and the avatars for one open group in the list. Its buttons repeat the
        // page's checks, but dismiss the sheet before submitting.
        AlertDialog dialog;

        View view = LayoutInflater.from(this).inflate(R.layout.view_to_join_group, null);
        LinearLayout frameLayout = view.findViewById(R.id.frameLayout);
        TextView tv_close = view.findViewById(R.id.tv_close);
        ImageView iv_group_logo = view.findViewById(R.id.iv_group_logo);
        TextView tv_group_count = view.findViewById(R.id.tv_group_count);
        TextView tv_group_name = view.findViewById(R.id.tv_group_name);
        TextView tv_group_now_price = view.findViewById(R.id.tv_group_now_price);
        TextView tv_group_nomal_price = view.findViewById(R.id.tv_group_nomal_price);
        RecyclerView rv_user_logos = view.findViewById(R.id.rv_user_logos);
        TextView tv_vip_submit_cart = view.findViewById(R.id.tv_vip_submit_cart);
        TextView tv_submit_cart = view.findViewById(R.id.tv_submit_cart);


        // Turns the dialog into a bottom sheet: bottom gravity, full width, content height, no
        // decor padding.
        dialog = new AlertDialog.Builder(this, R.style.ActionSheetDialogStyle).create();
        dialog.setView(view);
        Window window = dialog.getWindow();
        //设置位置
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Unlike the share poster, this loads goodsLogo rather than the first goods picture.
        Glide.with(this).load(groupGoodsBean.getGoodsLogo()).error(R.mipmap.icon_default_green).into(iv_group_logo);
        tv_group_count.setText(groupActivityBean.getMemberLimit() + "人团");
        tv_group_name.setText("\t\t\t\t\t\t" + groupGoodsBean.getGoodsName());
        tv_group_now_price.setText("¥" + groupGoodsBean.getGroupPrice());
        tv_group_nomal_price.setText("¥" + groupGoodsBean.getNormalPrice());
        tv_group_nomal_price.getPaint().setStrikeThruText(true);
        tv_group_nomal_price.invalidate();

        List<String> subList = new ArrayList<>();

        //position 0 取前 groupMembers 个头像，其余取剩下的头像
        if (position == 0) {
            subList = randomUserLogos.subList(0, 1 * groupMembers);
        } else {
            subList = randomUserLogos.subList(1 * groupMembers, randomUserLogos.size());
        }
        RandomUserLogoAdapter randomUserLogoAdapter;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_user_logos.setLayoutManager(layoutManager);
        randomUserLogoAdapter = new RandomUserLogoAdapter(this, subList);
        rv_user_logos.setAdapter(randomUserLogoAdapter);

        /**
         * 关闭
         */
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        /**
         * 单独开团
         */
        tv_vip_submit_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    showToast("请先登录");
                    startActivity(LoginActivity.class);
                    return;
                }
                if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isVip).equals("0")) {
                    showToast("非vip不能独享成团");
                    return;
                }
                if (actStatus == 0) {
                    showToast("活动未在进行中");
                    return;
                }
                // Same order as the page button: login, VIP, status. Dismissing first means the
                // sheet is closed before the order request is sent.
                if (actStatus == 1) {
                    dialog.dismiss();
                    groupType = 2;
                    submitGroup();
                }
            }
        });

        /**
         * 参与开团
         */
        tv_submit_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    showToast("请先登录");
                    startActivity(LoginActivity.class);
                    return;
                }
                if (actStatus == 0) {
                    showToast("活动未在进行中");
                    return;
                }
                // The normal join also sets groupType to 1 just before submitting.
                if (actStatus == 1) {
                    dialog.dismiss();
                    groupType = 1;
                    submitGroup();
                }
            }
        });
    }

    /**
     * 设置轮播图
     */
    private void setBannerView(List<String> bannerUrl) {
        // The creator builds a full-size ImageView for each page, and updateUI loads that page's
        // URL into it. The banner is then reset to its first page.
        bannerView.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }

            @Override
            public void updateUI(Context context, View view, int position, String data) {
                Glide.with(context).load(data).into((ImageView) view);
            }
        }, bannerUrl);
        bannerView.setCurrentItem(0);
    }

    /**
     * 设置界面数据
     */
    private void setDataView(ResultsData<GroupDetailsBean> resultsData) {
        // Requires a non-null data object containing both the activity and the goods beans. Every
        // later step reads these fields.
        groupDetailsBean = resultsData.getData();
        groupActivityBean = groupDetailsBean.getGroupActivity();
        groupGoodsBean = groupDetailsBean.getGroupGoods();

        // The banner gets every "@"-separated picture, while the share poster uses only the first.
        setBannerView(Arrays.asList(groupGoodsBean.getGoodsPics().split("@")));
        // Picks the headline time by status. A status outside 0–2 leaves the label and notice as
        // they were.
        if (groupActivityBean.getActStatus() == 0) {
            tv_join_group_notice.setVisibility(View.VISIBLE);
            tv_join_group_time.setText("开始时间: " + groupActivityBean.getStartTime());
        } else if (groupActivityBean.getActStatus() == 1) {
            tv_join_group_notice.setVisibility(View.GONE);
            tv_join_group_time.setText("截止时间: " + groupActivityBean.getEndTime());
        } else if (groupActivityBean.getActStatus() == 2) {
            tv_join_group_notice.setVisibility(View.GONE);
            tv_join_group_time.setText("活动结束");
        }

        tv_group_name.setText("\t\t\t\t\t\t\t" + groupActivityBean.getGoodsName());
        // memberLimit must be an integer string; parseInt throws on anything else.
        groupMembers = Integer.parseInt(groupActivityBean.getMemberLimit());
        tv_group_count.setText(groupActivityBean.getMemberLimit() + "人团");

        tv_goods_price.setText("¥" + groupGoodsBean.getGroupPrice());
        tv_group_now_price.setText("¥" + groupGoodsBean.getGroupPrice());
        tv_group_nomal_price.setText("¥" + groupGoodsBean.getNormalPrice());
        tv_group_nomal_price.getPaint().setStrikeThruText(true);
        tv_group_nomal_price.invalidate();
        tv_self_mention_time.setText(TimeUtils.dataChange(groupActivityBean.getPickUpSelfStartTime()) + "~" + TimeUtils.dataChange(groupActivityBean.getPickUpSelfEndTime()));

        //网页
        wb.setWebViewClient(new WebViewClient());  //表示在WebView内部加载页面
        wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The HTML is built by DisplayUtils from the detail pictures and loaded with a null base
        // URL, so only absolute links resolve.
        wb.loadDataWithBaseURL(null, DisplayUtils.getHtmlDataToImg(groupGoodsBean.getGoodsDetailPics()), "text/html; charset=UTF-8", "utf-8", null);

        // From here on, actStatus also gates the purchase buttons.
        actStatus = groupActivityBean.getActStatus();
        if (actStatus == 0) {
            tv_sale_count.setText("销量0件");
            rl_random.setVisibility(View.GONE);
            ll_countdown.setVisibility(View.GONE);
        } else if (actStatus == 1) {
            // Only the running state starts the ticker, the list and the countdown. Calling
            // setDataView again would run these initialisers again.
            tv_sale_count.setText("销量" + groupGoodsBean.getSellNum() + "件");
            rl_random.setVisibility(View.VISIBLE);//随机电话号码
            ll_countdown.setVisibility(View.VISIBLE);//随机开团列表
            initRandomTel();
            initRandomCountdown();
            serverTime = resultsData.getData().getServerTime();
            endTime = resultsData.getData().getGroupActivity().getEndTime();
            // serverTime and endTime must be set before spikeAa parses them.
            spikeAa();//活动结束倒计时
        } else if (actStatus == 2) {
            tv_sale_count.setText("销量" + groupGoodsBean.getSellNum() + "件");
            rl_random.setVisibility(View.GONE);
            ll_countdown.setVisibility(View.GONE);
        }
    }

    /**
     * 获取详情
     */
    private void getDetails() {
        // Loads the activity and its goods for actId; a successful reply goes through setDataView.
        Map<String, String> map = new HashMap<>();
        map.put("method", "group_act_goods_detail");
        map.put("actId", actId);

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Only the statusCode string "100000" leads to parsing; any other code shows
                    // statusStr. A JSON error is only printed.
                    if ("100000".equals(statusCode)) {
                        Type type = new TypeToken<ResultsData<GroupDetailsBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ResultsData<GroupDetailsBean> resultsData = gson.fromJson(result, type);
                        setDataView(resultsData);
                    } else {
                        showToast(statusStr);
                    }
                } catch (JSONException e) {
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

    /**
     * 分享二维码
     */
    private void getShareUrl() {
        // Requests the share QR image for this activity; the reply fills dataUrl for the share
        // dialog.
        Map<String, String> map = new HashMap<>();
        map.put("method", "group_share_qr_code");
        map.put("actId", actId);
        map.put("from", "APP_Android");
        map.put("version", "1.0.0");

        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if ("100000".equals(statusCode)) {
                        // The QR address is read as a plain string from the data field.
                        dataUrl = jsonObject.optString("data");
                    } else {
                        showToast(statusStr);
                    }
                } catch (JSONException e) {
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

    /**
     * 获取自提规则
     */
    private void getRule() {
        // Fetches the pickup rule text by its fixed code. Unlike the other requests, the reply is
        // parsed without checking statusCode.
        Map<String, String> map = new HashMap<>();
        map.put("method", "grh_desc");
        map.put("code", "GROUP-ORDER-DESC");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsData<RuleBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResultsData<RuleBean> resultsData = gson.fromJson(result, type);
                    // ruleBean is assigned before use. If data is null, getDesc throws, the catch
                    // prints it, and ruleBean stays null, so the next tap asks again.
                    ruleBean = resultsData.getData();
                    showRuleDialog(ruleBean.getDesc());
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


    /**
     * 获取随机头像
     */
    private void getRandomUserLogo(int position) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "get_random_user_logo");
        // Asks for twice the group size, so each half can fill one row's dialog: groupMembers 3
        // sends "6".
        map.put("size", groupMembers * 2 + "");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsList<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResultsList<String> resultsList = gson.fromJson(result, type);
                    // Cached before the dialog opens. If data comes back null, the list stays null
                    // and the next tap requests it again.
                    randomUserLogos = resultsList.getData();
                    showJoinGroupDialog(position);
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


    /**
     * 提交成团
     */
    private void submitGroup() {
        // Sends the order for actId using the stored user, firm and token values with self-pickup.
        // groupType is read when the request body is built.
        Map<String, String> map = new HashMap<>();
        map.put("method", "shop_cart_submit_group");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        // source is the literal "userId" joined to the stored user id. sign is filled from the
        // stored value under SharedPreferencesUtil.secretKey.
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("pickUpMethod", "1"); // 自提
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        // The address id is left empty, matching pickUpMethod "1".
        map.put("addrId", "");

        map.put("actId", actId);
        map.put("type", groupType + "");// 拼团类型 1-普通用户 2-vip用户

        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // On the success code, the next screen receives actId, groupType and the whole
                    // raw reply to parse. Other codes only show statusStr.
                    if ("100000".equals(statusCode)) {
                        Intent intent = new Intent(DetailsToGroupActivity.this, SubmitGroupOrderActivity.class);
                        intent.putExtra("actId", actId);
                        // groupType is read again when the reply arrives, so a button pressed in
                        // between changes the value passed on.
                        intent.putExtra("groupType", groupType);
                        intent.putExtra("result", result);
                        startActivity(intent);
                    } else {
                        showToast(statusStr);
                    }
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
