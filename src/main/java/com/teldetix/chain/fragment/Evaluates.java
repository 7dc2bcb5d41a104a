/*
 * Shows a paged list of evaluations for the item whose id comes from the fragment arguments,
 * fetched from /api/shop/product/evaluates. The first page loads at the end of initView. Later
 * pages load when scrolling reaches the end while hasNext is true, each one advancing the page
 * counter in bean first. Each successful response appends to list, updates hasNext and writes the
 * total count into the evaluates_TV header.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.EvaluateAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.EvaluatesRes;
import com.teldetix.chain.response.ProductDetails;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.view.EndLessOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Evaluates extends BaseFragment{

    private RecyclerView recyclerView_RV;
    private List<ProductDetails.Evaluate> list;
    private EvaluateAdapter adapter;

    private String id;
    private boolean hasNext = true;
    private TextView evaluates_TV;
    private LoadingDialog loading;

    public PageBean bean;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_evaluateslist;
    }

    @Override
    protected void initView(View view) {

        loading = new LoadingDialog(context,R.style.loading);

        // Requires arguments carrying an "id" string, because getArguments() returns null when
        // none were set.
        id = getArguments().getString("id");

        evaluates_TV = (TextView) getView(R.id.evaluates_TV);
        bean = new PageBean();
        list = new ArrayList<ProductDetails.Evaluate>();

        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);

        //设置layout管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);

        //设置adapter
        adapter = new EvaluateAdapter(context,list,R.layout.item_pl);
        recyclerView_RV.setAdapter(adapter);

        //添加滚动监听
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // hasNext is true before the first response arrives, so an early scroll to the end
                // can request page two.
                if (hasNext) {
                    //来加载另一页
                    bean.setNextPage();
                    loading.show();
                    isloading = true;
                    evaluates();

                } else {
                    MsgUtil.showToast(context, "已经是最后一页了");
                }
            }
        });

        loading.show();
        // The first call uses the page counter as newly built, without setNextPage.
        evaluates();

    }

    private void evaluates() {

        Map<String, String> param = new HashMap<>();

        param.put("id", id);
        param.put("page", bean.pageNum + "");
        param.put("size", bean.pageSize);

        OkHttpClientManager.getInstance().postAsyn("/api/shop/product/evaluates"
                , new OkHttpClientManager.ResultCallback<EvaluatesRes>() {

                    @Override
                    public void onError(Res res) {
                        // Failure steps the page back so the next scroll asks for the same page
                        // again; result code "4011" also opens the login screen.
                        bean.setPrePage();
                        isloading = false;
                        loading.cancel();
                        MsgUtil.showToast(context,res.msg);

                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context,LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(EvaluatesRes response) {
                        isloading = false;
                        loading.cancel();
                        // Any sc other than "200" is a failure and leaves list and the header
                        // unchanged.
                        if (!response.sc.equals("200")) {
                            bean.setPrePage();

                            MsgUtil.showToast(context,response.msg);

                            return;
                        }

                        // Only the string "1" keeps load-more enabled.
                        if (response.data.hasNext.equals("1")) {
                            hasNext = true;
                        }else{
                            hasNext = false;
                        }

                        if(response.data.content!=null && response.data.content.size()>0){
                            list.addAll(response.data.content);
                            adapter.notifyDataSetChanged();
                        }

                        // The header count comes from each successful page, so it shows the latest
                        // total the server reported.
                        evaluates_TV.setText("评论(" + response.data.evaluates + ")");
                    }

                }, tag, param);

    }

}
