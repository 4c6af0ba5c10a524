/*
 * Serves a given list of fragments to a ViewPager, one page per list entry.
 */
package com.fenmerix.guoranhao.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the home entrance pager, one fragment each.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, so the page count follows the caller's list; positions asked for must
     * stay below its size.
     */
    private final List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
