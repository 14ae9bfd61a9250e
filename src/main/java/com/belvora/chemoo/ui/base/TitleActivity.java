/*
 * Activity base that supplies a shared page_title layout with a title bar and places the
 * subclass's content layout, from getContentResId, inside it. initView runs after setContentView
 * in BaseActivity; it finds the title views, inflates and appends the content, and links an
 * optional ErrorView to onReload. Title views start with no click listener. Each setter that fills
 * a slot also shows it and routes its clicks through onClick, which sends left taps to
 * onLeftClick, right taps to onRightClick and everything else to onViewClick.
 */
package com.belvora.chemoo.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.ErrorView;

/**
 * 有标题栏的Activity
 *
 */
public abstract class TitleActivity extends BaseActivity implements ErrorView.OnReloadListener {
    /**
     * 标题栏TextView
     *
     */
    protected TextView mTitleTv;
    /**
     * 标题栏左侧按钮
     *
     */
    protected TextView mLeftTv;
    /**
     * 标题栏右侧按钮
     *
     */
    protected TextView mRightTv;
    /**
     * 标题栏右侧按钮
     *
     */
    protected ImageView mRightImg;

    /**
     * Exposed through getTitleBar for subclasses that hide it, as BaseWebViewActivity does during
     * full-screen video.
     */
    private RelativeLayout mTitleBar;

    private LinearLayout mRootView;

    /**
     * Null when getContentResId returns zero or less.
     */
    private View mContentView;

    protected ErrorView errorView;

    /**
     * 获取内容布局的ID
     *
     * @return
     */
    protected abstract int getContentResId();

    @Override
    protected final int getLayoutResId() {
        // Final so every subclass shares the title frame; the content comes from getContentResId.
        return R.layout.page_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTitleBar = findView(R.id.title_bar);
        mTitleTv = findView(R.id.title_title_tv);
        mLeftTv = findView(R.id.title_left_tv);
        mRightTv = findView(R.id.title_right_tv);
        mRightImg = findView(R.id.title_right_img);
        mRootView = findView(R.id.title_root);
        int contentResId = getContentResId();
        if (contentResId > 0) {
            // Inflating with mRootView as parent, without attaching, gives the content layout
            // params that suit the root. addView then appends it after the views already in the
            // root.
            mContentView = getLayoutInflater().inflate(contentResId, mRootView, false);
            mRootView.addView(mContentView);
            // Searched across the whole window, so an ErrorView with id android.R.id.empty
            // anywhere in the content layout is found.
            errorView = (ErrorView) findViewById(android.R.id.empty);
            if (errorView != null) {
                errorView.setOnReloadListener(this);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Final, so subclasses handle other clicks in onViewClick. Title text clicks fall through
        // there with id title_title_tv.
        if (v.getId() == R.id.title_left_tv) {
            onLeftClick(v);
        } else if (v.getId() == R.id.title_right_tv) {
            onRightClick(v);
        } else if (v.getId() == R.id.title_right_img) {
            onRightClick(v);
        } else {
            super.onClick(v);
        }
    }

    /**
     * 标题栏左侧按钮点击事件
     *
     * @param leftTv
     */
    protected void onLeftClick(View leftTv) {
        // The default closes the activity, giving the left button back behaviour.
        finish();
    }

    /**
     * 标题栏右侧按钮点击事件
     *
     * @param rigthTv
     */
    protected void onRightClick(View rigthTv) {

    }


    /**
     * 设置标题栏左侧按钮图标
     *
     * @param id
     * @param scale 缩放比例
     */
    public void setLeftIcon(int id, double scale) {
        Drawable draw1 = getResources().getDrawable(id);
        if (draw1 != null) {
            // Bounds are needed because setCompoundDrawables does not size the drawable itself.
            // Example: a 48 by 48 minimum size at scale 0.8 gives 38.4, which is truncated to 38
            // by 38.
            draw1.setBounds(0, 0, (int) (draw1.getMinimumWidth() * scale), (int) (draw1.getMinimumHeight() * scale));
            draw1.setAlpha(255);
            mLeftTv.setCompoundDrawables(draw1, null, null, null);
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setOnClickListener(this);
        }
    }

    /**
     * 设置标题栏左侧按钮图标
     *
     * @param id
     */
    public void setLeftIcon(int id) {
        setLeftIcon(id, 1);
    }

    /**
     * 设置标题栏右侧按钮图标
     *
     * @param id
     */
    public void setRightIcon(int id) {
        // Right icons default to a scale of 0.8, and left icons to 1.
        setRightIcon(id, 0.8);
    }

    /**
     * 设置标题栏右侧按钮图标
     *
     * @param id
     * @param scale 缩放比例
     */
    public void setRightIcon(int id, double scale) {
        Drawable draw1 = getResources().getDrawable(id);
        if (draw1 != null) {
            draw1.setBounds(0, 0, (int) (draw1.getMinimumWidth() * scale), (int) (draw1.getMinimumHeight() * scale));
            draw1.setAlpha(255);
            mRightTv.setCompoundDrawables(null, null, draw1, null);
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setOnClickListener(this);
        }
    }

    /**
     * 设置标题栏标题
     *
     * @param resId
     */
    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }


    /**
     * 设置标题栏标题
     *
     * @param text
     */
    public void setTitleText(String text) {
        mTitleTv.setText(text);
        mTitleTv.setVisibility(View.VISIBLE);
        // Clicks on the title reach onViewClick through the final onClick.
        mTitleTv.setOnClickListener(this);
    }

    /**
     * 设置标题栏左侧文字
     *
     * @param resId
     */
    public void setLeftText(int resId) {
        setLeftText(getString(resId));
    }

    /**
     * 设置标题栏左侧文字
     *
     * @param text
     */
    public void setLeftText(String text) {
        mLeftTv.setText(text);
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setOnClickListener(this);
    }

    /**
     * 设置标题栏右侧文字
     *
     * @param resId
     */
    public void setRigthText(int resId) {
        setRigthText(getString(resId));
    }

    /**
     * 设置标题栏右侧文字
     *
     * @param text
     */
    public void setRigthText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(this);
    }

    /**
     * Container that the content view is appended to in initView.
     */
    public final LinearLayout getRootView() {
        return mRootView;
    }

    public final View getContentView() {
        return mContentView;
    }

    public final RelativeLayout getTitleBar() {
        return mTitleBar;
    }

    public final TextView getTitleTv() {
        return mTitleTv;
    }

    public final TextView getLeftTv() {
        return mLeftTv;
    }

    public final TextView getRightTv() {
        return mRightTv;
    }

    /**
     * Default does nothing; override it to retry after the ErrorView asks for a reload.
     */
    @Override
    public void onReload() {

    }
}
