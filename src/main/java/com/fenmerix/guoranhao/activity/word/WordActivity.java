/*
 * Shows a promotional activity screen with two four-slot member grids, one for a group the user
 * launched and one for a group they joined, each pairing a member's avatar and name with one
 * character of a word, plus a list of group activities below. initNetData fires three independent
 * POST requests. Their callbacks fill statusBean (background image and dates), groupObjects (the
 * list) and activityInfo, which showActivityInfo unpacks into activityBean, createBean,
 * notCreateBean and goodsLibraryBean. The click handlers read those fields, so the status buttons
 * do nothing until the activity-info response has been processed. The share dialog builds a QR
 * poster URL from createBean ids, and saving it renders the card view to a JPEG on external
 * storage after a storage-permission check.
 */
package com.fenmerix.guoranhao.activity.word;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.details.DetailsToGroupActivity;
import com.fenmerix.guoranhao.adapter.GroupAdapter;
import com.fenmerix.guoranhao.adapter.WordMemberAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.GroupListBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.bean.RuleBean;
import com.fenmerix.guoranhao.bean.WordActivityInfo;
import com.fenmerix.guoranhao.bean.WordActivityStatusBean;
import com.fenmerix.guoranhao.bean.WordMemberBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_exchange_record;
    private TextView tv_rule;
    /**
     * Rule text cached after the first successful getRule call; while it is null, a tap on the
     * rule button fetches it again.
     */
    private RuleBean ruleBean = null;
    private RelativeLayout rl_word_bg;
    private ImageView iv_bg;
    private TextView tv_act_time;

    private RelativeLayout rl_word_launch;
    private RecyclerView rv_launch;
    private WordMemberAdapter launchMemberAdapter;
    /**
     * Backing list for the launched-group grid; initView fills it with exactly four blank slots
     * and showActivityInfo overwrites slots by index, so the list's size stays four.
     */
    private List<WordMemberBean> launchMembers = new ArrayList<>();
    private TextView tv_launch_status;
    private TextView tv_launch_desc;

    private RelativeLayout rl_word_join;
    private RecyclerView rv_join;
    private WordMemberAdapter joinMemberAdapter;
    /**
     * Backing list for the joined-group grid, kept at four slots in the same way as launchMembers.
     */
    private List<WordMemberBean> joinMembers = new ArrayList<>();
    private TextView tv_join_status;
    private TextView tv_join_desc;

    private RelativeLayout rl_word_group;
    private RecyclerView rv_group;
    private GroupAdapter groupAdapter;
    /**
     * Replaced by a new list instance in getGroupData; both the adapter and the item click
     * listener read this field, so they stay in step only because the same reference is passed to
     * setList.
     */
    private List<GroupListBean> groupObjects = new ArrayList<>();

    private WordActivityInfo activityInfo;
    private WordActivityInfo.NewActivityBean activityBean;
    /**
     * Group the current user launched; null until showActivityInfo finds a non-empty create value,
     * and the launch button ignores taps while it is null.
     */
    private WordActivityInfo.CreateBean createBean;
    /**
     * Group the user joined, built from the notCreate value with the same bean type as createBean;
     * the join button ignores taps while it is null.
     */
    private WordActivityInfo.CreateBean notCreateBean;
    private WordActivityInfo.GoodsLibraryBean goodsLibraryBean;

    /**
     * Filled only by getActivityStatus, independently of the activity-info request, so it may be
     * null whenever other code reads it.
     */
    private WordActivityStatusBean statusBean;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_word;
    }

    @Override
    protected void initView() {
        setTitle("活动");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_exchange_record = (TextView) findViewById(R.id.tv_exchange_record);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_exchange_record.setOnClickListener(this);
        tv_rule.setOnClickListener(this);

        rl_word_bg = (RelativeLayout) findViewById(R.id.rl_word_bg);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_act_time = findViewById(R.id.tv_act_time);

        // Seed four blank members per grid so each four-column grid shows four cells before any
        // data arrives. With two members, showActivityInfo fills slots 0 and 1 and leaves slots 2
        // and 3 blank.
        for (int i = 0; i < 4; i++) {
            launchMembers.add(new WordMemberBean("", "", ""));
        }
        for (int i = 0; i < 4; i++) {
            joinMembers.add(new WordMemberBean("", "", ""));
        }

        rl_word_launch = (RelativeLayout) findViewById(R.id.rl_word_launch);
        rv_launch = findViewById(R.id.rv_launch);
        launchMemberAdapter = new WordMemberAdapter(launchMembers, WordActivity.this);
        rv_launch.setLayoutManager(new GridLayoutManager(WordActivity.this, 4));
        rv_launch.setAdapter(launchMemberAdapter);
        tv_launch_status = findViewById(R.id.tv_launch_status);
        tv_launch_status.setOnClickListener(this);
        tv_launch_desc = findViewById(R.id.tv_launch_desc);

        rl_word_join = (RelativeLayout) findViewById(R.id.rl_word_join);
        rv_join = findViewById(R.id.rv_join);
        joinMemberAdapter = new WordMemberAdapter(joinMembers, WordActivity.this);
        rv_join.setLayoutManager(new GridLayoutManager(WordActivity.this, 4));
        rv_join.setAdapter(joinMemberAdapter);
        tv_join_status = findViewById(R.id.tv_join_status);
        tv_join_status.setOnClickListener(this);
        tv_join_desc = findViewById(R.id.tv_join_desc);

        rl_word_group = (RelativeLayout) findViewById(R.id.rl_word_group);
        rv_group = (RecyclerView) findViewById(R.id.rv_group);
        rv_group.setLayoutManager(new LinearLayoutManager(WordActivity.this, LinearLayoutManager.VERTICAL, false));
        groupAdapter = new GroupAdapter(groupObjects, WordActivity.this);
        rv_group.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only actStatus 0 or 1 opens the details screen; any other status ignores the
                // tap. The position indexes groupObjects as it is at click time, which is the list
                // last handed to the adapter.
                if (groupObjects.get(position).getActStatus() == 0 || groupObjects.get(position).getActStatus() == 1) {
                    Intent intent = new Intent(BaseActivity.getActivity(), DetailsToGroupActivity.class);
                    intent.putExtra("actId", groupObjects.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initNetData() {
        // The three requests run independently and may complete in any order. Nothing waits for
        // another response, which is why onClick checks createBean and notCreateBean for null and
        // why the share dialog tolerates a null statusBean.
        getGroupData();
        getActivityStatus();
        getActivityInfo_2();
    }

    @Override
    protected void customDestroy() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exchange_record://记录
                startActivity(WordExchangeRecordActivity.class);
                break;
            case R.id.tv_rule://规则
                // First tap fetches the rule and shows the dialog from the callback; later taps
                // reuse the cached bean without a request.
                if (ruleBean == null) {
                    getRule();
                } else {
                    showRuleDialog(ruleBean.getDesc());
                }
                break;
            case R.id.tv_launch_status:
                // createBean is assigned only inside showActivityInfo, after activityBean, so
                // passing this guard also means activityBean has already been assigned.
                if (createBean == null) {
                    return;
                }
                // Taps act only while actStatus is 1 or 2. A status-0 card opens the share dialog
                // only while actStatus is 1. A status-1 card branches on exchangeCodeStatus: 1
                // opens the submission form with the goods and group ids, and 2 opens the order
                // details of the latest exchange record.
                if (activityBean.getActStatus() == 1 || activityBean.getActStatus() == 2) {

                    if (createBean.getStatus() == 0) {
                        // 只有活动进行中才能邀请好友
                        if (activityBean.getActStatus() == 1) {
                            showShareDialog();
                        }
                    } else if (createBean.getStatus() == 1) {
                        if (createBean.getExchangeCodeStatus() == 1) {
                            Intent intent = new Intent(WordActivity.this, WordSubmitActivity.class);
                            intent.putExtra("goodsLibraryBean", goodsLibraryBean);
                            intent.putExtra("cuserId", createBean.getCuserId());
                            intent.putExtra("groupId", createBean.getGroupId());
                            intent.putExtra("activityId", createBean.getActivityId());
                            startActivity(intent);
                        } else if (createBean.getExchangeCodeStatus() == 2) {
                            // The record field can arrive as an empty string instead of an object;
                            // Gson serialises an empty string as two quote characters, so that
                            // case is skipped. Otherwise, re-serialising the value and parsing it
                            // back turns it into a typed NewExchangeRcdBean.
                            String json = new Gson().toJson(createBean.getNewExchangeRcd());
                            if (!json.equals("\"\"")) {
                                WordActivityInfo.CreateBean.NewExchangeRcdBean rcdBean = new Gson().fromJson(json, WordActivityInfo.CreateBean.NewExchangeRcdBean.class);
                                Intent intent = new Intent(WordActivity.this, WordOrderDetailsActivity.class);
                                intent.putExtra("exchangeRcdId", rcdBean.getId());
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;

            case R.id.tv_join_status:
                if (notCreateBean == null) {
                    return;
                }
                // Mirrors the launch button for the joined group, except that a status-0 card does
                // nothing here because the join side offers no invite action.
                if (activityBean.getActStatus() == 1 || activityBean.getActStatus() == 2) {
                    if (notCreateBean.getStatus() == 1) {
                        if (notCreateBean.getExchangeCodeStatus() == 1) {
                            Intent intent = new Intent(WordActivity.this, WordSubmitActivity.class);
                            intent.putExtra("goodsLibraryBean", goodsLibraryBean);
                            intent.putExtra("cuserId", notCreateBean.getCuserId());
                            intent.putExtra("groupId", notCreateBean.getGroupId());
                            intent.putExtra("activityId", notCreateBean.getActivityId());
                            startActivity(intent);
                        } else if (notCreateBean.getExchangeCodeStatus() == 2) {
                            String json = new Gson().toJson(notCreateBean.getNewExchangeRcd());
                            if (!json.equals("\"\"")) {
                                WordActivityInfo.CreateBean.NewExchangeRcdBean rcdBean = new Gson().fromJson(json, WordActivityInfo.CreateBean.NewExchangeRcdBean.class);
                                Intent intent = new Intent(WordActivity.this, WordOrderDetailsActivity.class);
                                intent.putExtra("exchangeRcdId", rcdBean.getId());
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取规则
     */

    private void getRule() {
        // The rule text is requested by a fixed method and code pair; the response's data object
        // is parsed as a RuleBean.
        Map<String, String> map = new HashMap<>();
        map.put("method", "grh_desc");
        map.put("code", "JZHD-DESC");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsData<RuleBean>>() {
                    }.getType();
                    ResultsData<RuleBean> resultsData = new Gson().fromJson(result, type);
                    // If the response carries no data, ruleBean stays null and getDesc throws
                    // inside the try, so nothing is shown and the next tap requests again.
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

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 提示框
     */
    private void showRuleDialog(String content) {
        final AlertDialog dialog;
        // The dialog view is inflated without a parent, so its sizes come from the layout params
        // set below rather than from a container.
        View view = LayoutInflater.from(this).inflate(R.layout.view_to_notice, null);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialog = builder.create();
        dialog.setView(view);
        // Touches outside the dialog do not close it; the close icon wired below dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Card size is 70% of the display width and 50% of its height. For example, a 1080x1920
        // display gives a 756x960 card, with the fractions truncated by the int casts.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams((int) (d.getWidth() * 0.7), (int) (d.getHeight() * 0.5));
        frameLayout.setLayoutParams(params);
        dialog.show();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Setting the text after show() still updates the visible dialog, since the same view
        // instance was attached to it.
        tv_content.setText(content);
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_to_share_word, null);
        LinearLayout frameLayout = (LinearLayout) view.findViewById(R.id.frameLayout);
        final RelativeLayout rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        RoundedImageView iv_activity_logo = view.findViewById(R.id.iv_activity_logo);
        RoundedImageView iv_ercode = view.findViewById(R.id.iv_ercode);
        TextView tv_share = view.findViewById(R.id.tv_share);
        TextView tv_save = view.findViewById(R.id.tv_save);
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialog = builder.create();
        dialog.setView(view);
        dialog.show();

        // Giving the card a click listener makes it clickable, so taps on it are consumed by the
        // card instead of passing through to views behind it.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The poster URL is built from the launched group's user, activity and group ids.
        // createBean is non-null here because onClick only calls this method after its null check.
        String qrcodeUrl = "https://api.shop.example/server/api.do?method=new_activity_invited_qr_code_poster&userId=" +
                createBean.getCuserId()+"&activityId=" + createBean.getActivityId() + "&groupId=" + createBean.getGroupId() +
                "&from=APP_Android&version=1.0.0";
        // Glide loads the poster image from that URL straight into the QR code view.
        Glide.with(WordActivity.this).load(qrcodeUrl).into(iv_ercode);
        // statusBean comes from getActivityStatus, a separate request, and is read here without
        // waiting for it, so it may still be null.
        Glide.with(WordActivity.this).load(statusBean == null ? null : statusBean.getActPic()).error(R.mipmap.icon_default_green).into(iv_activity_logo);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = Bitmap.createBitmap(rl_content.getMeasuredWidth(), rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                rl_content.draw(canvas);
            }
        });

        // Saving goes through checkPermission, which renders rl_content to a bitmap right away or
        // after requesting storage permission.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission(rl_content);
            }
        });
    }


    /**
     * Renders the given view into a bitmap of its measured size. The view must already have been
     * laid out, as it is once the dialog is showing, because createBitmap rejects a zero width or
     * height.
     */
    private void resBitmap(RelativeLayout rl_content2) {
        //调用布局转换方法
        Bitmap bitmap = Bitmap.createBitmap(rl_content2.getMeasuredWidth(), rl_content2.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha channel, so the canvas is filled white first to give transparent areas
        // of the view a white background in the saved file.
        canvas.drawColor(Color.WHITE);
        rl_content2.draw(canvas);
        // The current time in milliseconds prefixes the name, so saves made in different
        // milliseconds get different files.
        savePictureToLocal(bitmap, System.currentTimeMillis() + "_share.jpg");
    }

    /**
     * 保存到本地
     */
    public void savePictureToLocal(Bitmap mIvCode, String fileName) {
        // A null bitmap returns silently, without either toast.
        if (mIvCode == null) {
            return;
        }
        try {
            // Files go into a crm folder at the root of external storage; mkdirs creates any
            // missing parent folders.
            File path = new File(Environment.getExternalStorageDirectory() +  "/crm");
            if (!path.exists()) {
                path.mkdirs();
            }
            File imageFile = new File(path, fileName);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            // Opening a FileOutputStream truncates any existing file of the same name, so a
            // repeated name overwrites the earlier image.
            FileOutputStream out = new FileOutputStream(imageFile);
            try {
                // Quality 100 is the highest JPEG quality setting; flush runs before close, and
                // the finally block closes the stream even if compression throws.
                mIvCode.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            // The success toast shows before the gallery broadcast is sent.
            Toast.makeText(this, "保存成功，请前往图库查看", Toast.LENGTH_SHORT).show();
            saveImageToGallery(imageFile, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 让系统图库应用识别图片
     */
    public void saveImageToGallery(File mFile, String mFileName) {
        try {
            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(mFile));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态申请权限
     */
    private void checkPermission(RelativeLayout mIvCode) {
        // Without write permission, the save is stored in saveAfterPermission instead of running
        // now, and both storage permissions are requested with request code 103; with permission
        // already granted, the bitmap is saved at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            saveAfterPermission = () -> resBitmap(mIvCode);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 103);
        } else {
            resBitmap(mIvCode);
        }
    }

    /**
     * 活动状态
     */
    private void getActivityStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "new_activity_status");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Any statusCode other than this exact string hides the background section and
                    // shows the server's statusStr as a toast, without parsing data.
                    if (!"100000".equals(statusCode)) {
                        rl_word_bg.setVisibility(View.GONE);
                        showToast(statusStr);
                        return;
                    }
                    Type type = new TypeToken<ResultsData<WordActivityStatusBean>>() {
                    }.getType();
                    ResultsData<WordActivityStatusBean> resultsData = new Gson().fromJson(result, type);
                    // If data is missing, statusBean becomes null and the next line throws, which
                    // the catch swallows, leaving the default background and time text in place.
                    statusBean = resultsData.getData();
                    // If the activity picture fails to load, the bundled icon_word image is shown
                    // instead.
                    Glide.with(WordActivity.this).load(statusBean.getActPic()).error(R.mipmap.icon_word).into(iv_bg);
                    // Renders the start and end times joined by a tilde, after a fixed label.
                    tv_act_time.setText("活动时间：" + statusBean.getStartTime() + "~" + statusBean.getEndTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    /**
     * 拼团列表
     */
    private void getGroupData() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "group_act_index_list");
        // A single page of up to 100 entries is requested; the list never loads further pages.
        map.put("pageNum", "1");
        map.put("pageSize", "100");
        map.put("ignoreId", "");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    Type type = new TypeToken<ResultsListToPagination<GroupListBean>>() {
                    }.getType();
                    ResultsListToPagination<GroupListBean> resultsData = new Gson().fromJson(result, type);
                    // The new list replaces the field before being handed to the adapter, so the
                    // click listener and the adapter index the same list.
                    groupObjects = resultsData.getData().getObjects();
                    groupAdapter.setList(groupObjects);
                    // The group section is shown only when at least one entry came back and is
                    // hidden for an empty list.
                    if (groupObjects.size() > 0) {
                        rl_word_group.setVisibility(View.VISIBLE);
                    } else {
                        rl_word_group.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }

        });
    }

    /**
     * 显示活动信息
     */
    private void showActivityInfo() {
        // The goods and activity beans are assigned first because both onClick paths and the
        // status logic below read them.
        goodsLibraryBean = activityInfo.getGoodsLibrary();
        activityBean = activityInfo.getNewActivity();
        // The create value can be an empty string, null or an object. An empty string serialises
        // to two quote characters and is skipped; null serialises to the text null and parses back
        // to null, which the check below catches; an object is re-parsed into a typed CreateBean.
        String json = new Gson().toJson(activityInfo.getCreate());
        if (!json.equals("\"\"")) {
            createBean = new Gson().fromJson(json, WordActivityInfo.CreateBean.class);
            if (createBean != null) {
                // The trimmed word is split into per-character strings, passed through
                // DisplayUtils.splitWord, and entry i is paired with member i, so the word must
                // yield at least as many entries as there are members.
                List<String> words = DisplayUtils.splitWord(createBean.getWord().trim().split(""));
                List<WordActivityInfo.CreateBean.GroupNewMemberListBean> memberList = createBean.getGroupNewMemberList();
                // The member list may hold at most four entries, because set() on index four or
                // above throws for this four-slot list; fewer members leave the remaining slots
                // blank.
                for (int i = 0; i < memberList.size(); i++) {
                    WordActivityInfo.CreateBean.GroupNewMemberListBean memberListBean =
                            memberList.get(i);
                    launchMembers.set(i, new WordMemberBean(memberListBean.getFaceImgApp(),
                            memberListBean.getPetName(), words.get(i)));
                }
                launchMemberAdapter.setList(launchMembers);
                // Labels follow actStatus: 0 not started, 1 ongoing, 2 expired. Within the ongoing
                // state, card status 1 shows the exchange code and its deadline, 0 shows the
                // invite label, and -1 shows the code-expired label with the greyed background.
                if (activityBean.getActStatus() == 0) {
                    tv_launch_status.setText("活动未开始");
                    tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                    tv_launch_desc.setText("");
                } else if (activityBean.getActStatus() == 1) {
                    if (createBean.getStatus() == 1) {
                        tv_launch_status.setText("兑换码" + createBean.getExchangeCode());
                        tv_launch_desc.setText("兑换码有效期截止到" + createBean.getEndTime() + ", 请及时兑换奖励");
                    } else if (createBean.getStatus() == 0) {
                        tv_launch_status.setText("邀请好友");
                        tv_launch_desc.setText("");
                    } else if (createBean.getStatus() == -1) {
                        tv_launch_status.setText("兑换码过期");
                        tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                        tv_launch_desc.setText("");
                    }
                    // The exchange record is checked after the card status, so its label wins. For
                    // example, a status-1 card whose record has status 1 shows the pick-up label
                    // with its dates instead of the exchange code.
                    String json2 = new Gson().toJson(createBean.getNewExchangeRcd());
                    if (!json2.equals("\"\"")) {
                        WordActivityInfo.CreateBean.NewExchangeRcdBean newExchangeRcd =
                                new Gson().fromJson(json2, WordActivityInfo.CreateBean.NewExchangeRcdBean.class);
                        if (newExchangeRcd != null) {
                            if (newExchangeRcd.getStatus() == 0) {
                                tv_launch_status.setText("已提交申请，等待客服审核");
                                tv_launch_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 1) {
                                tv_launch_status.setText("去提货");
                                // Only the first ten characters of each pick-up time are shown; a
                                // shorter string throws, and that throw is caught in the
                                // activity-info callback after earlier labels have been set.
                                tv_launch_desc.setText("提货时间为" +
                                        newExchangeRcd.getPickUpStatTime().substring(0, 10) + "~" +
                                        newExchangeRcd.getPickUpEndTime().substring(0, 10) + "(具体时间以各个自提点营业时间为准)");
                            } else if (newExchangeRcd.getStatus() == 2) {
                                tv_launch_status.setText("奖励已领取");
                                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_launch_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 3) {
                                tv_launch_status.setText("自提超时");
                                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_launch_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == -1) {
                                tv_launch_status.setText("申请未通过");
                                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_launch_desc.setText("");
                            }
                        }
                    }
                } else if (activityBean.getActStatus() == 2) {
                    // The expired label and greyed background are set first as the default. A
                    // status-1 card then replaces them with the exchange code, and the invite
                    // background restores the active look.
                    tv_launch_status.setText("活动已过期");
                    tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                    if (createBean.getStatus() == 1) {
                        tv_launch_status.setText("兑换码" + createBean.getExchangeCode());
                        tv_launch_desc.setText("兑换码有效截止到" + createBean.getEndTime() + "，请及时兑换奖励");
                        tv_launch_status.setBackgroundResource(R.drawable.radius_word_invite);
                    } else if (createBean.getStatus() == -1) {
                        tv_launch_status.setText("兑换码过期");
                        tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                        tv_launch_desc.setText("");
                    }
                    // As in the ongoing branch, a non-empty exchange record overrides whatever the
                    // card status produced.
                    String json2 = new Gson().toJson(createBean.getNewExchangeRcd());
                    if (!json2.equals("\"\"")) {
                        WordActivityInfo.CreateBean.NewExchangeRcdBean newExchangeRcd =
                                new Gson().fromJson(json2, WordActivityInfo.CreateBean.NewExchangeRcdBean.class);
                        if (newExchangeRcd != null) {
                            if (newExchangeRcd.getStatus() == 0) {
                                tv_launch_status.setText("已提交申请，等待客服审核");
                                tv_launch_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 1) {
                                tv_launch_status.setText("去提货");
                                tv_launch_desc.setText("提货时间为" +
                                        newExchangeRcd.getPickUpStatTime().substring(0, 10) + "~" +
                                        newExchangeRcd.getPickUpEndTime().substring(0, 10) + "(具体时间以各个自提点营业时间为准)");
                            } else if (newExchangeRcd.getStatus() == 2) {
                                tv_launch_status.setText("奖励已领取");
                                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_launch_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 3) {
                                tv_launch_status.setText("自提超时");
                                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_launch_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == -1) {
                                tv_launch_status.setText("申请未通过");
                                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_launch_desc.setText("");
                            }
                        }
                    }
                }
            }
        } else {
            // With no launched group, only the not-started and expired states relabel the button;
            // while ongoing, it keeps the text and background from the layout.
            if (activityBean.getActStatus() == 0) {
                tv_launch_status.setText("活动未开始");
                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
            } else if (activityBean.getActStatus() == 2) {
                tv_launch_status.setText("活动已过期");
                tv_launch_status.setBackgroundResource(R.drawable.radius_word_over);
            }
        }

        // The joined-group card goes through the same empty-string and null handling as the create
        // value above.
        String json3 = new Gson().toJson(activityInfo.getNotCreate());
        if (!json3.equals("\"\"")) {
            notCreateBean = new Gson().fromJson(json3, WordActivityInfo.CreateBean.class);
            if (notCreateBean != null) {
                // Same per-character pairing as the launch grid: word entry i labels member i, and
                // more than four members would overflow the four join slots.
                List<String> words = DisplayUtils.splitWord(notCreateBean.getWord().trim().split(""));
                List<WordActivityInfo.CreateBean.GroupNewMemberListBean> memberList = notCreateBean.getGroupNewMemberList();
                for (int i = 0; i < memberList.size(); i++) {
                    WordActivityInfo.CreateBean.GroupNewMemberListBean memberListBean =
                            memberList.get(i);
                    joinMembers.set(i, new WordMemberBean(memberListBean.getFaceImgApp(),
                            memberListBean.getPetName(), words.get(i)));
                }
                joinMemberAdapter.setList(joinMembers);
                // Unlike the launch button, the join button is hidden when the activity has not
                // started and when the card is in the invite state, and shown for every other
                // label.
                if (activityBean.getActStatus() == 0) {
                    tv_join_status.setVisibility(View.GONE);
                    tv_join_status.setText("活动未开始");
                    tv_join_desc.setText("");
                } else if (activityBean.getActStatus() == 1) {
                    if (notCreateBean.getStatus() == 1) {
                        tv_join_status.setVisibility(View.VISIBLE);
                        tv_join_status.setText("兑换码" + notCreateBean.getExchangeCode());
                        tv_join_desc.setText("兑换码有效期截止到" + notCreateBean.getEndTime() + ", 请及时兑换奖励");
                    } else if (notCreateBean.getStatus() == 0) {
                        tv_join_status.setVisibility(View.GONE);
                        tv_join_status.setText("邀请好友");
                        tv_join_desc.setText("");
                    } else if (notCreateBean.getStatus() == -1) {
                        tv_join_status.setVisibility(View.VISIBLE);
                        tv_join_status.setText("兑换码过期");
                        tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                        tv_join_desc.setText("");
                    }
                    // The exchange record overrides the card-status label here too, and each
                    // record branch makes the button visible again.
                    String json4 = new Gson().toJson(notCreateBean.getNewExchangeRcd());
                    if (!json4.equals("\"\"")) {
                        WordActivityInfo.CreateBean.NewExchangeRcdBean newExchangeRcd =
                                new Gson().fromJson(json4, WordActivityInfo.CreateBean.NewExchangeRcdBean.class);
                        if (newExchangeRcd != null) {
                            if (newExchangeRcd.getStatus() == 0) {
                                tv_join_status.setVisibility(View.VISIBLE);
                                tv_join_status.setText("已提交申请，等待客服审核");
                                tv_join_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 1) {
                                tv_join_status.setVisibility(View.VISIBLE);
                                tv_join_status.setText("去提货");
                                tv_join_desc.setText("提货时间为" +
                                        newExchangeRcd.getPickUpStatTime().substring(0, 10) + "~" +
                                        newExchangeRcd.getPickUpEndTime().substring(0, 10) + "(具体时间以各个自提点营业时间为准)");
                            } else if (newExchangeRcd.getStatus() == 2) {
                                tv_join_status.setVisibility(View.VISIBLE);
                                tv_join_status.setText("奖励已领取");
                                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_join_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 3) {
                                tv_join_status.setVisibility(View.VISIBLE);
                                tv_join_status.setText("自提超时");
                                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_join_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == -1) {
                                tv_join_status.setVisibility(View.VISIBLE);
                                tv_join_status.setText("申请未通过");
                                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_join_desc.setText("");
                            }
                        }
                    }
                } else if (activityBean.getActStatus() == 2) {
                    // Expired defaults are set first and the button is made visible; status 1 or
                    // -1 and then any exchange record overwrite the label, as on the launch side.
                    tv_join_status.setText("活动已过期");
                    tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                    tv_join_status.setVisibility(View.VISIBLE);
                    if (notCreateBean.getStatus() == 1) {
                        tv_join_status.setText("兑换码" + notCreateBean.getExchangeCode());
                        tv_join_desc.setText("兑换码有效截止到" + notCreateBean.getEndTime() + "，请及时兑换奖励");
                        tv_join_status.setBackgroundResource(R.drawable.radius_word_invite);
                    } else if (notCreateBean.getStatus() == -1) {
                        tv_join_status.setText("兑换码过期");
                        tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                        tv_join_desc.setText("");
                    }
                    String json2 = new Gson().toJson(notCreateBean.getNewExchangeRcd());
                    if (!json2.equals("\"\"")) {
                        WordActivityInfo.CreateBean.NewExchangeRcdBean newExchangeRcd =
                                new Gson().fromJson(json2, WordActivityInfo.CreateBean.NewExchangeRcdBean.class);
                        if (newExchangeRcd != null) {
                            if (newExchangeRcd.getStatus() == 0) {
                                tv_join_status.setText("已提交申请，等待客服审核");
                                tv_join_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 1) {
                                tv_join_status.setText("去提货");
                                tv_join_desc.setText("提货时间为" +
                                        newExchangeRcd.getPickUpStatTime().substring(0, 10) + "~" +
                                        newExchangeRcd.getPickUpEndTime().substring(0, 10) + "(具体时间以各个自提点营业时间为准)");
                            } else if (newExchangeRcd.getStatus() == 2) {
                                tv_join_status.setText("奖励已领取");
                                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_join_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == 3) {
                                tv_join_status.setText("自提超时");
                                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_join_desc.setText("");
                            } else if (newExchangeRcd.getStatus() == -1) {
                                tv_join_status.setText("申请未通过");
                                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
                                tv_join_desc.setText("");
                            }
                        }
                    }
                }
            }
        } else {
            // With no joined group, only the not-started and expired states change the join
            // button; while ongoing, it keeps its layout defaults.
            if (activityBean.getActStatus() == 0) {
                tv_join_status.setText("活动未开始");
                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
            } else if (activityBean.getActStatus() == 2) {
                tv_join_status.setText("活动已过期");

                tv_join_status.setBackgroundResource(R.drawable.radius_word_over);
            }
        }
    }

    /**
     * 活动信息
     */
    private void getActivityInfo_2() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "new_activity_info");
        // The stored user id is sent as cuserId, so the response describes the groups of the user
        // currently saved in preferences.
        map.put("cuserId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    jsonObject.optString("statusStr");
                    // Any statusCode other than this exact string hides both member sections and
                    // returns without touching the other fields, so both status buttons keep
                    // ignoring taps.
                    if (!"100000".equals(statusCode)) {
                        rl_word_launch.setVisibility(View.GONE);
                        rl_word_join.setVisibility(View.GONE);
                        return;
                    }
                    Type type = new TypeToken<ResultsData<WordActivityInfo>>() {
                    }.getType();
                    ResultsData<WordActivityInfo> resultsData = new Gson().fromJson(result, type);
                    activityInfo = resultsData.getData();
                    // showActivityInfo runs inside this try, so an exception partway through is
                    // printed and swallowed, leaving any labels and fields already set by then in
                    // place.
                    showActivityInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
            }

        });
    }
}
