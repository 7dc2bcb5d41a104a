/*
 * Serves pages from the fragment list handed in, page n being list item n, and reports the list
 * size as the page count.
 */
package com.teldetix.chain.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** Pages a fixed list of fragments, in list order. */
public class VpStateAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> list;

    public VpStateAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance, so the same Fragment object is given each time a position
        // is asked for.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
