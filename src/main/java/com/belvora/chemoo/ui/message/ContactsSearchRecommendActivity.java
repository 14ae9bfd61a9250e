/*
 * Lets the user find other users: recommended users fill the default layout, and any text typed in
 * the search box hides it and shows paged search results instead. Each edit and each press of the
 * keyboard search key clears the results, resets the baseId cursor and calls searchUser. Pulling
 * up the result list fetches the next page, using the id of the last result as the cursor.
 * requestSeq ties each response to the newest request, so late replies for older keywords are
 * dropped. Tapping a row in either list opens OthersInfoActivity with that user's id under
 * "userid".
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.message.adapter.SearchAdapter;
import com.belvora.chemoo.ui.message.adapter.SearchRecommendAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CleanableEditText;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 联系人/好友搜索/推荐
 */
public class ContactsSearchRecommendActivity extends TitleActivity implements TextView.OnEditorActionListener, TextWatcher {

    private CleanableEditText inputEt;          // 搜索框

    private TextView recommendTv;               //其他推荐
    private ListView recommendListView;         // 推荐
    private View recommendLayout;               // 默认推荐联系人
    private View searchLayout;                  // 搜索联系人

    private PullToRefreshListView searchRefreshListView;      // 搜索结果列表
    private ListView searchListView;

    private SearchRecommendAdapter recommendAdapter;  // 推荐adapter
    private SearchAdapter searchAdapter;              //搜索adapter

    /**
     * Paging cursor sent with each search: 0 asks for the first page, otherwise it is the id of
     * the last loaded result. Reset to 0 when a new search starts, the box is cleared or a search
     * ends with no results.
     */
    private long baseId;
    /**
     * Sequence number of the latest search request; responses of older requests are ignored.
     */
    private int requestSeq;

    @Override
    protected int getContentResId() {
        return R.layout.activity_contacts_search_recommend;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        inputEt = (CleanableEditText) findView(R.id.contacts_search_input);
        recommendTv = (TextView) findView(R.id.contacts_search_recommend_other);
        recommendListView = (ListView) findView(R.id.contacts_search_recommend_list);
        recommendLayout = findView(R.id.layout_contacts_search_recommend);
        searchLayout = findView(R.id.layout_contacts_search_result);

        searchRefreshListView = (PullToRefreshListView) findView(R.id.contacts_search_list);
        searchListView = searchRefreshListView.getRefreshableView();
        searchAdapter = new SearchAdapter(this);
        searchListView.setAdapter(searchAdapter);

        //设置搜索框没有结果的提示
        errorView.bindView(searchRefreshListView);
        // The no-results view is bound to the search list and shows only its reason text, with the
        // image and the operation button hidden.
        errorView.setImgVisibility(false);
        errorView.setOperationVisibility(false);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText(getString(R.string.friend_add));
        recommendAdapter = new SearchRecommendAdapter(this);
        recommendListView.setAdapter(recommendAdapter);

        // 获取推荐用户
        getRecommendUser();
    }

    @Override
    protected void setListener() {

        // The "other recommendations" text goes through onViewClick, which repeats the recommend
        // request and passes the new batch to setUsersInfos.
        recommendTv.setOnClickListener(this);
        recommendListView.setOnItemClickListener(recommendItemListener);

        inputEt.setOnEditorActionListener(this);
        inputEt.addTextChangedListener(this);

        searchRefreshListView.setOnRefreshListener(refreshListener);
        searchListView.setOnItemClickListener(searchItemListener);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.contacts_search_recommend_other:

                // 其他推荐
                getRecommendUser();
                break;
        }
    }


    AdapterView.OnItemClickListener recommendItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 进入用户详情页
            Intent intent = new Intent(ContactsSearchRecommendActivity.this, OthersInfoActivity.class);
            // The recommend list has no offset: the tapped position is used directly as the
            // adapter index, unlike the search list below.
            intent.putExtra("userid", ((UsersInfo) recommendAdapter.getItem(position)).getId());
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener searchItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 进入用户详情页
            Intent intent = new Intent(ContactsSearchRecommendActivity.this, OthersInfoActivity.class);
            // The search list position is one higher than the adapter index, so position 1 opens
            // adapter item 0; the two listeners differ only here.
            intent.putExtra("userid", ((UsersInfo) searchAdapter.getItem(position - 1)).getId());
            startActivity(intent);
        }
    };

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up pages from the last loaded result: if the results end with id 57, baseId
            // becomes 57 and searchUser sends it with the current keyword.
            if (searchAdapter.getDatas() != null && searchAdapter.getDatas().size() != 0) {

                baseId = searchAdapter.getDatas().get(searchAdapter.getDatas().size() - 1).getId();
                searchUser();

            } else {

                // With nothing loaded there is no cursor, so no request is sent and the pull
                // indicator is closed after 300 ms.
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchRefreshListView.onRefreshComplete();
                    }
                }, 300);
            }
        }
    };

    /**
     * 获取推荐用户
     */
    public void getRecommendUser() {

        // The progress dialog is shown while the request runs and dismissed in onFinish, which
        // also runs after failures. A successful reply is parsed as a UsersInfo array and handed
        // to setUsersInfos, while a failure leaves the current recommendations untouched.
        UserAPI.recommendUser(this, new ResponseHandler() {

            @Override
            public void onStart() {
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onSuccess(String responseString) {

                List<UsersInfo> list = JSON.parseArray(responseString, UsersInfo.class);
                recommendAdapter.setUsersInfos(list);

            }

            @Override
            public void onFinish() {
                progress.dismiss();
            }
        });
    }

    /**
     * 点击键盘搜索键时重新搜索
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // The search key clears old results and resets baseId before searching, so the request
        // starts from the first page.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchAdapter.clear();
            baseId = 0;
            searchUser();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        errorView.hide();
        // Any edit drops the old results and the error text before the layout is chosen, so a
        // stale list never sits under a new keyword.
        searchAdapter.clear();

        if (s == null || TextUtils.isEmpty(s.toString())) {

            // An empty box goes back to the recommendations and resets baseId, which ends paging;
            // no request is sent.
            recommendLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);

            baseId = 0;

        } else {

            recommendLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

            // Every keystroke starts a fresh first-page search: typing "ab" sends one request for
            // "a" and another for "ab".
            searchAdapter.setKeyword(s.toString());
            baseId = 0;
            searchUser();
        }
    }

    /**
     * 搜索用户
     */
    private void searchUser() {
        // The keyword is trimmed, so a box holding only spaces shows the search layout but sends
        // nothing.
        final String keyword = inputEt.getText().toString().trim();
        // The counter is bumped before the empty check, so even an aborted search makes any reply
        // still in flight stale. Example: requests 1 ("a") and 2 ("ab") are out; if reply 1
        // arrives last, 1 != 2 and it is ignored.
        final int seq = ++requestSeq;
        if (TextUtils.isEmpty(keyword)) {
            searchAdapter.clear();
            return;
        }

        UserAPI.searchUser(this, keyword, baseId, new ResponseHandler() {

            @Override
            public void onStart() {
                errorView.hide();
                // Each request turns pull-up paging back on, and onSuccess may switch it off
                // again.
                searchRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }

            @Override
            public void onSuccess(String responseString) {

                if (seq != requestSeq) {
                    return;
                }

                if (!TextUtils.isEmpty(responseString)) {
                    List<UsersInfo> usersInfos = JSON.parseArray(responseString, UsersInfo.class);
                    // A page shorter than 20 is treated as the last one: 12 results disable
                    // pull-up, while exactly 20 keep it on and the next pull sends the last id.
                    if (usersInfos == null || usersInfos.size() < 20) {
                        searchRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }

                    if (usersInfos == null || usersInfos.size() == 0) {
                        // Only the reason text is set here; the error view is shown in onFinish
                        // once the adapter is known to be empty.
                        errorView.setReason("未搜索到\"" + keyword + "\"相关的用户");
                    }

                    // Results are appended, so a pull-up page lands after the existing rows; a new
                    // search depends on the clear done before it.
                    searchAdapter.addDatas(usersInfos);
                }
            }

            @Override
            public void onFinish() {

                // Only the newest request may reset the cursor and show the no-results view. It
                // does so whenever the adapter ended empty, including after a failure or an empty
                // reply. The refresh indicator is closed for every request, stale ones included.
                if (seq == requestSeq
                        && (searchAdapter.getDatas() == null || searchAdapter.getDatas().size() == 0)) {
                    baseId = 0;
                    errorView.show();
                }
                searchRefreshListView.onRefreshComplete();
            }
        });

    }
}
