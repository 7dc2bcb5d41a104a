/*
 * Builds a tab strip over a ViewPager with twelve category pages. fragmentList pairs each fragment
 * with its tab title, and MyPagerAdapter reads the titles, the count and the fragments from it by
 * position, so the order of the add calls is the tab order. The tab strip height is scaled from
 * the screen height before the strip is bound to the pager.
 */
package com.teldetix.chain.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.teldetix.chain.R;
import com.teldetix.chain.response.FragmentBean;
import com.teldetix.chain.util.ScreenDetail;
import com.teldetix.chain.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class First extends BaseFragment {

    private PagerSlidingTabStrip tabs;
    private List<FragmentBean> fragmentList;
    private ViewPager pager;

    private Home home;
    private Make make;
    private Plastic plastic;
    private Electronics electronics;
    private Maintenance maintenance;

    /**
     * Each Assent tab has its own instance, because one fragment instance can be attached at only
     * one position.
     */
    private  Assent assent;
    private Assent dzwl;
    private Assent gxjc;
    private Assent srdz;
    private Assent fhzh;
    private Assent zjrc;
    private Assent tlyq;

    /**
     * Opaque ARGB value used as the tab indicator colour.
     */
    private int currentColor = 0xFF1E81D2;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_first;
    }

    @Override
    protected void initView(View view) {

        tabs = (PagerSlidingTabStrip) getView(R.id.tabs);
        pager = (ViewPager) getView(R.id.pager);

        home = new Home();
        make = new Make();
        plastic = new Plastic();
        electronics = new Electronics();
        maintenance = new Maintenance();

        assent = new Assent();
        dzwl = new Assent();
        gxjc = new Assent();
        srdz = new Assent();
        fhzh = new Assent();
        zjrc = new Assent();
        tlyq = new Assent();

        fragmentList = new ArrayList<FragmentBean>();

        fragmentList.add(new FragmentBean(home, "首页"));
        fragmentList.add(new FragmentBean(make, "五金"));
        fragmentList.add(new FragmentBean(plastic, "塑胶"));
        fragmentList.add(new FragmentBean(electronics, "电子"));
        fragmentList.add(new FragmentBean(maintenance, "设备服务"));

        fragmentList.add(new FragmentBean(assent, "金融服务"));
        fragmentList.add(new FragmentBean(dzwl, "定制物流"));
        fragmentList.add(new FragmentBean(gxjc, "共享检测"));
        fragmentList.add(new FragmentBean(srdz, "私人定制"));
        fragmentList.add(new FragmentBean(fhzh, "孵化转化"));
        fragmentList.add(new FragmentBean(zjrc, "专家人才"));
        fragmentList.add(new FragmentBean(tlyq, "铁链园区"));

        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new MyPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);

        ViewGroup.LayoutParams params = tabs.getLayoutParams(); //首先修改tabs大小，变成我们想要的大小
        // Scales against a 1334 px reference height; for example, a 1920 px screen gives a rate of
        // about 1.439 and a tab height of (int) 103.6 = 103 px.
        float rate_h = ScreenDetail.getScreenDetail(context).heightPixels / 1334f;
        params.height = (int) (72 * rate_h);

        // Binding happens after the adapter is set, since the strip reads page titles and count
        // from the pager's adapter.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(currentColor);



    }

    /**
     * Assigned in initView and read only through the pager.
     */
    private MyPagerAdapter adapter;

    public class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentList.get(position).title;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance; FragmentPagerAdapter calls getItem only when it has
            // no fragment yet for that position.
            return fragmentList.get(position).fragment;
        }

    }

}
