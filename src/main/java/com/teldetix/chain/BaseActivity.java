/*
 * Base for the app's screens. onCreate runs in a fixed order: it sets the request tag from the
 * class name, registers the activity with MyApplication, removes the title, inflates
 * getLayoutResId() and then calls initView(). Because of that order, subclasses can look up views
 * in initView. Subclasses share isloading and tag so pending requests can be cancelled.
 */
package com.teldetix.chain;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.StatusBarCompat;
import com.teldetix.chain.view.MyApplication;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity {

    //针对后台任务停止

    public boolean isloading = false;

    public String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is the class name, so requests from all instances of the same screen share one
        // tag.
        tag = getClass().getName();
        MyApplication.getInstance().addActivity(this);
        //去除标题必须放在setContentView前面
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        initView();

        StatusBarCompat.compat(this);
    }


    /**
     * 提供初始化界面和加载数据的方法
     */
    protected abstract void initView();

    /**
     * 提供布局文件Id
     *
     * @return layoutId
     */
    protected abstract int getLayoutResId();

    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        try {
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            MsgUtil.showLog("Could not cast View to concrete class0");
            throw ex;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending requests are cancelled only when a subclass has marked one as in flight.
        if (isloading) {
            OkHttpClientManager.getInstance().cancel(tag);
        }
    }

}
