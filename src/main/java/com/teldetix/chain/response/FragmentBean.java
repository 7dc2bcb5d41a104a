/*
 * Pairs an Android support Fragment with a title string; the constructor takes the fragment first,
 * then the title.
 */
package com.teldetix.chain.response;

import android.support.v4.app.Fragment;

public class FragmentBean {
    public String title;
    public Fragment fragment;

    public FragmentBean(Fragment fragment, String title) {
        this.title = title;
        this.fragment = fragment;
    }
}
