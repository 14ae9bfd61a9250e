/*
 * Fragment base for screens built around a PullToRefreshListView. Its initView finds that list in
 * the inflated root, sets the pull, release and refreshing labels from string resources, and
 * registers this fragment for refresh and item-click events. The three handlers are empty defaults
 * for subclasses to override. The lookup is lazy and done once, so getRefreshListView works at any
 * point after onCreateView.
 */
package com.belvora.chemoo.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

/**
 * 支持下拉刷新的fragment基类
 */
public abstract class BaseRefreshListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Subclasses that override this must call super or getRefreshListView, or the labels and
     * listeners are never set.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initRefreshView();
    }

    private PullToRefreshListView mRefreshListView;

    private void initRefreshView() {
        // The null check makes repeated calls cheap; only the first call searches and configures.
        if (mRefreshListView == null) {
            View contentView = getRootView();
            if (contentView == null) {
                // Happens when onCreateView produced no view, for example with a layout id of
                // zero.
                throw new IllegalStateException("Content view can not be null");
            }
            if (contentView instanceof PullToRefreshListView) {
                mRefreshListView = (PullToRefreshListView) contentView;
            } else {
                // Only direct children are checked, and the first match wins. Example: a
                // LinearLayout root holding a TextView and then the list finds it at i = 1. A list
                // nested inside a FrameLayout child is not found, and the exception below is
                // thrown.
                if (contentView instanceof ViewGroup) {
                    int childCount = ((ViewGroup) contentView).getChildCount();
                    View view;
                    for (int i = 0; i < childCount; i++) {
                        view = ((ViewGroup) contentView).getChildAt(i);
                        if (view instanceof PullToRefreshListView) {
                            mRefreshListView = (PullToRefreshListView) view;
                            break;
                        }
                    }
                }
                if (mRefreshListView == null) {
                    throw new RuntimeException("Content view must contain "
                            + PullToRefreshListView.class.getSimpleName());
                }
            }
            ILoadingLayout loadingLayout = mRefreshListView.getLoadingLayoutProxy();
            loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
            loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
            loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
            mRefreshListView.setOnRefreshListener(this);

            mRefreshListView.setOnItemClickListener(this);

        }
    }

    public PullToRefreshListView getRefreshListView() {
        initRefreshView();
        return mRefreshListView;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
