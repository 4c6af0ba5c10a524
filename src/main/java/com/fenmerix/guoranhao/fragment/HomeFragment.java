/*
 * Builds the home screen of a store-based shopping app and fills it from one API endpoint,
 * choosing the operation with a "method" parameter on each POST. After initView binds the views
 * and list adapters, initData starts the theme, default-store and group-buy requests, and the
 * red-envelope check when a user id is stored. A successful store request saves the store's
 * details to shared preferences and then starts the banner/category and center-title requests,
 * which read the firm id just saved. The last loaded store is kept in firmBean and shown in a
 * bottom dialog with a map marker. Choosing a store through the store list repeats the store,
 * group-buy and red-envelope requests.
 */
package com.fenmerix.guoranhao.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.donkingliang.banner.CustomBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.ScanCodeActivity;
import com.fenmerix.guoranhao.activity.SearchGoodsActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponGetActivity;
import com.fenmerix.guoranhao.activity.details.DetailsToGroupActivity;
import com.fenmerix.guoranhao.activity.firm.FirmListActivity;
import com.fenmerix.guoranhao.adapter.GroupAdapter;
import com.fenmerix.guoranhao.adapter.HomeCat1Adapter;
import com.fenmerix.guoranhao.adapter.HomePagerAdapter;
import com.fenmerix.guoranhao.base.BaseFragment;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.bean.GroupListBean;
import com.fenmerix.guoranhao.bean.Home1Bean;
import com.fenmerix.guoranhao.bean.Home2Bean;
import com.fenmerix.guoranhao.bean.HomeThemeBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsList;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.inter.OnPermissionResultListener;
import com.fenmerix.guoranhao.utils.ActiveUtils;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.MyMapView;
import com.fenmerix.guoranhao.widget.RoundedImageView;
import com.fenmerix.guoranhao.widget.WrapContentHeightViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnPermissionResultListener {

    /**
     * Request code passed to FirmListActivity. onActivityResult reloads the store-dependent
     * sections only when a result comes back with this code and RESULT_OK.
     */
    private static final int FIRM_CHOOSE = 1001;

    private ImageView iv_theme_top, iv_theme_bg;
    private RelativeLayout rl_search, rl_scan, rl_firm_list, rl_firm_info;
    private TextView tv_firm_name, tv_firm_address;
    private LinearLayout ll_permission_notice;
    /**
     * Pages of the entrance ViewPager. setActivieView clears and rebuilds the list on every
     * center-title response, so it always matches the last entrance list received.
     */
    private List<Fragment> activeFragments = new ArrayList<>();
    /**
     * Maximum number of entrance entries per ViewPager page. For example, 23 entries become three
     * pages holding 10, 10 and 3 entries.
     */
    private final int activePageCount = 10;
    private CustomBanner bannerView;
    private LinearLayout ll_ad_desc, ll_active_dot;
    private ImageView iv_ad1, iv_ad2, iv_ad3;
    private TextView tv_ad1, tv_ad2, tv_ad3;
    private WrapContentHeightViewPager viewpager_active;
    /**
     * Banner ads from the last home-data response. getHomeData replaces the whole list on each
     * success.
     */
    private List<Home1Bean.AdInfoListBean> adInfoList = new ArrayList<>();
    private RecyclerView rv_cat1;
    private HomeCat1Adapter homeCat1Adapter;
    /**
     * Category rows shown by homeCat1Adapter. getHomeData reassigns this field, and the item click
     * listener reads it by position, so the click always resolves against the list last passed to
     * setMainPageGoods.
     */
    private List<Home1Bean.MainPageGoodsDetailsBean> mainPageGoodsDetailsBeans = new ArrayList<>();
    private LinearLayout ll_group, ll_group_more;
    private RecyclerView rv_group;
    /**
     * Group-buy rows. setGroups replaces the field with each response's list, and the group item
     * listener indexes this field, so the clicked row and the shown row come from the same list.
     */
    private List<GroupListBean> groupObjects = new ArrayList<>();
    private GroupAdapter groupAdapter;
    /**
     * Store returned by the last successful firm_default request. It stays null until then, and
     * showFirmDetailDialog fills its fields only when it is set.
     */
    private FirmBean firmBean;

    @Override
    protected int getContentLayoutRes() {
        // Layout resource that the base class uses for this fragment's content view.
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View inflate) {
        iv_theme_top = (ImageView) inflate.findViewById(R.id.iv_theme_top);
        iv_theme_bg = (ImageView) inflate.findViewById(R.id.iv_theme_bg);
        rl_search = (RelativeLayout) inflate.findViewById(R.id.rl_search);
        rl_scan = (RelativeLayout) inflate.findViewById(R.id.rl_scan);
        rl_firm_list = (RelativeLayout) inflate.findViewById(R.id.rl_firm_list);
        rl_firm_info = (RelativeLayout) inflate.findViewById(R.id.rl_firm_info);
        tv_firm_name = (TextView) inflate.findViewById(R.id.tv_firm_name);
        tv_firm_address = (TextView) inflate.findViewById(R.id.tv_firm_address);

        ll_permission_notice = inflate.findViewById(R.id.ll_permission_notice);

        bannerView = (CustomBanner) inflate.findViewById(R.id.bannerView);
        ll_ad_desc = (LinearLayout) inflate.findViewById(R.id.ll_ad_desc);
        iv_ad1 = (ImageView) inflate.findViewById(R.id.iv_ad1);
        iv_ad2 = (ImageView) inflate.findViewById(R.id.iv_ad2);
        iv_ad3 = (ImageView) inflate.findViewById(R.id.iv_ad3);
        tv_ad1 = (TextView) inflate.findViewById(R.id.tv_ad1);
        tv_ad2 = (TextView) inflate.findViewById(R.id.tv_ad2);
        tv_ad3 = (TextView) inflate.findViewById(R.id.tv_ad3);

        viewpager_active = (WrapContentHeightViewPager) inflate.findViewById(R.id.viewpager_active);
        ll_active_dot = (LinearLayout) inflate.findViewById(R.id.ll_active_dot);

        rv_cat1 = (RecyclerView) inflate.findViewById(R.id.rv_cat1);
        // Category list scrolls vertically. Its adapter starts with the empty field list and
        // receives real data later through setList.
        rv_cat1.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        homeCat1Adapter = new HomeCat1Adapter(mainPageGoodsDetailsBeans, getActivity());
        rv_cat1.setAdapter(homeCat1Adapter);
        // Tapping a category opens MainActivity with GO_TO_MAIN set to "shopping" and the
        // category's code in "params".
        homeCat1Adapter.setOnItemClickListener(new HomeCat1Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra(MainApplication.GO_TO_MAIN, "shopping");
                intent.putExtra("params", mainPageGoodsDetailsBeans.get(position).getCode());
                startActivity(intent);
            }
        });

        ll_group = (LinearLayout) inflate.findViewById(R.id.ll_group);
        ll_group_more = (LinearLayout) inflate.findViewById(R.id.ll_group_more);
        rv_group = (RecyclerView) inflate.findViewById(R.id.rv_group);
        rv_group.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        groupAdapter = new GroupAdapter(groupObjects, getActivity());
        rv_group.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener(new GroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only acts whose status is 0 or 1 open the group details page, passing the act
                // id. Taps on any other status do nothing.
                if (groupObjects.get(position).getActStatus() == 0 || groupObjects.get(position).getActStatus() == 1) {
                    Intent intent = new Intent(getActivity(), DetailsToGroupActivity.class);
                    intent.putExtra("actId", groupObjects.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        // "More" opens MainActivity with GO_TO_MAIN set to "group".
        ll_group_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra(MainApplication.GO_TO_MAIN, "group");
                startActivity(intent);
            }
        });

        // The search, scan, store-list and store-info areas all dispatch through this fragment's
        // onClick.
        rl_search.setOnClickListener(this);
        rl_scan.setOnClickListener(this);
        rl_firm_list.setOnClickListener(this);
        rl_firm_info.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // These requests are asynchronous and independent. The banner/category and center-title
        // requests are not started here, because they must wait for getDefaultFirm to store the
        // firm id.
        getThemeAd();//获取商圈主题以及相关广告
        getDefaultFirm();//获取默认店铺

        // Group-buy data does not send a firm id, so it can run alongside the store request.
        getGroupData();

        //红包只请求一次
        if (!MainApplication.CLICK_FIRM_RED) {
            //判断是否登录
            if (!TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId))) {
                // Runs only while MainApplication.CLICK_FIRM_RED is still false and a user id is
                // stored. getRedEnvelope sets the flag as soon as a response arrives, so later
                // initData calls skip this check.
                getRedEnvelope();
            }
        }
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Routes taps on the four header areas registered in initView.
        switch (v.getId()) {
            case R.id.rl_search:
                startActivity(SearchGoodsActivity.class);
                break;
            case R.id.rl_scan:
                // Scanning needs a stored login; without one, LoginActivity opens instead. If the
                // camera permission is missing, it is requested on the host activity with code 104
                // and the notice bar is shown. The scanner is not opened on that tap, so the user
                // must tap again after granting.
                if (SharedPreferencesUtil.getValue(SharedPreferencesUtil.isLogin, false)) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                104);
                        ll_permission_notice.setVisibility(View.VISIBLE);
                    } else {
                        startActivity(ScanCodeActivity.class);
                    }
                } else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_firm_list:
                // The result comes back through onActivityResult with FIRM_CHOOSE.
                startActivityForResult(new Intent(getActivity(), FirmListActivity.class), FIRM_CHOOSE);
                break;
            case R.id.rl_firm_info:
                // Opens the store bottom dialog; it uses whatever firmBean holds at that moment.
                showFirmDetailDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled store pick leaves the current store and all sections unchanged. After a
        // pick, getDefaultFirm reloads the store from the firm id in preferences, and that request
        // then refreshes the banner and center-title sections.
        if (requestCode == FIRM_CHOOSE && resultCode == Activity.RESULT_OK) {
            getDefaultFirm();//获取默认店铺
            getGroupData();

            //抢红包
            if (!TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId))) {
                // Unlike initData, this path ignores CLICK_FIRM_RED, so each store change by a
                // logged-in user checks for a red envelope again.
                getRedEnvelope();
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        // Registers as the permission listener only when hosted by MainActivity. That registration
        // is how onRequestPermissionsResult reaches this fragment after the camera request.
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setOnPermissionResultListener(this);
        }
    }

    @Override//权限结果监听
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hides the permission notice for any request code and any outcome; it does not start the
        // scanner even when the permission was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ll_permission_notice.setVisibility(View.GONE);
    }

    //设置广告轮播图
    private void setBannerView(final List<Home1Bean.AdInfoListBean> adInfoList) {
        // Logo URLs are collected in list order, so a banner page's position equals its index in
        // adInfoList. The click listener below relies on that.
        List<String> adLogos = new ArrayList<>();
        for (int i = 0; i < adInfoList.size(); i++) {
            adLogos.add(adInfoList.get(i).getAdLogo());
        }

        bannerView.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                RoundedImageView roundedImageView = new RoundedImageView(context);
                roundedImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return roundedImageView;
            }

            @Override
            public void updateUI(Context context, View view, int position, String data) {
                Glide.with(context).load(data).into((RoundedImageView) view);
            }
        }, adLogos);
        bannerView.setCurrentItem(0);
        // Starts at the first page and auto-advances every 3600 ms.
        bannerView.startTurning(3600);

        //广告点击事件，跳转页面
        bannerView.setOnPageClickListener(new CustomBanner.OnPageClickListener<String>() {
            @Override
            public void onPageClick(int position, String data) {
                // Uses the list passed into this call, not a later value of the field, so it
                // matches the pages this banner was built from.
                Home1Bean.AdInfoListBean bean = adInfoList.get(position);
                // Navigation for an ad is left to ActiveUtils.jumpType, driven by the ad's type,
                // params and content.
                ActiveUtils.jumpType(getActivity(), bean.getType(),
                        bean.getParams(), bean.getAdContent(), bean.getParams());
            }
        });
    }

    //设置文字描述游览
    private void setAdDescView(List<Home2Bean.CenterTitleListBean> list) {
        // Only the first three entries are shown, in fixed slots, each with its own fallback icon
        // if the image fails to load. Entries past the third are ignored. With one or two entries,
        // the unused slots keep their layout defaults or earlier content. An empty list hides the
        // row.
        if (list.size() > 0) {
            ll_ad_desc.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                Home2Bean.CenterTitleListBean bean = list.get(i);
                if (i == 0) {
                    Glide.with(getActivity()).load(bean.getUrl()).error(R.mipmap.ic_youhui).into(iv_ad1);
                    tv_ad1.setText(bean.getName());
                } else if (i == 1) {
                    Glide.with(getActivity()).load(bean.getUrl()).error(R.mipmap.ic_peisong).into(iv_ad2);
                    tv_ad2.setText(bean.getName());
                } else if (i == 2) {
                    Glide.with(getActivity()).load(bean.getUrl()).error(R.mipmap.ic_anquan).into(iv_ad3);
                    tv_ad3.setText(bean.getName());
                }
            }
        } else {
            ll_ad_desc.setVisibility(View.GONE);
        }
    }

    //设置Viewpager游览
    private void setActivieView(List<Home2Bean.EntranceListBean> list) {
        // Splits the entries into pages of activePageCount. The page count is rounded up: 23
        // entries give 23 % 10 = 3 > 0, so 23 / 10 + 1 = 3 pages, while 20 entries give exactly 2.
        if (list.size() > 0) {
            viewpager_active.setVisibility(View.VISIBLE);
            if (activeFragments != null) {
                activeFragments.clear();
            } else {
                activeFragments = new ArrayList<>();
            }
            int total = list.size();
            int count;
            if (total % activePageCount > 0) {
                count = (total / activePageCount) + 1;
            } else {
                count = (total / activePageCount);
            }
            for (int i = 0; i < count; i++) {
                List<Home2Bean.EntranceListBean> demos;
                // The last page takes the remainder. With 23 entries, page index 2 is subList(20,
                // 23), and the earlier pages are subList(0, 10) and subList(10, 20).
                if (i + 1 == count) {
                    demos = list.subList(i * activePageCount, list.size());
                } else {
                    demos = list.subList(i * activePageCount, (i + 1) * activePageCount);
                }
                // Each page's slice is serialized to JSON under "activeList" in the
                // HomeActiveFragment arguments. The page fragment therefore receives a string
                // rather than a view into this list.
                Gson gson = new Gson();
                String jsonString = gson.toJson(demos);
                HomeActiveFragment fragment = new HomeActiveFragment();
                Bundle bundle = new Bundle();
                bundle.putString("activeList", jsonString);
                fragment.setArguments(bundle);
                activeFragments.add(fragment);
            }
            //设置viewpager
            viewpager_active.setOffscreenPageLimit(activeFragments.size());
            // The pager adapter is built on the activity's support FragmentManager with the
            // freshly rebuilt page list.
            viewpager_active.setAdapter(new HomePagerAdapter(getActivity().getSupportFragmentManager(), activeFragments));

            // Page dots appear only when there are at least two pages. Each dot is a 10×4 dp
            // Button with 5 dp side margins. The selected dot uses the chosen background and
            // widens to 20×4 dp.
            if (activeFragments.size() > 1) {
                ll_active_dot.setVisibility(View.VISIBLE);
                //初始化小圆点
                ll_active_dot.removeAllViews();
                for (int i = 0; i < activeFragments.size(); i++) {
                    Button button = new Button(getActivity());
                    button.setBackgroundResource(R.drawable.pager_active_un_choosed);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 10),
                            DisplayUtils.dp2px(getActivity(), 4));
                    params.setMargins(DisplayUtils.dp2px(getActivity(), 5), 0,
                            DisplayUtils.dp2px(getActivity(), 5), 0);
                    button.setLayoutParams(params);
                    ll_active_dot.addView(button);
                }
                // Selects the first page and marks the first dot, because the page-change listener
                // below only reacts to later selections.
                viewpager_active.setCurrentItem(0);
                ((Button) ll_active_dot.getChildAt(0)).setBackgroundResource(R.drawable.pager_active_choosed);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 20),
                        DisplayUtils.dp2px(getActivity(), 4));
                params.setMargins(DisplayUtils.dp2px(getActivity(), 5), 0,
                        DisplayUtils.dp2px(getActivity(), 5), 0);
                ((Button) ll_active_dot.getChildAt(0)).setLayoutParams(params);
                viewpager_active.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // On every page change, all dots are first reset to the unselected look
                        // and width. Then the dot at the selected position is switched to the
                        // chosen look at 20 dp.
                        for (int i = 0; i < activeFragments.size(); i++) {
                            ((Button) ll_active_dot.getChildAt(i % activeFragments.size())).setBackgroundResource(R.drawable.pager_active_un_choosed);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 10),
                                    DisplayUtils.dp2px(getActivity(), 4));
                            params1.setMargins(DisplayUtils.dp2px(getActivity(), 5), 0,
                                    DisplayUtils.dp2px(getActivity(), 5), 0);
                            ((Button) ll_active_dot.getChildAt(i)).setLayoutParams(params1);
                        }
                        ((Button) ll_active_dot.getChildAt(position % activeFragments.size())).setBackgroundResource(R.drawable.pager_active_choosed);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 20),
                                DisplayUtils.dp2px(getActivity(), 4));
                        params1.setMargins(DisplayUtils.dp2px(getActivity(), 5), 0,
                                DisplayUtils.dp2px(getActivity(), 5), 0);
                        ((Button) ll_active_dot.getChildAt(position)).setLayoutParams(params1);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            } else {
                // With a single page the dot row is hidden. Its old children are not removed here,
                // but they are cleared on the next multi-page rebuild.
                ll_active_dot.setVisibility(View.GONE);
            }
        } else {
            viewpager_active.setVisibility(View.GONE);
        }
    }

    //设置商家一级分类
    private void setMainPageGoods(List<Home1Bean.MainPageGoodsDetailsBean> list) {
        // A non-empty list goes to the adapter and shows the category list; an empty list hides
        // it.
        if (list.size() > 0) {
            homeCat1Adapter.setList(list);
            rv_cat1.setVisibility(View.VISIBLE);
        } else {
            rv_cat1.setVisibility(View.GONE);
        }
    }

    //设置团购
    private void setGroups(ResultsListToPagination<GroupListBean> body) {
        // Replaces the field with the response's objects, so the item listener indexes the new
        // list. An empty result hides the whole group-buy section, header and "more" link
        // included.
        groupObjects = body.getData().getObjects();
        if (groupObjects.size() == 0) {
            ll_group.setVisibility(View.GONE);
        } else {
            ll_group.setVisibility(View.VISIBLE);
            groupAdapter.setList(groupObjects);
        }
    }

    //设置获取红包
    private void showRedEnvelopeDialog() {
        // Shows a dialog that touches outside cannot close. Close only dismisses it. Tapping the
        // animated envelope dismisses it and opens CouponGetActivity.
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.view_red_envelope, null);
        RelativeLayout rl_diadog_bg = (RelativeLayout) inflate.findViewById(R.id.rl_diadog_bg);
        ImageView iv_red = (ImageView) inflate.findViewById(R.id.iv_red);
        ImageView iv_close = (ImageView) inflate.findViewById(R.id.iv_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        final AlertDialog dialog = builder.create();
        dialog.setView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The envelope image is loaded as an animated GIF from a drawable resource.
        Glide.with(getActivity()).asGif().load(R.drawable.red_coupon_bg).into(iv_red);

        //关闭
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //打开
        iv_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //打开红包优惠券
                startActivity(CouponGetActivity.class);
            }
        });
    }

    //显示店铺详情弹窗
    private void showFirmDetailDialog() {
        // Builds a bottom-sheet dialog with the store's logo, name, address, phone and pickup
        // hours, plus a map. The view's minimum width is the full display width.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.view_firm_detail, null);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        inflate.setMinimumWidth(display.getWidth());

        TextView tv_firm_cancel = (TextView) inflate.findViewById(R.id.tv_firm_cancel);
        RoundedImageView riv_firm_logo = (RoundedImageView) inflate.findViewById(R.id.riv_firm_logo);
        TextView tv_firm_name = (TextView) inflate.findViewById(R.id.tv_firm_name);
        TextView tv_firm_address = (TextView) inflate.findViewById(R.id.tv_firm_address);
        TextView tv_firm_mobile = (TextView) inflate.findViewById(R.id.tv_firm_mobile);
        TextView tv_firm_business_hours = (TextView) inflate.findViewById(R.id.tv_firm_business_hours);
        MyMapView mapview = (MyMapView) inflate.findViewById(R.id.mapview);
        // The map view needs onCreate before getMap. It is destroyed through the cancel text or
        // the back key, since touching outside does not close this dialog.
        mapview.onCreate(getThisActivitySavedInstanceState());
        // The map handle is taken after onCreate. Later it is used to center the camera and add
        // the store marker.
        AMap aMap = mapview.getMap();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ActionSheetDialogStyle);
        final AlertDialog dialog = builder.create();
        dialog.setView(inflate);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling with the back key also destroys the map view.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mapview != null)
                    mapview.onDestroy();
            }
        });
        // Bottom gravity with zero x/y offsets pins the sheet to the bottom edge of the screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        dialog.show();

        // dismiss() does not fire the OnCancelListener, so the map must also be destroyed here.
        tv_firm_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mapview != null)
                    mapview.onDestroy();
            }
        });

        // With no store loaded yet, the dialog shows the layout's defaults and the map keeps its
        // default camera with no marker.
        if (firmBean != null) {
            Glide.with(getActivity()).load(firmBean.getFaceImgUrl()).error(R.mipmap.icon_default_green).into(riv_firm_logo);
            tv_firm_name.setText(firmBean.getFirmName());
            tv_firm_address.setText(firmBean.getAddress());
            tv_firm_business_hours.setText(firmBean.getPickUpTime());

            //确认后打开拨号界面
            tv_firm_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone number and hours are read from firmBean at tap time. The
                    // confirmation message is the pickup hours on one line, then the call prompt
                    // with the number.
                    final String linkTel = firmBean.getLinkTel();
                    String message = "营业时间：" + firmBean.getPickUpTime() + "\n";
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示")
                            .setMessage(message + "确定拨打电话：" + linkTel + "吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL only opens the dialer with the "tel:" number
                                    // filled in; the user still places the call there.
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + linkTel));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            //画位置
            double latitude = Double.parseDouble(firmBean.getLatitude());
            double longitude = Double.parseDouble(firmBean.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
            PaintMarketOnMap(aMap, latitude, longitude, firmBean.getFirmName());
        }
    }

    /**
     * 画Marker
     */
    private Marker PaintMarketOnMap(AMap aMap, double lat, double lng, String Name) {
        // The marker's icon is a bitmap rendered from a small layout showing the store name above
        // a pin image.
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(new LatLng(lat, lng));
        mMarkerOptions.visible(true);
        mMarkerOptions.icon(bitmapDescriptor(Name, R.mipmap.firm_pos));
        return aMap.addMarker(mMarkerOptions);
    }

    /**
     * 获取view
     */
    private BitmapDescriptor bitmapDescriptor(String Name, int drawable) {
        // The inflated view is never attached to a window. BitmapDescriptorFactory.fromView
        // renders it into the marker bitmap.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_map_view, null);
        TextView map1 = view.findViewById(R.id.map1);
        ImageView map2 = view.findViewById(R.id.map2);
        map1.setText(Name);
        map2.setImageResource(drawable);
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * 获取主题广告
     */
    private void getThemeAd() {
        // Requests the theme ads. Each returned entry is routed by adPositions: "theme_bg" sets
        // the background image, "theme_top" sets the header image, and any other value is ignored.
        // Each image falls back to a local mipmap if loading fails.
        String url = "https://api.shop.example/server/api.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "theme_ad_list");
        params.put("adPositions", "theme");
        MyHttpRequest.getInstance().post(url, params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultsList<HomeThemeBean>>() {
                    }.getType();
                    ResultsList<HomeThemeBean> themeBeans = gson.fromJson(response, type);
                    List<HomeThemeBean> list = themeBeans.getData();
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            HomeThemeBean bean = list.get(i);
                            // getAdPositions() is dereferenced directly; a missing value throws
                            // and is caught below, which stops processing of the remaining
                            // entries.
                            if (bean.getAdPositions().equals("theme_bg")) {
                                //主题背景
                                Glide.with(getActivity()).load(bean.getAdLogo()).error(R.mipmap.theme_bg)
                                        .into(iv_theme_bg);
                            } else if (bean.getAdPositions().equals("theme_top")) {
                                //主题头部
                                Glide.with(getActivity()).load(bean.getAdLogo()).error(R.mipmap.theme_top)
                                        .into(iv_theme_top);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 请求数据，默认店铺
     */
    private void getDefaultFirm() {
        // Sends the firm id stored in preferences. Only statusCode "100000" counts as success; any
        // other code toasts statusStr and returns, so the banner and center-title requests are not
        // started.
        String url = "https://api.shop.example/server/api.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "firm_default");
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post(url, params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultsData<FirmBean>>() {
                    }.getType();
                    ResultsData<FirmBean> resultsData = gson.fromJson(response, type);
                    firmBean = resultsData.getData();
                    tv_firm_name.setText(firmBean.getFirmName());
                    tv_firm_address.setText(firmBean.getAddress());
                    // The store's id, name, address, contact name, phone and pickup time are
                    // written to preferences before the follow-up requests. getHomeData and
                    // getCenterTitle read firmId from there, so this order matters.
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, firmBean.getId());
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmName, firmBean.getFirmName());
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmAddress, firmBean.getAddress());
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmLinkMan, firmBean.getLinkMan());
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmLinkTel, firmBean.getLinkTel());
                    SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmPickUpTime, firmBean.getPickUpTime());

                    getHomeData();
                    getCenterTitle();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 请求数据1，获取轮播图&类目广告
     */
    private void getHomeData() {
        // Sends the stored firm id and a fixed websiteNode. It uses the same "100000" status check
        // and replaces both the banner ads and the category list on success.
        String url = "https://api.shop.example/server/api.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "main_page_goods_info3");
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        params.put("websiteNode", "3301");
        MyHttpRequest.getInstance().post(url, params, new RequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultsData<Home1Bean>>() {
                    }.getType();
                    ResultsData<Home1Bean> resultsData = gson.fromJson(response, type);
                    Home1Bean homeBean = resultsData.getData();

                    adInfoList = homeBean.getAdInfoList();
                    setBannerView(adInfoList);
                    mainPageGoodsDetailsBeans = homeBean.getMainPageGoodsDetails();//类目广告
                    setMainPageGoods(mainPageGoodsDetailsBeans);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 通过店铺id获取文字和活动数据
     */
    private void getCenterTitle() {
        // Has no status-code check. A failed or empty reply shows up as an exception in the catch
        // below, and both sections then keep their previous state.
        String url = "https://api.shop.example/server/api.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "entrance_center_title");
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post(url, params, new RequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultsData<Home2Bean>>() {
                    }.getType();
                    ResultsData<Home2Bean> resultsData = gson.fromJson(response, type);
                    Home2Bean homeBean = resultsData.getData();

                    //文字描述广告
                    setAdDescView(homeBean.getCenterTitleList());
                    //活动广告
                    setActivieView(homeBean.getEntranceList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取团购数据
    private void getGroupData() {
        // Asks for the first page of up to 100 group-buy acts with an empty ignoreId. The parsed
        // page replaces the group list through setGroups.
        String url = "https://api.shop.example/server/api.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "group_act_index_list");
        params.put("pageNum", "1");
        params.put("pageSize", "100");
        params.put("ignoreId", "");
        MyHttpRequest.getInstance().post(url, params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultsListToPagination<GroupListBean>>() {
                    }.getType();
                    ResultsListToPagination<GroupListBean> resultsListToPagination = gson.fromJson(response, type);
                    setGroups(resultsListToPagination);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //获取红包
    private void getRedEnvelope() {
        // Uses the post overload that also takes the activity. Success is a Boolean in data; a
        // true value opens the red-envelope dialog.
        String url = "https://api.shop.example/server/api.do";
        Map<String, String> params = new HashMap<>();
        params.put("method", "coupon_is_get2");
        params.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        params.put("firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId));
        MyHttpRequest.getInstance().post(getActivity(), url, params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                // The flag is set on any successful response, before parsing. A false or
                // unparsable reply still stops initData from checking again.
                MainApplication.CLICK_FIRM_RED = true;

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResultsData<Boolean>>() {
                    }.getType();
                    ResultsData<Boolean> data = gson.fromJson(response, type);
                    Boolean boo = data.getData();
                    // A null Boolean fails to unbox here and is caught below, so no dialog appears
                    // in that case.
                    if (boo) {
                        showRedEnvelopeDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
