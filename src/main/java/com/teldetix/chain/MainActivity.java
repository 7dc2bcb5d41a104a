/*
 * Main screen that pairs a horizontal tab strip with a ViewPager of five fragments and a side
 * drawer opened from the person icon. A tab tap and a page swipe both move the selection. When the
 * needed tab views are on screen, the floating sel_IMG slides from the old tab's x position to the
 * new one over 300 ms, and the adapter's selected index (getSp/setSp) changes when the slide ends.
 * The tap path also changes the page after setting the index, so the page-change listener then
 * finds them equal and does nothing.
 */
package com.teldetix.chain;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.teldetix.chain.adapter.MenuAdapter;
import com.teldetix.chain.adapter.VpStateAdapter;
import com.teldetix.chain.fragment.Circle;
import com.teldetix.chain.fragment.Home;
import com.teldetix.chain.fragment.Maintenance;
import com.teldetix.chain.fragment.Make;
import com.teldetix.chain.fragment.Shop;
import com.teldetix.chain.util.MsgUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private NavigationView menu_NV;
    private ImageView person_IMG;
    private DrawerLayout my_DL;
    private ViewPager content_VP;
    private RecyclerView menu_RV;
    private ImageView sel_IMG;

    /**
     * Insertion order fixes page indices 0 to 4: Home, Make, Maintenance, Shop, Circle; a tab
     * index selects the same page number.
     */
    private ArrayList<Fragment> fragmentList;
    private Home home;
    private Make make;
    private Maintenance maintenance;
    private Shop shop;
    private Circle circle;

    private List<String> list;
    private MenuAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        initDatas();
        menu_RV = (RecyclerView) findViewById(R.id.menu_RV);
        linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menu_RV.setLayoutManager(linearLayoutManager);
        sel_IMG = (ImageView) findViewById(R.id.sel_IMG);
        adapter = new MenuAdapter(this, list);
        adapter.setOnItemClickLitener(new MenuAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                // current holds the tapped tab's screen x and y; historyId is the tab selected so
                // far, looked up through the layout manager.
                int[] current = new int[2];
                view.getLocationOnScreen(current);
                final int historyId = adapter.getSp();
                final View histroryView= linearLayoutManager.findViewByPosition(historyId);
                if(histroryView==null){
                    MsgUtil.showLog("=============获取不到====================");
                    // The old item is scrolled off screen: select with no slide.
                    adapter.setSp(position);
                    adapter.notifyDataSetChanged();
                    // The selection is stored before the page switch, so onPageSelected sees
                    // getSp() equal to position and skips its own slide.
                    content_VP.setCurrentItem(position);
                    return;
                }
                int[] histrory = new int[2];
                histroryView.getLocationOnScreen(histrory);
                Log.e("test","=histrory[0]==="+histrory[0]+"======="+"current[0]==="+current[0]
                        +"==============================");
                final View v=histroryView.findViewById(R.id.sp_IMG);
                // TranslateAnimation offsets are relative to sel_IMG's own place, so an old tab at
                // x=0 and a tapped tab at x=360 slide the indicator from +0 to +360 px; only x
                // moves.
                TranslateAnimation animation = new TranslateAnimation(histrory[0], current[0], 0f, 0f);//光标移动
                animation.setDuration(300);
                // With fillAfter false the indicator snaps back when the animation ends; it is
                // hidden there and the refreshed list shows the new selection.
                animation.setFillAfter(false);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The old tab's own marker is hidden, so only the moving indicator shows
                        // during the slide.
                        v.setVisibility(View.INVISIBLE);
                        sel_IMG.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The page changes only after the slide finishes; setting the index first
                        // keeps onPageSelected from animating a second time.
                        adapter.setSp(position);
                        adapter.notifyDataSetChanged();
                        content_VP.setCurrentItem(position);
                        sel_IMG.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                sel_IMG.startAnimation(animation);
            }
        });
        menu_RV.setAdapter(adapter);
        menu_NV = (NavigationView) findViewById(R.id.menu_NV);

        my_DL = (DrawerLayout) findViewById(R.id.my_DL);
        person_IMG = (ImageView) findViewById(R.id.person_IMG);
        // The drawer opens from the start edge when the person icon is tapped.
        person_IMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_DL.openDrawer(Gravity.START);
            }
        });
        content_VP = (ViewPager) findViewById(R.id.content_VP);
        fragmentList = new ArrayList<>();
        home = new Home();
        make = new Make();
        maintenance = new Maintenance();
        shop = new Shop();
        circle = new Circle();
        fragmentList.add(home);
        fragmentList.add(make);
        fragmentList.add(maintenance);
        fragmentList.add(shop);
        fragmentList.add(circle);
        content_VP.setAdapter(new VpStateAdapter(getSupportFragmentManager(), fragmentList));
        content_VP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // After a tap the index already equals position, so only swipes reach this branch.
                if (adapter.getSp() != position) {
                    // Both the new and the old tab must be laid out to measure them;
                    // findViewByPosition returns null for items outside the visible range.
                    final View view= linearLayoutManager.findViewByPosition(position);
                    final int historyId = adapter.getSp();
                    final View histroryView= linearLayoutManager.findViewByPosition(historyId);
                    if(view==null||histroryView==null){
                        Log.e("test","=========fff==============");
                        // An item is scrolled off screen: select with no slide.
                        adapter.setSp(position);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    int[] current = new int[2];
                    view.getLocationOnScreen(current);
                    int[] histrory = new int[2];
                    histroryView.getLocationOnScreen(histrory);
                    Log.e("test","=histrory[0]==="+histrory[0]+"======="+"current[0]==="+current[0]
                            +"==============================");
                    final View v=histroryView.findViewById(R.id.sp_IMG);
                    TranslateAnimation animation = new TranslateAnimation(histrory[0], current[0], 0f, 0f);//光标移动
                    animation.setDuration(300);
                    animation.setFillAfter(false);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            v.setVisibility(View.INVISIBLE);
                            sel_IMG.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // No page change here: the ViewPager already shows this page, and only
                            // the tab strip is updated.
                            adapter.setSp(position);
                            adapter.notifyDataSetChanged();
                            sel_IMG.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    sel_IMG.startAnimation(animation);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void Anim(int historyId,View view1) {
    }

    @Override
    public void onClick(View v) {

    }

    private void initDatas() {
        // Labels in tab order; indices 0 to 4 line up with the fragment order set in initView.
        list = new ArrayList<>(Arrays.asList("首页", "机加工", "设备服务", "行业商城", "圈子", "行业资讯", "金融保理","首页"));
    }
}
