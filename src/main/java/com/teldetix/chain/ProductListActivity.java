/*
 * Shows a paged, sortable product list with a side drawer of category filters, fed by two POST
 * endpoints. The first load comes from a delayed autoRefresh, which runs the pull-to-refresh
 * handler; that handler resets paging, clears the list and calls shopClass(), which rebuilds the
 * drawer from /api/shop/class and then calls list(). list() fetches one page from
 * /api/shop/product/list and appends it. Scrolling to the end, tapping a sort header or picking a
 * category all end in list(), which reads the shared fields key, id, pageBean, sortName and the
 * three direction strings.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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


public class ProductListActivity extends BaseActivity implements View.OnClickListener{

    private LayoutInflater inflater;
    private DrawerLayout my_DL;
    private NavigationView navigationView;
    private View headerLayout;
    private LinearLayout ch_LL,back_LL;
    private RecyclerView ch_RV;

    private View area_item;
    private TextView areaName_TV;
    private EditText ss_ET;
    private RelativeLayout fl_RL;
    private TextView areaNamem_TV;

    private LinearLayout zhpx_LL;
    private LinearLayout sj_LL;
    private LinearLayout jg_LL;

    private TextView zhpx_TV;
    private TextView sj_TV;
    private TextView jg_TV;

    private ImageView zhpx0_IMG;
    private ImageView sj0_IMG;
    private ImageView jg0_IMG;

    private ImageView zhpx1_IMG;
    private ImageView sj1_IMG;
    private ImageView jg1_IMG;

    private ImageView shopcart_IMG;

    private PtrFrameLayout mPtrFrame;
    private ProductAdapter adapter;
    /**
     * Backing data shared with the adapter. Pages are appended to it, and it is cleared before
     * each fresh query so the screen shows only that query's results.
     */
    private List<Product.Content> list;
    private RecyclerView recyclerView_RV;
    /**
     * Category id sent as classId, or as an empty string when null. It starts from the launching
     * Intent and is replaced when a drawer category is tapped.
     */
    private String id;
    /**
     * Search text sent as key, or as an empty string when null. In this class it is only assigned
     * from the Intent.
     */
    private String key;

    private LoadingDialog loading;

    public PageBean pageBean;
    /**
     * Set from each successful response's hasNext flag. When false, onLoadMore shows a toast
     * instead of requesting.
     */
    private boolean hasNext = true;

    /**
     * One direction string per column. sortName picks the column ("1" zhpx, "2" sj, "3" jg), and
     * list() sends that column's direction as sortType. A header tap nulls the other two columns,
     * so only the active one keeps a value. zhpx starts at "1" to match the default sortName.
     */
    private String zhpx = "1";
    private String sj,jg,sortName;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_productlist;
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        my_DL = (DrawerLayout) findViewById(R.id.my_DL);
        navigationView = (NavigationView) findViewById(R.id.menu_NV);
        // ch_LL lives in the navigation drawer's header view, so it is looked up on headerLayout
        // rather than on the activity.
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

        sortName = "1";
        loading = new LoadingDialog(this, R.style.loading);

        id = getIntent().getStringExtra("id");
        key = getIntent().getStringExtra("key");
        areaNamem_TV = (TextView) getView(R.id.areaNamem_TV);
        if (key!=null){
            ss_ET.setText(key);
        }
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
        shopcart_IMG.setOnClickListener(this);

        pageBean = new PageBean();
        list = new ArrayList<Product.Content>();
        recyclerView_RV = (RecyclerView) getView(R.id.recyclerView_RV);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_RV.setLayoutManager(linearLayoutManager1);
        // The adapter holds this same list instance, so changing list and then calling
        // notifyDataSetChanged is what updates the screen.
        adapter = new ProductAdapter(this, list, R.layout.item_product);
        recyclerView_RV.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Intent i = new Intent(ProductListActivity.this,DetailProductActivity.class);
                // position indexes list directly, which is valid because the adapter shows that
                // same list.
                i.putExtra("id", list.get(position).id);
                startActivity(i);
            }
        });
        recyclerView_RV.addOnScrollListener(new EndLessOnScrollListener(linearLayoutManager1) {
            @Override
            public void onLoadMore() {
                // pageBean.setNextPage() runs before the request, and both failure paths in list()
                // call pageBean.setPrePage() in response.
                if (hasNext) {
                    pageBean.setNextPage();
                    loading.show();
                    isloading = true;
                    list();
                } else {
                    MsgUtil.showToast(ProductListActivity.this, "已经是最后一页了");
                }
            }
        });

        mPtrFrame = (PtrFrameLayout) getView(R.id.ptr);
        final MaterialHeader header = new MaterialHeader(this);

        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPinContent(true);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Skipped while isloading is set, so a refresh cannot start a second request chain
                // that would also append to list.
                if (isloading == false) {
                    // Resets paging with restorePage and empties the visible list before the
                    // drawer categories, and then the products, are reloaded.
                    pageBean.restorePage();
                    list.clear();
                    adapter.notifyDataSetChanged();

                    isloading = true;
                    shopClass();
                } else {
                    MsgUtil.showToast(ProductListActivity.this, "正在加载,请稍后");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                System.out.println("MainActivity.checkCanDoRefresh");
                // Refresh may start only when canChildScrollUp(recyclerView_RV) is false.
                return !canChildScrollUp(recyclerView_RV);
            }
        });
        // This delayed autoRefresh is the activity's first load; it goes through onRefreshBegin
        // above, and no other initial request is made.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);

    }

    /**
     * Builds the query from the shared fields and posts it. Results are appended, never replaced,
     * so a caller starting a new query must first clear list and call restorePage, as every caller
     * except onLoadMore does. Example: with no key or id and default sorting, it sends key "",
     * classId "", sortName "1" and sortType zhpx, which is "1".
     */
    private void list() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("key", key==null?"":key);
        param.put("classId", id==null?"":id);

        param.put("page", pageBean.pageNum + "");
        param.put("size", pageBean.pageSize);
        param.put("sortName", sortName);
        // sortType follows the direction of the active sort column
        String sortType = "1";
        // A sortName outside "1" to "3" keeps the default sortType "1".
        if (sortName.equals("1")) {
            sortType = zhpx;
        } else if (sortName.equals("2")) {
            sortType = sj;
        } else if (sortName.equals("3")) {
            sortType = jg;
        }
        param.put("sortType", sortType);

        OkHttpClientManager.getInstance().postAsyn("/api/shop/product/list", new OkHttpClientManager.ResultCallback<Product>() {
            @Override
            public void onError(Res res) {
                // Calls setPrePage to match the setNextPage in onLoadMore. It then clears the
                // loading flag, dialog and refresh indicator so later scrolls and refreshes are
                // accepted.
                pageBean.setPrePage();
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(ProductListActivity.this, res.msg);
                // Status 4011 also opens LoginActivity; the toast is shown either way.
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(ProductListActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(Product response) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                // A non-200 status is handled like onError, with setPrePage and a toast, but
                // hasNext and list stay untouched.
                if (!response.sc.equals("200")) {
                    pageBean.setPrePage();
                    MsgUtil.showToast(ProductListActivity.this, response.msg);
                } else {
                    // Any value other than "1" ends paging.
                    if (response.data.hasNext.equals("1")) {
                        hasNext = true;
                    } else {
                        hasNext = false;
                    }

                    // A null or empty page adds nothing, but hasNext has still been updated above.
                    if (response.data.content != null && response.data.content.size() > 0) {
                        list.addAll(response.data.content);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, tag, param);
    }


    /**
     * Rebuilds the drawer's category groups and then chains into list(). On success, isloading and
     * the dialog stay set until list()'s callbacks clear them.
     */
    private void shopClass() {
        OkHttpClientManager.getInstance().postAsyn("/api/shop/class", new OkHttpClientManager.ResultCallback<ShopClass>() {
            @Override
            public void onError(Res res) {
                isloading = false;
                loading.cancel();
                mPtrFrame.refreshComplete();
                MsgUtil.showToast(ProductListActivity.this, res.msg);
                if (res.sc.equals("4011")) {
                    startActivity(new Intent(ProductListActivity.this, LoginActivity.class));
                }
            }

            @Override
            public void onResponse(ShopClass response) {
                if (!response.sc.equals("200")) {
                    isloading = false;
                    loading.cancel();
                    mPtrFrame.refreshComplete();
                    MsgUtil.showToast(ProductListActivity.this, response.msg);
                } else {
                    // Removes the previous groups so a repeated refresh does not duplicate them.
                    ch_LL.removeAllViewsInLayout();
                    final List<ShopClass.Data> allData = response.allData;
                    // Collects every group's adapter so a tap in one group can update all groups.
                    final List<CHAdapter> adapterlist = new ArrayList<CHAdapter>();
                    for (int i = 0; i < allData.size(); i++) {
                        final ShopClass.Data bean = allData.get(i);

                        area_item = inflater.inflate(R.layout.item_areaspec, null);
                        ch_LL.addView(area_item);

                        areaName_TV = (TextView) area_item.findViewById(R.id.name_TV);
                        areaName_TV.setText(bean.name);

                        ch_RV = (RecyclerView) area_item.findViewById(R.id.recyclerView_RV);
                        // The tag is set before bean.name is overwritten below, so it keeps the
                        // group's own name for areaNamem_TV.
                        ch_RV.setTag(bean.name);
                        // Final copy for the click listener, because ch_RV is reassigned on each
                        // loop pass.
                        final RecyclerView categoryRV = ch_RV;
                        ch_RV.setLayoutManager(new GridLayoutManager(ProductListActivity.this, 5));
                        final List<ShopClass.Data> ch_list = new ArrayList<ShopClass.Data>();
                        // The group's own entry is relabelled and put first in its grid, so
                        // tapping it filters by the group's id. This also changes the name on the
                        // response's bean object.
                        bean.name = "全部";
                        ch_list.add(bean);
                        ch_list.addAll(bean.list);
                        final CHAdapter chadapter = new CHAdapter(ProductListActivity.this, ch_list, R.layout.item_spec);
                        adapterlist.add(chadapter);
                        // Passes the current filter id to the adapter when one exists.
                        if (id!=null){
                            chadapter.setId(id);
                        }
                        ch_RV.setAdapter(chadapter);
                        chadapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(RecyclerView parent, View view, int position) {
                                // Every group's adapter receives the chosen id and redraws, not
                                // only the one tapped.
                                for (int i =0; i<adapterlist.size();i++){
                                    CHAdapter adapter = adapterlist.get(i);
                                    adapter.setId(ch_list.get(position).id);
                                    adapter.notifyDataSetChanged();
                                }
                                my_DL.closeDrawer(GravityCompat.END);
                                pageBean.restorePage();
                                list.clear();
                                // Here adapter is the activity's product adapter again, because
                                // the loop variable of that name is out of scope.
                                adapter.notifyDataSetChanged();

                                String name = (String) categoryRV.getTag();
                                areaNamem_TV.setText(name);
                                // id changes after the clear and before list(), so the new request
                                // sends the chosen classId starting from the reset page.
                                id = ch_list.get(position).id;

                                loading.show();
                                list();
                            }
                        });
                    }

                    // The first product page is requested only after all groups are built.
                    list();
                }
            }
        }, tag);
    }

    /**
     * Each sort header toggles its own direction between "1" and "0", nulls the other two and
     * re-queries from the start. Example: a first tap on sj_LL finds sj null, so it sets sj to "1"
     * and sortName to "2", and sortType is sent as "1"; a second tap sets sj to "0". Because zhpx
     * starts at "1", its first tap sends "0".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_RL:
                my_DL.openDrawer(GravityCompat.END);
                break;
            case R.id.zhpx_LL: {
                // initPXbg greys every title and arrow first, so the branch below only highlights
                // the active column.
                initPXbg();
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
                // The other directions are nulled after list() has built its parameters. For
                // sortName "1", list() reads only zhpx, so this request is unaffected.
                sj = null;
                jg = null;
            }
            break;
            case R.id.sj_LL: {
                initPXbg();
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
            }
            break;
            case R.id.jg_LL: {
                initPXbg();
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
            }
            break;
            case R.id.shopcart_IMG:
                startActivity(new Intent(ProductListActivity.this,ShopCartListActivity.class));
                break;
        }
    }

    /**
     * Gives all three sort columns the inactive arrows and grey title color; the onClick sort
     * cases then highlight one column.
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
