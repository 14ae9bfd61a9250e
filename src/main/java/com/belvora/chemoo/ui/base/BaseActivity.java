/*
 * Base activity that fixes the startup order for subclasses. onCreate registers the activity, sets
 * the layout from getLayoutResId and creates the shared progress dialog. It then calls initView,
 * setListener and initData in that order, so views exist before listeners are attached and data is
 * loaded. Clicks on any view that uses this activity as its listener go to onViewClick. onStop
 * hides the soft keyboard, and onDestroy cancels this activity's HTTP requests and unregisters it.
 */
package com.belvora.chemoo.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.widget.ProgressDialog;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate before any subclass hook runs, so initView and initData can use it.
     */
    public ProgressDialog progress;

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
     * @param id
     * @param <T>
     * @return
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
     * @param v
     */
    protected abstract void onViewClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // 设置布局文件
        int lid = getLayoutResId();
        // Must come before initView, which looks views up by id in this content.
        setContentView(lid);
        DialogUIUtils.init(this);
        progress = new ProgressDialog(this);
        initView(savedInstanceState);
        setListener();
        Intent intent = getIntent();
        L.d("TAG","Intent::"+intent);
        // initData runs last, so it receives the launching intent after all views and listeners
        // are ready.
        initData(intent, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * 隐藏输入键盘
     */
    protected void hideSoftInput() {
        // peekDecorView returns null instead of creating the window's decor view, so nothing is
        // built just to hide the keyboard.
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStop() {
        //隐藏软键盘
        hideSoftInput();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时，取消当前页面的所有请求
        HttpUtil.getInstance().cancelRequest(this);
        // Undoes the addActivity call from onCreate, after this activity's requests have been
        // cancelled.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
