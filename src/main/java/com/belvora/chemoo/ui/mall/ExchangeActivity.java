/*
 * Collects a receiver name, phone, region and street address for redeeming a gift, then submits
 * them as an exchange order. initData reads the gift from the intent and pre-fills the form from
 * the order that UserManager saved last time. The region dialog reports its choice through
 * onRegionSelected, which writes ids and names into fields that checkForm later reads. On submit,
 * checkForm validates the input, copies it into orderInfo and saves it, and UserAPI.exchangeGood
 * sends it. On success, ExchangeResultActivity opens with the same intent plus a success flag, and
 * this screen closes.
 */
package com.belvora.chemoo.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.dialog.WheelRegionDialogFragment;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GiftInfo;
import com.belvora.chemoo.vo.OrderInfo;
import com.belvora.chemoo.vo.Region;

public class ExchangeActivity extends TitleActivity implements WheelRegionDialogFragment.OnRegionSelectedListener {

    private EditText nickTv;
    private EditText phoneTv;
    private TextView regionTv;
    private EditText addressTv;
    private Button submitBtn;
    private WheelRegionDialogFragment regionDialogFragment;
    private GiftInfo giftInfo;
    private OrderInfo orderInfo;

    /**
     * Region state shared by setOrderData, onRegionSelected and checkForm; a provinceId of 0 or
     * less (the default) means no region has been chosen yet.
     */
    private long provinceId;
    private String province;
    private long cityId;
    private String city;
    private long districtId;
    private String district;
    private String address;
    private String nick;
    private String phone;

    @Override
    protected int getContentResId() {
        return R.layout.activity_mall_exchange;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        nickTv = (EditText) findView(R.id.mall_exchange_nick);
        phoneTv = (EditText) findView(R.id.mall_exchange_phone);
        regionTv = (TextView) findView(R.id.mall_exchange_region);
        addressTv = (EditText) findView(R.id.mall_exchange_address);
        submitBtn = (Button) findView(R.id.mall_exchange_submit);
        regionDialogFragment = new WheelRegionDialogFragment();
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText("填写收货信息");
        giftInfo = (GiftInfo) intent.getSerializableExtra(GoldMallActivity.KEY_EXTRA_GOLD_INFO);
        orderInfo = UserManager.getInstance().getOrderInfo(this);
        if (orderInfo != null) {
            setOrderData();
        }
    }

    /**
     * Restores the saved receiver and region. City and district are read only when a province name
     * exists, and each id is taken only when its name is non-empty. The label skips a city equal
     * to its province and a district equal to its city, so province "A", city "A", district "B"
     * shows "A B".
     */
    private void setOrderData() {
        nickTv.setText(orderInfo.getReceiveName());
        phoneTv.setText(orderInfo.getReceiveCellnumber());
        StringBuffer sb = new StringBuffer();
        province = orderInfo.getProvince();
        city = orderInfo.getCity();
        district = orderInfo.getArea();
        if (!TextUtils.isEmpty(province)) {
            provinceId = orderInfo.getProvinceId();
            sb.append(province + " ");
            if (!TextUtils.isEmpty(city)) {
                cityId = orderInfo.getCityId();
                if (!city.equals(province)) {
                    sb.append(city + " ");
                }
            }
            if (!TextUtils.isEmpty(district)) {
                districtId = orderInfo.getAreaId();
                if (!district.equals(city)) {
                    sb.append(district);
                }
            }
        }
        // Trimming drops the trailing space left when the district is skipped or missing.
        regionTv.setText(sb.toString().trim());
        addressTv.setText(orderInfo.getAddress());
    }

    @Override
    protected void setListener() {
        regionTv.setOnClickListener(this);
        regionDialogFragment.setOnRegionSelectedListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.mall_exchange_region:
                regionDialogFragment.show(getSupportFragmentManager(), "WheelRegionDialogFragment");
                break;
            case R.id.mall_exchange_submit:
                // The gift check runs first, so with no gift in the intent nothing happens and no
                // validation message appears.
                if (giftInfo != null && checkForm()) {
                    // Sends the orderInfo that checkForm has just filled, which is a new one if
                    // nothing was saved before.
                    UserAPI.exchangeGood(this, orderInfo, new ResponseHandler() {
                        @Override
                        public void onStart() {
                            if (!progress.isShowing()) progress.show();
                        }

                        @Override
                        public void onFinish() {
                            if (progress.isShowing()) progress.dismiss();
                        }

                        @Override
                        public void onFailure(String responseString, String exceptionString) {
                            T.showMsgS(ExchangeActivity.this, exceptionString);
                        }

                        @Override
                        public void onSuccess(String responseString) {
                            // Reuses the incoming intent so the gift extra reaches the result
                            // screen, which subtracts that gift's gold cost.
                            Intent intent = getIntent();
                            intent.setClass(ExchangeActivity.this, ExchangeResultActivity.class);
                            intent.putExtra(ExchangeResultActivity.KEY_EXTRA_FLAG_EXCHANGE, true);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Checks fields in a fixed order, shows only the first failing message and returns false. When
     * all pass, it copies the values into orderInfo and saves it through UserManager before the
     * request is sent, so the form is pre-filled next time even if the exchange fails.
     */
    private boolean checkForm() {
        boolean result = false;
        nick = nickTv.getText().toString().trim();
        phone = phoneTv.getText().toString().trim();
        address = addressTv.getText().toString().trim();

        if (TextUtils.isEmpty(nick)) {
            T.showMsgS(this, "请填写收货人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            T.showMsgS(this, "请填写您的手机");
        } else if (!CommonUtil.isPhoneNumberValid(phone)) {
            T.showMsgS(this, "手机格式有误");
        } else if (provinceId <= 0) {
            T.showMsgS(this, "请选择省市信息");
        } else if (TextUtils.isEmpty(address)) {
            T.showMsgS(this, "请填写详细地址");
        } else {
            if (orderInfo == null) orderInfo = new OrderInfo();
            orderInfo.setGiftId(giftInfo.getId());
            orderInfo.setReceiveName(nick);
            orderInfo.setReceiveCellnumber(phone);
            orderInfo.setProvinceId(provinceId);
            orderInfo.setProvince(province);
            orderInfo.setCityId(cityId);
            orderInfo.setCity(city);
            orderInfo.setAreaId(districtId);
            orderInfo.setArea(district);
            orderInfo.setAddress(address);
            UserManager.getInstance().setOrderInfo(this, orderInfo);
            result = true;
        }
        return result;
    }

    @Override
    public void onRegionSelected(Region province, Region city, Region district) {
        StringBuffer region = new StringBuffer();
        if (province != null) {
            provinceId = Long.parseLong(province.provinceId);
            this.province = province.province;
            region.append(this.province + " ");
        }
        if (city != null) {
            cityId = Long.parseLong(city.cityId);
            this.city = city.city;
            if (!this.city.equals(this.province)) {
                region.append(this.city + " ");
            }
        }
        if (district != null) {
            districtId = Long.parseLong(district.districtId);
            this.district = district.district;
            if (!this.district.equals(this.city)) {
                region.append(this.district);
            }
        }
        regionTv.setText(region.toString());
    }
}
