/*
 * Hosts the app's main screen. A bottom bar of five tabs swaps a fragment into main_FL, a locked
 * side drawer opens only from back_LL, and drawer header entries lead to account screens. initView
 * binds the views and picks the starting tab by clicking it, and onNewIntent does the same from a
 * tab_type extra, so both paths run through onClick and setContentFragment. onResume reloads the
 * header's avatar, name, type label and start_V from ShareUtils. Header entries and the info icon
 * open LoginActivity whenever the stored user id is empty, and a second back press within two
 * seconds ends the process.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.chain.fragment.FBManager;
import com.teldetix.chain.fragment.First;
import com.teldetix.chain.fragment.HXShop;
import com.teldetix.chain.fragment.Info;
import com.teldetix.chain.fragment.Shop;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.view.MyApplication;
import com.squareup.picasso.Picasso;

/**
 * 主页
 */
public class MainHomeActivity extends BaseActivity implements View.OnClickListener {

    //侧滑菜单栏
    private DrawerLayout my_DL;
    //NavigationView
    private NavigationView navigationView;
    //用户信息
    private RelativeLayout user_RL;
    private TextView name_TV;
    private TextView type_TV;
    private ImageView persion_IMG;
    private LinearLayout userInfo_LL;
    private LinearLayout xq_LL;
    private LinearLayout setting_LL;
    private LinearLayout order_LL;
    private LinearLayout product1_LL;
    private View start_V;

    //当前选择的tab
    private String tab_type="0";

    //标题栏
    private ImageView info_IMG;
    private LinearLayout back_LL;

    //底部导航栏
    private LinearLayout home_LL;
    private LinearLayout hx_LL;
    private LinearLayout shop_LL;
    private LinearLayout zx_LL;
    private LinearLayout fb_LL;
    private ImageView home_IMG;
    private ImageView hx_IMG;
    private ImageView shop_IMG;
    private ImageView zx_IMG;
    private ImageView fb_IMG;
    private TextView home_TV;
    private TextView hx_TV;
    private TextView shop_TV;
    private TextView zx_TV;
    private TextView fb_TV;

    //主内容展示页面
    private Fragment fragment = null;

    /**
     * Header view inflated into the NavigationView; the drawer's user entries and profile views
     * are looked up inside it, not in the activity layout.
     */
    private View headerLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mainhome;
    }

    /**
     * Binds views and listeners, then selects the starting tab; the bottom bar views must be bound
     * and have listeners before the performClick at the end, because that click is routed through
     * onClick.
     */
    protected void initView() {
        my_DL = (DrawerLayout) findViewById(R.id.my_DL);
        // Locked closed, so the drawer can't be swiped open and appears only through openDrawer
        // when back_LL is tapped.
        my_DL.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView = (NavigationView) findViewById(R.id.menu_NV);
        //设置header
        headerLayout = navigationView.inflateHeaderView(R.layout.header_just_username);

        user_RL = (RelativeLayout) headerLayout.findViewById(R.id.user_RL);
        user_RL.setOnClickListener(this);

        userInfo_LL = (LinearLayout) headerLayout.findViewById(R.id.userInfo_LL);
        userInfo_LL.setOnClickListener(this);
        xq_LL = (LinearLayout) headerLayout.findViewById(R.id.xq_LL);
        xq_LL.setOnClickListener(this);
        setting_LL = (LinearLayout) headerLayout.findViewById(R.id.setting_LL);
        setting_LL.setOnClickListener(this);
        order_LL = (LinearLayout) headerLayout.findViewById(R.id.order_LL);
        order_LL.setOnClickListener(this);
        product1_LL = (LinearLayout) headerLayout.findViewById(R.id.product1_LL);
        product1_LL.setOnClickListener(this);

        name_TV = (TextView)headerLayout.findViewById(R.id.name_TV);
        type_TV = (TextView)headerLayout.findViewById(R.id.type_TV);
        persion_IMG = (ImageView)headerLayout.findViewById(R.id.persion_IMG);

        // An empty stored user id counts as logged out; onResume later replaces this text with the
        // stored user name either way.
        if (ShareUtils.getUserId(this).equals("")){
            name_TV.setText("未登录");
        }else{
            name_TV.setText(ShareUtils.getUserName(this));
        }


        // Its visibility is set on each onResume from the stored read flag.
        start_V=(View)getView(R.id.start_V);

        back_LL=(LinearLayout)getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        info_IMG=(ImageView)getView(R.id.info_IMG);
        info_IMG.setOnClickListener(this);

        // Bottom bar containers; a tap on any of them goes through onClick to setContentFragment
        // with that tab's index.
        home_LL=(LinearLayout)getView(R.id.home_LL);
        hx_LL=(LinearLayout)getView(R.id.hx_LL);
        shop_LL=(LinearLayout)getView(R.id.shop_LL);
        zx_LL=(LinearLayout)getView(R.id.zx_LL);
        fb_LL=(LinearLayout)getView(R.id.fb_LL);

        home_IMG=(ImageView)getView(R.id.home_IMG);
        hx_IMG=(ImageView)getView(R.id.hx_IMG);
        shop_IMG=(ImageView)getView(R.id.shop_IMG);
        zx_IMG=(ImageView)getView(R.id.zx_IMG);
        fb_IMG=(ImageView)getView(R.id.fb_IMG);

        home_TV=(TextView)getView(R.id.home_TV);
        hx_TV=(TextView)getView(R.id.hx_TV);
        shop_TV=(TextView)getView(R.id.shop_TV);
        zx_TV=(TextView)getView(R.id.zx_TV);
        fb_TV=(TextView)getView(R.id.fb_TV);

        home_LL.setOnClickListener(this);
        hx_LL.setOnClickListener(this);
        shop_LL.setOnClickListener(this);
        zx_LL.setOnClickListener(this);
        fb_LL.setOnClickListener(this);

        // With the field's initial value "0" the home tab is selected here; "1" selects the zx_LL
        // tab instead.
        if (tab_type.equals("0")){
            home_LL.performClick();
        }else if (tab_type.equals("1")) {
            zx_LL.performClick();
        }
    }

    /**
     * Handles an intent delivered to this already running activity, switching to the home_LL tab
     * for a tab_type of "0" or the zx_LL tab for "1".
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored with setIntent so the getIntent call below reads the new extras, not those that
        // first started the activity.
        setIntent(intent);
        // If the extra is absent, tab_type becomes null and the equals call throws; the catch
        // leaves the current tab on screen.
        try{
            tab_type=getIntent().getStringExtra("tab_type");
            if (tab_type.equals("0")){
                home_LL.performClick();
            }else if (tab_type.equals("1")) {
                zx_LL.performClick();
            }
        }catch(Exception e){

        }
    }

    /**
     * Runs on every return to this screen, so values written to ShareUtils elsewhere, such as the
     * read flag MessageActivity clears, show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Picasso loads the avatar only when a head image value is stored; otherwise persion_IMG
        // keeps the image from its layout.
        if (!ShareUtils.getHeadImg(this).equals("")){
            Picasso.with(this).load(ShareUtils.getHeadImg(this)).into(persion_IMG);
        }

        // start_V is shown while the stored read flag is true; MessageActivity sets it to false
        // when a message is opened.
        if (ShareUtils.getRead(this)){
            start_V.setVisibility(View.VISIBLE);
        }else{
            start_V.setVisibility(View.GONE);
        }

        // Overwrites the text set in initView, so the "未登录" label is replaced by whatever
        // getUserName returns.
        type_TV.setText(ShareUtils.getTypeName(this)+"用户");
        name_TV.setText(ShareUtils.getUserName(this));
    }

    /**
     * One listener serves the title bar, the bottom tabs and the drawer header; each header entry
     * and the info icon go to LoginActivity instead of their target while the stored user id is
     * empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                my_DL.openDrawer(Gravity.START);
                break;
            case R.id.info_IMG:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, MessageActivity.class));
                }
                break;
            // Tab indexes passed to setContentFragment: home_LL 0, zx_LL 1, hx_LL 2, shop_LL 3,
            // fb_LL 4.
            case R.id.home_LL:
                setContentFragment(0);
                break;
            case R.id.zx_LL:
                setContentFragment(1);
                break;
            case R.id.fb_LL:
                setContentFragment(4);
                break;
            case R.id.hx_LL:
                setContentFragment(2);
                break;
            case R.id.shop_LL:
                setContentFragment(3);
                break;
            // user_RL and userInfo_LL both lead to UserInfoActivity.
            case R.id.user_RL:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, UserInfoActivity.class));
                }
                break;
            case R.id.userInfo_LL:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, UserInfoActivity.class));
                }
                break;
            case R.id.xq_LL:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, XQMangerActivity.class));
                }
                break;
            case R.id.order_LL:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, OrderMangerActivity.class));
                }
                break;
            case R.id.product1_LL:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, FBProductMangerActivity.class));
                }
                break;
            case R.id.setting_LL:
                if (ShareUtils.getUserId(this).equals("")){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    startActivity(new Intent(this, SettingActivity.class));
                }
                break;
        }
    }

    /**
     * Resets the tabs to their inactive icons and text color, highlights the one for number, then
     * replaces main_FL with a new fragment instance, so going back to a tab rebuilds it instead of
     * restoring its earlier state. Example: number 3 sets nav_menu4_on and the highlight color on
     * the shop tab and shows a new Shop.
     */
    private void setContentFragment(int number) {
        home_IMG.setImageResource(R.drawable.nav_menu1);
        zx_IMG.setImageResource(R.drawable.nav_menu2);
        hx_IMG.setImageResource(R.drawable.nav_menu3);
        shop_IMG.setImageResource(R.drawable.nav_menu4);

        home_TV.setTextColor(Color.parseColor("#898989"));
        zx_TV.setTextColor(Color.parseColor("#898989"));
        hx_TV.setTextColor(Color.parseColor("#898989"));
        shop_TV.setTextColor(Color.parseColor("#898989"));
        fb_TV.setTextColor(Color.parseColor("#898989"));

        if (number == 0) {
            home_IMG.setImageResource(R.drawable.nav_menu1_on);
            home_TV.setTextColor(Color.parseColor("#1E81D2"));
            fragment = new First();
        } else if (number == 1) {
            zx_IMG.setImageResource(R.drawable.nav_menu2_on);
            zx_TV.setTextColor(Color.parseColor("#1E81D2"));
            fragment = new Info();
        } else if (number == 2) {
            hx_IMG.setImageResource(R.drawable.nav_menu3_on);
            hx_TV.setTextColor(Color.parseColor("#1E81D2"));
            fragment = new HXShop();
        } else if (number == 3) {
            shop_IMG.setImageResource(R.drawable.nav_menu4_on);
            shop_TV.setTextColor(Color.parseColor("#1E81D2"));
            fragment = new Shop();
        } else if (number == 4) {
            fb_TV.setTextColor(Color.parseColor("#1E81D2"));
            fragment = new FBManager();
        }
        // commitAllowingStateLoss does not throw when called after the activity state has been
        // saved; a replacement made at that point may be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_FL, fragment).commitAllowingStateLoss();
    }

    //退出程序
    long lastBackPressTime = 0;
    /**
     * The back key needs two presses within 2000 ms to exit. Example: a press at t=10000 ms shows
     * the toast and records 10000; a press at 11500 gives 1500, not above 2000, so the app exits,
     * while a press at 12500 would show the toast again and record 12500. Since lastBackPressTime
     * starts at 0, the first press only shows the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(getApplicationContext(), "再按一次返回以退出程序", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis(); // 更新lastBackPressTime
            } else { // 两次按键小于2秒时，退出应用
                // The application object's exit runs first, then System.exit(0) ends the process.
                MyApplication.getInstance().exit();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling that would finish
            // the activity never runs.
            return true;
        }
        // Keys other than back are left to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
