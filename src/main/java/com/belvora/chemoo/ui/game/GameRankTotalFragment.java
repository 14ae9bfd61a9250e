/*
 * Shows the all-time game ranking in a list labelled "up to" yesterday's date. It loads the list
 * once, when initData runs. There is no paging and pull-to-refresh is turned off. The response
 * body is parsed directly as an array of GameRankInfo and appended to the list the adapter shows.
 * When the request finishes, the user's stored entry is put at the top unchanged.
 */
package com.belvora.chemoo.ui.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.ui.base.BaseRefreshListFragment;
import com.belvora.chemoo.ui.game.adapter.GameRankAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 总排名榜fragment
 * 
 */
public class GameRankTotalFragment extends BaseRefreshListFragment {
	/**
	 * Shared with the adapter; rows are added in place and then notifyDataSetChanged is called.
	 */
	private List<GameRankInfo> gameRankInfos = new ArrayList<GameRankInfo>();

	private GameRankInfo myRankInfo;

	private PullToRefreshListView refreshListView;

	private long baseId;

	private TextView timeTv;
	private GameRankAdapter rankAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.listview_gamerank;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		refreshListView = getRefreshListView();
		// DISABLED means neither pull callback fires, so the only request is the one made in
		// initData.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		timeTv = findView(R.id.tv_rank_time);
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		myRankInfo = UserManager.getInstance().getGameRankInfo(activity);

		rankAdapter = new GameRankAdapter(activity, gameRankInfos, GameRankAdapter.RANK_TYPE.TOTAL);
		refreshListView.setAdapter(rankAdapter);

		Calendar cal = Calendar.getInstance();
		// Yesterday's date, e.g. on the 1st of March this gives the last day of February.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		timeTv.setText("截止" + TimeFormater.formatWithDate(cal.getTime()) + "排行");
		requestRankData();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onViewClick(View v) {

	}

	private void requestRankData() {
		GameAPI.getGameRankTotal(activity, new ResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (!progress.isShowing())
					progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgS(activity, "查询排名信息失败");
			}

			@Override
			public void onSuccess(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					// Unlike the daily list, the whole body is the array, with no wrapping object
					// and no separate user rank.
					List<GameRankInfo> rankInfos = JSON.parseArray(responseString, GameRankInfo.class);
					if (rankInfos != null && rankInfos.size() > 0) {
						gameRankInfos.addAll(rankInfos);
					}
				}
			}

			@Override
			public void onFinish() {
				// The stored entry is prepended as it is; its rank is not replaced with a value
				// from this response.
				if (myRankInfo != null) {
					gameRankInfos.add(0, myRankInfo);
				}
				rankAdapter.notifyDataSetChanged();
				if (progress.isShowing())
					progress.dismiss();

				// Called even though pulling is disabled, which ends any refresh state the widget
				// may show.
				refreshListView.onRefreshComplete();
				super.onFinish();
			};
		});
	}

}
