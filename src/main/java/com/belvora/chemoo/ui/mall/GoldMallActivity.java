/*
 * Hosts the gold mall web page and connects it to native screens. initData loads the mall URL with
 * the user's usable gold and id as query parameters, and registers ShoppingStore under the
 * JavaScript name "ShoppingStore". The page calls goodDetail to open GoldMallDetailActivity with a
 * GiftInfo. onResume compares the cached gold count with myGameInfo and, if it changed, calls the
 * page's updateGoldCount function so deductions made elsewhere appear.
 */
package com.belvora.chemoo.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseWebViewActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.vo.GiftInfo;

public class GoldMallActivity extends BaseWebViewActivity {

    public static final String KEY_EXTRA_GOOD_ID = "KEY_EXTRA_GOOD_ID";
    /**
     * Extra key under which the GiftInfo travels to the detail, exchange and result screens.
     */
    public static final String KEY_EXTRA_GOLD_INFO = "KEY_EXTRA_GOLD_INFO";

    private GameRankInfo myGameInfo;

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText(R.string.my_mall);
        setRigthText("兑换记录");
        myGameInfo = UserManager.getInstance().getGameRankInfo(this);
        webView.addJavascriptInterface(new ShoppingStore(), "ShoppingStore");
        // The conditional wraps the userId part too, so with no cached game info the query is only
        // gameGoldCount=0 with no userId.
        String url = UserAPI.getMallUrl() + "?gameGoldCount=" + (myGameInfo == null ? 0 : myGameInfo.getUsableGoldCount() + "&userId=" + UserManager.getInstance().getUid(this));
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onRightClick(View rigthTv) {
        super.onRightClick(rigthTv);
        Intent intent = new Intent(this, ExchangeRecordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameRankInfo gameRankInfo = UserManager.getInstance().getGameRankInfo(this);
        if (gameRankInfo != null) {
            // The page is updated only when the count differs, for example 500 becoming 380 after
            // an exchange.
            if (myGameInfo == null || gameRankInfo.getUsableGoldCount() != myGameInfo.getUsableGoldCount()) {
                myGameInfo = gameRankInfo;
                webView.loadUrl("javascript:updateGoldCount(" + myGameInfo.getUsableGoldCount() + ")");
            }
        }
    }

    private class ShoppingStore {

        @JavascriptInterface
        public void goodDetail(String giftId, String goldCount, String store) {
            if (!TextUtils.isEmpty(giftId) && !TextUtils.isEmpty(goldCount) && !TextUtils.isEmpty(store)) {
                try {
                    Intent intent = new Intent(GoldMallActivity.this, GoldMallDetailActivity.class);
                    GiftInfo giftInfo = new GiftInfo();
                    giftInfo.setId(Long.parseLong(giftId));
                    giftInfo.setGoldCount(Long.parseLong(goldCount));
                    giftInfo.setStore(Long.parseLong(store));
                    intent.putExtra(KEY_EXTRA_GOLD_INFO, giftInfo);
                    startActivity(intent);
                } catch (NumberFormatException e) {
                    T.showMsgS(GoldMallActivity.this, "商品信息有误");
                    e.printStackTrace();
                }
            } else {
                T.showMsgS(GoldMallActivity.this, "商品信息有误");
            }
        }
    }
}
