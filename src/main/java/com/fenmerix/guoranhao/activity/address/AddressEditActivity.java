/*
 * Runs the screen where the user creates or edits one delivery address. The intent's "type" extra
 * chooses the mode: "add" hides the delete button, and "edit" reads the address id and an
 * AddressBean, then fills the form and the location fields from them. The location fields come
 * from AddressEditMapActivity through onActivityResult, or from the bean in edit mode. Save checks
 * the typed fields and then sends an add or an update request through NetCenter. Delete posts
 * through MyHttpRequest, and each of the three requests closes the screen when the server answers
 * with status "100000".
 */
package com.fenmerix.guoranhao.activity.address;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.ParseUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity extends BaseActivity {

    /**
     * initNetData replaces this default with the intent's "type" extra, and both initNetData and
     * onClick act only on the values "add" and "edit".
     */
    private String type = "add";
    /**
     * Set only in edit mode, and sent by edit and del to identify which stored address to change.
     */
    private String addrId = "";
    private AddressBean addrBean = null;
    private EditText et_name;
    private EditText et_mobile;
    private TextView tv_choose_address;
    private EditText et_house_number;
    private RadioGroup radioGroupId;
    private RadioButton maleButtonId;
    private RadioButton femalButtonId;
    private Switch switch_default;
    private TextView tv_del;
    private TextView tv_save;

    /**
     * These location fields stay null until the map screen returns a result or showAddressData
     * copies them from the bean; add and edit send them unchanged.
     */
    private String longitude;
    private String latitude;
    private String addName;
    private String provinceName;
    private String cityName;
    private String streetName;
    private String addressName;

    /**
     * chooseSex holds "1" for male and "0" for female, and chooseDefault holds "1" or "0" to match
     * the switch; both are sent as strings in the add and edit requests.
     */
    private String chooseSex = "1";
    private String chooseDefault = "0";

    /**
     * The request code for the map picker; onActivityResult accepts a result only when it carries
     * this code.
     */
    private static final int ADDRESS_MAP_CHOOSE = 4002;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_address_edit;
    }

    @Override
    protected void initView() {

        et_name = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mobile);
        tv_choose_address = findViewById(R.id.tv_choose_address);
        et_house_number = findViewById(R.id.et_house_number);
        radioGroupId = findViewById(R.id.radioGroupId);
        maleButtonId = findViewById(R.id.maleButtonId);
        femalButtonId = findViewById(R.id.femalButtonId);
        switch_default = findViewById(R.id.switch_default);
        tv_save = findViewById(R.id.tv_save);
        tv_del = findViewById(R.id.tv_del);

        // Keeps chooseDefault in step with the switch, including when showAddressData sets the
        // switch from code.
        switch_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    chooseDefault = "1";
                }else {
                    chooseDefault = "0";
                }
            }
        });
        radioGroupId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Maps the checked button id to the sex code; an id that matches neither button
                // leaves chooseSex unchanged.
                if (radioGroup == radioGroupId) {
                    if (id == R.id.maleButtonId) {
                        chooseSex = "1";
                    } else if (id == R.id.femalButtonId) {
                        chooseSex = "0";
                    }
                }
            }
        });

        // The activity is the click listener for all three views, and onClick sorts the clicks by
        // view id.
        tv_choose_address.setOnClickListener(AddressEditActivity.this);
        tv_save.setOnClickListener(AddressEditActivity.this);
        tv_del.setOnClickListener(AddressEditActivity.this);
    }

    @Override
    protected void initNetData() {

        // initNetData selects the mode; only edit mode reads addrId and addrBean and fills the
        // form.
        type = getIntent().getStringExtra("type");
        if (type.equals("add")) {
            setTitle("新增收货地址");
            tv_del.setVisibility(View.GONE);
        } else if (type.equals("edit")) {
            setTitle("编辑收货地址");
            tv_del.setVisibility(View.VISIBLE);

            addrId = getIntent().getStringExtra("addrId");
            // showAddressData uses this bean directly, so edit mode needs the "addrBean" extra.
            addrBean = (AddressBean) getIntent().getSerializableExtra("addrBean");
            //显示地址信息
            showAddressData();
        }

        // The back action closes the screen without saving anything.
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_choose_address:
                Intent intent = new Intent(this, AddressEditMapActivity.class);
                startActivityForResult(intent, ADDRESS_MAP_CHOOSE);
                break;
            case R.id.tv_del:
                //删除
                del();
                break;
            case R.id.tv_save:
                // The fields are checked in order (name, then mobile, then house number), each
                // after trimming; the first empty one shows its toast and stops the save.
                String name = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请填写收货人姓名");
                    return;
                }

                String mobile = et_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showToast("请填写收货人手机号");
                    return;
                }

                String houseNumber = et_house_number.getText().toString().trim();
                if (TextUtils.isEmpty(houseNumber)) {
                    showToast("请填写门牌号");
                    return;
                }
                Log.e("edit","姓名：" + name);
                Log.e("edit","性别：" + chooseSex);
                Log.e("edit","电话：" + mobile);
                Log.e("edit","设置默认地址：" + chooseDefault);

                // A new address needs a picked location, because longitude and latitude are still
                // empty until the map returns. Edit mode skips this check because showAddressData
                // has already copied the coordinates.
                if (type.equals("add")) {
                    if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                        showToast("请先添加收货地址");
                        return;
                    }
                    //添加
                    add(name, mobile, houseNumber);

                } else if (type.equals("edit")) {
                    //编辑
                    edit(name, mobile, houseNumber);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the user leaves the map without choosing, and returning here keeps the
        // location chosen before.
        if (data == null) {
            return;
        }

        // A result with any other request code, or one that was cancelled, is ignored.
        if (requestCode == ADDRESS_MAP_CHOOSE && resultCode == RESULT_OK) {

            longitude = data.getExtras().getString("longitude");
            latitude = data.getExtras().getString("latitude");
            addName = data.getExtras().getString("addName");
            provinceName = data.getExtras().getString("provinceName");
            cityName = data.getExtras().getString("cityName");
            streetName = data.getExtras().getString("streetName");
            addressName = data.getExtras().getString("addressName");

            Log.e("地址编辑", addName + "\n经纬度：" + longitude + "," + latitude + "；地址：" + provinceName + cityName + streetName + addressName);

            // Uses the same two-line label, place name above address, that showAddressData builds
            // from the bean.
            tv_choose_address.setText(addName + "\n" + addressName);

        }
    }

    /**
     * Fills the form and the hidden location fields from addrBean, so a save that changes nothing
     * resends the stored values.
     */
    private void showAddressData() {

        et_name.setText(addrBean.getConsignee());
        et_mobile.setText(addrBean.getMobile());
        et_house_number.setText(addrBean.getStreet());
        tv_choose_address.setText(addrBean.getAddName() + "\n" + addrBean.getAddress());

        // Only "0" checks the female button, and any other value checks male; setChecked also runs
        // the radio listener, which stores the matching code.
        chooseSex = addrBean.getSex();
        if (chooseSex.equals("0")){
            femalButtonId.setChecked(true);
        }else {
            maleButtonId.setChecked(true);
        }

        // Only "1" turns the switch on; setting it on or off here also updates chooseDefault
        // through the switch listener.
        chooseDefault = addrBean.getIsDefault();
        if (chooseDefault.equals("1")){
            switch_default.setChecked(true);
        }else {
            switch_default.setChecked(false);
        }

        longitude = addrBean.getLongitude();
        latitude = addrBean.getLatitude();
        addName = addrBean.getAddName();
        provinceName = addrBean.getProvinceName();
        cityName = addrBean.getCityName();
        // The bean's county name goes into streetName, which add and edit send in the slot after
        // cityName.
        streetName = addrBean.getCountyName();
        addressName = addrBean.getAddress();

    }

    /**
     * Sends a new address with the method name "address_add_three" and the user id taken from
     * SharedPreferencesUtil. The house number is passed in, while the other fields come from the
     * activity's state.
     */
    private void add(String consignee, String mobile, String houseNumber) {
        new NetCenter().GetNetCenter(this, RetrofitBuilder.CreateApi(this)
                        .addAddress("address_add_three",
                                SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId),
                                consignee,
                                mobile,
                                chooseSex,
                                chooseDefault,
                                provinceName,
                                cityName,
                                streetName,
                                houseNumber,
                                addName,
                                addressName,
                                longitude + "",
                                latitude + ""
                        ), new ResponseCallback() {
                    @Override
                    public void OK(Object o) {
                        // "100000" marks success and closes the screen. Any other code shows the
                        // server's status text and leaves the form open so the user can correct
                        // it.
                        ResultsData resultsData = (ResultsData) o;
                        if (resultsData.getStatusCode().equals("100000")) {
                            showToast("新增成功");
                            finish();
                        } else {
                            showToast(resultsData.getStatusStr());
                        }
                    }

                    // Fail and Complete are empty, so a failed request leaves the form open and
                    // shows no message.
                    @Override
                    public void Fail(Throwable throwable) {
                    }

                    @Override
                    public void Complete() {
                    }
                }
        );
    }

    /**
     * Works like add, but uses the method name "address_update_three" and also sends addrId so the
     * server knows which address to replace.
     */
    private void edit(String consignee, String mobile, String houseNumber) {
        new NetCenter().GetNetCenter(this, RetrofitBuilder.CreateApi(this)
                        .editAddress("address_update_three",
                                SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId),
                                addrId,
                                consignee,
                                mobile,
                                chooseSex,
                                chooseDefault,
                                provinceName,
                                cityName,
                                streetName,
                                houseNumber,
                                addName,
                                addressName,
                                longitude + "",
                                latitude + ""
                        ), new ResponseCallback() {
                    @Override
                    public void OK(Object o) {
                        // On success, the screen closes after showing the edit confirmation; on
                        // any other status, the server's message is shown and the form stays open.
                        ResultsData resultsData = (ResultsData) o;
                        if (resultsData.getStatusCode().equals("100000")) {
                            showToast("编辑成功");
                            finish();
                        } else {
                            showToast(resultsData.getStatusStr());
                        }
                    }

                    @Override
                    public void Fail(Throwable throwable) {
                    }

                    @Override
                    public void Complete() {
                    }
                }
        );
    }

    /**
     * Sends the method name and addrId as a form map and reads back a raw response string, which
     * ParseUtils parses for the status code and message.
     */
    private void del() {
        Map<String, String> commitMap = new HashMap<>();
        commitMap.put("method", "address_delete");
        commitMap.put("addrId", addrId);
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", commitMap, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String response) {
                // The success code is written first in the comparison, so a null status from
                // ParseUtils counts as a failure and does not throw.
                if (!"100000".equals(ParseUtils.getStatusCode(response))) {
                    showToast(ParseUtils.getStatusStr(response));
                    return;
                }
                showToast("删除地址成功");
                // 地址列表仍在下面，返回时 onResume 会重新加载
                finish();
            }

            @Override
            public void onFinish() {
            }

            // onFailed is empty, so a failed delete keeps the screen open and shows no message.
            @Override
            public void onFailed(String json) {
            }
        });
    }


    /**
     * This activity holds nothing that must be released here.
     */
    @Override
    protected void customDestroy() {

    }

}
