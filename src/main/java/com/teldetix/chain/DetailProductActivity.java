/*
 * Shows a product screen with three tabs (product, detail and evaluations) that swap fragments in
 * main_FL, plus an add-to-cart action. setSkuId records the chosen SKU and quantity that add_cart
 * later sends. Tapping addcart_TV requires a stored user id and a non-empty skuId before it shows
 * the loading dialog and posts to /api/shop/add_cart. On success ShopCartListActivity opens. On
 * failure the server message is shown, and an error with sc "4011" also opens the login screen.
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

import com.teldetix.chain.fragment.Detail;
import com.teldetix.chain.fragment.Evaluates;
import com.teldetix.chain.fragment.Product;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class DetailProductActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView product_TV;
    private TextView detail_TV;
    private TextView pl_TV;
    private TextView addcart_TV;
    private Fragment fragment = null;
    private String id;
    private LoadingDialog loading;
    /**
     * Null until setSkuId runs. The add-cart tap refuses to send while this is null or empty and
     * shows a prompt to pick a specification instead.
     */
    private String skuId;
    /**
     * Defaults to "1", so a quantity is sent even before any selection is recorded.
     */
    private String num = "1";

    /**
     * Both values are stored as strings and sent unchanged as the "skuId" and "num" form fields in
     * add_cart.
     */
    public void setSkuId(String skuId, String num) {
        this.skuId = skuId;
        this.num = num;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailproduct;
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
        id = getIntent().getStringExtra("id");
        product_TV = (TextView) getView(R.id.product_TV);
        detail_TV = (TextView) getView(R.id.detail_TV);
        pl_TV = (TextView) getView(R.id.pl_TV);
        addcart_TV = (TextView) getView(R.id.addcart_TV);
        product_TV.setOnClickListener(this);
        detail_TV.setOnClickListener(this);
        pl_TV.setOnClickListener(this);
        addcart_TV.setOnClickListener(this);
        // Selects the product tab (index 0) on start through the normal click path.
        product_TV.performClick();

    }

    /**
     * Index 0 maps to Product, 1 to Detail and 2 to Evaluates. Any other value reuses whatever the
     * fragment field already holds, so onClick passes only 0 to 2. Every tab gets the product id
     * as its "id" argument.
     */
    private void setContentFragment(int i) {
        if (i == 0) {
            fragment = new Product();
        } else if (i == 1) {
            fragment = new Detail();
        } else if (i == 2) {
            fragment = new Evaluates();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_FL, fragment).commitAllowingStateLoss();

    }
  /**
   * Posts skuId, num, userId and token. The caller shows the loading dialog first, and both
   * callbacks cancel it and clear the inherited isloading flag so the screen is usable again.
   */
  private void add_cart(){
      Map<String,String> param = new HashMap<String, String>();
      param.put("skuId",skuId);
      param.put("num",num);
      param.put("userId",ShareUtils.getUserId(DetailProductActivity.this));
      param.put("token",ShareUtils.getToken(DetailProductActivity.this));
      OkHttpClientManager.getInstance().postAsyn("/api/shop/add_cart", new OkHttpClientManager.ResultCallback<Res>() {
          @Override
          public void onError(Res res) {
              isloading = false;
              loading.cancel();
              MsgUtil.showToast(DetailProductActivity.this,res.msg);
              // Status "4011" in an error response also sends the user to the login screen after
              // the toast.
              if(res.sc.equals("4011")){
                  startActivity(new Intent(DetailProductActivity.this,LoginActivity.class));
              }
          }

          @Override
          public void onResponse(Res response) {
              isloading = false;
              loading.cancel();
              // Only status "200" counts as success. Any other code shows the server message and
              // stays on this screen.
              if (!response.sc.equals("200")) {
                  MsgUtil.showToast(DetailProductActivity.this, response.msg);
              } else {
                  startActivity(new Intent(DetailProductActivity.this,ShopCartListActivity.class));
              }
          }
      }, tag, param);
  }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_TV:
                setContentFragment(1);
                break;
            case R.id.product_TV:
                setContentFragment(0);
                break;
            case R.id.pl_TV:
                setContentFragment(2);
                break;
            case R.id.addcart_TV:
                // The checks run in order: login state first, then selection, so a logged-out user
                // is sent to log in before the missing specification is reported.
                if (ShareUtils.getUserId(DetailProductActivity.this).equals("")) {
                    startActivity(new Intent(DetailProductActivity.this, LoginActivity.class));
                }else {
                    if(skuId==null||skuId.equals("")){
                        MsgUtil.showToast(DetailProductActivity.this,"请选择产品规格");
                    }else {
                        loading.show();
                        add_cart();
                    }
                }
                break;
        }
    }
}
