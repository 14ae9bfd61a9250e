/*
 * Supplies a two-page fragment pager: page 0 is the daily ranking and page 1 the total ranking.
 * Each fragment is created on first request and kept in a field, so later requests return the same
 * instance.
 */
package com.belvora.chemoo.ui.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belvora.chemoo.ui.game.GameRankDailyFragment;
import com.belvora.chemoo.ui.game.GameRankTotalFragment;

public class GameRankPagerAdapter extends FragmentPagerAdapter {
	
	private Fragment  dailyRankFragment, totalRankFragment;

    public GameRankPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position other than 0 or 1 returns null; getCount limits requests to those two.
        switch (position) {
            case 0:
            	if (dailyRankFragment == null)
            		dailyRankFragment = new GameRankDailyFragment();
            	fragment = dailyRankFragment;

                break;
            case 1:
            	if (totalRankFragment == null)
            		totalRankFragment = new GameRankTotalFragment();
            	fragment = totalRankFragment;
                break;
        }
        
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
