/*
 * Shows the outcome of a paid group-buy order. On start it posts the order code from the intent to
 * the server, parses the reply with Gson into an OrderDetailsToGroupBean, and fills the product
 * header, the member avatar row and the status line from it. When the reply carries a group
 * activity, a second request fetches a share image address into dataUrl. The invite button opens a
 * dialog that repeats the product card with that image; its save button checks storage permission,
 * draws the card into a bitmap, writes it as a JPEG to external storage and asks the media scanner
 * to index it. goodsList, groupInfo, tmBean and dataUrl are filled by the network callbacks and
 * read later by the dialog, so what the dialog shows depends on which replies have arrived.
 */
package com.fenmerix.guoranhao.activity.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.adapter.RandomUserLogoAdapter;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.OrderDetailsToGroupBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsToGroup0Activity extends BaseActivity {

    /**
     * Empty until setDataView replaces it with the order's detail list; both the header and the
     * share dialog use only its first entry.
     */
    private List<OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean> goodsList = new ArrayList<>();
    private RandomUserLogoAdapter randomUserLogoAdapter;
    private ImageView iv_group_logo;
    private TextView tv_group_count, tv_group_name, tv_group_now_price, tv_group_nomal_price;
    private TextView tv_show_details, tv_invite_friends, tv_group_result;
    private RecyclerView rv_group_member;
    /**
     * One entry per member slot of the group: a member's logo for filled slots and the string "no"
     * for open ones; the adapter is built over this same list instance.
     */
    private List<String> randomUserLogos = new ArrayList<>();
    private OrderDetailsToGroupBean groupBean;
    private OrderDetailsToGroupBean.OrderInfoBean orderInfo;
    private OrderDetailsToGroupBean.GroupInfoBean groupInfo;
    private OrderDetailsToGroupBean.GroupActivityBean tmBean;
    /**
     * dataUrl starts as an empty string and is set only by a successful share-code reply;
     * OrderCode comes from the intent extra and is sent with the detail request.
     */
    private String dataUrl = "", OrderCode;

    @Override
    protected void initView() {
        setTitle("支付成功");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_group_logo = (ImageView) findViewById(R.id.iv_group_logo);
        tv_group_count = (TextView) findViewById(R.id.tv_group_count);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_group_now_price = (TextView) findViewById(R.id.tv_group_now_price);
        tv_group_nomal_price = (TextView) findViewById(R.id.tv_group_nomal_price);
        tv_group_result = (TextView) findViewById(R.id.tv_group_result);

        rv_group_member = (RecyclerView) findViewById(R.id.rv_group_member);
        // Member avatars scroll sideways in a single row.
        rv_group_member.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        randomUserLogoAdapter = new RandomUserLogoAdapter(this, randomUserLogos);
        rv_group_member.setAdapter(randomUserLogoAdapter);

        tv_show_details = (TextView) findViewById(R.id.tv_show_details);
        tv_invite_friends = (TextView) findViewById(R.id.tv_invite_friends);

        // The activity itself handles these clicks; onClick dispatches on the view id.
        tv_show_details.setOnClickListener(this);
        tv_invite_friends.setOnClickListener(this);

    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_order_details_group0;
    }

    @Override
    protected void initNetData() {
        // getDetails sends this value as "orderCode", so it must be read before the request is
        // made.
        OrderCode = getIntent().getStringExtra("OrderCode");
        Log.e("zs---订单编号", OrderCode);
        getDetails();
    }

    @Override
    protected void customDestroy() {
    }

    @Override
    public void onClick(View v) {
        // Only these two ids are handled; any other click is ignored.
        switch (v.getId()) {
            case R.id.tv_show_details://查看详情

                Intent intent = new Intent(this, OrderDetailsToGroupActivity.class);
                intent.putExtra("OrderCode", OrderCode);
                startActivity(intent);
                // Finishing here means that going back from the details screen skips this result
                // page.
                finish();

                break;
            case R.id.tv_invite_friends://邀请好友
                showShareDialog();
                break;
        }
    }

    /**
     * Draws the card at its last measured size onto a bitmap and saves it. The canvas is filled
     * white first because JPEG has no alpha, so transparent areas would not otherwise come out
     * white. The file name is the current millisecond time followed by "_share.jpg", so saves in
     * different milliseconds never collide.
     */
    private void resBitmap(RelativeLayout rl_content) {

        // The layout must already be measured, since createBitmap rejects a zero width or height;
        // ARGB_4444 stores two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(rl_content.getMeasuredWidth(), rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        rl_content.draw(canvas);
        savePictureToLocal(bitmap, System.currentTimeMillis() + "_share.jpg");

    }

    /**
     * A null bitmap returns at once with no toast. Otherwise the file goes into a "crm" folder
     * under the external storage root, and any I/O error ends in the failure toast.
     */
    public void savePictureToLocal(Bitmap finalBitmap, String name) {
        if (finalBitmap == null) return;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/crm");
            if (!file.exists()) {
                // If the folder cannot be created, opening the stream below throws and the catch
                // block reports the failure.
                file.mkdirs();
            }
            File myFile = new File(file, name);
            if (!myFile.exists()) {
                // A file that already has this name is kept and overwritten by the stream below.
                myFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(myFile);
            try {
                // Quality 100 is the highest JPEG setting; the finally block closes the stream
                // even when compress or flush throws.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The toast and the gallery scan only run if every step above succeeded. Any exception
            // skips both and shows a failure toast instead.
            Toast.makeText(this, "保存成功，请前往图库查看", Toast.LENGTH_SHORT).show();
            saveImageToGallery(myFile, name);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }


    public void saveImageToGallery(File file, String name) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPermission(RelativeLayout rl_content) {

        // The request is made when the write permission is missing; with it granted, the save
        // goes ahead. Request code 103 identifies this request in the permission result
        // callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //  没有权限，申请权限
            saveAfterPermission = () -> resBitmap(rl_content);
            // Write and read access are requested together in one dialog.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    103);
        } else {
            //有权限，执行保存操作
            resBitmap(rl_content);
        }
    }


    /**
     * Builds a new dialog view on every tap, so each opening reflects the fields as they stand at
     * that moment.
     */
    private void showShareDialog() {

        // The view is inflated with no parent because the dialog becomes its container through
        // setView.
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_to_share_group, null);
        LinearLayout frameLayout = (LinearLayout) inflate.findViewById(R.id.frameLayout);
        RelativeLayout rl_content = (RelativeLayout) inflate.findViewById(R.id.rl_content);
        ImageView iv_group_logo = (ImageView) inflate.findViewById(R.id.iv_group_logo);
        TextView tv_group_date = (TextView) inflate.findViewById(R.id.tv_group_date);
        TextView tv_group_count = (TextView) inflate.findViewById(R.id.tv_group_count);
        TextView tv_group_name = (TextView) inflate.findViewById(R.id.tv_group_name);
        TextView tv_group_now_price = (TextView) inflate.findViewById(R.id.tv_group_now_price);
        TextView tv_group_nomal_price = (TextView) inflate.findViewById(R.id.tv_group_nomal_price);
        ImageView iv_ercode = (ImageView) inflate.findViewById(R.id.iv_ercode);
        TextView tv_share = (TextView) inflate.findViewById(R.id.tv_share);
        TextView tv_save = (TextView) inflate.findViewById(R.id.tv_save);

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        alertDialog.setView(inflate);
        alertDialog.show();
        // The empty listener makes the outer layout clickable, so taps on it are consumed there
        // and do nothing.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // goodsList stays empty until setDataView has run, so the card stays blank before that;
        // tmBean and groupInfo are only assigned there.
        if (goodsList.size() > 0) {
            // The first order line is treated as the group's product.
            OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean orderDetailsListBean = goodsList.get(0);
            Glide.with(this)
                    .load(orderDetailsListBean.getGoodsLogo())
                    .error(R.mipmap.icon_default_green)
                    .into(iv_group_logo);

            // The image loads from whatever dataUrl holds when the dialog opens; a share reply
            // that arrives later does not update a dialog that is already open.
            Glide.with(this)
                    .load(dataUrl)
                    .into(iv_ercode);

            if (tmBean != null) {
                tv_group_date.setText("截止时间：" + tmBean.getEndTime());
            }
            // groupInfo is assigned in setDataView before goodsList, so it is set whenever this
            // branch runs.
            tv_group_count.setText(groupInfo.getMemberLimit() + "人团");
            // Six leading tab characters indent the product name inside the card.
            tv_group_name.setText("\t\t\t\t\t\t" + orderDetailsListBean.getGoodsName());
            tv_group_now_price.setText("¥" + orderDetailsListBean.getNowPrice());
            tv_group_nomal_price.setText("¥" + orderDetailsListBean.getNomalPrice());
            // The strike-through is added to the paint's existing flags.
            tv_group_nomal_price.getPaint().setStrikeThruText(true); //设置中划线
            tv_group_nomal_price.invalidate();
        }

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Bitmap.createBitmap(rl_content.getMeasuredWidth(), rl_content.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                rl_content.draw(canvas);

            }
        });
        // Saving goes through the permission check rather than calling resBitmap directly.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(rl_content);
            }
        });

    }

    /**
     * Stores the parsed reply in fields, starts the share-code request when a group activity is
     * present, then fills the avatar row, the status text and the product header in that order.
     */
    private void setDataView(ResultsData<OrderDetailsToGroupBean> resultsData) {
        groupBean = resultsData.getData();
        orderInfo = groupBean.getOrderInfo();
        groupInfo = groupBean.getGroupInfo();
        // The group activity is typed as Object, so Gson gives it a generic form; converting it
        // back to JSON and parsing it again yields a GroupActivityBean. The check skips this when
        // its text form is empty, for example an empty string in the reply.
        Object groupActivity = groupBean.getGroupActivity();
        if (!TextUtils.isEmpty(groupActivity.toString())) {
            String toJson = new Gson().toJson(groupActivity);
            tmBean = new Gson().fromJson(toJson, OrderDetailsToGroupBean.GroupActivityBean.class);
            // The share request needs both the activity id and the group id, so it can only start
            // at this point.
            getShareUrl(tmBean.getId(), groupInfo.getId());
        }
        /**
         * 填充成员头像
         */
        int memberLimit = groupInfo.getMemberLimit();
        List<OrderDetailsToGroupBean.GroupInfoBean.MembersBean> members = groupInfo.getMembers();
        // Example: a limit of 5 with 3 members first gives five "no" entries, then the loop below
        // overwrites indexes 0 to 2 with the members' logos, leaving two open slots.
        for (int i = 0; i < memberLimit; i++) {
            randomUserLogos.add("no");
        }
        for (int i = 0; i < members.size(); i++) {
            randomUserLogos.set(i, members.get(i).getLogo());
        }
        randomUserLogoAdapter.setData(randomUserLogos);

        int memberStatus = groupInfo.getStatus();
        orderInfo.getOrderStatus();

        // Status 0 is in progress, 1 is succeeded and 2 is failed; any other value leaves the text
        // and the invite button as they were.
        switch (memberStatus) {
            case 0://1--拼团中：还差几人拼成
                // Example: a limit of 5 with 3 members shows "还剩2人拼成".
                tv_group_result.setText("还剩" + (memberLimit - members.size()) + "人拼成");
                tv_invite_friends.setVisibility(View.VISIBLE);
                break;
            case 1://1--拼团成功：已拼成/已拼成(已享VIP特权)
                // A successful group with fewer members than its limit shows the VIP variant of
                // the text.
                if (memberLimit != members.size()) {//已拼成(已享VIP特权)
                    tv_group_result.setText("已拼成(已享VIP特权)");
                } else {
                    tv_group_result.setText("已拼成");
                }
                tv_invite_friends.setVisibility(View.GONE);
                break;
            case 2://1--拼团失败：拼团失败
                tv_group_result.setText("拼团失败");
                tv_invite_friends.setVisibility(View.GONE);
                break;
        }


        // Replacing the field here is what lets the share dialog show the product afterwards.
        goodsList = orderInfo.getOrderDetailsList();
        if (goodsList.size() > 0) {
            OrderDetailsToGroupBean.OrderInfoBean.OrderDetailsListBean orderDetailsListBean = goodsList.get(0);
            Glide.with(this)
                    .load(orderDetailsListBean.getGoodsLogo())
                    .error(R.mipmap.icon_more)
                    .into(iv_group_logo);

            // Sets the same header fields that the dialog sets, but uses a different fallback
            // image when the logo fails to load.
            tv_group_count.setText(memberLimit + "人团");
            tv_group_name.setText("\t\t\t\t\t\t" + orderDetailsListBean.getGoodsName());
            tv_group_now_price.setText("¥" + orderDetailsListBean.getNowPrice());
            tv_group_nomal_price.setText("¥" + orderDetailsListBean.getNomalPrice());
            tv_group_nomal_price.getPaint().setStrikeThruText(true); //设置中划线
            tv_group_nomal_price.invalidate();
        }


    }

    /**
     * Posts the order-detail request with the stored user id, token and secret key. "source" is
     * the literal "userId" followed by the id, e.g. 42 gives "userId42". A parse error or any
     * exception from setDataView shows "加载失败".
     */
    private void getDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "group_order_detail");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        params.put("orderCode", OrderCode);

        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    // The TypeToken keeps the generic argument, so Gson builds the inner bean
                    // instead of a map.
                    Type type = new TypeToken<ResultsData<OrderDetailsToGroupBean>>() {
                    }.getType();
                    ResultsData<OrderDetailsToGroupBean> resultsData = new Gson().fromJson(result, type);
                    setDataView(resultsData);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("加载失败");
                }
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Requests the group's share QR code address for the given activity and group. Unlike the
     * detail request, this call is made without the activity argument.
     */
    private void getShareUrl(String actId, String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "group_share_qr_code");
        params.put("actId", actId);
        params.put("groupId", groupId);
        params.put("from", "APP_Android");
        params.put("version", "1.0.0");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Any code other than "100000" shows the server's status text and leaves
                    // dataUrl unchanged.
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                    } else {
                        // optString returns an empty string when "data" is missing.
                        dataUrl = jsonObject.optString("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onFinish() {
            }
        });
    }


}
