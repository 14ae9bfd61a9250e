/*
 * Lists the fans of the logged-in user in a pull-to-refresh list and pages through them with
 * baseId: 0 loads the first page, and a pull-up sends the getBaseId() of the last fan held.
 * requestData drives every load and shares the fans list with the adapter. A first-page reply
 * replaces the list, and any other reply is appended to it. When the fragment is opened with the
 * Is_Invite_Friend argument, tapping a fan starts a friend match against that user; otherwise the
 * tap opens the fan's profile.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.ui.message.adapter.ContactsAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取粉丝列表
 */
public class FansFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView refreshListView;
    private ListView lv;
    private long myId;
    private UserLogin userLogin;
    private List<UsersInfo> fans;
    private ContactsAdapter adapter;
    /**
     * Paging cursor sent with each request; 0 asks for the first page and also makes onSuccess
     * replace the list instead of appending to it.
     */
    private long baseId;
    /**
     * Adapter index of the last tapped fan.
     */
    private int index;
    /**
     * Read from the arguments; when true, a tap starts a match instead of opening a profile.
     */
    private boolean isInviteFriend;
    private GameCategory category;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
        refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setDividerDrawable(new ColorDrawable());

        lv = refreshListView.getRefreshableView();

        errorView.bindView(refreshListView);

    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        if (arguments != null) {
            isInviteFriend = arguments.getBoolean("Is_Invite_Friend");
            category = (GameCategory) arguments.getSerializable("key_extra_category");
        }

        userLogin = UserManager.getInstance().parseUserLogin(activity);
        // myId stays 0 unless parseUserInfo returns a user; its value comes from the parsed login,
        // and the fans request is sent with it either way.
        if (UserManager.getInstance().parseUserInfo(activity) != null) {
            myId = userLogin.getId();
        }

        fans = new ArrayList<>();
        adapter = new ContactsAdapter(activity, fans);
        lv.setAdapter(adapter);

        requestData();

    }

    @Override
    public void onReload() {
        super.onReload();
        // Reload starts again from the first page, so the reply replaces whatever list is shown.
        baseId = 0;
        requestData();
    }

    private void requestData() {
        //请求粉丝列表
        UserAPI.getFan(activity, myId, baseId, new ResponseHandler() {

            @Override
            public void onStart() {
                errorView.hide();
                // Shows the dialog only when it exists and is not already showing.
                if (progress != null && !progress.isShowing()) {
                    progress.show();
                }
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {

                // An empty reply body ends the refresh without touching the list, so the fans
                // shown stay as they were.
                if (TextUtils.isEmpty(responseString)) {
                    refreshListView.onRefreshComplete();
                    return;
                }

                // A first-page reply replaces the list only after data has arrived, so the old
                // fans stay visible while the request runs.
                if (baseId == 0 && fans.size() != 0) {
                    fans.clear();
                    adapter.notifyDataSetChanged();
                }
                List<UsersInfo> datas = JSON.parseArray(responseString, UsersInfo.class);
                if (datas != null && datas.size() > 0) {
                    fans.addAll(datas);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page rewrites every label of the end loading layout to a
                    // no-more-fans text and blanks its icon; these stay until a pull-down restores
                    // them.
                    ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
                    loadingLayoutProxy.setPullLabel("没有更多粉丝");
                    loadingLayoutProxy.setRefreshingLabel("没有更多粉丝");
                    loadingLayoutProxy.setReleaseLabel("没有更多粉丝");
                    loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
                    refreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }

            @Override
            public void onFinish() {

                refreshListView.onRefreshComplete();
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // An empty list always shows the error view. The no-fans image and text are set
                // only when the network check passes; otherwise the view keeps whatever content it
                // had.
                if (fans == null || fans.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setImg(R.drawable.no_friend);
                        errorView.setReason(R.string.no_fans);
                        errorView.setOperationVisibility(false);
                    }
                    errorView.show();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        lv.setOnItemClickListener(itemListener);
        refreshListView.setOnRefreshListener(this);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Restores the end-of-list labels and the rotating icon that an empty page replaced, then
        // reloads from the first page.
        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("向上拉动加载更多");
        loadingLayoutProxy.setRefreshingLabel("加载中");
        loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
        Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
        loadingLayoutProxy.setLoadingDrawable(drawable);

        baseId = 0;
        requestData();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Pull-up takes the cursor from the last fan's getBaseId(), not getId(). With no loaded
        // fans it requests the first page instead.
        baseId = fans.isEmpty() ? 0 : fans.get(fans.size() - 1).getBaseId();
        requestData();

    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is one above the fans index, so position 1 is fans.get(0).
            index = position - 1;
            UsersInfo user = fans.get(index);
            // The tapped fan is copied into a GameRival with the normal user type, which
            // MatchingActivity receives as RivalUserInfo along with the category argument.
            GameRival rival = new GameRival();
            rival.setAvatarFile(user.getAvatarFile());
            rival.setUserType(GameAPI.GameUserType.Noamal.getType());
            rival.setNickname(user.getNickname());
            rival.setUsername(user.getUsername());
            rival.setId(user.getId());
            long userId = user.getId();

            if (isInviteFriend) {

                Intent intent = new Intent(activity, MatchingActivity.class);
                intent.putExtra("Is_Invite_Friend", isInviteFriend);
                intent.putExtra("RivalUserInfo", rival);
                intent.putExtra("key_extra_category", category);

                startActivity(intent);
                // The hosting activity is finished after the match starts, so going back does not
                // return to the fans list.
                activity.finish();
            } else {

                // 进入用户详情页
                Intent intent = new Intent(activity, OthersInfoActivity.class);
                // Outside invite mode only the user id is passed on, under "userid".
                intent.putExtra("userid", userId);
                activity.startActivity(intent);
            }
        }
    };
}
