/*
 * FragmentActivity counterpart of BaseActivity with the same onCreate order: register, set the
 * layout, then call initView, setListener and initData. On destroy it cancels requests and
 * unregisters. Unlike BaseActivity, it creates no progress dialog, does not initialise
 * DialogUIUtils and does not hide the keyboard on stop.
 */
package com.belvora.chemoo.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.util.http.HttpUtil;

/**
 * FragmentActivity 基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * 得到界面的layoutId
     *
     * @return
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
        return (T) findViewById(id);
    }

    /**
     * 设置监听器
     */
    protected abstract void setListener();

    /**
     * 初始化数据
     *
     * @param intent
     * @param savedInstanceState
     */
    protected abstract void initData(Intent intent, Bundle savedInstanceState);

    /**
     * View的点击事件
     *
     * @param v {@link View}
     */
    protected abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // 设置布局文件
        int lid = getLayoutResId();
        // The layout must be set before initView so that findView can resolve ids.
        setContentView(lid);
        initView(savedInstanceState);
        setListener();
        Intent intent = getIntent();
        initData(intent, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时，取消当前页面的所有请求
        HttpUtil.getInstance().cancelRequest(this);
        // Undoes the addActivity call from onCreate, after this activity's requests are cancelled.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
