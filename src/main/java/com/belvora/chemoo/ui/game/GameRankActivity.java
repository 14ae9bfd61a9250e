/*
 * Shows the daily and total rankings as two pages of a ViewPager, with a two-button RadioGroup
 * kept in step with them. Checking a tab moves the pager to page 0 or 1, and selecting a page
 * checks the matching tab. The two callbacks do not loop, because RadioGroup.check on the button
 * already checked and setCurrentItem on the page already shown do not fire their listeners again.
 */
package com.belvora.chemoo.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.game.adapter.GameRankPagerAdapter;

/**
 * 段位排行
 */
public class GameRankActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private String FRAGMENT_TAG_DAILY = "DAILY_RANK_FRAGMENT";
    private String FRAGMENT_TAG_TOTAL = "TOTAL_RANK_FRAGMENT";
    private String FRAGMENT_TAG_LAST;

    private Fragment dailyRankFragment, totalRankFragment;

    private TextView leftTv;
    private RadioGroup rankTabs;
    private ViewPager rankPager;
    private GameRankPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_game_rank;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftTv = (TextView) findView(R.id.game_rank_left_tv);
        rankTabs = (RadioGroup) findView(R.id.game_rank_tabs);
        rankPager = (ViewPager) findView(R.id.game_rank_pager);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // The pages come from GameRankPagerAdapter on the support fragment manager; the tab
        // handling takes page 0 as daily and page 1 as total.
        pagerAdapter = new GameRankPagerAdapter(getSupportFragmentManager());
        rankPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void setListener() {
        // The left text view acts as the back button and simply finishes the activity.
        leftTv.setOnClickListener(this);
        rankTabs.setOnCheckedChangeListener(this);
        rankPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.game_rank_left_tv:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the two tab ids leaves the pager where it is.
        switch (checkedId) {
            case R.id.game_rank_tab_daily:
                rankPager.setCurrentItem(0);
                break;
            case R.id.game_rank_tab_total:
                rankPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 map to tabs; any other position leaves the tab checks unchanged.
        switch (position) {
            case 0:
                rankTabs.check(R.id.game_rank_tab_daily);
                break;
            case 1:
                rankTabs.check(R.id.game_rank_tab_total);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
