/*
 * Shows one user's posts as a paged list loaded by GET, with userId read from the arguments, or -1
 * without them. Pull-down resets page to 0, and setData clears the old rows only once that page's
 * response arrives. Pull-up advances page but requests only when some posts are already listed. An
 * empty page swaps the footer labels to a "no more" state, and pull-down restores them. Tapping a
 * post opens its detail screen for a result, passing the post, userId and flag.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.UserInfoAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class OthersDynamicFragment extends HeaderViewPagerFragment {

    public static OthersDynamicFragment newInstance() {
        return new OthersDynamicFragment();
    }

    private UserInfoAdapter adapter;

    public ListView listView;
    private PullToRefreshListView refreshLv;
    /**
     * index holds the list position of the last tapped post; page is the zero-based page sent in
     * the query.
     */
    private int index,page = 0;
    private long userId = -1;
    List<PostInfo> list;

    /**
     * Passed to the detail screen as "FLAG"; nothing in this class changes it.
     */
    private boolean flag = false ;
    public static final String  KEY_EXTRA_POST = "PostData";
    public static final int CODE_REQUEST_POST_DETAIL=1012;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is set up and the scroll, click and refresh listeners are attached before
        // initData, which needs refreshLv to exist.
        View view = View.inflate(getActivity(), R.layout.refresh_listview_margin_bottom, null);
        refreshLv = (PullToRefreshListView) view.findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Image loading keeps running during normal scrolling and pauses only during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setOnItemClickListener(itemListener);
        refreshLv.setOnRefreshListener(refreshListener);
        initData();
        return view;
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are one ahead of list, so position 1 opens list item 0.
            index = position - 1;
            Intent intent = new Intent(getActivity(),MomentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_EXTRA_POST,list.get(index));
            bundle.putLong("userId",userId);
            bundle.putBoolean("FLAG",flag);
            intent.putExtras(bundle);
            startActivityForResult(intent,CODE_REQUEST_POST_DETAIL);

        }
    };
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            page = 0;
            ILoadingLayout startLabels = refreshLv.getLoadingLayoutProxy(false, true);
            startLabels.setPullLabel("向上拉动加载更多");
            startLabels.setRefreshingLabel("加载中");
            startLabels.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            startLabels.setLoadingDrawable(drawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With an empty list no request is sent, and the refresh indicator is closed after 300
            // ms instead of waiting on a response.
            page++;
            if (list!=null&&list.size()!=0){
                refreshData();
            }else {
                refreshLv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            }

        }
    };

    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments userId stays -1, and that value goes into the request URL.
        userId = (bundle != null) ? bundle.getLong("userId") : -1;
        list = new ArrayList<>();
        page = 0;
        adapter = new UserInfoAdapter(getActivity(), list);
        refreshLv.setAdapter(adapter);
        listView = refreshLv.getRefreshableView();
        refreshData();
    }

    private void refreshData() {
        // page and userId go into the query string, e.g. page 2 for user 7 gives
        // pageNumber=2&userId=7.
        String url = "http://api.carclub.example/post/list?pageNumber=" + page + "&userId=" + userId;
        CommonAPI.get(getActivity(), url, new ResponseHandler() {
                    @Override
                    public void onFailure(String request, String msg) {
                        // Undoes a pull-up increment so the failed page is asked for again.
                        if (page > 0) {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        setData(response);
                    }


                    @Override
                    public void onFinish() {
                        // Closes the refresh indicator on success and on failure alike.
                        super.onFinish();
                        refreshLv.onRefreshComplete();
                    }
                }

        );



    }

    /**
     * An empty body only ends the refresh; otherwise a page-0 response first clears the old rows,
     * so pull-down replaces the list rather than adding to it.
     */
    private void setData(String response) {
        if (TextUtils.isEmpty(response)){
            refreshLv.onRefreshComplete();
        }else {
            if (page==0&&list.size() != 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            List<PostInfo> datas = GsonUtil.jsonToList(response, PostInfo.class);
            // A null or empty parse result switches the footer to "no more", e.g. when page 3
            // returns [].
            if (datas != null && datas.size() > 0) {
                list.addAll(datas);
                adapter.notifyDataSetChanged();
            } else {
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }

    }

    private void setNoMoreLayout() {
        // Changes only the pull-up footer and sets a blank drawable as its icon, so the spinner no
        // longer shows.
        ILoadingLayout startLabels = refreshLv.getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel("没有更多");
        startLabels.setRefreshingLabel("没有更多");
        startLabels.setReleaseLabel("没有更多");
        startLabels.setLoadingDrawable(new ColorDrawable());
    }

    @Override
    public View getScrollableView() {
        return listView;
    }
}
