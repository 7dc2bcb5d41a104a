/*
 * Shows a company profile fetched by id from /api/member/company_info. initView finds the views,
 * binds a vertical list of image URLs to SecondPAdapter, shows the loading dialog and starts the
 * request. On a "200" reply, the callback fills the text fields and license image, joins the
 * equipment names, and appends the image URLs to the list the adapter shares. Tapping any image
 * opens FullScreenImgsActivity with the whole list. The URL text view also acts as state: tapping
 * it opens its text as a link, or a fixed address when the placeholder is shown, and the copy
 * button puts its text on the clipboard.
 */
package com.teldetix.chain;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.SecondPAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Qyinfo;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.view.FullyLinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailQYinfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_LL;
    private TextView center_TV;
    private LoadingDialog loading;
    private String id;
    private TextView companyName_TV;
    private TextView companyLegal_TV;
    private TextView companyTel_TV;
    private TextView bidCount_TV;
    private TextView companyEquipment_TV;
    private TextView companyAdress_TV;
    private TextView companyDesc_TV;
    private ImageView companyLicenseImg_IMG;
    private TextView companyUrl_TV;
    private TextView copy_TV;
    private RecyclerView recyclerView_RV;
    private SecondPAdapter adapter;
    /**
     * This is the same object the adapter renders and the image tap forwards. It stays empty until
     * a successful response appends to it, so the adapter keeps seeing updates.
     */
    private List<String> list;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_detailqyinfo;
    }

    @Override
    protected void initView() {
        loading =  new LoadingDialog(this,R.style.loading);
        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(this);
        center_TV = (TextView) findViewById(R.id.center_TV);
        center_TV.setText("企业信息");
        id = getIntent().getStringExtra("id");
        companyName_TV = (TextView) getView(R.id.companyName_TV);
        companyLegal_TV = (TextView) getView(R.id.companyLegal_TV);
        companyTel_TV = (TextView) getView(R.id.companyTel_TV);
        bidCount_TV = (TextView) getView(R.id.bidCount_TV);
        companyEquipment_TV = (TextView) getView(R.id.companyEquipment_TV);
        companyAdress_TV = (TextView) getView(R.id.companyAdress_TV);
        companyDesc_TV = (TextView) getView(R.id.companyDesc_TV);
        companyLicenseImg_IMG = (ImageView) getView(R.id.companyLicenseImg_IMG);
        companyUrl_TV = (TextView) getView(R.id.companyUrl_TV);
        copy_TV = (TextView) getView(R.id.copy_TV);
        copy_TV.setOnClickListener(this);
        companyUrl_TV.setOnClickListener(this);
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        list = new ArrayList<>();
        FullyLinearLayoutManager linearLayoutManager1 = new FullyLinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter = new SecondPAdapter(this, list, R.layout.item_mt);
        recyclerView_RV.setAdapter(adapter);
        // The tapped position is ignored, so the full-screen viewer always gets the full list. The
        // ArrayList cast holds because list is created as an ArrayList in initView.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent intent = new Intent(DetailQYinfoActivity.this, FullScreenImgsActivity.class);
                intent.putExtra("type", "img");
                intent.putStringArrayListExtra("list", (ArrayList<String>) list);
                startActivity(intent);
            }
        });
        // The dialog is shown before the request, and both callbacks cancel it.
        loading.show();
        isloading =true;
        company_info();
    }
    /**
     * Sends the company id along with the stored userId and token. Only the "200" branch touches
     * the views.
     */
    private void company_info() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("id",id);
        params.put("userId",ShareUtils.getUserId(DetailQYinfoActivity.this));
        params.put("token",ShareUtils.getToken(DetailQYinfoActivity.this));
        OkHttpClientManager.getInstance().postAsyn("/api/member/company_info", new OkHttpClientManager.ResultCallback<Qyinfo>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(DetailQYinfoActivity.this,res.msg);
                if(res.sc.equals("4011")){
                    startActivity(new Intent(DetailQYinfoActivity.this,LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Qyinfo response) {
                isloading = false;
                loading.cancel();
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(DetailQYinfoActivity.this, response.msg);
                } else {
                    // resize followed by centerCrop scales the license image to fill exactly 411
                    // by 288, cropping whatever overflows.
                    Picasso.with(DetailQYinfoActivity.this).load(response.data.companyLicenseImg).resize(411, 288).centerCrop().into(companyLicenseImg_IMG);
                    companyName_TV.setText(response.data.companyName);
                    companyLegal_TV.setText(response.data.companyLegal);
                    companyTel_TV.setText(response.data.companyTel);
                    bidCount_TV.setText(response.data.bidCount);
                    List<Qyinfo.CompanyEquipment> comList = response.data.companyEquipment;
                    // Equipment names are joined with commas. For example, the names A and B build
                    // "A,B,", and the trailing comma is then cut to give "A,B". A null or empty
                    // list leaves the text "".
                    StringBuffer namesb = new StringBuffer("");
                    String name = "";
                    if(comList!=null&&comList.size()>0){
                        for(int i=0;i<comList.size();i++){
                            namesb.append(comList.get(i).name).append(",");
                        }
                        name = namesb.toString();
                        if(name.charAt(name.length()-1)==','){
                            name = name.substring(0,name.length()-1);
                        }
                    }
                    companyEquipment_TV.setText(name);

                    companyAdress_TV.setText(response.data.companyAdress);
                    // A null or empty companyUrl shows placeholder text. onClick compares against the
                    // same literal, so the two strings must stay identical.
                    if (response.data.companyUrl != null && !response.data.companyUrl.equals("")) {
                        companyUrl_TV.setText(response.data.companyUrl);
                    } else {
                        companyUrl_TV.setText("正在建设中...");
                    }
                    companyDesc_TV.setText(response.data.companyDesc);
                    // New URLs are added only when the list is non-empty. notifyDataSetChanged
                    // then redraws the whole grid.
                    if(response.data.companyImgs!=null&&response.data.companyImgs.size()>0){
                        list.addAll(response.data.companyImgs);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        },tag,params);
    }

    /**
     * The annotation covers the ClipData path, and the runtime check below picks between the two
     * clipboard APIs.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_LL:
                onBackPressed();
                break;
            case R.id.companyUrl_TV:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The trimmed text is compared with the placeholder literal set in onResponse, so
                // the two strings must match for the fallback to be used.
                if (!companyUrl_TV.getText().toString().trim().equals("正在建设中...")) {
                    String url = companyUrl_TV.getText().toString().trim();
                    // A bare domain gets the http scheme, so that a browser can open it.
                    Uri content_url = Uri.parse(url.contains("://") ? url : "http://" + url);
                    intent.setData(content_url);
                } else {
                    // With no company URL, the placeholder case opens this fixed address instead.
                    Uri content_url = Uri.parse("http://203.0.113.10/app");
                    intent.setData(content_url);
                }
                startActivity(intent);
                break;
            case R.id.copy_TV:
                // The check is a strict greater-than, so Honeycomb itself and older versions use
                // the older android.text.ClipboardManager and its setText.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
                    ClipboardManager c = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the text exactly as displayed, which can be the placeholder when no
                    // URL was returned.
                    c.setPrimaryClip( ClipData.newPlainText("copy", companyUrl_TV.getText().toString()));
                }else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(companyUrl_TV.getText().toString());
                }
                // The toast appears after either clipboard branch.
                Toast.makeText(DetailQYinfoActivity.this, "复制成功!", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
