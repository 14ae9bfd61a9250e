/*
 * Searches for users by keyword and pages through the results, using the id of the last loaded
 * user as the cursor. Editing the text or pressing the keyboard's search key clears the list,
 * resets the cursor to 0 and calls searchUser; pulling up at the end loads the next page from the
 * last item's id. Each request takes a sequence number, and a response is used only if no newer
 * request started meanwhile. Tapping a row opens that user's profile.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.message.adapter.SearchAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 联系人搜索
 */
public class ContactsSearchActivity extends TitleActivity implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher {

	private EditText inputEt;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private SearchAdapter adapter;
	/**
	 * Zero asks for the first page; otherwise it holds the id of the last user shown, sent with
	 * the next request.
	 */
	private long baseId;
	/**
	 * Sequence number of the latest search request; responses of older requests are ignored.
	 */
	private int requestSeq;

	@Override
	protected int getContentResId() {

		return R.layout.activity_contacts_search;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		inputEt = (EditText) findView(R.id.contacts_search_input);
		refreshListView = (PullToRefreshListView) findView(R.id.contacts_search_list);
		listView = refreshListView.getRefreshableView();
		adapter = new SearchAdapter(this);
		listView.setAdapter(adapter);
		// The error view sits over the list and is shown by onFinish only when the current search
		// leaves the list empty.
		errorView.bindView(refreshListView);
		errorView.setImgVisibility(false);
		errorView.setOperationVisibility(false);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText(getString(R.string.friend_add));
	}

	@Override
	protected void setListener() {
		inputEt.setOnEditorActionListener(this);
		inputEt.addTextChangedListener(this);
		refreshListView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With nothing loaded there is no cursor to page from, so the pull indicator is simply
			// closed after 300 ms without a request.
			if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
				refreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				}, 300);
			} else {
				// If the last loaded user has id 812, the next request is sent with baseId 812 and
				// its results are appended.
				baseId = adapter.getDatas().get(adapter.getDatas().size() - 1)
						.getId();
				searchUser();
			}
		}
	};

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, OthersInfoActivity.class);
		// The tapped position is shifted down by one before indexing the adapter, so list position
		// 1 opens the first user.
		intent.putExtra("userid",
				((UsersInfo) adapter.getItem(position - 1)).getId());
		startActivity(intent);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean flag = false;
		// Only the search action is consumed; returning false for other actions leaves them to the
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// An IME search starts a new result list from the first page.
			adapter.clear();
			baseId = 0L;
			searchUser();
			flag = true;
		}
		return flag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		errorView.hide();
		// Every text change drops the old results and the cursor so that a new keyword never mixes
		// with an earlier one's pages.
		adapter.clear();
		baseId = 0L;
		if (s == null || TextUtils.isEmpty(s.toString())) {
			// Emptied text starts no request but raises the sequence number, so a response still
			// in flight is dropped when it arrives.
			requestSeq++;
		} else {
			adapter.setKeyword(s.toString());
			searchUser();
		}
	}

	private void searchUser() {
		// The keyword is read from the field and trimmed, so input made only of spaces clears the
		// list and sends nothing.
		final String keyword = inputEt.getText().toString().trim();
		// The number rises even when no request is sent, which cancels any pending response in the
		// same way.
		final int seq = ++requestSeq;
		if (TextUtils.isEmpty(keyword)) {

			adapter.clear();
		} else {
			UserAPI.searchUser(this, keyword, baseId, new ResponseHandler() {

				@Override
				public void onStart() {
					errorView.hide();
					// Paging from the end is re-enabled on each request; onSuccess turns it off
					// again when a short page shows there is no more.
					refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}

				@Override
				public void onFailure(String reason, String responseString) {
				}

				@Override
				public void onSuccess(String responseString) {
					if (seq != requestSeq) {
						return;
					}
					if (!TextUtils.isEmpty(responseString)) {
						List<UsersInfo> list = JSON.parseArray(responseString,
								UsersInfo.class);
						// A page of fewer than 20 users is taken as the last one: 20 results keep
						// pull-up paging on, while 7 disable it.
						if (list == null || list.size() < 20) {
							refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
						if (list == null || list.size() == 0) {
							// The reason text is only prepared here; it becomes visible in
							// onFinish and only if the adapter is still empty.
							errorView.setReason("未搜索到\"" + keyword + "\"相关的用户");
						}
						adapter.addDatas(list);
					}
				}

				@Override
				public void onFinish() {
					// onFinish also runs after a failure or a stale response; in every case it
					// closes the pull indicator, but only the latest request with nothing loaded
					// resets the cursor and shows the error view.
					if (seq == requestSeq && (adapter.getDatas() == null
							|| adapter.getDatas().size() == 0)) {
						baseId = 0;
						errorView.show();
					}
					refreshListView.onRefreshComplete();
				}
			});
		}
	}

}
