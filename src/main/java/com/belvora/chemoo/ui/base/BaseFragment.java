/*
 * Base fragment that runs the same initView, setListener, initData sequence as the activity bases.
 * It starts that sequence in onActivityCreated, after onCreateView has inflated the root layout
 * and onAttach has stored the host activity. findView searches only that root. A child with id
 * android.R.id.empty, if present, is taken as an ErrorView whose reload requests come back to
 * onReload. On destroy, HTTP requests tagged with the host activity are cancelled.
 */
package com.belvora.chemoo.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.widget.ErrorView;
import com.belvora.chemoo.widget.ProgressDialog;

/**
 * Fragment 基类
 *
 */
public abstract class BaseFragment extends Fragment implements
        View.OnClickListener, ErrorView.OnReloadListener {

    /**
     * 得到界面的layoutId
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化视图
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * findViewById
     *
     * @param id resId
     * @param <T> T must be {@link View}
     * @return {@link View}
     */
    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(int id) {
        return (T) mRootView.findViewById(id);
    }

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 初始化数据
     *
     */
    protected abstract void initData(Bundle bundle, Bundle savedInstanceState);

    /**
     * View的点击事件
     *
     * @param v {@link View}
     */
    protected abstract void onViewClick(View v);

    public ProgressDialog progress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private View mRootView;
    /**
     * Set in onAttach, then used as the progress dialog's context and as the key for request
     * cancellation.
     */
    public Activity activity;
    protected ErrorView errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With an id of zero or less, or if inflation throws, mRootView stays null and the
        // fragment has no view, so findView and getRootView have nothing to search or return.
        if (getLayoutResId() > 0) {
            try {
                mRootView = inflater.inflate(getLayoutResId(), container, false);
                errorView = (ErrorView) mRootView.findViewById(android.R.id.empty);
                if (errorView != null) {
                    errorView.setOnReloadListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity saved in onAttach, which runs before onActivityCreated.
        progress = new ProgressDialog(activity);
        initView(savedInstanceState);
        setListener();
        // getArguments returns null when the fragment was created without arguments, so initData
        // must accept a null bundle.
        initData(getArguments(), savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Default does nothing; subclasses override it to retry loading when the error view asks.
     */
    @Override
    public void onReload() {

    }

    /**
     * Passes the host activity, the same object a BaseActivity host passes in its own onDestroy,
     * so cancellation is keyed by activity rather than by fragment.
     */
    @Override
    public void onDestroy() {
        // 页面销毁时，取消当前页面的所有请求
        HttpUtil.getInstance().cancelRequest(activity);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
