package com.belvora.chemoo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager taken from a list of fragments, in list order.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // This returns the same instance every time. FragmentPagerAdapter calls it only when no
        // fragment is already stored under the item id.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // fragments must be non-null. An empty list gives a pager with no pages.
        return fragments.size();
    }

    /**
     * Keyed on the fragment itself rather than its position, so a new adapter over new fragments
     * (SearchActivity builds one per search) shows them instead of the ones the FragmentManager
     * still holds under the same position.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }
}
