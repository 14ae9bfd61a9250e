/*
 * Switches between a NearPeopleListFragment and a NearbyMapFragment placed in R.id.main_container,
 * showing one and hiding the other. The list fragment is created and shown in initData; the map
 * fragment is created on the first clickMap call and reused afterwards. switchFragment records the
 * target in curFragment, adds it on first use, and otherwise hides the other fragment and shows
 * the target; every caller must commit the returned transaction. filter passes the request through
 * PopListener to whichever fragment is current.
 */
package com.belvora.chemoo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.nearby.NearbyMapFragment;

public class NearFragment extends BaseFragment implements NearPeopleListFragment.ClickListener, NearbyMapFragment.ClickListener, HomePageFragment.FilterListener {

    NearPeopleListFragment nearListFragment;
    NearbyMapFragment nearMapFragment;
    private PopListener popListener;
    Fragment curFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_near;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        nearListFragment = new NearPeopleListFragment();
        // nearMapFragment is still null here, so nothing is hidden when the list is first added.
        switchFragment(nearListFragment, nearMapFragment).commit();
        nearListFragment.setClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }

    private FragmentTransaction switchFragment(Fragment targetFragment, Fragment otherFragment) {
        curFragment = targetFragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (otherFragment != null) {
                transaction.hide(otherFragment);
            }
            // Each fragment is added under a tag equal to its class name.
            transaction.add(R.id.main_container, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(otherFragment).show(targetFragment);
        }
        return transaction;
    }

    @Override
    public void clickMap() {
        if (nearMapFragment == null) {
            // Created only once, so later switches between list and map just hide and show the
            // existing fragments.
            nearMapFragment = new NearbyMapFragment();
        }
        switchFragment(nearMapFragment, nearListFragment).commit();
        nearMapFragment.setClickListener(this);

    }

    @Override
    public void clickList() {
        if (nearListFragment == null) {
            nearListFragment = new NearPeopleListFragment();
        }
        switchFragment(nearListFragment, nearMapFragment).commit();
    }

    @Override
    public void filter() {
        if (curFragment != null) {
            // Both child fragments are passed to setPopListener, so they must implement
            // PopListener. When curFragment is null, the call does nothing.
            if (curFragment.equals(nearListFragment)) {
                setPopListener(nearListFragment);
                popListener.filter();
            } else if (curFragment.equals(nearMapFragment)) {
                setPopListener(nearMapFragment);
                popListener.filter();
            }
        }
    }

    public void setPopListener(PopListener popListener) {
        this.popListener = popListener;
    }
}
