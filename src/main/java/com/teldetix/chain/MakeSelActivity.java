/*
 * Shows the activity_makesel layout with a close icon that acts like the back key. On creation it
 * passes itself to MyApplication.addActivity and applies StatusBarCompat.compat before binding the
 * icon.
 */
package com.teldetix.chain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teldetix.chain.util.StatusBarCompat;
import com.teldetix.chain.view.MyApplication;

public class MakeSelActivity extends Activity implements View.OnClickListener {

    private ImageView map_close_IMG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makesel);

        MyApplication.getInstance().addActivity(this);

        StatusBarCompat.compat(this);

        map_close_IMG=(ImageView)findViewById(R.id.map_close_IMG);
        map_close_IMG.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // map_close_IMG is the only view given this listener, so this is the only click case.
        switch (v.getId()){
            case R.id.map_close_IMG:
                onBackPressed();
                break;
        }
    }
}
