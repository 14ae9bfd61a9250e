/*
 * Confirms a single-item purchase and drives it through payment. initData fills the order summary
 * from a GoodsDetail passed in the starting Intent, computes the subtotal and total, and fetches
 * the default shipping address. That address can then be replaced by results from two address
 * screens, or reloaded when a broadcast arrives. Tapping the pay bar needs an address id and opens
 * a PayStylePop whose list sets payStyle; the pay button maps payStyle to mType, creates the order
 * on the server, and passes the returned order number to one of three routes: a server-side
 * balance or gold charge, a WeChat client request, or an Alipay task whose result comes back
 * through mHandler. payStyle, mType, zongji, mAddrId and count are shared fields read across these
 * asynchronous steps.
 */
package com.belvora.chemoo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.PayStyleAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.AddrBean;
import com.belvora.chemoo.bean.GoodsDetail;
import com.belvora.chemoo.bean.WeChatBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.PayStylePop;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CommonDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * The same instance is passed to setOnClickListener, to PayStylePop, and as the item listener of
 * the popup's list, so one object receives every click on this screen.
 */
public class OrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Address require code.
     */
    public static final int STATUS = 10001;

    /**
     * Created anew on each showPop, so it is null until the pay bar has been tapped once; the
     * paths that may run earlier check for null first.
     */
    PayStylePop payStylePop;
    private ListView lv;
    private PayStyleAdapter mAdapter;
    private ImageView iv_back;
    private TextView tv_addr;
    private RelativeLayout rl_addr;
    private TextView tv_color;
    private CircleImageView riv_icon;
    private TextView tv_price_single;
    private TextView tv_num;
    private TextView tv_price;
    private TextView tv_total_price;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_mailfee;
    private TextView tv_detail_addr;
    private TextView tv_username;
    private TextView tv_phone_num;
    private RelativeLayout rl_modify_addr;
    /**
     * Id of the chosen shipping address; 0 means none is known yet, and the pay bar refuses to
     * continue while it is 0.
     */
    private long mAddrId;
    /**
     * Quantity ordered, taken from the Intent with 1 as default; it feeds the subtotal and is sent
     * as number in addOrder.
     */
    private int count = 1;
    private String mColor = "";

    /**
     * Stays 0 when no color was passed, and is sent as paramId in addOrder either way.
     */
    private long mColorId = 0;

    private LinearLayout ll_pay;

    GoodsDetail bean;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Order total (subtotal plus courier fee), computed once in initData and reused for the
     * balance check and as totalFee in balancePay.
     */
    double zongji;
    /**
     * Index of the selected payment row: 0 Alipay, 1 WeChat, 2 balance, 3 gold, as mapped in pay
     * and requestPay; 4 marks that the user unchecked the row, leaving no choice.
     */
    private int payStyle = 0;

    /**
     * Payment type name sent with addOrder; pay sets it from payStyle, and wechatAliPay and its
     * callback read it again to pick the endpoint and how the reply is handled.
     */
    private String mType = "ALIPAY";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        riv_icon = (CircleImageView) findViewById(R.id.riv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_price_single = (TextView) findViewById(R.id.tv_price_single);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_mailfee = (TextView) findViewById(R.id.tv_mailfee);
        tv_total_price = (TextView) findViewById(R.id.tv_total_price);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        rl_modify_addr = (RelativeLayout) findViewById(R.id.rl_modify_addr);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        tv_detail_addr = (TextView) findViewById(R.id.tv_detail_addr);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
    }


    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The WeChat API object must exist before the wechatAliPay callback calls sendReq on it.
        api = WXAPIFactory.createWXAPI(this, appId);
        tv_title.setText("确认订单");
        // The extra is used without a null check, so the caller must pass a GoodsDetail under the
        // key bean.
        bean = (GoodsDetail) getIntent().getSerializableExtra("bean");
        // Only the first picture is shown, and only when the list is non-empty.
        if (bean.getData().getPicture().size() != 0) {
            imageLoader.displayImage(bean.getData().getPicture().get(0), riv_icon, CheMaHeApp.getBigPhotoOption());
        }
        tv_name.setText(bean.getData().getTopic());
        tv_price_single.setText("¥" + bean.getData().getPresentPrice());
        tv_mailfee.setText(bean.getData().getCourierFees() + "");
        count = getIntent().getIntExtra("count", 1);
        tv_num.setText("x" + count);
        // Worked example: a present price of 59.5 with count 2 gives a subtotal of 119.0; a
        // courier fee of 10 then makes zongji 129.0, shown as ¥129.0 because the double is
        // concatenated without formatting.
        double xiaoji = bean.getData().getPresentPrice() * count;
        tv_price.setText("¥" + xiaoji);
        zongji = bean.getData().getCourierFees() + xiaoji;
        tv_total_price.setText("¥" + zongji);
        // An empty or missing color hides the color label and leaves mColorId at 0; the colorId
        // extra is read only when a color is present.
        mColor = getIntent().getStringExtra("color");
        if (TextUtils.isEmpty(mColor)) {
            tv_color.setVisibility(View.GONE);
        } else {
            tv_color.setVisibility(View.VISIBLE);
            mColorId = getIntent().getLongExtra("colorId", 0);
            tv_color.setText("颜色： " + mColor);
        }

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerBoradcastReceiver();
        requestAddr();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        ll_pay.setOnClickListener(this);
        rl_addr.setOnClickListener(this);
        rl_modify_addr.setOnClickListener(this);

    }

    @Override
    protected void onViewClick(View v) {
        // A new Intent is made on every click but only the address cases fill and use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Shown when there is no default address; request code 0 sends the chosen address back
            // through the first branch of onActivityResult, which also swaps the empty-address row
            // for the filled one.
            case R.id.rl_addr:
                intent.setClass(this, AddressActivity.class);
                intent.putExtra("status", STATUS);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_back:
                finish();
                break;
            // This case and btn_pay handle views inside the payment popup; each dismiss is
            // followed by restoring full background alpha, undoing the dimming applied in showPop.
            case R.id.iv_cancel:
                payStylePop.dismiss();
                GoodsDetailActivity.setBackgroundAlpha(1f, this);
                break;

            case R.id.rl_modify_addr:
                if (payStylePop != null && payStylePop.isShowing()) {
                    payStylePop.dismiss();
                    GoodsDetailActivity.setBackgroundAlpha(1f, this);
                }
                intent.setClass(this, AddrManagerActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_pay:
                // Both the id and the shown address text must be set; if either is empty, for
                // example before requestAddr has answered, a toast is shown instead of the popup.
                if (mAddrId == 0 || StringUtil.isEmpty(tv_detail_addr.getText().toString().trim())) {
                    T.showMsgS(this, "地址不能为空！");
                    return;
                }
                showPop();
                break;
            // Closes the popup before paying so its dimming does not stay on while confirmation
            // dialogs or payment screens appear.
            case R.id.btn_pay:
                if (payStylePop != null && payStylePop.isShowing()) {
                    payStylePop.dismiss();
                    GoodsDetailActivity.setBackgroundAlpha(1f, this);
                }
                pay();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the default address and shows it in rl_modify_addr, or shows rl_addr when the server
     * returns no data; it runs at start-up and again on each COMPLETE broadcast.
     */
    private void requestAddr() {
        String url = "http://api.autostore.example/goods/defaultAddress?";
        CommonAPI.get(OrderActivity.this, url,
                new ResponseHandler() {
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
                        AddrBean addrbean = GsonUtil.GsonToBean(responseString, AddrBean.class);
                        // Only status code 10001 counts as a usable reply; any other code shows a
                        // toast and leaves the current address as it was.
                        if (addrbean.getStatuses_code().equals("10001")) {
                            if (addrbean.getData() == null) {
                                rl_addr.setVisibility(View.VISIBLE);
                                rl_modify_addr.setVisibility(View.GONE);
                            } else {
                                rl_addr.setVisibility(View.GONE);
                                rl_modify_addr.setVisibility(View.VISIBLE);
                                tv_username.setText(addrbean.getData().getLinkman());
                                tv_phone_num.setText(addrbean.getData().getPhone());
                                // Province, city and street are joined with no separator, and this
                                // is the text the pay check later tests for emptiness.
                                tv_detail_addr.setText(addrbean.getData().getProvince() + addrbean.getData().getCity() + addrbean.getData().getSupAddress());
                                mAddrId = addrbean.getData().getId();
                            }
                        } else {
                            T.showMsgL(OrderActivity.this, "获取默认地址失败！");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progress.dismiss();
                    }

                }

        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that carry no data Intent are ignored.
        if (data != null) {
            // Request code 0 comes from AddressActivity and also switches the visible row; request
            // code 1 comes from AddrManagerActivity, whose row is already visible, so only the
            // fields are refreshed. Both expect result code 0, and a missing addrId extra resets
            // mAddrId to 0, which blocks the pay bar.
            if (requestCode == 0 && resultCode == 0) {
                rl_addr.setVisibility(View.GONE);
                rl_modify_addr.setVisibility(View.VISIBLE);
                mAddrId = data.getLongExtra("addrId", 0L);
                tv_detail_addr.setText(data.getStringExtra("addr"));
                tv_username.setText(data.getStringExtra("name"));
                tv_phone_num.setText(data.getStringExtra("phone"));
            }
            if (requestCode == 1 && resultCode == 0) {
                mAddrId = data.getLongExtra("addrId", 0L);
                tv_detail_addr.setText(data.getStringExtra("addr"));
                tv_username.setText(data.getStringExtra("name"));
                tv_phone_num.setText(data.getStringExtra("phone"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and restores the background, and finishes the activity
        // only when no popup is showing.
        if (payStylePop != null && payStylePop.isShowing()) {
            payStylePop.dismiss();
            GoodsDetailActivity.setBackgroundAlpha(1f, this);
        } else {
            finish();
        }

    }

    /**
     * Builds a fresh popup and adapter every time, so the checked state survives between popups
     * only through the static map from PayStyleAdapter.getIsSelected and the payStyle field.
     */
    private void showPop() {
        payStylePop = new PayStylePop(OrderActivity.this, OrderActivity.this);
        payStylePop.showAtLocation((View) findViewById(R.id.ll_pay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        GoodsDetailActivity.setBackgroundAlpha(0.5f, this);
        View contentView = payStylePop.getContentView();
        tv_num = (TextView) contentView.findViewById(R.id.tv_num);
        lv = (ListView) contentView.findViewById(R.id.lv);
        mAdapter = new PayStyleAdapter(OrderActivity.this);
        lv.setAdapter(mAdapter);
        // When a style is selected, exactly one of the four rows is marked in the map; for example
        // payStyle 1 marks row 1 true and rows 0, 2 and 3 false.
        if (payStyle != 4) {
            for (int i = 0; i < 4; i++) {
                if (i == payStyle) {
                    PayStyleAdapter.getIsSelected().put(i, true);
                } else {
                    PayStyleAdapter.getIsSelected().put(i, false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        // If the last popup ended with no row checked, the map is left unchanged and payStyle
        // falls back to 0, so paying without a new choice uses the first row.
        if (payStyle == 4) {
            payStyle = 0;
        }
        lv.setOnItemClickListener(this);
    }

    private void pay() {
        // Each case fixes mType before addOrder runs; balance and gold wait for confirmation in a
        // dialog, while Alipay and WeChat create the order at once.
        switch (payStyle) {
            case 0:
                mType = "ALIPAY";
                addOrder();
                break;
            case 1:
                mType = "WECHAT";
                addOrder();
                break;
            case 2:
                mType = "BALANCE";
                // The balance check uses the money value stored through ShareUtils; when it is
                // empty the check is skipped and the dialog still opens. Example: a total of 129.0
                // against a stored 100 shows the insufficient-balance toast and returns.
                if (!TextUtils.isEmpty(ShareUtils.getInstance(this).getString("money"))) {
                    double sendDouble = Double.parseDouble(ShareUtils.getInstance(this).getString("money"));
                    if (zongji > sendDouble) {
                        T.showMsgL(this, "余额不足");
                        return;
                    }
                }
                CommonDialog dialog = new CommonDialog(this, "是否确定余额支付?"
                        , "确定", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {
                        addOrder();
                    }
                }
                        , "取消", new CommonDialog.DialogClickListener() {

                    // The cancel listener is empty, so choosing it creates no order.
                    @Override
                    public void onClick(CommonDialog dialog) {

                    }
                });
                dialog.show();

                break;
            case 3:
                mType = "GOLD";
                CommonDialog dialog1 = new CommonDialog(this, "是否确定金币支付?"
                        , "确定", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {
                        addOrder();
                    }
                }
                        , "取消", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onClick(CommonDialog dialog) {

                    }
                });
                dialog1.show();
                break;
            // Reached when the user unchecked the selected row in the popup.
            case 4:
                T.showMsgL(this, "请先选择支付方式!");
                break;
            default:
                break;
        }

    }

    /**
     * Creates the order on the server from the goods id, color id, address id, quantity and mType;
     * on status 10001 the data field of the reply is passed to requestPay as the order number, and
     * any other code ends the flow without a message.
     */
    private void addOrder() {
        RequestParams params = new RequestParams();
        params.put("goodsId", bean.getData().getId());
        params.put("paramId", mColorId);
        params.put("addressId", mAddrId);
        params.put("number", count);
        params.put("type", mType);

        HttpUtil.getInstance().post(OrderActivity.this, "http://api.autostore.example/goods/addOrder", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                if (GsonUtil.resolveJson(response, "statuses_code") == 10001) {
                    requestPay(GsonUtil.resolveJsonStr(response, "data"));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only shows the throwable's text, and the payment flow stops
                // here.
                DialogUIUtils.showToastCenter(throwable.toString());

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });

    }


    /**
     * Picks the payment call from payStyle as it stands when the order reply arrives; rows 0 and 1
     * share wechatAliPay, which tells them apart by mType.
     */
    private void requestPay(String orderNo) {
        switch (payStyle) {
            case 0:
                wechatAliPay(orderNo);
                break;
            case 1:
                wechatAliPay(orderNo);
                break;
            case 2:
                balancePay(orderNo, "balance");
                break;
            case 3:
                balancePay(orderNo, "gold");
                break;
            default:
                break;
        }
    }

    /**
     * Charges the account on the server; payStatus, balance or gold, is appended to the payment
     * path, and the amount sent is zongji from initData.
     */
    private void balancePay(String orderNo, String payStatus) {
        RequestParams params = new RequestParams();
        params.put("totalFee", Double.valueOf(zongji));
        params.put("orderNo", orderNo);

        HttpUtil.getInstance().post(OrderActivity.this, "http://api.autostore.example/payment/" + payStatus, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                // The outcome is only reported by toast; the activity stays open either way.
                if (GsonUtil.resolveJson(response, "statuses_code") == 10001) {
                    DialogUIUtils.showToastCenter("支付成功!");
                } else
                    DialogUIUtils.showToastCenter("支付失败!");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString());

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    /**
     * Asks the server for payment parameters for the order; the local payStyle hides the field and
     * holds the path suffix, which stays the WeChat one for any mType other than ALIPAY.
     */
    private void wechatAliPay(String orderNo) {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        String payStyle = "weChat";
        if (mType.equals("WECHAT"))
            payStyle = "weChat";
        else if (mType.equals("ALIPAY"))
            payStyle = "aliPay";

        HttpUtil.getInstance().post(OrderActivity.this, "http://api.autostore.example/payment/" + payStyle, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                // The reply's shape depends on mType: a WeChat reply is parsed into WeChatBean to
                // build a PayReq, and an Alipay reply carries an order string in data.
                if (mType.equals("WECHAT")) {
                    if (GsonUtil.resolveJson(response, "statuses_code") == 10001) {
                        WeChatBean weChat = GsonUtil.GsonToBean(response, WeChatBean.class);
                        PayReq request = new PayReq();
                        request.appId = appId;
                        request.partnerId = weChat.getData().getPartnerId();
                        request.prepayId = weChat.getData().getPrepayId();
                        request.nonceStr = weChat.getData().getNonceStr();
                        request.timeStamp = weChat.getData().getTimeStamp();
                        // The fields come from the signed data the server returned, apart from a
                        // fixed package value; appId is the same constant used to create api in
                        // initData.
                        request.packageValue = "Sign=WXPay";
                        request.sign = weChat.getData().getSign();
                        Toast.makeText(OrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                        api.sendReq(request);
                    } else
                        DialogUIUtils.showToastCenter("调起微信支付失败!");

                } else if (mType.equals("ALIPAY")) {
                    // An Alipay reply with any status other than 10001 ends without a message.
                    if (GsonUtil.resolveJson(response, "statuses_code") == 10001) {
                        payV2(GsonUtil.resolveJsonStr(response, "data"));
                    }
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString());

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before the base class teardown; without it the receiver registered
        // in initData would stay registered after the activity is gone.
        this.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the default address when the COMPLETE action arrives; other actions, empty actions
     * and null intents are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.yichuang.qcst.action.COMPLETE":
                            requestAddr();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * 注册广播接收者
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // 自己定义的广播的作用
        myIntentFilter.addAction("com.yichuang.qcst.action.COMPLETE");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Each tap toggles the row's checkbox through the ViewHolder kept in the row's tag. Checking a
     * row makes it the only selected one and stores its position in payStyle; unchecking leaves
     * the map untouched and sets payStyle to 4, which pay rejects.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PayStyleAdapter.ViewHolder holder = (PayStyleAdapter.ViewHolder) view
                .getTag();
        holder.cb.toggle();
        if (holder.cb.isChecked()) {
            for (int i = 0; i < 4; i++) {
                if (i == position) {
                    PayStyleAdapter.getIsSelected().put(i, true);
                    payStyle = position;

                } else {
                    PayStyleAdapter.getIsSelected().put(i, false);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            payStyle = 4;
        }

    }


    /**
     * Created in initData and used only to send the WeChat PayReq.
     */
    private IWXAPI api;
    private final static String appId = "YOUR_WECHAT_APP_ID";
    /********************************
     * 支付宝开始
     ********************************/

    public void payV2(String orderInfo) {


        System.out.println("------------orderInfo----" + orderInfo);
        Log.e("mm", orderInfo);

        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread; the
        // result map goes to mHandler, which handles it on the main thread where it was created.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code shared between the pay thread and mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // On 9000 the activity finishes; any other status only shows a failure toast
                    // and keeps the order screen open for another attempt.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

	/********************************
     * 支付宝结束
	 ********************************/
}
