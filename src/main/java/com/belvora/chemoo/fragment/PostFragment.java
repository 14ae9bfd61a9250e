/*
 * Shows a paged, pull-to-refresh list of posts that match a keyword, and keeps that list in step
 * with changes made elsewhere in the app. initData creates the list and adapter, loads page 0 and
 * registers a broadcast receiver. Pull-down reloads from page 0, and pull-up fetches the next
 * page. refreshData appends each page's parsed posts to the shared posts list that the adapter
 * renders. Tapping a row opens the detail screen and records the row in index. Later broadcasts
 * use that index, or an index sent with the intent, to insert, delete or update posts in place.
 */
package com.belvora.chemoo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentAdapter;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class PostFragment extends BaseLazyFragment {
  public static final String KEY_EXTRA_POST = "PostData";
  public static final int CODE_REQUEST_POST_DETAIL = 1012;
  private String keyword;
  private PullToRefreshListView refreshLv;
  public ListView listView;
  private int page = 0;
  private MomentAdapter adapter;
  private List<PostInfo> posts;
  private long userId;
  private long myId;
  /**
   * Index into posts of the row last opened from the list; the MOMENT_DELETE broadcast removes the
   * post at this index.
   */
  private int index;
  private boolean flag;

  AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Position 0 is a row ahead of the first post, so one is subtracted to get the posts index:
      // a tap on position 3 opens posts.get(2).
      index = position - 1;
      Intent intent = new Intent(getActivity(), MomentDetailActivity.class);

      Bundle b = new Bundle();
      b.putInt("key_item_index", index);
      b.putSerializable(KEY_EXTRA_POST, posts.get(index));
      b.putLong("userId", userId);
      b.putBoolean("FLAG", flag);
      intent.putExtras(b);

      startActivityForResult(intent, CODE_REQUEST_POST_DETAIL);
    }
  };

  /**
   * Requests page number `page` for `keyword`, and the callbacks merge the result into posts;
   * callers set page before calling, 0 for a reload or one more for the next page.
   */
  private void refreshData() {
    RequestParams params = new RequestParams();
    params.put("value", keyword);
    params.put("pageNumber", page);
    HttpUtil.getInstance().get(getActivity(), "http://api.carapp.example/post/find", params, new ResponseHandler() {

      @Override
      public void onStart() {
        super.onStart();
        // progress comes from the base fragment; it is shown here and dismissed in onFinish, which
        // also closes the refresh indicator.
        progress.show();
      }

      @Override
      public void onFinish() {
        super.onFinish();
        refreshLv.onRefreshComplete();
        progress.dismiss();
      }

      @Override
      public void onSuccess(String response) {
        // An empty body leaves posts as they are and only closes the indicator.
        if (TextUtils.isEmpty(response)) {
          refreshLv.onRefreshComplete();
        } else {
          // Page 0 replaces the list, so earlier results are cleared before the new ones are
          // appended.
          if (page == 0 && posts.size() != 0) {
            posts.clear();
            adapter.notifyDataSetChanged();
          }
          List<PostInfo> datas = null;
          try {
            // A parse failure is only logged; datas stays null and is handled below the same way
            // as an empty page.
            datas = JSON.parseArray(response, PostInfo.class);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (datas != null && datas.size() > 0) {
            posts.addAll(datas);
            adapter.notifyDataSetChanged();
          } else {
            // An empty or unparsable page switches the footer to its end-of-list labels.
            setNoMoreLayout();
            refreshLv.onRefreshComplete();
          }
        }
      }

      @Override
      public void onFailure(String response, String s) {
        // Undoes the page++ from pull-up so the next pull-up asks for the same page again; page
        // never goes below 0.
        if (page > 0) {
          page--;
        }
      }
    });
  }

  PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      // Restores the footer labels and icon that setNoMoreLayout may have replaced, because a
      // reload can bring more pages again.
      ILoadingLayout proxy = refreshLv.getLoadingLayoutProxy(false, true);
      proxy.setPullLabel("向上拉动加载更多");
      proxy.setRefreshingLabel("加载中");
      proxy.setReleaseLabel("松开可以加载更多");
      Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
      proxy.setLoadingDrawable(drawable);
      page = 0;
      refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      // With nothing loaded there is no next page to ask for, so the indicator is only closed
      // after 300 ms and page is left as it is.
      if (posts != null && posts.size() != 0){
        page++;
        refreshData();
      }else{
        refreshLv.postDelayed(new Runnable() {
          @Override
          public void run() {
            refreshLv.onRefreshComplete();
          }
        }, 300L);
      }
    }
  };

  /**
   * Sets every footer state to the same end-of-list text and an empty drawable, so the footer
   * shows no spinner.
   */
  private void setNoMoreLayout() {
    ILoadingLayout proxy = refreshLv.getLoadingLayoutProxy(false, true);
    proxy.setPullLabel("没有更多");
    proxy.setRefreshingLabel("没有更多");
    proxy.setReleaseLabel("没有更多");
    proxy.setLoadingDrawable(new ColorDrawable());
  }

  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
          switch (action) {
            case "com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS":
              PostInfo post = (PostInfo) intent.getSerializableExtra("PostInfo");
              if (post == null) {
                break;
              }
              // Stuck posts (stickFlag not 0) stay ahead of a new post. If the list starts with a
              // stuck post, the new one goes before the first unstuck post, but only when the size
              // is not a multiple of 20 or the last post is unstuck. For example, with 25 posts of
              // which 0 and 1 are stuck, 25 % 20 = 5, so the post goes in at index 2. With 20
              // posts whose last one is stuck, nothing is inserted.
              if (posts.size() != 0) {
                if (posts.get(0).getStickFlag() != 0) {
                  if (posts.size() % 20 > 0) {
                    for (int i = 0; i < posts.size(); i++) {
                      if (posts.get(i).getStickFlag() == 0) {
                        posts.add(i, post);
                        break;
                      }
                    }
                  } else if (posts.get(posts.size() - 1).getStickFlag() == 0) {
                    for (int i = 0; i < posts.size() - 1; i++) {
                      if (posts.get(i).getStickFlag() == 0) {
                        posts.add(i, post);
                        break;
                      }
                    }
                  }
                } else {
                  posts.add(0, post);
                }
              } else {
                posts.add(0, post);
              }
              adapter.notifyDataSetChanged();
              break;
            case "com.belvora.chemahe.action.MOMENT_DELETE":
              // This index is the field set by the item click, not the intent's extra; the bounds
              // check skips the remove if the list has changed size since.
              if (index >= 0 && index < posts.size()) {
                posts.remove(index);
              }
              adapter.notifyDataSetChanged();
              break;
            case "com.belvora.chemahe.action.MOMENT_COMMENT":
              // This local index applies from here to the end of the switch and is read from the
              // intent, defaulting to row 0.
              int index = intent.getIntExtra("index", 0);
              if (index >= 0 && index < posts.size() && posts.get(index) != null) {
                int replyCount = posts.get(index).getReplyCount();
                posts.get(index).setReplyCount(replyCount + 1);
              }
              adapter.notifyDataSetChanged();
              break;
            case "com.belvora.chemahe.action.PRAISE_COMPLETE":
              boolean isPrised = intent.getBooleanExtra("Praise", false);
              int number = intent.getIntExtra("index", 0);
              // An out-of-range index leaves the list alone and also skips the adapter refresh.
              if (number < 0 || number >= posts.size() || posts.get(number) == null) {
                break;
              }
              int likeCount = posts.get(number).getLikeCount();
              if (isPrised) {
                posts.get(number).setLiked(true);
                posts.get(number).setLikeCount(likeCount + 1);
              } else {
                posts.get(number).setLiked(false);
                posts.get(number).setLikeCount(likeCount - 1);
              }
              adapter.notifyDataSetChanged();
              break;
            case "com.belvora.chemahe.action.FORWARD_SUCCESS":
              PostInfo post2 = (PostInfo) intent.getSerializableExtra("PostInfo");
              if (post2 == null) {
                break;
              }
              // A forwarded post always goes in at the top, whatever the stuck posts are.
              posts.add(0, post2);
              adapter.notifyDataSetChanged();
              break;
          }
        }
      }
    }
  };


  public void registerBoradcastReceiver() {
    IntentFilter myIntentFilter = new IntentFilter();
    myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
    myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
    myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_COMMENT");
    myIntentFilter.addAction("com.belvora.chemahe.action.FORWARD_SUCCESS");
    myIntentFilter.addAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
    // On API 33 and later the receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
    // limits it to broadcasts from inside this app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
  }

  @Override
  public void onDestroy() {
    // adapter is set in initData just before the receiver is registered, so a non-null adapter
    // shows that there is a registration to undo.
    if (adapter != null) {
      getActivity().unregisterReceiver(mBroadcastReceiver);
    }
    super.onDestroy();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Releases every player held by the video library once the fragment stops.
    JCVideoPlayer.releaseAllVideos();
  }

  /**
   * 初始化界面
   */
  @Override
  public View initView() {
    View view = View.inflate(getActivity(), R.layout.refresh_listview, null);
    refreshLv = (PullToRefreshListView) view.findViewById(R.id.refresh_listView);
    // Lets the list keep scrolling while a refresh is in progress.
    refreshLv.setScrollingWhileRefreshingEnabled(true);
    listView = refreshLv.getRefreshableView();
    // Pauses image loading during a fling but not during a touch scroll.
    listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
        .getInstance(), false, true));
    refreshLv.setOnRefreshListener(refreshListener);
    listView.setOnItemClickListener(itemListener);
    return view;
  }

  @Override
  public void initData() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      keyword = bundle.getString("keyword");
    }
    // The current user id is read here but is not used again in this class.
    myId = UserManager.getInstance().getUid(getActivity());
    posts = new ArrayList<>();
    adapter = new MomentAdapter(getActivity(), posts, getFragmentManager());
    refreshLv.setAdapter(adapter);
    refreshData();
    registerBoradcastReceiver();
  }
}
