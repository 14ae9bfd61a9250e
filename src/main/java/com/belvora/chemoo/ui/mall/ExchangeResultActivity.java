/*
 * Shows the result of a gift exchange, chosen by a boolean extra: false shows the failure layout,
 * and true shows the success layouts and deducts the gift's gold cost from the cached game info.
 * The buttons close earlier mall screens through ActivityManager. Some then open
 * GameEntranceActivity; others leave GoldMallActivity open underneath.
 */
package com.belvora.chemoo.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.game.GameEntranceActivity;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.vo.GiftInfo;

public class ExchangeResultActivity extends TitleActivity {

    public static final String KEY_EXTRA_FLAG_EXCHANGE = "KEY_EXTRA_FLAG_EXCHANGE";

    private boolean exchangeFlag;
    private View succedInfoLayout;
    private View succedBottomLayout;
    private View failLayout;
    private TextView leftGoldBtn;
    private TextView leftTv;
    private TextView rightTv;
    private Button gameBtn;
    private GiftInfo giftInfo;
    private GameRankInfo myGameInfo;

    @Override
    protected int getContentResId() {
        return R.layout.activity_mall_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        succedInfoLayout = findView(R.id.layout_mall_result_succed_info);
        succedBottomLayout = findView(R.id.layout_mall_result_succed_bottom);
        failLayout = findView(R.id.layout_mall_result_fail);
        leftGoldBtn = (TextView) findView(R.id.mall_result_gold_left);
        leftTv = (TextView) findView(R.id.mall_result_leftTv);
        rightTv = (TextView) findView(R.id.mall_result_rightTv);
        gameBtn = (Button) findView(R.id.mall_result_game);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setLeftIcon(R.drawable.titlebar_icon_back);
        // The default is false, so opening this screen without the extra shows the failure view.
        exchangeFlag = intent.getBooleanExtra(KEY_EXTRA_FLAG_EXCHANGE, false);
        giftInfo = (GiftInfo) intent.getSerializableExtra(GoldMallActivity.KEY_EXTRA_GOLD_INFO);
        myGameInfo = UserManager.getInstance().getGameRankInfo(this);
        if (!exchangeFlag) {
            setTitleText("兑换礼品");
            failLayout.setVisibility(View.VISIBLE);
        } else {
            setTitleText("提交成功");
            succedInfoLayout.setVisibility(View.VISIBLE);
            succedBottomLayout.setVisibility(View.VISIBLE);
            if (myGameInfo != null) {
                // With 500 usable gold and a gift costing 120, 380 is saved and shown.
                // GoldMallActivity.onResume later sees the changed count and pushes it to its
                // page.
                long leftGold = myGameInfo.getUsableGoldCount() - giftInfo.getGoldCount();
                myGameInfo.setUsableGoldCount(leftGold);
                UserManager.getInstance().setGameRankInfo(this, myGameInfo);
                leftGoldBtn.setText("" + leftGold);
            }
        }
    }

    @Override
    protected void setListener() {
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        gameBtn.setOnClickListener(this);
    }

    @Override
    protected void onLeftClick(View leftTv) {
        ActivityManager.getInstance().finishActivity(GoldMallDetailActivity.class);
        ActivityManager.getInstance().finishActivity(ExchangeActivity.class);
        super.onLeftClick(leftTv);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            // The left text and the game button do the same thing: close all three mall screens
            // and open GameEntranceActivity.
            case R.id.mall_result_leftTv:
                ActivityManager.getInstance().finishActivity(GoldMallActivity.class);
                ActivityManager.getInstance().finishActivity(GoldMallDetailActivity.class);
                ActivityManager.getInstance().finishActivity(ExchangeActivity.class);
                startActivity(new Intent(this, GameEntranceActivity.class));
                finish();
                break;
            // Keeps GoldMallActivity and closes only the detail and exchange screens, returning
            // the user to the mall page.
            case R.id.mall_result_rightTv:
                ActivityManager.getInstance().finishActivity(GoldMallDetailActivity.class);
                ActivityManager.getInstance().finishActivity(ExchangeActivity.class);
                finish();
                break;
            case R.id.mall_result_game:
                ActivityManager.getInstance().finishActivity(GoldMallActivity.class);
                ActivityManager.getInstance().finishActivity(GoldMallDetailActivity.class);
                ActivityManager.getInstance().finishActivity(ExchangeActivity.class);
                startActivity(new Intent(this, GameEntranceActivity.class));
                finish();
                break;
        }
    }
}
