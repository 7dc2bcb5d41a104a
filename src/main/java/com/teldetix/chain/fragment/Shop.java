/*
 * Loads the shop's class tree from /api/shop/class and shows it as a three-column grid: each
 * top-level class spans a full row as a grey header, followed by its direct children one cell
 * each. Tapping a class opens ProductListActivity with that class's id, and the search button
 * opens it with the trimmed text of key_ET. tops and list are shared by the span lookup, the item
 * binder and the click handler, and are refilled together only on a "200" answer, before the
 * adapter is notified.
 */
package com.teldetix.chain.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldetix.chain.LoginActivity;
import com.teldetix.chain.ProductListActivity;
import com.teldetix.chain.R;
import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.BaseRecyclerHolder;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.ShopClass;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * New-goods shop tab: a search box and the shop's classes. Both open ProductListActivity, the
 * search with "key" and a class with its "id".
 */
public class Shop extends BaseFragment {
    private LoadingDialog loading;
    private EditText key_ET;
    private List<ShopClass.Data> tops = new ArrayList<>();    //一级分类
    private List<ShopClass.Data> list = new ArrayList<>();    //每个一级分类后跟它的子分类
    private BaseRecyclerAdapter<ShopClass.Data> adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initView(View view) {
        loading = new LoadingDialog(context, R.style.loading);
        key_ET = getView(R.id.key_ET);
        TextView ss_TV = getView(R.id.ss_TV);
        ss_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field sends "" as the key.
                Intent i = new Intent(context, ProductListActivity.class);
                i.putExtra("key", key_ET.getText().toString().trim());
                startActivity(i);
            }
        });

        RecyclerView class_RV = getView(R.id.class_RV);
        // Three spans per row and a child takes one, so children fill rows of three under their
        // header; e.g. a top class with four children gives a header row, a full row of three and
        // a row with one.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A top-level class is a full-width header; its children take a third each.
                return tops.contains(list.get(position)) ? 3 : 1;
            }
        });
        class_RV.setLayoutManager(manager);
        adapter = new BaseRecyclerAdapter<ShopClass.Data>(context, list, R.layout.item_shopclass) {
            @Override
            public void convert(BaseRecyclerHolder holder, ShopClass.Data item, int position, boolean isScrolling) {
                holder.setText(R.id.name_TV, item.name);
                // Headers get a light grey background and children white, both keyed on tops
                // membership like the span size.
                holder.getView(R.id.name_TV).setBackgroundColor(tops.contains(item) ? 0xFFEEEEEE : Color.WHITE);
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent i = new Intent(context, ProductListActivity.class);
                // Headers are clickable too, so a top-level class opens the product list with its
                // own id.
                i.putExtra("id", list.get(position).id);
                startActivity(i);
            }
        });
        class_RV.setAdapter(adapter);

        // isloading is set here and cleared in both callbacks, whether the load succeeds or fails.
        isloading = true;
        loading.show();
        shopClass();
    }

    private void shopClass() {
        OkHttpClientManager.getInstance().postAsyn("/api/shop/class", new OkHttpClientManager.ResultCallback<ShopClass>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                MsgUtil.showToast(context, res.msg);
                // "4011" marks an expired login, so after the toast the login screen is opened;
                // network and server failures only show the toast.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(ShopClass response) {
                isloading = false;
                loading.cancel();
                // A code other than "200" or "4011" arrives here rather than in onError, and
                // leaves the grid as it was.
                if (!response.sc.equals("200")) {
                    MsgUtil.showToast(context, response.msg);
                } else {
                    // Two levels are shown: each top-level class, then its direct children.
                    tops.clear();
                    list.clear();
                    tops.addAll(response.allData);
                    for (ShopClass.Data top : response.allData) {
                        list.add(top);
                        list.addAll(top.list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, tag);
    }
}
