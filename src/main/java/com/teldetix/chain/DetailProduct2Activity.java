/*
 * Shows a product detail screen that hosts one fragment in main_FL, picked by the "type" intent
 * extra, and offers an order button. initView reads the "id" and "type" extras, hides went_LL when
 * type is "look", wires the listeners, then clicks product_TV in code so the first fragment loads
 * through onClick. The want_TV tap sends the user to LoginActivity when the stored user id is
 * empty, and otherwise opens FillOrder2Activity with the same id.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.fragment.ManageProduct2;
import com.teldetix.chain.fragment.Product2;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.ShareUtils;

public class DetailProduct2Activity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView product_TV;
    private TextView want_TV;
    private Fragment fragment = null;
    private String id;
    private String type;
    private LoadingDialog loading;
    private LinearLayout went_LL;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailproduct2;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loading =  new LoadingDialog(this,R.style.loading);
        went_LL = (LinearLayout) getView(R.id.went_LL);
        id = getIntent().getStringExtra("id");
        // A missing extra becomes "", so type is never null after this line and the equals calls
        // in setContentFragment cannot throw.
        type = getIntent().getStringExtra("type")==null?"":getIntent().getStringExtra("type");
        if(type!=null){
            if(type.equals("look")){
                went_LL.setVisibility(View.GONE);
            }
        }
        product_TV = (TextView) getView(R.id.product_TV);
        want_TV = (TextView) getView(R.id.want_TV);
        want_TV.setOnClickListener(this);
        product_TV.setOnClickListener(this);
        // The code click goes through onClick like a real tap, so the initial fragment is built by
        // the same path as later taps.
        product_TV.performClick();
    }

    /**
     * The fragment depends only on type: "look" gives ManageProduct2, and any other value gives
     * Product2. Each call builds a new instance, passes id under "id" and replaces whatever
     * main_FL holds. commitAllowingStateLoss lets the commit run even after state is saved, but
     * the change can then be lost on restore.
     */
    private void setContentFragment(int i) {
        if (type.equals("look")) {
            fragment = new ManageProduct2();
        } else {
            fragment = new Product2();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_FL, fragment).commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.product_TV:
                setContentFragment(0);
                break;
            case R.id.want_TV:
                // An empty stored user id is treated as logged out, so ordering first goes through
                // LoginActivity. The order screen receives only the product id.
                if (ShareUtils.getUserId(DetailProduct2Activity.this).equals("")) {
                    startActivity(new Intent(DetailProduct2Activity.this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(DetailProduct2Activity.this, FillOrder2Activity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
        }
    }

}
