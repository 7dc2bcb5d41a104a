/*
 * Shows one processing demand, fetched by the id from the launching Intent, with its attachments
 * and bidding companies, and lets the user place a bid. initView builds the views, dialogs and
 * adapters, starts details(), and hides the bid button when the "isGone" extra is "0". The
 * details() callback caches the response in detailMake and fills the fields; it hides the term row
 * for type "2" and hands canConfirm to the company adapter before appending bidders. A bid can
 * only be opened once detailMake is set; bid() posts the amount, and on success a message dialog
 * leads to BDListActivity with progress "3". An error with status "4011" from either request opens
 * LoginActivity.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.ImageAdapter;
import com.teldetix.chain.adapter.OffCompanyAdapter;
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

/**
 * 加工信息
 */
public class DetailMakeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back_LL;
    private TextView center_TV;
    public LoadingDialog loading;
    private BidDialog bidDialog;
    private MessageDialog messageDialog;
    private TextView title_TV, description_TV, type_TV, term_TV, payment_TV, num_TV, progress_TV, jj_TV;
    private RecyclerView image_RV,jbqy_RV;
    /**
     * id is the demand id sent with both requests; isGone is an optional extra, and only the exact
     * value "0" hides the bid button.
     */
    private String id,isGone;
    private ImageAdapter imageAdapter;
    /**
     * Backing list shared with imageAdapter, filled in place by details().
     */
    private List<DetailMake.DemandFile> imglist;
    /**
     * Null until details() receives a "200" response; onClick checks it before opening the bid
     * dialog.
     */
    private DetailMake detailMake;
    /**
     * Row holding the term value, hidden entirely for type "2" demands instead of being filled.
     */
    private RelativeLayout term_RL;
    private OffCompanyAdapter adapter;
    /**
     * Backing list shared with the company adapter; item clicks read userId from it by position.
     */
    private List<DetailMake.OfferCompany> list;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailmake;
    }

    @Override
    protected void initView() {
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) findViewById(R.id.center_TV);
        center_TV.setText("加工信息");
        loading = new LoadingDialog(this, R.style.loading);
        id = getIntent().getStringExtra("id");
        isGone=getIntent().getStringExtra("isGone");
        title_TV = (TextView) getView(R.id.title_TV);
        description_TV = (TextView) getView(R.id.description_TV);
        type_TV = (TextView) getView(R.id.type_TV);
        term_RL=(RelativeLayout) getView(R.id.term_RL);
        term_TV = (TextView) getView(R.id.term_TV);
        payment_TV = (TextView) getView(R.id.payment_TV);
        num_TV = (TextView) getView(R.id.num_TV);
        progress_TV = (TextView) getView(R.id.progress_TV);
        jj_TV = (TextView) getView(R.id.jj_TV);
        jj_TV.setOnClickListener(this);
        messageDialog = new MessageDialog(this, R.style.selectDialog, true);
        // Confirm on the success message closes it and opens BDListActivity with progress "3";
        // only bid() shows this dialog.
        messageDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.cancel();
                Intent intent = new Intent(DetailMakeActivity.this, BDListActivity.class);
                intent.putExtra("progress", "3");
                startActivity(intent);
            }
        });
        bidDialog = new BidDialog(this, R.style.selectDialog);
        bidDialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bidDialog.cancel();
                // The dialog is cancelled in both branches, so an empty amount yields only a toast
                // and no request.
                if (!StringUtil.isEmpty(bidDialog.money_ET)) {
                    loading.show();
                    // The amount text is passed unparsed as the price parameter.
                    bid(bidDialog.money_ET.getText().toString());
                } else {
                    MsgUtil.showToast(DetailMakeActivity.this, "请输入金额");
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
        // Every tap opens the full-screen viewer with all attachment paths in list order, whatever
        // position was tapped.
        imageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                ArrayList<String> pathlist = new ArrayList<>();
                Intent intent = new Intent(DetailMakeActivity.this, FullScreenImgsActivity.class);
                intent.putExtra("type", "img");
                for (DetailMake.DemandFile df : imglist) {
                    pathlist.add(df.path);
                }
                intent.putStringArrayListExtra("list", pathlist);
                startActivity(intent);
            }
        });
        // The loading dialog and inherited isloading flag are set before the request; each
        // details() callback clears both.
        loading.show();
        isloading = true;
        details();

        jbqy_RV = (RecyclerView) getView(R.id.jbqy_RV);
        list = new ArrayList<>();
        FullyLinearLayoutManager linearLayoutManager1 = new FullyLinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        jbqy_RV.setLayoutManager(linearLayoutManager1);
        adapter = new OffCompanyAdapter(this, list, R.layout.item_jbqy);
        jbqy_RV.setAdapter(adapter);
        // Opens the company detail screen, passing the tapped bidder's userId as its id extra.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent intent = new Intent(DetailMakeActivity.this, DetailQYinfoActivity.class);
                intent.putExtra("id", list.get(position).userId);
                startActivity(intent);
            }
        });
        // The null check comes first so that a missing extra keeps the bid button visible; any
        // value other than "0" also leaves it shown.
        if(isGone!=null&&isGone.equals("0")){
            jj_TV.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the demand id with the stored user id and token to /api/demand/details. On status
     * "200" it caches the response and fills the views; any other status only shows the server
     * message.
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
                MsgUtil.showToast(DetailMakeActivity.this, res.msg);
                // Status "4011" sends the user to the login screen after the toast; other errors
                // only show the message.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(DetailMakeActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(DetailMake response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(DetailMakeActivity.this, response.msg);
                } else {
                    detailMake = response;
                    title_TV.setText(response.data.title);
                    description_TV.setText(response.data.description);
                    // For type "2" the term row is hidden and term_TV is never set; for any other
                    // type the term gets a day suffix, e.g. a term of 15 shows as 15天.
                    if(response.data.type.equals("2")){
                        term_RL.setVisibility(View.GONE);
                    }else{
                        term_TV.setText(response.data.term+"天");
                    }
                    payment_TV.setText(response.data.payment);
                    type_TV.setText(response.data.demandClass.name);
                    // Progress "1" and "2" pick the first two labels; every other value falls
                    // through to the third.
                    if(response.data.progress.equals("1")){
                        progress_TV.setText("竞标中");
                    }else if(response.data.progress.equals("2")){
                        progress_TV.setText("已中标");
                    }else{
                        progress_TV.setText("已完成");
                    }
                    // Images are appended to imglist; a null or empty attachment list leaves the
                    // strip unchanged.
                    if (response.data.demandFile != null && response.data.demandFile.size() > 0) {
                        imglist.addAll(response.data.demandFile);
                        imageAdapter.notifyDataSetChanged();
                    }
                    if (response.data.offerCompany != null && response.data.offerCompany.size() > 0) {
                        // canConfirm is handed to the adapter before the rows are added and
                        // redrawn, so the rows are drawn with the new value; it is only set when
                        // there is at least one bidder.
                        adapter.setCanConfirm(response.data.canConfirm);
                        list.addAll(response.data.offerCompany);
                        adapter.notifyDataSetChanged();
                        // The count is the response list size, e.g. two bidders show 2; a null or
                        // empty list shows 0.
                        num_TV.setText("已竞标企业("+response.data.offerCompany.size()+")");
                    }else {
                        num_TV.setText("已竞标企业(0)");
                    }
                }
            }
        }, tag, param);
    }

    /**
     * Posts the price with the demand id and stored credentials to /api/demand/bid; only a "200"
     * status counts as success.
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
                MsgUtil.showToast(DetailMakeActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(DetailMakeActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Res response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(DetailMakeActivity.this, response.msg);
                } else {
                    // Success shows the confirmation dialog, whose confirm handler opens the bid
                    // list.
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
                // The bid dialog stays closed until details() has succeeded, so taps during
                // loading or after a failed load do nothing.
                if (detailMake != null) {
                    bidDialog.show();
                }
                break;
        }
    }
}
