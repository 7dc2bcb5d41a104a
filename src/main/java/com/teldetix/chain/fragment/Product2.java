/*
 * Shows a second-hand listing: seller name and avatar, price, title, text, images and comment
 * list, loaded by posting the listing id with the stored user id and token. Tapping an image opens
 * all images full-screen. Both the comment button and a tapped comment open the same
 * EvaluateDialog, and the evaluate field records which comment is being answered (null for a
 * top-level comment). Submitting posts a reply; on success both lists are cleared and details runs
 * again, so the page reloads from the server instead of inserting the new comment locally.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldetix.chain.FullScreenImgsActivity;
import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.PLAdapter;
import com.teldetix.chain.adapter.SecondPAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Product2Details;
import com.teldetix.chain.util.EvaluateDialog;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.util.ShareUtils;
import com.teldetix.chain.util.StringUtil;
import com.teldetix.chain.view.FullyLinearLayoutManager1;
import com.teldetix.chain.view.MyScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product2
 */
public class Product2 extends BaseFragment {

    private TextView userName_TV, price_TV, title_TV, content_TV, evaluates_TV, lp_TV;
    private ImageView userHeadImg_IMG;

    private RecyclerView recyclerView_RV;
    private SecondPAdapter adapter;
    /**
     * Image URLs shared by the gallery adapter and the full-screen intent, so they must stay in
     * the same list instance.
     */
    private List<String> list;
    private String id;
    private boolean hasNext = true;

    private LoadingDialog loading;

    /**
     * One dialog instance is reused for new comments and replies; evaluate decides which one a
     * submission becomes.
     */
    EvaluateDialog dialog;

    private MyScrollView myScrollView;

    private ListView listView_LV;
    private List<Product2Details.Evaluate> pllist;
    private PLAdapter pladapter;
    /**
     * Target of the next reply: cleared by the comment button, set by a tap on a list item, and
     * read by reply to add parentId.
     */
    Product2Details.Evaluate evaluate;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_product2;
    }

    @Override
    protected void initView(View v) {
        loading = new LoadingDialog(context, R.style.loading);
        myScrollView = ((MyScrollView) getView(R.id.myScrollView));
        myScrollView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll to the top runs after layout.
                myScrollView.scrollTo(0, 0);
            }
        });
        id = getArguments().getString("id");
        userName_TV = (TextView) getView(R.id.userName_TV);
        price_TV = (TextView) getView(R.id.price_TV);
        title_TV = (TextView) getView(R.id.title_TV);
        content_TV = (TextView) getView(R.id.content_TV);
        evaluates_TV = (TextView) getView(R.id.evaluates_TV);
        userHeadImg_IMG = (ImageView) getView(R.id.userHeadImg_IMG);
        dialog = new EvaluateDialog(context, R.style.selectDialog);
        dialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast and leaves the dialog open; otherwise the trimmed
                // text is sent.
                if (!StringUtil.isEmpty(dialog.pl_ET)) {
                    dialog.cancel();
                    // The flag and loading dialog are set here; a successful reply leaves them for
                    // the reload's callbacks to clear.
                    isloading = true;
                    loading.show();
                    // The listing id is passed as targetId, so the request's "id" and "targetId"
                    // carry the same value.
                    reply(dialog.pl_ET.getText().toString().trim(), id);
                } else {
                    MsgUtil.showToast(context, "请先输入留言");
                }
            }
        });
        lp_TV = (TextView) getView(R.id.lp_TV);
        lp_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing evaluate makes the next submission a top-level comment with no
                // parentId.
                evaluate = null;
                dialog.show();
            }
        });
        recyclerView_RV = ((RecyclerView) getView(R.id.recyclerView_RV));
        list = new ArrayList<>();
        FullyLinearLayoutManager1 linearLayoutManager1 = new FullyLinearLayoutManager1(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        adapter = new SecondPAdapter(context, list, R.layout.item_mt);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The tapped position is not sent; the full-screen screen receives only the type
                // "img" and the whole URL list.
                Intent i = new Intent(context, FullScreenImgsActivity.class);
                i.putExtra("type", "img");
                // The cast holds because list was created as an ArrayList in this method.
                i.putStringArrayListExtra("list", (ArrayList<String>) list);
                startActivity(i);
            }
        });
        pllist = new ArrayList<>();
        listView_LV = ((ListView) getView(R.id.listView_LV));
        pladapter = new PLAdapter(context, pllist, R.layout.item_pl2);
        listView_LV.setAdapter(pladapter);
        listView_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pllist directly, so the list view's rows must match pllist
                // one-to-one.
                evaluate = pllist.get(position);
                dialog.show();
            }
        });
        loading.show();
        isloading = true;
        details();
    }

    /**
     * 详情
     */
    private void details() {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        // Unlike the shop product details, this request also sends the stored user id and token.
        param.put("userId", ShareUtils.getUserId(context));
        param.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/second/product/details",
                new OkHttpClientManager.ResultCallback<Product2Details>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        loading.cancel();
                        MsgUtil.showToast(context, res.msg);
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(Product2Details response) {
                        isloading = false;
                        loading.cancel();
                        if (!response.sc.equals("200")) {
                            MsgUtil.showToast(context, response.msg);
                        } else {
                            userName_TV.setText(response.data.userName);
                            price_TV.setText(response.data.price);
                            title_TV.setText(response.data.title);
                            content_TV.setText(response.data.content);
                            evaluates_TV.setText("互动（" + response.data.evaluates + "）");
                            Picasso.with(context).load(response.data.userHeadImg).into(userHeadImg_IMG);
                            // Images and comments are appended; reply clears both lists before
                            // calling this again, so a reload does not duplicate entries.
                            if (response.data.imgArray != null && response.data.imgArray.size() > 0) {
                                list.addAll(response.data.imgArray);
                                adapter.notifyDataSetChanged();
                            }
                            if (response.data.evaluateList != null && response.data.evaluateList.size() > 0) {
                                pllist.addAll(response.data.evaluateList);
                                pladapter.notifyDataSetChanged();
                                // Schedules a redraw of the list after the adapter change.
                                listView_LV.postInvalidate();
                            }
                        }
                    }
                }, tag, param);
    }

    /**
     * 回复
     */
    private void reply(String content, String targetId) {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("type", "3");
        param.put("content", content);
        param.put("targetId", targetId);
        // parentId is added only when a comment was tapped, which makes this a reply to that
        // comment.
        if (evaluate != null) {
            param.put("parentId", evaluate.id);
        }
        param.put("userId", ShareUtils.getUserId(context));
        param.put("token", ShareUtils.getToken(context));
        OkHttpClientManager.getInstance().postAsyn("/api/comment/reply",
                new OkHttpClientManager.ResultCallback<Res>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        loading.cancel();
                        MsgUtil.showToast(context, res.msg);
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(Res response) {
                        // On failure the loading dialog is cancelled here; on success it stays up
                        // until the reload's callback cancels it.
                        if (!response.sc.equals("200")) {
                            isloading = false;
                            loading.cancel();
                            MsgUtil.showToast(context, response.msg);
                        } else {
                            // Both lists are emptied and their adapters notified before the
                            // reload, because details only appends.
                            list.clear();
                            adapter.notifyDataSetChanged();
                            pllist.clear();
                            pladapter.notifyDataSetChanged();
                            details();// 重新刷新数据
                        }
                    }
                }, tag, param);
    }
}
