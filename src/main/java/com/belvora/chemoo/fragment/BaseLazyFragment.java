package com.belvora.chemoo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvora.chemoo.widget.ProgressDialog;

/**
 * 懒加载Fragment基类
 * initView builds the view; initData runs once per created view, as soon as the fragment is
 * visible to the user (a ViewPager page only when it is selected).
 */
public abstract class BaseLazyFragment extends Fragment {

    public Activity activity;
    public ProgressDialog progress;

    private boolean isPrepared;
    private boolean isLoaded;

    /**
     * 初始化界面
     */
    public abstract View initView();

    /**
     * 加载数据
     */
    public abstract void initData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new dialog for each created view, made before lazyLoad so that initData can already
        // show it.
        progress = new ProgressDialog(activity);
        isPrepared = true;
        // Outside a ViewPager the visible hint stays true by default, so such a fragment loads
        // right here.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // setUserVisibleHint may come before the view exists; the load then waits for
        // onActivityCreated.
        if (isPrepared && !isLoaded && getUserVisibleHint()) {
            // Set before initData, so a later visible hint for the same view does not load again.
            isLoaded = true;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        // A new view from initView needs its data again.
        isPrepared = false;
        // Reset before super, so a hint that comes while the view is gone waits for the next
        // onActivityCreated.
        isLoaded = false;
        super.onDestroyView();
    }
}
