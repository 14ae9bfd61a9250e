/*
 * Shows one user's moments in a one-page ViewPager with a radio-tab header, either for the
 * logged-in user or for another user named in the intent. initData works out userId and the
 * starting tab from the intent, then builds the pager. The adapter copies userId into its
 * fragment's arguments, so userId must be set before initViewPager runs. Swiping and tab checks
 * are mirrored both ways through onPageSelected and onCheckedChanged. The left title text closes
 * the activity.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.discover.moment.MomentFragment;
import com.belvora.chemoo.ui.discover.party.PartyFragment;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.UserLogin;

public class TrendsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Intent extra key for the other user's id, also reused as the fragment argument key for
     * userId.
     */
    public static final String KEY_EXTRA_USER_ID = "userId";
    /**
     * Argument key that the adapter always sets to true on the fragment it hands out.
     */
    public static final String KEY_EXTRA_MY_FLAG = "FLAG";
    private LinearLayout ll;
    private RadioGroup discoverTabs;
    private RadioButton momentBtn;
    private ViewPager mViewPager;
    private ViewPagerAdapter adapter;
    private UserLogin userLogin;
    private TextView leftTv;
    /**
     * Chosen from the "from_others" extra; decides whether userId comes from the intent or from
     * the parsed login.
     */
    private boolean fromOthers;
    /**
     * Stays 0 when showing the user's own trends and no login could be parsed; becomes -1 when
     * from others but the id extra is absent.
     */
    private long userId;
    /**
     * Page to open first, from the "tabIndex" extra, default 0.
     */
    private int tabIndex;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_discover;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ll = (LinearLayout) findView(R.id.discover_layout);
        discoverTabs = (RadioGroup) findView(R.id.discover_tabs);
        momentBtn = (RadioButton) findView(R.id.discover_moment_tab);
        // The cast holds because RadioGroup is a LinearLayout, so its children carry LinearLayout
        // margin params.
        LinearLayout.LayoutParams momentBtnLayoutParams = (LinearLayout.LayoutParams) momentBtn.getLayoutParams();
        // A 20dp right margin converted to pixels for this screen's density.
        momentBtnLayoutParams.setMargins(0, 0, ScreenUtil.dp2px(this, 20), 0);
        momentBtn.setGravity(Gravity.CENTER);
        mViewPager = (ViewPager) findView(R.id.discover_viewpager);
        leftTv = (TextView) findView(R.id.discover_title_left);
        // Made visible here; its click is routed through onViewClick to finish the activity.
        leftTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        fromOthers = intent.getBooleanExtra("from_others", false);
        if (fromOthers) {
            userId = intent.getLongExtra(KEY_EXTRA_USER_ID, -1);
        } else {
            // Own trends: the id comes from the parsed login; if parsing yields null, userId keeps
            // its default.
            userLogin = UserManager.getInstance().parseUserLogin(this);
            if (userLogin != null) {
                userId = userLogin.getId();
            }
        }
        tabIndex = intent.getIntExtra("tabIndex", 0);
        // Must come after userId is set, because getItem reads userId when it builds the
        // fragment's arguments.
        initViewPager();
    }

    private void initViewPager() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // The activity listens so that a swipe updates the checked tab.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(tabIndex);
    }

    @Override
    protected void setListener() {
        discoverTabs.setOnCheckedChangeListener(this);
        leftTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.discover_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only page 0 exists, so only that position maps to a tab; checking it lets
        // onCheckedChanged request page 0, which is already current.
        switch (position) {
            case 0:
                discoverTabs.check(R.id.discover_moment_tab);
                break;

            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reverse direction of onPageSelected: a checked tab selects its page.
        switch (checkedId) {
            case R.id.discover_moment_tab:
                mViewPager.setCurrentItem(0);
                break;

            default:
                break;
        }

    }

    /**
     * Keeps the created MomentFragment so that later getItem(0) calls return the same instance.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private MomentFragment mMomentFragment;
        private PartyFragment mPartyFragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (mMomentFragment == null) {
                        mMomentFragment = new MomentFragment();
                    }
                    fragment = mMomentFragment;
                    break;

                default:
                    break;
            }

            // Every call builds fresh arguments holding the current userId and the flag, and sets
            // them on the returned fragment.
            Bundle args = new Bundle();
            args.putLong(KEY_EXTRA_USER_ID, userId);
            args.putBoolean(KEY_EXTRA_MY_FLAG, true);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // One page, so getItem is only asked for position 0.
            return 1;
        }
    }

}
