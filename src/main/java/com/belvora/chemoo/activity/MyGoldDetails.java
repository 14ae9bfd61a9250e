/*
 * Lets the user exchange gold. initData shows the gold count received as the "gold" string extra.
 * On confirm, the entered amount is checked against that count, and tv_jinbi shows a value derived
 * from the input.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.T;

import cz.msebera.android.httpclient.util.TextUtils;

/**
 * @Description: 金币兑换
 */
public class MyGoldDetails extends BaseActivity {

    private EditText editContent;
    private TextView tv_jinbi_num, tv_jinbi;
    private Button btn_confirm;
    private ImageView iv_back;
    /**
     * Read from the intent as a string. If it is missing, Double.parseDouble(null) throws a
     * NullPointerException, which the catch below handles.
     */
    private String mGold;
    private String txGold;
    private TextView tv_title;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_jinbi_tx;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_jinbi = (TextView) findViewById(R.id.tv_jinbi);
        tv_jinbi_num = (TextView) findViewById(R.id.tv_jinbi_num);
        editContent = (EditText) findViewById(R.id.editContent);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        mGold = getIntent().getStringExtra("gold");
        tv_jinbi_num.setText(mGold);
        tv_title.setText("金币兑换");
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                txGold = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(txGold)) {
                    T.showMsgS(this, "请输入兑换金币数量！");
                    break;
                } else {
                    try {
                        // The user must hold strictly more gold than they request. With 100 held,
                        // an input of 100 gives a difference of 0 and the "not enough gold"
                        // message, while 99.5 passes.
                        if (Double.parseDouble(mGold) - Double.parseDouble(txGold) > 0) {
                            request();
                        } else {
                            T.showMsgS(this, "当前金币数量不足！");
                        }
                    } catch (NumberFormatException | NullPointerException e) {
                        T.showMsgS(this, "请输入兑换金币数量！");
                        break;
                    }
                }
                // Runs after either branch of the check and shows the input times 0.8. For
                // example, 50 shows "40.0".
                tv_jinbi.setText(Double.parseDouble(txGold) * 0.8 + "");
                break;
        }
    }

    private void request() {
    }
}
