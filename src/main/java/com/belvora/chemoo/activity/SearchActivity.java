/*
 * Search screen with three pages in a ViewPager, backed by PostFragment, SearchCheYouFragment and
 * SearchCarClubFragment. Each search builds all three fragments again with the keyword in their
 * arguments, plus a new adapter, and keeps the selected page. Header labels switch pages when
 * tapped, and each page change restyles the headers so the selected one is underlined and darker.
 * currIndex records the selected page across page changes and rebuilds.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.MyFragmentAdapter;
import com.belvora.chemoo.fragment.PostFragment;
import com.belvora.chemoo.fragment.SearchCarClubFragment;
import com.belvora.chemoo.fragment.SearchCheYouFragment;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DialogUIUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    private TextView tv_cancel, tv_cheyou, tv_tiezi, tv_cyh;

    /**
     * Used by initFragment to restore the page after a rebuild, and by the page listener to choose
     * the animation start.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * X offsets used as the from and to values of the header translate animations.
     */
    private int position_one, position_two;

    private ViewPager viewpager;
    private ArrayList<Fragment> fragments;

    private EditText et_keyword;
    /**
     * Empty at start, so the first fragments are built with an empty keyword.
     */
    private String keyword = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cheyou = (TextView) findViewById(R.id.tv_cheyou);
        tv_tiezi = (TextView) findViewById(R.id.tv_tiezi);
        tv_cyh = (TextView) findViewById(R.id.tv_cyh);
        et_keyword = (EditText) findViewById(R.id.et_key);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // The first header starts highlighted, matching currIndex 0.
        tv_tiezi.setTextColor(getResources().getColor(R.color.text_black_light));
        toSetText(tv_tiezi, tv_cheyou, tv_cyh);

        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a search; returning false lets the
                // default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        initFragment(keyword);
    }

    @Override
    protected void setListener() {
        tv_cancel.setOnClickListener(this);
        // The indices follow the order fragments are added in initFragment: 0, 1, 2.
        tv_tiezi.setOnClickListener(new MyOnClickListener(0));
        tv_cheyou.setOnClickListener(new MyOnClickListener(1));
        tv_cyh.setOnClickListener(new MyOnClickListener(2));

    }private void search(){
        // The text is trimmed first, so whitespace-only input is rejected with a toast and the
        // current pages stay.
        keyword = et_keyword.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            DialogUIUtils.showToastCenter("搜索内容不能为空!");
        } else {
            initFragment(keyword);
        }
    }
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;

        }
    }

    /**
     * Every call creates new fragment instances and a new adapter rather than updating existing
     * ones; an offscreen limit of 3 keeps all three pages alive.
     */
    private void initFragment(String keyword) {

        if (fragments != null) {
            fragments.clear();
        }
        fragments = new ArrayList<Fragment>();
        Bundle data = new Bundle();
        data.putString("keyword", keyword);

        PostFragment tieziFragment = new PostFragment();
        SearchCheYouFragment cheyouFragment = new SearchCheYouFragment();
        SearchCarClubFragment cyhFragment = new SearchCarClubFragment();
        tieziFragment.setArguments(data);
        cheyouFragment.setArguments(data);
        cyhFragment.setArguments(data);
        fragments.add(tieziFragment);
        fragments.add(cheyouFragment);
        fragments.add(cyhFragment);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        viewpager.setOffscreenPageLimit(3);
        viewpager.setAdapter(adapter);
        // Keeps the user on the same tab after a new search.
        viewpager.setCurrentItem(currIndex);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            // The target page picks which header is highlighted, and the previous page in
            // currIndex picks the animation's start offset.
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                    }

                    toSetText(tv_tiezi, tv_cheyou, tv_cyh);

                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                    }
                    toSetText(tv_cheyou, tv_tiezi, tv_cyh);

                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    }

                    toSetText(tv_cyh, tv_tiezi, tv_cheyou);

                    break;

            }
            // Updated only after the switch, so each case compares against the page being left.
            currIndex = arg0;
        }
    }


    /**
     * Bound to one header; the stored page index is selected on tap, which fires the page change
     * listener.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(index);
        }
    }

    /**
     * 设置标题字体颜色
     */
    private void toSetText(TextView tv1, TextView tv2, TextView tv3) {
        // tv1 gets the underline and dark text; the other two get grey text and no background.
        tv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_black_line));
        tv1.setTextColor(getResources().getColor(R.color.text_black_light));
        tv2.setTextColor(0xff808080);
        tv3.setTextColor(0xff808080);
        tv2.setBackgroundDrawable(null);
        tv3.setBackgroundDrawable(null);
    }
}
