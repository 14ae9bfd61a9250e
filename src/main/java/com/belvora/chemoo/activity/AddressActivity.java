/*
 * Collects a recipient's name, phone, province with city, and a detail address, checks them, and
 * posts them to the address endpoint. initData reads the status extra into type, and in edit mode
 * it pre-fills the name, the phone and the address id. Tapping the city row opens
 * SelectCityPopupWindow, whose callback stores mProvince and mCity and fills tv_addr. Submitting
 * runs isNotNUll, which copies the inputs into fields, and then submitAddr, which sends those
 * fields and, on success, acts according to type.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Form to add or edit a delivery address. The "status" extra picks the mode: STATUS for add,
 * STATUS_EDIT for edit, or OrderActivity.STATUS, whose success path returns the saved address
 * through setResult.
 */
public class AddressActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title, tv_submit, tv_addr;
    private CheckBox cb;
    private EditText et_username, et_phone_num, et_addr; // 收件人姓名，收件人电话，详细地址。
    SelectCityPopupWindow menuWindow; // 选择城市的弹窗
    /**
     * isNotNUll fills username, phoneNum, addr and detailAddr, and the city callback fills
     * mProvince and mCity. submitAddr reads these fields, so validation must run before it.
     */
    private String username, phoneNum, mProvince, mCity, detailAddr, addr; // 收件人姓名，收件人电话.省，市，详细地址
    private RelativeLayout rl_addr;
    /**
     * Sent as the status parameter. The checkbox switches it between 1 and 0, but submitAddr
     * forces 1 in add and edit modes, so the checkbox only matters for other types.
     */
    private int mStatus = 1; // 默认为1
    /**
     * Holds the status extra, which is 0 when the extra is absent; 0 matches neither
     * AddrManagerActivity constant.
     */
    private int type = 0;
    /**
     * Sent with every submit; it stays 0 unless edit mode read an id from the intent.
     */
    private long id = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_addr;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cb = (CheckBox) findViewById(R.id.cb);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_submit.setVisibility(View.VISIBLE);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_username = (EditText) findViewById(R.id.et_username);
        et_addr = (EditText) findViewById(R.id.et_addr);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        tv_title.setText("新增收货地址");
        type = getIntent().getIntExtra("status",0);
        if (type == AddrManagerActivity.STATUS_EDIT){
            tv_title.setText("编辑收货地址");
            et_username.setText(getIntent().getStringExtra("name"));
            et_phone_num.setText(getIntent().getStringExtra("phone"));
            // Only name, phone and id are restored here. The city label and the detail address are
            // not set, so the user must supply both before isNotNUll passes.
            id = getIntent().getLongExtra("id", 0);
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        rl_addr.setOnClickListener(this);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mStatus = 1;
                } else {
                    mStatus = 0;
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_addr:  // 选择省、市界面
                setLocation();
                break;
            case R.id.tv_submit:  // 提交地址
                if (isNotNUll()) {
                    // Disabling the button blocks a second submit while the request runs. onFinish
                    // re-enables it whether the post succeeded or failed.
                    tv_submit.setClickable(false);
                    submitAddr();
                }
                break;
        }
    }

    private void submitAddr() {
        if (type == AddrManagerActivity.STATUS){
            mStatus = 1;
        }
        if (type == AddrManagerActivity.STATUS_EDIT){
            mStatus = 1;
        }

        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("province", mProvince);
        params.put("city", mCity);
        params.put("supAddress", detailAddr);
        params.put("linkman", username);
        params.put("status", mStatus);
        params.put("id", id);

        HttpUtil.getInstance().post(this,
                "http://api.shop.example/goods/address", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progress.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        String response = new String(bytes);
                        // Success means the integer 10001 in statuses_code. data is then read as
                        // an int, so a data value of 57 becomes the long 57 for the addrId extra.
                        if (GsonUtil.resolveJson(response, "statuses_code") == 10001) {
                            int mId = GsonUtil.resolveJson(response, "data");
                            // OrderActivity.STATUS is a status value separate from STATUS and
                            // STATUS_EDIT. Only this mode returns the address directly to the
                            // caller. Its extra keys match the ones AddrManagerActivity.onItemClick
                            // returns.
                            if (type == OrderActivity.STATUS){
                                Intent mIntent = new Intent();
                                mIntent.putExtra("addrId", Long.parseLong("" + mId));
                                mIntent.putExtra("addr", mProvince + mCity + detailAddr);
                                mIntent.putExtra("name", username);
                                mIntent.putExtra("phone", phoneNum);
                                setResult(0, mIntent);
                                finish();
                            }
                            // Add and edit both send the same broadcast action and close the form,
                            // and neither returns anything through setResult.
                            if (type == AddrManagerActivity.STATUS){
                                Intent intent = new Intent();
                                intent.setAction("com.yichuang.qcst.action.COMPLETE");
                                sendBroadcast(intent);
                                finish();
                            }
                            if (type == AddrManagerActivity.STATUS_EDIT){
                                Intent intent = new Intent();
                                intent.setAction("com.yichuang.qcst.action.COMPLETE");
                                sendBroadcast(intent);
                                finish();
                            }


                        } else {
                            // Any other code only shows a toast and leaves the form open for
                            // another try.
                            DialogUIUtils.showToastCenter("请求失败！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Request failures show the throwable's toString text.
                        DialogUIUtils.showToastCenter(throwable.toString());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progress.dismiss();
                        tv_submit.setClickable(true);
                    }
                });
    }

    private void setLocation() {
        // A new window is built on each tap and is given itemsOnClick as the listener for its
        // buttons.
        menuWindow = new SelectCityPopupWindow(AddressActivity.this, itemsOnClick);

        //显示窗口
        menuWindow.showAtLocation((View) this.findViewById(R.id.rl_addr), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出窗口
            menuWindow.dismiss();

            switch (v.getId()) {
                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
                        @Override
                        public void onSeclectItem(final String province, String city) {
                            mProvince = province;
                            mCity = city;
                            // Equal province and city are shown once: province "P" with city "P"
                            // shows "P", while "P" with "C" shows "PC".
                            if (province.equals(city)) {
                                tv_addr.setText(province);
                            } else {
                                tv_addr.setText(province + city);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isNotNUll() {
        // The checks run in order and stop at the first failure with a toast, so only one message
        // appears. b turns true only when all five checks pass.
        boolean b = false;
        username = et_username.getText().toString().trim();
        phoneNum = et_phone_num.getText().toString().trim();
        // The city check reads the label text, untrimmed, rather than mProvince or mCity.
        addr = tv_addr.getText().toString();
        detailAddr = et_addr.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showMsgS(AddressActivity.this, "姓名不能为空！");
        } else if (TextUtils.isEmpty(phoneNum)) {
            T.showMsgS(AddressActivity.this, "电话不能为空！");
        } else if (!DeviceUtil.isMobileNO(phoneNum)) {
            T.showMsgS(AddressActivity.this, "手机号码不合法!");
        } else if (TextUtils.isEmpty(addr)) {
            T.showMsgS(AddressActivity.this, "收货地址不能为空!");
        } else if (TextUtils.isEmpty(detailAddr)) {
            T.showMsgS(AddressActivity.this, "详细地址不能为空!");
        } else {
            b = true;
        }
        return b;
    }
}
