/*
 * Shows one post comment as a header row and pages through its replies below it. initData reads
 * the comment id and the PostComment passed in the intent, fills the header, then loads page 0. A
 * pull-down reloads from page 0, a pull-up requests the next page, and failures roll the page
 * back. Tapping the bottom bar opens a CommentDialog for logged-in users, or a login popup
 * otherwise. The dialog reports a new reply back through process, which inserts it at the top of
 * the list.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CommentDetailAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.ChildComment;
import com.belvora.chemoo.bean.PostComment;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommentDialog;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情页
 */
public class CommentListDetail extends BaseActivity implements CommentDialog.CallBack {
    private ImageView iv_back;
    private TextView tv_title;
    private RelativeLayout rl_bottom;
    private PullToRefreshListView refreshLv;
    private CommentDetailAdapter adapter;
    private View headerView;
    /**
     * Id placed in the revertList request path. It is 0 when the "commentId" extra is missing.
     */
    private long infoid;//评论列表id
    private CircleImageView riv_icon;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    public ListView listView;
    /**
     * Zero-based page sent as pageNumber, with the same reset, increment and rollback rules as the
     * pull handlers and the failure callback.
     */
    private int page = 0;
    /**
     * Comment shown in the header. It also supplies the post id and comment id for the reply
     * dialog.
     */
    private PostComment bean;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview_comment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_title.setText(R.string.comment_detail);
        refreshLv = (PullToRefreshListView) findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Pauses image loading during a fling but not during a plain scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        // The refresh listener is attached here rather than in setListener.
        refreshLv.setOnRefreshListener(refreshListener);
        // The header is inflated with no parent, and its views are looked up by the initView(View)
        // overload before initData fills them.
        headerView = View.inflate(this, R.layout.item_header_comment, null);
        initView(headerView);
    }

    private void initView(View headerView) {
        riv_icon = (CircleImageView) headerView.findViewById(R.id.riv_icon);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        infoid = intent.getLongExtra("commentId", 0L);
        // The "bean" extra is required: its getters are called right away with no null check.
        bean = (PostComment) intent.getSerializableExtra("bean");
        ImageLoader.getInstance().displayImage(bean.getReplierAvatar(), riv_icon, CheMaHeApp.getAvatarOption());
        tv_name.setText(bean.getReplierNickname());
        tv_time.setText(TimeFormater.when(bean.getCreateTime()));
        tv_content.setText(bean.getReplyContent());
        list = new ArrayList<>();
        adapter = new CommentDetailAdapter(this, list);
        refreshLv.setAdapter(adapter);
        listView = refreshLv.getRefreshableView();
        // The header is added after the adapter is set, on the list obtained from the refresh
        // view.
        listView.addHeaderView(headerView);
        refreshData();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        rl_bottom.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_bottom://发布回复评论
                // A logged-out user gets a full-screen login popup instead of the reply dialog.
                if (!UserManager.getInstance().isLogin(this)) {
                    LoginPopup loginWindow = new LoginPopup(this);
                    loginWindow.showAtLocation((View) findViewById(R.id.refresh_rl), Gravity.FILL, 0, 0);
                    return;
                }
                //dilaog是对评论的参数进行评论，返回一个结果值
                dialog = new CommentDialog(this, bean.getPostId(), bean.getId() + "");
                dialog.show();
                break;
        }
    }

    CommentDialog dialog;
    List<PostComment> list;

    /**
     * 下拉刷新，上拉加载
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reset before the request so setData sees page 0 and clears the old replies.
            page = 0;
            ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
            loadingLayoutProxy.setPullLabel("向上拉动加载更多");
            loadingLayoutProxy.setRefreshingLabel("加载中");
            loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            loadingLayoutProxy.setLoadingDrawable(drawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no replies loaded, no request is sent and the indicator just closes after 300
            // ms.
            page++;
            if (null != list && 0 != list.size()) {
                refreshData();
            } else {
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            }
        }
    };

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Requests one page of replies for the comment id held in infoid.
        CommonAPI.get(this, "http://api.app.example/post/revertList/" + infoid + "?pageNumber=" + page, new ResponseHandler() {

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(CommentListDetail.this, exceptionString);
                // Undoes a pull-up increment so the next pull-up retries the same page.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                setData(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the indicator always stops.
                refreshLv.onRefreshComplete();
            }
        });
    }

    private void setData(String responseString) {
        // An empty body only ends the refresh. Unlike an empty parsed list, it does not switch the
        // footer to "no more".
        if (TextUtils.isEmpty(responseString)) {
            refreshLv.onRefreshComplete();
        } else {
            // Page 0 replaces the list instead of appending to it.
            if (0 == page && list.size() != 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // Parsing has no try/catch here, so any failure handling rests on GsonUtil.
            List<PostComment> datas =
                    GsonUtil.jsonToList(responseString, PostComment.class);

            if (null != datas && datas.size() > 0) {
                list.addAll(datas);
                adapter.notifyDataSetChanged();
            } else {
                // An empty page switches the footer labels to "no more".
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }
    }

    /**
     * 没有更多数据的布局
     */
    private void setNoMoreLayout() {
        ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("没有更多");
        loadingLayoutProxy.setRefreshingLabel("没有更多");
        loadingLayoutProxy.setReleaseLabel("没有更多");
        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
    }

    @Override
    public void process(int type, PostComment commentResult) {
        // Builds the new reply from the returned content, nickname, avatar, gender and create
        // time, with an empty child list.
        List<ChildComment> childrenList =new ArrayList<>();
        PostComment comment= new PostComment(commentResult.getReplyContent(),commentResult.getReplierNickname(),
                commentResult.getReplierAvatar(),commentResult.getReplierGender(),commentResult.getCreateTime(),childrenList);
        if(null!=adapter){
            // The reply goes to index 0 so it appears first, directly under the header.
            list.add(0,comment);
        }
        // The same list instance is handed back to the adapter before the refresh.
        adapter.setResult(list);
        adapter.notifyDataSetChanged();
    }
}
