/*
 * Fragment that shows a fixed list of one string in a vertical RecyclerView through CircleAdapter.
 * initView fills the list first, then sets a vertical linear layout manager and attaches an
 * adapter built from the context and that list.
 */
package com.teldetix.chain.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldetix.chain.R;
import com.teldetix.chain.adapter.CircleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Circle extends BaseFragment {

    private List<String> list;
    private RecyclerView recycler_RV;
    private CircleAdapter adapter;
    private View view;

    @Override
    protected void initView(View view) {
        // Must run before the adapter is built, otherwise a null list would be handed to it.
        initDatas();
        recycler_RV = (RecyclerView) view.findViewById(R.id.recycler_RV);
        // context was set by the base class in onAttach.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_RV.setLayoutManager(linearLayoutManager);
        adapter = new CircleAdapter(context, list);
        recycler_RV.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_circle;
    }

    private void initDatas() {
        // Copying into an ArrayList makes the list resizable, unlike the fixed-size list from
        // Arrays.asList.
        list = new ArrayList<>(Arrays.asList("需要找一些设备加工企业，有很多订单"));

    }
}
