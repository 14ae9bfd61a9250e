/*
 * Shows a gift's detail page in the base class's web view and adds a full-width exchange button at
 * the bottom. initView builds the button, setListener attaches the click handler, and initData
 * reads the gift from the intent, greys the button out when stock is gone, registers the script
 * bridge and loads the detail URL. A click compares the gift's price with the user's usable gold
 * and opens either the exchange form or a failed-exchange result. Script on the page can call
 * browsePictures to open a native picture gallery.
 */
package com.belvora.chemoo.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseWebViewActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.Banner;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.vo.GiftInfo;

/**
 * 积分商城详情
 * 
 */
public class GoldMallDetailActivity extends BaseWebViewActivity {

	private GiftInfo giftInfo;
	private GameRankInfo myGameInfo;
	private TextView exchangeTv;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// The button is built in code at the title bar's height and handed to addBottomView, so it
		// takes no space in any layout file.
		exchangeTv = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.title_bar_height));
		exchangeTv.setLayoutParams(params);
		exchangeTv.setBackgroundColor(getResources().getColor(
				R.color.main_color));
		exchangeTv.setText("我要兑换");
		exchangeTv.setTextColor(getResources().getColor(
				android.R.color.white));
		exchangeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelOffset(R.dimen.title_size));
		exchangeTv.setGravity(Gravity.CENTER);
		addBottomView(exchangeTv);
	}

	@Override
	protected void setListener() {
		super.setListener();
		exchangeTv.setOnClickListener(this);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		super.initData(intent, savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("礼品详情");
		giftInfo = (GiftInfo) intent.getSerializableExtra(
				"KEY_EXTRA_GOLD_INFO");
		// The user's gold data comes from UserManager and can be null; onViewClick checks for that
		// before comparing prices.
		myGameInfo = UserManager.getInstance().getGameRankInfo(this);
		if (giftInfo != null) {
			// A store of zero or less turns the button into a grey "restocking" label;
			// setClickable(false) stays, because setListener attaches the click listener before
			// initData runs in the base class.
			if (giftInfo.getStore() <= 0) {
				exchangeTv.setText("正在补货");
				exchangeTv.setClickable(false);
				exchangeTv.setTextColor(getResources().getColor(
						R.color.gray_disable));
				exchangeTv.setBackgroundColor(getResources().getColor(
						R.color.gray_alpha));
			}
			// The bridge is registered before loadUrl because a WebView only exposes an added
			// interface to pages loaded after the call.
			webView.addJavascriptInterface(new GoodsDetail(), "GoodsDetail");
			webView.loadUrl(UserAPI.getMallDetailUrl(giftInfo.getId()));
		}
	}

	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
		if (v == exchangeTv) {

			// If either the gift or the user's gold data is missing, the not-enough-gold toast is
			// shown rather than opening a screen.
			if (giftInfo != null && myGameInfo != null) {
				Intent intent = new Intent();
				// A gift costing 500 against 300 usable gold opens ExchangeResultActivity with the
				// flag false; at equal amounts, such as 300 and 300, the exchange form opens with
				// the gift passed on.
				if (giftInfo.getGoldCount() > myGameInfo.getUsableGoldCount()) {
					intent.setClass(this, ExchangeResultActivity.class);
					intent.putExtra("KEY_EXTRA_FLAG_EXCHANGE",
							false);
				} else {
					intent.setClass(this, ExchangeActivity.class);
					intent.putExtra("KEY_EXTRA_GOLD_INFO",
							giftInfo);
				}
				startActivity(intent);
			} else {
				T.showMsgS(this, "金币不够用，再去赚点儿吧");
			}
		}
	}

	private class GoodsDetail{

		@JavascriptInterface
		public void browsePictures(String info) {
			if (!TextUtils.isEmpty(info)) {
				// The JSON string is parsed into a Banner whose image paths and starting index go
				// to the gallery; parsing happens before the try, so only a NumberFormatException
				// raised while building the intent is caught.
				Banner banner = JSON.parseObject(info, Banner.class);
				try {
					Intent intent = new Intent(
							GoldMallDetailActivity.this,
							PictureGalleryActivity.class);
					intent.putStringArrayListExtra("imgPaths",
							banner.getImgPaths());
					intent.putExtra("key_item_index",
							banner.getPosition());
					startActivity(intent);
				} catch (NumberFormatException e) {

					e.printStackTrace();
				}
			}
		}
	}

}
