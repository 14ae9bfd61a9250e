/*
 * Shows a six-tab ranking screen: one RankFragment per ranking type sits in a swipeable pager, and
 * a row of text tabs above it shows which page is active. Tapping a tab and swiping the pager both
 * go through setCurTv and then setCurView, so the tab highlight and the visible page stay in step.
 * The currentItems field is the shared state that records which tab is highlighted.
 */
package com.belvora.chemoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.MyFragmentAdapter;
import com.belvora.chemoo.adapter.MyPager;
import com.belvora.chemoo.fragment.RankFragment;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private MyPager mPage;
    private List<Fragment> fragments;
    private TextView[] tvs;
    private MyFragmentAdapter adapter;
    /**
     * Index of the highlighted tab. It starts at 0 to match the pager's first page, and only
     * setCurTv changes it after setup.
     */
    private int currentItems = 0;
    private FragmentManager fm;
    private TextView title_title_tv;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drb);
        // initView must run first because initData sets the adapter on mPage, which initView looks
        // up.
        initView();
        initData();
    }

    private void initData() {

        // Index i here gives page i's "type" argument, and the same index is tab i in top_layout.
        String[] topStr = new String[]{"ALL","SCHOLAR","CHARM","POWER","VITALITY","WEALTH"};

        fragments = new ArrayList<>();

        // The loop bound of 6 must not exceed the length of topStr, or topStr[i] throws.
        for(int i=0;i<6;i++){
            RankFragment rankFragment = new RankFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",topStr[i]);
            rankFragment.setArguments(bundle);
            fragments.add(rankFragment);
        }

        fm = getSupportFragmentManager();
        adapter = new MyFragmentAdapter(fm, fragments);

        mPage.setAdapter(adapter);
        // There is one tab per fragment. Each is the child at the same index in top_layout, so
        // that layout needs at least six children, and each must be a TextView.
        tvs = new TextView[fragments.size()];

        LinearLayout linear = (LinearLayout) findViewById(R.id.top_layout);


        for (int i = 0; i < fragments.size(); i++) {
            tvs[i] = (TextView) linear.getChildAt(i);
            tvs[i].setOnClickListener(this);

            tvs[i].setBackgroundColor(0xfff8f8f8);
            // The tag stores the tab's index so that onClick can map a tapped view back to a page.
            tvs[i].setTag(i);
        }

        // Highlights the starting tab (index 0), matching the pager's initial page.
        tvs[currentItems].setBackground(getDrawable(R.drawable.shape_yellow_line));
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        title_title_tv = (TextView) findViewById(R.id.title_title_tv);
        mPage = (MyPager) findViewById(R.id.home_viewpage);
        mPage.setOnPageChangeListener(this);

        title_title_tv.setText("达人榜");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag was boxed from an int in initData, so this cast unboxes it back to the tab
        // index.
        int position = (int) view.getTag();
        Log.i("Home", "Click page position = " + position);
        // The highlight is updated before the page is changed. If the pager then reports the
        // selection through onPageSelected, setCurTv returns early because currentItems already
        // equals position.
        setCurTv(position);
        setCurView(position);
    }

    /**
     * 监听接口实现
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurTv(position);
        setCurView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setCurView(int position) {
        // Ignores indexes outside 0..fragments.size()-1, that is, 0..5 with six pages.
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        mPage.setCurrentItem(position);
    }

    private void setCurTv(int position) {
        // The equality check matters. Without it, selecting tab 2 while tab 2 is current would set
        // the yellow line on tab 2 and then immediately reset tab 2 to plain grey.
        if (position < 0 || position >= fragments.size() || position == currentItems) {
            return;
        } else {
            // The new tab is highlighted before the old index is overwritten. The old value of
            // currentItems is still needed on the next line to clear the previous tab.
            tvs[position].setBackground(getDrawable(R.drawable.shape_yellow_line));
            tvs[currentItems].setBackgroundColor(0xfff8f8f8);
            currentItems = position;
        }
    }

}
