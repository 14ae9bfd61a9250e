/*
 * Shows the daily game ranking as a pull-to-refresh list headed by yesterday's date. initData
 * creates the adapter over the shared gameRankInfos list and sends the first request. Each request
 * passes baseId and appends the server's "intradayList" entries to that list. When a request
 * finishes, the user's own stored entry is placed at the top with the rank read from "userRank".
 * Pulling down clears the list and sets baseId to -1. Pulling up pages on from the id of the last
 * entry.
 */
package com.belvora.chemoo.ui.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日排名榜fragment
 * 
 */
public class GameRankDailyFragment extends BaseRefreshListFragment {
	/**
	 * The adapter reads this same list instance, so it is only changed in place (addAll, add,
	 * clear) and then notifyDataSetChanged is called.
	 */
	private List<GameRankInfo> gameRankInfos = new ArrayList<GameRankInfo>();

	private GameRankInfo myRankInfo;

	private PullToRefreshListView refreshListView;

	/**
	 * Paging cursor sent with every request: 0 (the field default) on the first load, -1 after a
	 * pull-down, and the id of the last listed entry on a pull-up.
	 */
	private long baseId;

	private TextView timeTv;
	private Calendar calendar;

	/**
	 * Filled from "userRank" with optLong, so a response without that key gives 0; if a response
	 * is empty or fails, the previous value stays.
	 */
	private long myDailyRank;
	private GameRankAdapter rankAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.listview_gamerank;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		refreshListView = getRefreshListView();
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		timeTv = findView(R.id.tv_rank_time);
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		myRankInfo = UserManager.getInstance().getGameRankInfo(activity);

		rankAdapter = new GameRankAdapter(activity, gameRankInfos, GameRankAdapter.RANK_TYPE.DAILY);
		refreshListView.setAdapter(rankAdapter);

		calendar = Calendar.getInstance();
		// Steps back one day for the label, e.g. on the 1st of March it rolls back to the last day
		// of February.
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		timeTv.setText(TimeFormater.formatWithDate(calendar.getTime()) + "排行");
		requestRankData();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onViewClick(View v) {

	}

	private void requestRankData() {
		GameAPI.getGameRankDaily(activity, baseId, new ResponseHandler() {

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
					try {
						JSONObject jsonObject = new JSONObject(responseString);

						myDailyRank = jsonObject.optLong("userRank");
						// getJSONArray throws JSONException if "intradayList" is missing or is not
						// an array; the catch then leaves the list as it was.
						JSONArray jsonArray = jsonObject.getJSONArray("intradayList");

						// The array is turned back into a string so fastjson can map it to
						// GameRankInfo objects.
						List<GameRankInfo> rankInfos = JSON.parseArray(jsonArray.toString(), GameRankInfo.class);
						if (rankInfos != null && rankInfos.size() > 0) {
							gameRankInfos.addAll(rankInfos);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				// Inserted at index 0 after the server entries were appended, so the user's entry
				// is always the first row once this block runs.
				if (myRankInfo != null) {
					myRankInfo.setGameRank(myDailyRank);
					gameRankInfos.add(0, myRankInfo);
				}

				rankAdapter.notifyDataSetChanged();
				if (progress.isShowing())
					progress.dismiss();

				refreshListView.onRefreshComplete();

				super.onFinish();
			};
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing and notifying before the request means old rows vanish at once and the new
		// results replace them instead of being appended.
		gameRankInfos.clear();
		rankAdapter.notifyDataSetChanged();
		baseId = -1;
		requestRankData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With an empty list there is no last id to page from, so the spinner is stopped here to
		// keep the widget from staying in its refreshing state.
		if (gameRankInfos.size() == 0) {
			refreshListView.onRefreshComplete();
			return;
		}

		baseId = gameRankInfos.get(gameRankInfos.size() - 1).getId();
		requestRankData();
	}

}
