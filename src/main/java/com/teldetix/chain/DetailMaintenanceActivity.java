/*
 * Shows one demand record, fetched by the id passed in the launching Intent, and lets the user
 * place a bid on it. initView wires the views, both dialogs and two list adapters, then starts
 * details(). The details() callback fills the text fields and appends attachment images and
 * bidding companies to the lists the adapters were built on. Tapping jj_TV opens the bid dialog
 * only after details() has succeeded and stored detailMake; confirming a non-empty amount calls
 * bid(), whose success shows a message dialog that leads to BDListActivity with progress "3". Both
 * requests send the stored user id and token, and an error with status "4011" opens LoginActivity.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ImageAdapter;
import com.teldetix.chain.adapter.OffCompanyAdapter1;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.DetailMake;
import com.teldetix.chain.util.BidDialog;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MessageDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;
import com.teldetix.chain.view.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailMaintenanceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    public LoadingDialog loading;
    private BidDialog bidDialog;
    private MessageDialog messageDialog;
    private TextView title_TV, type_TV, num_TV, brand_TV, kinds_TV, description_TV, life_TV, progress_TV, jj_TV;
    private RecyclerView image_RV,jbqy_RV;
    /**
     * Demand id from the "id" Intent extra, sent as the id parameter of both requests;
     * getStringExtra yields null when the extra is absent.
     */
    private String id;
    private ImageAdapter imageAdapter;
    /**
     * Backing list shared with imageAdapter; details() fills it in place, and notifyDataSetChanged
     * makes the adapter show the additions.
     */
    private List<DetailMake.DemandFile> imglist;
    /**
     * Stays null until details() gets a "200" response; onClick treats a non-null value as the
     * sign that the data has arrived.
     */
    private DetailMake detailMake;
    private OffCompanyAdapter1 adapter;
    /**
     * Backing list shared with the company adapter; the item click reads userId from it by adapter
     * position.
     */
    private List<DetailMake.OfferCompany> list;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailmte;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) findViewById(R.id.center_TV);
        center_TV.setText("加工信息");
        loading = new LoadingDialog(this, R.style.loading);
        id = getIntent().getStringExtra("id");
        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        // Confirm on the success message closes it and opens BDListActivity with progress "3"; it
        // is only reachable after a successful bid, because only bid() shows this dialog.
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                Intent intent = new Intent(DetailMaintenanceActivity.this, BDListActivity.class);
                intent.putExtra("progress", "3");
                startActivity(intent);
            }
        });
        title_TV = (TextView) getView(R.id.title_TV);
        type_TV = (TextView) getView(R.id.type_TV);
        num_TV = (TextView) getView(R.id.num_TV);
        brand_TV = (TextView) getView(R.id.brand_TV);
        kinds_TV = (TextView) getView(R.id.kinds_TV);
        description_TV = (TextView) getView(R.id.description_TV);
        life_TV = (TextView) getView(R.id.life_TV);
        progress_TV = (TextView) getView(R.id.progress_TV);
        jj_TV = (TextView) getView(R.id.jj_TV);
        jj_TV.setOnClickListener(this);
        bidDialog = new BidDialog(this, R.style.selectDialog);
        bidDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bidDialog.cancel();
                // The dialog is cancelled first in both branches, so an empty amount only produces
                // a toast and no request is sent.
                if (!StringUtil.isEmpty(bidDialog.money_ET)) {
                    loading.show();
                    isloading = true;
                    // The amount text is sent as-is as the price parameter; no number parsing
                    // happens here.
                    bid(bidDialog.money_ET.getText().toString());
                } else {
                    MsgUtil.showToast(DetailMaintenanceActivity.this, "请输入金额");
                }
            }
        });
        image_RV = (RecyclerView) getView(R.id.image_RV);
        imglist = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        image_RV.setLayoutManager(linearLayoutManager);
        imageAdapter = new ImageAdapter(this, imglist, R.layout.item_imageud);
        image_RV.setAdapter(imageAdapter);
        // Any tap opens the full-screen viewer with every attachment path in list order; the
        // tapped position is not passed along.
        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                ArrayList<String> pathlist = new ArrayList<>();
                Intent intent = new Intent(DetailMaintenanceActivity.this, FullScreenImgsActivity.class);
                intent.putExtra("type", "img");
                for (DetailMake.DemandFile df : imglist) {
                    pathlist.add(df.path);
                }
                intent.putStringArrayListExtra("list", pathlist);
                startActivity(intent);
            }
        });
        // The loading dialog and the inherited isloading flag are set before the request, and each
        // details() callback clears both whatever the outcome.
        loading.show();
        isloading = true;
        details();
        jbqy_RV = (RecyclerView) getView(R.id.jbqy_RV);
        list = new ArrayList<>();
        FullyLinearLayoutManager linearLayoutManager1 = new FullyLinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        jbqy_RV.setLayoutManager(linearLayoutManager1);
        adapter = new OffCompanyAdapter1(this, list, R.layout.item_jbqy);
        jbqy_RV.setAdapter(adapter);
        // Opens the company detail screen, passing the tapped bidder's userId as its id extra.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent intent = new Intent(DetailMaintenanceActivity.this, DetailQYinfoActivity.class);
                intent.putExtra("id", list.get(position).userId);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the demand id with the stored user id and token to /api/demand/details. On status
     * "200" it caches the response in detailMake and fills the views; any other status only shows
     * the server message.
     */
    private void details() {
        final Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/demand/details", new OkHttpClientManager.ResultCallback<DetailMake>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailMaintenanceActivity.this, res.msg);
                // Status "4011" opens the login screen after the toast; other errors only show the
                // message.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(DetailMaintenanceActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(DetailMake response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(DetailMaintenanceActivity.this, response.msg);
                } else {
                    detailMake = response;
                    title_TV.setText(response.data.title);
                    life_TV.setText(response.data.life);
                    type_TV.setText(response.data.demandClass.name);
                    brand_TV.setText(response.data.brand);
                    kinds_TV.setText(response.data.kinds);
                    description_TV.setText(response.data.description);
                    // Progress "1" and "2" select the first two labels; every other value,
                    // including unexpected codes, falls through to the third.
                    if (response.data.progress.equals("1")) {
                        progress_TV.setText("竞标中");
                    } else if (response.data.progress.equals("2")) {
                        progress_TV.setText("已中标");
                    } else {
                        progress_TV.setText("已完成");
                    }
                    // Images are appended to whatever imglist already holds; a null or empty
                    // attachment list leaves the image strip unchanged.
                    if (response.data.demandFile != null && response.data.demandFile.size() > 0) {
                        imglist.addAll(response.data.demandFile);
                        imageAdapter.notifyDataSetChanged();
                    }
                    if (response.data.offerCompany != null && response.data.offerCompany.size() > 0) {
                        list.addAll(response.data.offerCompany);
                        adapter.notifyDataSetChanged();
                        // The heading count is the size of the response list, so three bidders
                        // show 3, while a null or empty list takes the else branch and shows 0.
                        num_TV.setText("已竞标企业(" + response.data.offerCompany.size() + ")");
                    } else {
                        num_TV.setText("已竞标企业(0)");
                    }
                }
            }
        }, tag, param);
    }

    /**
     * Posts the price together with the demand id and stored credentials to /api/demand/bid; only
     * a "200" status counts as success.
     */
    private void bid(String price) {
        final Map<String, String> param = new HashMap<>();
        param.put("price", price);
        param.put("id", id);
        param.put("userId", ShareUtils.getUserId(this));
        param.put("token", ShareUtils.getToken(this));
        OkHttpClientManager.getInstance().postAsyn("/api/demand/bid", new OkHttpClientManager.ResultCallback<Res>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailMaintenanceActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(DetailMaintenanceActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(DetailMaintenanceActivity.this, response.msg);
                } else {
                    // Success shows the confirmation dialog, whose confirm handler set in initView
                    // moves on to the bid list.
                    messageDialog.setMessage("恭喜你，已竞标成功！");
                    messageDialog.show();
                }
            }
        }, tag, param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
            case R.id.jj_TV:
                // Keeps the bid dialog closed until details() has succeeded; while loading, or
                // after a failed load, the button does nothing.
                if (detailMake != null) {
                    bidDialog.show();
                }
                break;
        }
    }
}
