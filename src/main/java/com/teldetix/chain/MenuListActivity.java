/*
 * Shows the activity_menulist layout; on creation it only passes itself to
 * MyApplication.addActivity and applies StatusBarCompat.compat, adding no other behavior.
 */
package com.teldetix.chain;

import android.app.Activity;
import android.os.Bundle;

import com.teldetix.chain.util.StatusBarCompat;
import com.teldetix.chain.view.MyApplication;

public class MenuListActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menulist);

        MyApplication.getInstance().addActivity(this);

        StatusBarCompat.compat(this);



    }
}
