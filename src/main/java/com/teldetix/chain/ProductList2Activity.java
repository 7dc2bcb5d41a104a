/*
 * Paged product list with server-side sorting and a category drawer. The first auto-refresh calls
 * shopClass, which builds one grid per top-level category in the drawer header and then calls
 * list() for the first product page. list() posts the search key, category id, page and sort
 * values, then appends results to the list that backs ProductAdapter; pageBean holds the page
 * position. Pull-to-refresh, a sort tap or a category pick clears the list and resets the page
 * before reloading, and scrolling to the end requests the next page while hasNext is set. Sort
 * state is sortName plus one direction field per sort column.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.CHAdapter;
import com.teldetix.chain.adapter.ProductAdapter;
import com.teldetix.chain.network.OkHttpClientManager;
import com.teldetix.chain.network.PageBean;
import com.teldetix.chain.network.Res;
import com.teldetix.chain.response.Product;
import com.teldetix.chain.response.ShopClass;
import com.teldetix.chain.util.LoadingDialog;
import com.teldetix.chain.util.MsgUtil;
import com.teldetix.chain.view.EndLessOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductList2Activity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView_RV;
    private ProductAdapter adapter;

    private RelativeLayout fl_RL;
    private EditText ss_ET;
    private LinearLayout zhpx_LL;
    private LinearLayout sj_LL;
    private LinearLayout jg_LL;
    private LinearLayout back_LL;

    private PtrFrameLayout mPtrFrame;
    private DrawerLayout my_DL;
    private NavigationView navigationView;
    private View headerLayout;
    private LinearLayout ch_LL;
    private RecyclerView ch_RV;
    private LayoutInflater inflater;
    private TextView areaName_TV, areaNamem_TV;
    private View area_item;

    private ImageView shopcart_IMG;

    /**
     * Backing list shared with ProductAdapter. Resets clear it and list() appends to it, and item
     * clicks index into it by adapter position.
     */
    private List<Product.Content> list;
    private LoadingDialog loading;

    private TextView zhpx_TV, sj_TV, jg_TV;
    private ImageView zhpx0_IMG, sj0_IMG, jg0_IMG, zhpx1_IMG, sj1_IMG, jg1_IMG;

    /**
     * key comes only from the launching Intent; id starts from the Intent and is replaced by a
     * drawer pick. list() sends a null value as "".
     */
    private String key, id;
    public PageBean pageBean;
    /**
     * Rewritten from the server's hasNext flag after every successful page. Only onLoadMore reads
     * it.
     */
    private boolean hasNext = true;
    /**
     * sortName picks the active column ("1", "2" or "3"), and zhpx, sj and jg hold that column's
     * direction. A tap nulls the other two, so tapping one of them later always starts again at
     * "1". The defaults, sortName "1" and zhpx "1", make the first load send sortType "1".
     */
    private String zhpx = "1", sj, jg, sortName = "1";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_productlist;
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        my_DL = (DrawerLayout) findViewById(R.id.my_DL);
        navigationView = (NavigationView) findViewById(R.id.menu_NV);
        // The drawer header hosts ch_LL, which shopClass fills with one section per top-level
        // category.
        headerLayout = navigationView.inflateHeaderView(R.layout.header_just_list);
        ch_LL = (LinearLayout) headerLayout.findViewById(R.id.ch_LL);

        back_LL = (LinearLayout) getView(R.id.back_LL);
        back_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ss_ET = (EditText) getView(R.id.ss_ET);
        loading = new LoadingDialog(this, R.style.loading);
        id = getIntent().getStringExtra("id");
        key = getIntent().getStringExtra("key");
        if (key != null) {
            ss_ET.setText(key);
        }

        areaNamem_TV = (TextView) getView(R.id.areaNamem_TV);
        fl_RL = (RelativeLayout) getView(R.id.fl_RL);
        fl_RL.setOnClickListener(this);
        zhpx_LL = (LinearLayout) getView(R.id.zhpx_LL);
        zhpx_LL.setOnClickListener(this);
        sj_LL = (LinearLayout) getView(R.id.sj_LL);
        sj_LL.setOnClickListener(this);
        jg_LL = (LinearLayout) getView(R.id.jg_LL);
        jg_LL.setOnClickListener(this);

        zhpx_TV = (TextView) getView(R.id.zhpx_TV);
        sj_TV = (TextView) getView(R.id.sj_TV);
        jg_TV = (TextView) getView(R.id.jg_TV);

        zhpx0_IMG = (ImageView) getView(R.id.zhpx0_IMG);
        sj0_IMG = (ImageView) getView(R.id.sj0_IMG);
        jg0_IMG = (ImageView) getView(R.id.jg0_IMG);
        zhpx1_IMG = (ImageView) getView(R.id.zhpx1_IMG);
        sj1_IMG = (ImageView) getView(R.id.sj1_IMG);
        jg1_IMG = (ImageView) getView(R.id.jg1_IMG);

        shopcart_IMG = (ImageView) getView(R.id.shopcart_IMG);
        shopcart_IMG.setVisibility(View.GONE);

        // The page counter for list(). It is reset by restorePage before every fresh load and
        // moved by setNextPage/setPrePage during paging.
        pageBean = new PageBean();
        list = new ArrayList<>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager);
        adapter = new ProductAdapter(this, list, R.layout.item_product);
        recyclerView_RV.setAdapter(adapter);
        // position indexes the backing list, so the tapped row's product id goes to
        // DetailProduct2Activity.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent i = new Intent(ProductList2Activity.this, DetailProduct2Activity.class);
                i.putExtra("id", list.get(position).id);
                startActivity(i);
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                // Each failure path in list() calls setPrePage, pairing with this setNextPage. The
                // page counter steps back when a page doesn't load, and the next scroll asks for
                // the same page again.
                if (hasNext) {
                    pageBean.setNextPage();
                    loading.show();
                    isloading = true;
                    list();
                } else {
                    MsgUtil.showToast(ProductList2Activity.this, "已经是最后一页了");
                }
            }
        });

        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // Pinning keeps the list still while the refresh header shows, and horizontal moves don't
        // start a pull.
        mPtrFrame.setPinContent(true);

        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // A pull starts a refresh only when the list can no longer scroll up, that is,
                // when its top row is showing.
                return !canChildScrollUp(recyclerView_RV);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The isloading guard stops a refresh from clearing the list while a request is
                // still running. A refresh calls shopClass rather than list(), so the drawer
                // categories are rebuilt and the first page is then loaded from shopClass's
                // success path.
                if (!isloading) {
                    pageBean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    isloading = true;
                    shopClass();
                } else {
                    MsgUtil.showToast(ProductList2Activity.this, "正在加载,请稍后");
                }
            }
        });

        // Posted rather than called directly, so autoRefresh runs after initView returns. It fires
        // onRefreshBegin, which does the first load.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    private void list() {
        Map<String, String> param = new HashMap<>();
        param.put("key", key == null ? "" : key);
        param.put("classId", id == null ? "" : id);
        param.put("page", pageBean.pageNum + "");
        param.put("size", pageBean.pageSize);
        param.put("sortName", sortName);
        // sortType is the direction of the active column. For example, after two taps on the third
        // column, sortName is "3" and jg is "0", so "0" is sent. The fallback "1" is used only if
        // sortName matches no column.
        String sortType = "1";
        if (sortName.equals("1")) {
            sortType = zhpx;
        } else if (sortName.equals("2")) {
            sortType = sj;
        } else if (sortName.equals("3")) {
            sortType = jg;
        }
        param.put("sortType", sortType);
        // The params are built before this call, so field changes after it do not affect the
        // request. Every callback outcome clears isloading, dismisses the dialog and ends the
        // refresh header.
        OkHttpClientManager.getInstance().postAsyn("/api/second/product/list",
                new OkHttpClientManager.ResultCallback<Product>() {
                    @Override
                    public void onError(Res res) {
                        pageBean.setPrePage();
                        isloading = false;
                        loading.cancel();
                        mPtrFrame.refreshComplete();
                        MsgUtil.showToast(ProductList2Activity.this, res.msg);
                        // On status "4011" the login screen opens after the toast, and this screen
                        // stays on the back stack.
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(ProductList2Activity.this, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(Product response) {
                        isloading = false;
                        loading.cancel();
                        mPtrFrame.refreshComplete();
                        if (!response.sc.equals("200")) {
                            pageBean.setPrePage();
                            MsgUtil.showToast(ProductList2Activity.this, response.msg);
                        } else {
                            // Only an exact "1" keeps paging open. Any other value makes later
                            // scrolls show the last-page toast.
                            if (response.data.hasNext.equals("1")) {
                                hasNext = true;
                            } else {
                                hasNext = false;
                            }

                            // A null or empty page leaves the list untouched, but hasNext above
                            // has already been updated from the response.
                            if (response.data.content != null && response.data.content.size() > 0) {
                                list.addAll(response.data.content);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, tag, param);
    }

    /**
     * Fetches the category tree. On success it rebuilds the drawer and then calls list(); on error
     * or a non-200 status no products are requested and the list stays cleared. Only the failure
     * paths reset isloading here, and the success path leaves that to list().
     */
    private void shopClass() {
        OkHttpClientManager.getInstance().postAsyn("/api/second/class",
                new OkHttpClientManager.ResultCallback<ShopClass>() {
                    @Override
                    public void onError(Res res) {
                        isloading = false;
                        loading.cancel();
                        mPtrFrame.refreshComplete();
                        MsgUtil.showToast(ProductList2Activity.this, res.msg);
                        if (res.sc.equals("4011")) {
                            startActivity(new Intent(ProductList2Activity.this, LoginActivity.class));
                        }
                    }

                    @Override
                    public void onResponse(final ShopClass response) {
                        if (!response.sc.equals("200")) {
                            isloading = false;
                            loading.cancel();
                            mPtrFrame.refreshComplete();
                            MsgUtil.showToast(ProductList2Activity.this, response.msg);
                        } else {
                            // Clears the sections from any earlier refresh so a second pull
                            // doesn't add the categories twice.
                            ch_LL.removeAllViewsInLayout();
                            final List<ShopClass.Data> allData = response.allData;
                            final List<CHAdapter> adapterlist = new ArrayList<>();
                            // Each top-level category gets its own inflated section with a title
                            // and a five-column grid.
                            for (int i = 0; i < allData.size(); i++) {
                                final ShopClass.Data bean = allData.get(i);
                                area_item = inflater.inflate(R.layout.item_areaspec, null);
                                ch_LL.addView(area_item);
                                areaName_TV = (TextView) area_item.findViewById(R.id.name_TV);
                                areaName_TV.setText(bean.name);
                                ch_RV = (RecyclerView) area_item.findViewById(R.id.recyclerView_RV);
                                // The tag keeps the category's real name, because the next lines
                                // overwrite bean.name. The click listener reads it back as the
                                // drawer selection label.
                                ch_RV.setTag(bean.name);
                                ch_RV.setLayoutManager(new GridLayoutManager(ProductList2Activity.this, 5));
                                final List<ShopClass.Data> ch_list = new ArrayList<>();
                                // The parent entry is reused as the grid's first cell, so its name
                                // is replaced by that cell's label while its id stays the
                                // parent's. This changes the response object itself.
                                bean.name = "全部";

                                // The grid holds the parent first and then its children. A parent
                                // with three children gives four cells, and cell 0 selects the
                                // whole parent category.
                                ch_list.add(bean);
                                ch_list.addAll(bean.list);
                                final CHAdapter chadapter = new CHAdapter(ProductList2Activity.this, ch_list, R.layout.item_spec);
                                adapterlist.add(chadapter);
                                // A category id passed in the Intent is handed to each section's
                                // adapter on every rebuild.
                                if (id != null) {
                                    chadapter.setId(id);
                                }
                                ch_RV.setAdapter(chadapter);
                                // the category list this listener belongs to, not the last one built
                                final RecyclerView classRV = ch_RV;
                                chadapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(RecyclerView parent, View view, int position) {
                                        // adapterlist is read at click time, so it includes
                                        // sections built after this listener. Every section gets
                                        // the picked id, including those in other sections.
                                        for (int i = 0; i < adapterlist.size(); i++) {
                                            CHAdapter sectionAdapter = adapterlist.get(i);
                                            sectionAdapter.setId(ch_list.get(position).id);
                                            sectionAdapter.notifyDataSetChanged();
                                        }
                                        my_DL.closeDrawer(Gravity.END);
                                        // Unlike a refresh, this path does not check isloading
                                        // before resetting the page and clearing the list.
                                        pageBean.restorePage();
                                        list.clear();
                                        adapter.notifyDataSetChanged();
                                        String name = (String) classRV.getTag();
                                        areaNamem_TV.setText(name);

                                        // The picked id becomes the classId for this load and for
                                        // any later pages, refreshes and sort taps.
                                        id = ch_list.get(position).id;
                                        loading.show();
                                        list();
                                    }
                                });
                            }

                            // The first product page is requested only after every category
                            // section exists.
                            list();
                        }
                    }
                }, tag);
    }


    @Override
    public void onClick(View view) {
        // The three sort buttons share one pattern: grey out all columns, flip the tapped column's
        // direction and highlight it, reset paging, reload, then null the other two directions.
        // Nulling after list() does not affect that request, because list() has already built its
        // params and reads only the active column.
        switch (view.getId()) {
            case R.id.fl_RL:
                my_DL.openDrawer(Gravity.END);
                break;

            case R.id.zhpx_LL:
                initPXbg();
                // Starting from the default "1", the first tap sends "0" with the up arrow
                // highlighted, and the next tap sends "1" with the down arrow highlighted. The
                // same mapping holds for sj and jg.
                if (zhpx != null && zhpx.equals("1")) {
                    zhpx = "0";
                    zhpx0_IMG.setImageResource(R.drawable.up_rank_orange);
                    zhpx1_IMG.setImageResource(R.drawable.down_rank);
                } else {
                    zhpx = "1";
                    zhpx0_IMG.setImageResource(R.drawable.up_rank);
                    zhpx1_IMG.setImageResource(R.drawable.down_rank_orange);
                }
                sortName = "1";
                zhpx_TV.setTextColor(Color.parseColor("#000000"));
                pageBean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                list();
                sj = null;
                jg = null;
                break;

            case R.id.sj_LL:
                initPXbg();
                // sj is null until this column is tapped, or after another column is tapped, so
                // the first tap always gives "1".
                if (sj != null && sj.equals("1")) {
                    sj = "0";
                    sj0_IMG.setImageResource(R.drawable.up_rank_orange);
                    sj1_IMG.setImageResource(R.drawable.down_rank);
                } else {
                    sj = "1";
                    sj0_IMG.setImageResource(R.drawable.up_rank);
                    sj1_IMG.setImageResource(R.drawable.down_rank_orange);
                }
                sortName = "2";
                sj_TV.setTextColor(Color.parseColor("#000000"));
                pageBean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                list();
                zhpx = null;
                jg = null;
                break;

            case R.id.jg_LL:
                initPXbg();
                // The same null-to-"1" start applies to the price column as to sj.
                if (jg != null && jg.equals("1")) {
                    jg = "0";
                    jg0_IMG.setImageResource(R.drawable.up_rank_orange);
                    jg1_IMG.setImageResource(R.drawable.down_rank);
                } else {
                    jg = "1";
                    jg0_IMG.setImageResource(R.drawable.up_rank);
                    jg1_IMG.setImageResource(R.drawable.down_rank_orange);
                }
                sortName = "3";
                jg_TV.setTextColor(Color.parseColor("#000000"));
                pageBean.restorePage();
                list.clear();
                adapter.notifyDataSetChanged();
                loading.show();
                list();
                zhpx = null;
                sj = null;
                break;

            case R.id.shopcart_IMG:
                startActivity(new Intent(this, ShopCartListActivity.class));
                break;
        }
    }

    /**
     * Resets all six arrows and three labels to their unselected look. The caller then highlights
     * only the tapped column, so exactly one column appears active.
     */
    public void initPXbg() {
        zhpx0_IMG.setImageResource(R.drawable.up_rank);
        zhpx1_IMG.setImageResource(R.drawable.down_rank);

        sj0_IMG.setImageResource(R.drawable.up_rank);
        sj1_IMG.setImageResource(R.drawable.down_rank);

        jg0_IMG.setImageResource(R.drawable.up_rank);
        jg1_IMG.setImageResource(R.drawable.down_rank);

        zhpx_TV.setTextColor(Color.parseColor("#BEBEBE"));
        sj_TV.setTextColor(Color.parseColor("#BEBEBE"));
        jg_TV.setTextColor(Color.parseColor("#BEBEBE"));
    }
}
