/*
 * Hosts a four-page ViewPager under four radio tabs and keeps the two in step. Checking a tab
 * moves the pager, and swiping the pager checks the matching tab and moves the red underline
 * through toSetText. The nested adapter creates each page fragment once, caches it in a field, and
 * passes it the logged-in user id under the key "MyId". The filter icon is shown when the
 * party/company tab is checked and hidden for the other tabs. Video playback is released when a
 * tab other than the first is checked and when the fragment stops.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.SearchActivity;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.moment.MomentFragment;
import com.belvora.chemoo.ui.discover.party.CompanyPartyDetailActivity;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.UserLogin;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class HomePageFragment extends BaseFragment implements
    ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
  // Fragment
  private MomentFragment momentFragment;
  private NearFragment nearFragment;
  private TabActivityFragment activityFragment;
  // Tabs
  private RadioGroup discoverTabs;
  private RadioButton rb_dt;
  private RadioButton rb_near;
  private RadioButton rb_hd;

  private ViewPager mViewPager;
  private LinearLayout ll;
  private DiscoverPagerAdapter adapter;

  private ImageView iv_search;
  private RadioButton rb_mall;
  private MallFragment mallFragment;

  private UserLogin userLogin;
  /**
   * Stays 0 when parseUserLogin returns null, and that 0 is then passed to every page.
   */
  private long myId;
  private ImageView iv_filter;

  /**
   * Null until the filter icon is first clicked, which sets it just before it is called.
   */
  private FilterListener filterListener;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_home_page;
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    ll = (LinearLayout) findView(R.id.discover_layout);
    discoverTabs = (RadioGroup) findView(R.id.discover_tabs);
    rb_dt = (RadioButton) findView(R.id.discover_moment_tab);
    rb_near = (RadioButton) findView(R.id.discover_party_company_tab);
    rb_hd = (RadioButton) findView(R.id.discover_hot_tab);
    mViewPager = (ViewPager) findView(R.id.discover_viewpager);
    iv_search = (ImageView) findView(R.id.iv_search);
    rb_mall = (RadioButton) findView(R.id.rb_mall);
    iv_filter = (ImageView)findView(R.id.iv_filter);
    // Underlines the first tab at start; toSetText takes the highlighted button as its first
    // argument.
    toSetText(rb_dt, rb_near, rb_hd, rb_mall);
  }

  @Override
  protected void initData(Bundle arguments, Bundle savedInstanceState) {
    adapter = new DiscoverPagerAdapter(getChildFragmentManager());
    mViewPager.setAdapter(adapter);
    // A limit of 4 with only 4 pages keeps every page attached, so pages keep their views when the
    // user switches tabs.
    mViewPager.setOffscreenPageLimit(4);
    userLogin = UserManager.getInstance().parseUserLogin(activity);
    if (userLogin != null)
      myId = userLogin.getId();
  }

  @Override
  protected void setListener() {
    // 搜索
    iv_search.setOnClickListener(this);
    //筛选
    iv_filter.setOnClickListener(this);

    // The two listeners call into each other: a check calls setCurrentItem, which calls
    // onPageSelected, which calls check. RadioGroup.check returns early when the id is already
    // checked, and that ends the loop.
    discoverTabs.setOnCheckedChangeListener(this);
    mViewPager.setOnPageChangeListener(this);
  }

  @Override
  protected void onViewClick(View v) {
    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.iv_search:
        intent.setClass(getActivity(), SearchActivity.class);
        startActivity(intent);
        break;
      case R.id.iv_filter:
        // Creates a NearFragment if the pager has not made one yet, so filterListener is never
        // null here; the adapter's getItem then reuses this same field instead of building
        // another.
        if (nearFragment == null){
          nearFragment = new NearFragment();
        }
        setFilterListener(nearFragment);
        filterListener.filter();
        break;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Maps position to tab: 0 is discover_moment_tab, 1 is discover_party_company_tab, 2 is
    // discover_hot_tab and 3 is rb_mall, matching the order in getItem.
    switch (position) {
      case 0:
        discoverTabs.check(R.id.discover_moment_tab);
        toSetText(rb_dt, rb_near, rb_hd, rb_mall);
        break;
      case 1:
        discoverTabs.check(R.id.discover_party_company_tab);
        toSetText(rb_near, rb_dt, rb_hd, rb_mall);
        break;
      case 2:
        discoverTabs.check(R.id.discover_hot_tab);
        toSetText(rb_hd, rb_dt, rb_near, rb_mall);
        break;
      case 3:
        discoverTabs.check(R.id.rb_mall);
        toSetText(rb_mall, rb_dt, rb_near, rb_hd);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Besides paging, each tab sets the filter icon's visibility. Every tab except the moment tab
    // also releases any playing videos before the page changes.
    switch (checkedId) {
      case R.id.discover_moment_tab:
        mViewPager.setCurrentItem(0);
        iv_filter.setVisibility(View.INVISIBLE);
        break;
      case R.id.discover_party_company_tab:
        iv_filter.setVisibility(View.VISIBLE);
        JCVideoPlayer.releaseAllVideos();
        mViewPager.setCurrentItem(1);
        break;
      case R.id.discover_hot_tab:
        iv_filter.setVisibility(View.INVISIBLE);
        JCVideoPlayer.releaseAllVideos();
        mViewPager.setCurrentItem(2);
        break;
      case R.id.rb_mall:
        iv_filter.setVisibility(View.INVISIBLE);
        JCVideoPlayer.releaseAllVideos();
        mViewPager.setCurrentItem(3);
        break;
    }
  }

  /**
   * activity返回回调
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // super.onActivityResult runs only when data is non-null. When the result intent names
    // CompanyPartyDetailActivity as its component, the pager also jumps back to page 0.
    if (null != data) {
      if (null != data.getComponent()) {
        if (CompanyPartyDetailActivity.class.getName().equals(data.getComponent().getClassName())) {
          mViewPager.setCurrentItem(0);
        }
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  // ------------内部类-------------
  private class DiscoverPagerAdapter extends FragmentPagerAdapter {
    public DiscoverPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Each page fragment is created on its first request and cached in its field, so later calls
      // return the same instance. Fresh arguments carrying the current myId are set on every call.
      Fragment fragment = null;
      switch (position) {
        case 0:
          if (momentFragment == null)
            momentFragment = new MomentFragment();
          fragment = momentFragment;
          break;
        case 1:
          if (nearFragment == null)
            nearFragment = new NearFragment();
          fragment = nearFragment;
          break;
        case 2:
          if (activityFragment == null) {
            activityFragment = new TabActivityFragment();
          }
          fragment = activityFragment;
          break;
        case 3:
          if (mallFragment == null) {
            mallFragment = new MallFragment();
          }
          fragment = mallFragment;
          break;

      }
      Bundle b = new Bundle();
      b.putLong("MyId", myId);
      fragment.setArguments(b);
      return fragment;
    }

    @Override
    public int getCount() {
      // Must match the four cases in getItem and onPageSelected.
      return 4;
    }
  }

  /**
   * The first button gets the bottom_red_line drawable, and the other three have their backgrounds
   * cleared. Example: toSetText(rb_hd, rb_dt, rb_near, rb_mall) underlines only the hot tab.
   */
  private void toSetText(RadioButton rb1, RadioButton rb2, RadioButton rb3, RadioButton rb4) {
    rb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_red_line));
    rb2.setBackgroundDrawable(null);
    rb3.setBackgroundDrawable(null);
    rb4.setBackgroundDrawable(null);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops any video still playing once the fragment is no longer visible.
    JCVideoPlayer.releaseAllVideos();
  }

  public void setFilterListener(FilterListener listener){
    this.filterListener = listener;

  }

  /**
   * Called when the filter icon is clicked. NearFragment is the only implementation passed in
   * here.
   */
  public interface FilterListener{
    void filter();
  }
}
