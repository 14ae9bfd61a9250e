/*
 * Handles account top-ups: it checks the typed amount and lets the user choose Alipay (the
 * default) or WeChat. A tap on recharge stores the amount and posts it with the channel type to
 * the addOrder endpoint. The returned order number is then posted to the endpoint for that
 * channel. For Alipay, the server's order string goes to PayTask on a worker thread, and the
 * result comes back through mHandler on the main thread. On status 9000 the result is posted to
 * the callback endpoint and the screen closes. For WeChat, the server data fills a PayReq that is
 * sent through IWXAPI, and no result handling for that path appears here.
 */
package com.belvora.chemoo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.WeChatBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class RechargeActivity extends BaseActivity{
    private EditText et_charges;
    private Button btn_recharge;
    private ImageView iv_back;
    private ImageView iv_zhifubao_select;
    private ImageView iv_wechat_select;
    private RelativeLayout rl_alipay_pay;
    private RelativeLayout rl_wechat_pay;
    /**
     * true means Alipay and false means WeChat. It decides which type string getOrderNo receives
     * when recharge is tapped.
     */
    private boolean isSelect = true;//默认是支付宝支付
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Holds the trimmed text captured when recharge is tapped, and getOrderNo reads it later as
     * totalFee.
     */
    private String rechargeAmount;

    /**
     * Created in initView and used only by wechatPay to hand off the payment request.
     */
    private IWXAPI api;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                        // The callback request is sent asynchronously, so finish() does not wait
                        // for it, and its response handlers do nothing.
                        sendAmount(resultInfo);
                        RechargeActivity.this.finish();

                    } else {
                        Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The same app id string is set as appId on each PayReq built in wechatPay.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        et_charges = (EditText) findViewById(R.id.et_charges);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_zhifubao_select = (ImageView) findViewById(R.id.iv_zhifubao_select);
        iv_wechat_select = (ImageView) findViewById(R.id.iv_wechat_select);
        rl_alipay_pay = (RelativeLayout) findViewById(R.id.rl_alipay_pay);
        rl_wechat_pay = (RelativeLayout) findViewById(R.id.rl_wechat_pay);

        // The activity itself is the click listener for all four views.
        btn_recharge.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_alipay_pay.setOnClickListener(this);
        rl_wechat_pay.setOnClickListener(this);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.rl_alipay_pay:
                isSelect = true;
                selectPay(iv_zhifubao_select,iv_wechat_select);
                break;
            case R.id.rl_wechat_pay:
                isSelect = false;
                selectPay(iv_wechat_select,iv_zhifubao_select);
                break;
            case R.id.btn_recharge:
                // Text is trimmed before the empty check, so input of only spaces counts as empty.
                rechargeAmount = et_charges.getText().toString().trim();
                if(TextUtils.isEmpty(rechargeAmount)){
                    T.showMsgL(getApplicationContext(),"充值金额不能为空!");
                }else if (Float.parseFloat(rechargeAmount)>50000){
                    T.showMsgL(getApplicationContext(),"当天最多充值不能超过50000元");
                } else {
                    // The type string chosen here comes back in getOrderNo's success handler to
                    // pick the next endpoint.
                    if(isSelect){
                        T.showMsgL(getApplicationContext(),"支付宝支付");
                        getOrderNo("ALIPAY");
                    }else {
                        T.showMsgL(getApplicationContext(),"微信支付");
                        getOrderNo("WECHAT");
                    }
                }
                break;
        }
    }

    /**
     * 改变支付图标状态
     * @param iv1 被点中
     * @param iv2 未被点中
     */
    private void selectPay(ImageView iv1,ImageView iv2){
        // The first argument always receives the selected icon and the second the unselected one,
        // so the call sites swap their order.
        iv1.setImageResource(R.drawable.img_zhifu_yixuanzhong);
        iv2.setImageResource(R.drawable.img_zhifu_weixuanzhong);
    }

    /**
     * 充值成功后给服务器发送回调信息
     * @param result 支付结果
     */
    private void sendAmount(String result) {
        // Posts the Alipay result text to the callback endpoint. Both response handlers are empty,
        // so success or failure has no effect on the screen.
        RequestParams params = new RequestParams();
        params.put("result", result);
        HttpUtil.getInstance().post(this, "http://api.shop.example/topUp/callback",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable
                            throwable) {

                    }
                });
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */
    public void payV2(final String orderInfo) {
        System.out.println("------------orderInfo----" + orderInfo);
        Log.e("mm", orderInfo);
        // PayTask.payV2 returns its result map only when the payment flow ends, so it runs on a
        // new thread instead of the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // SDK_PAY_FLAG tells handleMessage which branch to take.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }


    /**
     * 从服务器获取订单号
     * @param type
     */
    private void getOrderNo(final String type) {
        RequestParams params = new RequestParams();
        // The amount is sent as the trimmed text the user typed, not as the parsed float used in
        // the limit check.
        params.put("totalFee", rechargeAmount);
        params.put("type",type);
        HttpUtil.getInstance().post(RechargeActivity.this, "http://api.shop.example/topUp/addOrder", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // new String(bytes) decodes the response with the platform default
                        // charset.
                        String dataString = new String(bytes);
                        // Only statuses_code 10001 continues. The "data" field is passed on as the
                        // order number for the payment step, and any other code shows a toast.
                        if (GsonUtil.resolveJson(dataString, "statuses_code") == 10001) {
                            if(type.equals("ALIPAY")){//支付宝支付
                                aliPay(GsonUtil.resolveJsonStr(dataString, "data"));
                            }else {//微信充值
                                wechatPay(GsonUtil.resolveJsonStr(dataString, "data"));
                            }
                        } else {
                            //显示错误提示
                            DialogUIUtils.showToastCenter("获取订单号失败!");
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A network or HTTP failure shows the throwable's text in a toast.
                        DialogUIUtils.showToastCenter(throwable.toString());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 收到订单号后发起微信充值请求
     * @param orderNo
     */
    private void wechatPay(String orderNo) {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        HttpUtil.getInstance().post(RechargeActivity.this, "http://api.shop.example/payment/weChat", params, new
                AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // The same 10001 check gates this step, and the full response is parsed
                        // into WeChatBean only after it passes.
                        String dataStr = new String(bytes);
                        if (GsonUtil.resolveJson(dataStr, "statuses_code") == 10001) {
                            //获取数据成功
                            WeChatBean weChatBean = GsonUtil.GsonToBean(dataStr, WeChatBean.class);
                            PayReq req = new PayReq();
                            // appId matches the string passed to createWXAPI. The partner, prepay,
                            // nonce, timestamp and sign values are copied unchanged from the
                            // server's data, and packageValue is the fixed "Sign=WXPay".
                            req.appId = "WECHAT_APP_ID";
                            req.partnerId = weChatBean.getData().getPartnerId();
                            req.prepayId = weChatBean.getData().getPrepayId();
                            req.nonceStr = weChatBean.getData().getNonceStr();
                            req.timeStamp = weChatBean.getData().getTimeStamp();
                            req.packageValue = "Sign=WXPay";
                            req.sign = weChatBean.getData().getSign();
                            Toast.makeText(RechargeActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            // Hands the request to WeChat. No code in this activity receives the
                            // outcome.
                            api.sendReq(req);
                        } else {
                            //显示错误提示
                            DialogUIUtils.showToastCenter("调起微信支付失败!");
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        DialogUIUtils.showToastCenter(throwable.toString());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


    /**
     * 收到订单号后发起阿里支付请求
     * @param orderNo
     */
    private void aliPay(String orderNo) {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        HttpUtil.getInstance().post(RechargeActivity.this, "http://api.shop.example/payment/aliPay", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String dataStr = new String(bytes);
                        // On 10001, the "data" string is passed unchanged to payV2 as the Alipay
                        // order info.
                        if (GsonUtil.resolveJson(dataStr, "statuses_code") == 10001) {
                            //获取数据成功
                            payV2(GsonUtil.resolveJsonStr(dataStr, "data"));
                        } else {
                            //显示错误提示
                            DialogUIUtils.showToastCenter("调起支付失败!");
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Failures of this request show the throwable's text, the same as
                        // getOrderNo.
                        DialogUIUtils.showToastCenter(throwable.toString());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
