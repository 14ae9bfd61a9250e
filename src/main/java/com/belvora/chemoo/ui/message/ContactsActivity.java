/*
 * Shows contacts in four tabs (follows, fans, friends and car clubs), each a fragment paged by a
 * ViewPager. The radio buttons and the pager stay in step both ways: checking a button moves the
 * pager, and a page change checks the matching button, clears the other three and moves the yellow
 * highlight. initView finds the views, initData builds the fragment list and sets the adapter on
 * the pager found earlier, and setListener wires both directions. The right title action opens the
 * search and recommendation screen.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.belvora.chemoo.R;
import com.belvora.chemoo.fragment.CarClubListFragment;
import com.belvora.chemoo.fragment.FansListFragment;
import com.belvora.chemoo.fragment.FollowListFragment;
import com.belvora.chemoo.fragment.FriendsListFragment;
import com.belvora.chemoo.ui.base.TitleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 * 
 */
public class ContactsActivity extends TitleActivity implements
		CompoundButton.OnCheckedChangeListener {

	public final static String KEY_EXTRA_RIVAL_USER_INFO = "RivalUserInfo";
	public static final String KEY_EXTRA_IS_INVITE_FRIEND= "Is_Invite_Friend";
	private RadioButton followBtn;
	private RadioButton fansBtn;
	private ViewPager pager;
	private List<Fragment> fragments;
	private ContactAdapter pagerAdapter;
	public FollowListFragment followFragment;
	public FansListFragment fansFragment;
	public FriendsListFragment friendsFragment;
	public CarClubListFragment groupsFragment;
	private RadioButton rb_friends_tab;
	private RadioButton rb_group_tab;

	@Override
	protected int getContentResId() {

		return R.layout.activity_contacts;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		super.initView(savedInstanceState);
		followBtn = (RadioButton) findView(R.id.contacts_follows_tab);
		fansBtn = (RadioButton) findView(R.id.contacts_fans_tab);
		rb_friends_tab = (RadioButton) findView(R.id.rb_friends_tab);
		rb_group_tab = (RadioButton) findView(R.id.rb_group_tab);
		// The follow tab starts highlighted to match the pager's first page, because
		// onPageSelected does not run for the initial page.
		followBtn.setBackgroundResource(R.drawable.shape_yellow_btn_select);
		fansBtn.setBackgroundResource(0);
		rb_friends_tab.setBackgroundResource(0);
		rb_group_tab.setBackgroundResource(0);

		pager = (ViewPager) findView(R.id.contacts_pager);
	}
	


	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("联系人");
		fragments = new ArrayList<Fragment>();
		followFragment = new FollowListFragment();

		fansFragment = new FansListFragment();
		friendsFragment = new FriendsListFragment();
		groupsFragment = new CarClubListFragment();
		// The order of adding fixes each page index (0 follow, 1 fans, 2 friends, 3 car clubs),
		// which onPageSelected and onCheckedChanged both rely on.
		fragments.add(followFragment);
		fragments.add(fansFragment);
		fragments.add(friendsFragment);
		fragments.add(groupsFragment);
		pagerAdapter = new ContactAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
	}

	@Override
	protected void setListener() {
		
		followBtn.setOnCheckedChangeListener(this);
		fansBtn.setOnCheckedChangeListener(this);
		rb_friends_tab.setOnCheckedChangeListener(this);
		rb_group_tab.setOnCheckedChangeListener(this);
		// Page changes from swiping reach the buttons through pageListener; button checks reach
		// the pager through onCheckedChanged.
		pager.setOnPageChangeListener(pageListener);
	}

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Each case checks one button, unchecks the other three and gives only that button the
			// highlight drawable. Checking a button calls back into onCheckedChanged, which asks
			// the pager for the page it is already on.
			switch (position) {
			case 0:
				followBtn.setChecked(true);
				fansBtn.setChecked(false);
				rb_friends_tab.setChecked(false);
				rb_group_tab.setChecked(false);
				followBtn
						.setBackgroundResource(R.drawable.shape_yellow_btn_select);
				fansBtn.setBackgroundResource(0);
				rb_friends_tab.setBackgroundResource(0);
				rb_group_tab.setBackgroundResource(0);
				break;
			case 1:
				fansBtn.setChecked(true);
				followBtn.setChecked(false);
				rb_friends_tab.setChecked(false);
				rb_group_tab.setChecked(false);

				followBtn.setBackgroundResource(0);
				rb_friends_tab.setBackgroundResource(0);
				rb_group_tab.setBackgroundResource(0);
				fansBtn.setBackgroundResource(R.drawable.shape_yellow_btn_select);
				break;
			case 2:
				rb_friends_tab.setChecked(true);
				followBtn.setChecked(false);
				fansBtn.setChecked(false);
				rb_group_tab.setChecked(false);
				followBtn.setBackgroundResource(0);
				fansBtn.setBackgroundResource(0);
				rb_group_tab.setBackgroundResource(0);
				rb_friends_tab
						.setBackgroundResource(R.drawable.shape_yellow_btn_select);
				break;
			case 3:
                rb_friends_tab.setChecked(false);
                followBtn.setChecked(false);
                fansBtn.setChecked(false);
                rb_group_tab.setChecked(true);
                followBtn.setBackgroundResource(0);
                fansBtn.setBackgroundResource(0);
                rb_friends_tab.setBackgroundResource(0);
                rb_group_tab.setBackgroundResource(R.drawable.shape_yellow_btn_select);
				break;

			// The adapter has only four pages, so any other position leaves the buttons unchanged.
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	public class ContactAdapter extends FragmentPagerAdapter {

		public ContactAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position comes from the pager and stays within the list built in initData, 0 to
			// 3.
			return fragments == null ? null : fragments.get(position);
		}

		@Override
		public int getCount() {
			// The count is read only after initData has filled the list and set the adapter, so
			// the list is not null here.
			return fragments.size();
		}
	}

	@Override
	protected void onViewClick(View v) {

	}

	/**
	 * The right-hand title view opens ContactsSearchRecommendActivity on top of this screen.
	 */
	@Override
	protected void onRightClick(View rigthTv) {
		super.onRightClick(rigthTv);		
		Intent intent = new Intent(this,ContactsSearchRecommendActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button moves the pager; the unchecked events fired for the other
		// buttons are ignored.
		if (isChecked) {
			if (buttonView == followBtn) {
				pager.setCurrentItem(0);
			} else if (buttonView == fansBtn) {
				pager.setCurrentItem(1);
			} else if (buttonView == rb_friends_tab) {
				pager.setCurrentItem(2);
			} else if (buttonView == rb_group_tab) {
				pager.setCurrentItem(3);
			}
		}
	}

}
