/*
 * Shows one order's item and, once the order has shipped, its logistics details. initData reads
 * the order from the intent and fills the item header through one setData overload. For status 2,
 * the screen shows a reminder button and hides the logistics block. For any other status it
 * fetches the order info, parses it into a TransportBean with Gson, and passes it to the second
 * setData overload, which fills company, waybill number and shipping time.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.MyOrderBean;
import com.belvora.chemoo.bean.TransportBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单物流信息
 */

public class OrderInfoActivity extends BaseActivity{

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_color;
    private TextView tv_price_single;
    private TextView tv_right;
    private LinearLayout ll_order_info;

    CircleImageView riv_icon;
    private TextView tv_company;
    private TextView tv_num;
    private TextView tv_time;

    private MyOrderBean.Data bean;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_price_single = (TextView) findViewById(R.id.tv_price_single);
        tv_right = (TextView) findViewById(R.id.tv_right);

        riv_icon = (CircleImageView) findViewById(R.id.riv_icon);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_order_info =(LinearLayout) findViewById(R.id.ll_order_info);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        tv_title.setText("订单信息");
        bean = (MyOrderBean.Data) getIntent().getSerializableExtra("bean");
        setData(bean);
        // At status 2 no request is made, so ll_order_info stays hidden and only tv_right is
        // shown.
        if(bean.getStatus()==2){//待发货
            tv_right.setVisibility(View.VISIBLE);
            ll_order_info.setVisibility(View.GONE);
        }else{
            tv_right.setVisibility(View.GONE);
            requestOrderInfo();
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.iv_back://后退
                finish();
                break;
            case R.id.tv_right://提醒发货

                T.showMsgS(this,"提醒发货");
                break;
        }
    }

    private void setData(MyOrderBean.Data bean) {
        ImageLoader.getInstance().displayImage(bean.getPicture(), riv_icon, CheMaHeApp.getAvatarOption());
        tv_name.setText(bean.getTopic());
        if (StringUtil.isEmpty(bean.getParam())) {
            tv_color.setText("数量： x" + bean.getNumber());
        } else {
            tv_color.setText("颜色： " + bean.getParam() + " x" + bean.getNumber());
        }
        tv_price_single.setText("¥" + bean.getPrice());
    }

    private void requestOrderInfo(){
        // The order id goes in as a query parameter; the progress dialog is shown in onStart and
        // dismissed in onFinish.
        CommonAPI.get(this, "http://api.carshop.example/goods/orderInfo?orderId=" + bean.getOrderId(), new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
            }

            @Override
            public void onSuccess(String responseString) {
                // The parsed bean goes to the TransportBean overload of setData, which picks its
                // overload by the argument type.
                TransportBean tBean = GsonUtil.GsonToBean(responseString, TransportBean.class);
                setData(tBean);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    private void setData(TransportBean tBean) {
        // A statuses_code of "10000" or a null data object hides the logistics block; otherwise
        // all three lines are filled.
        if (tBean.getStatuses_code().equals("10000")||tBean.getData()==null){
            ll_order_info.setVisibility(View.GONE);
        }else{
            ll_order_info.setVisibility(View.VISIBLE);
            tv_company.setText("物流公司：" + tBean.getData().getCompanyName());
            tv_num.setText("运单号码：" + tBean.getData().getWaybillNumber());
            // createTime is turned into a String by concatenation before TimeUtil.timestamp2Date
            // converts it for display.
            tv_time.setText("发货时间："+TimeUtil.timestamp2Date(tBean.getData().getCreateTime()+""));
        }
    }
}
