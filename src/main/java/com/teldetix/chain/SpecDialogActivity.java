/*
 * Lets the user pick one option in each spec group of a product, plus a quantity, and returns the
 * choice to the calling activity. It reads the spec data, any earlier picks (selMap), the earlier
 * SKU key and the quantity from the starting intent. It then builds one titled five-column grid
 * per group and keeps selMap keyed by group id, so each group holds at most one pick. Every pick
 * rebuilds the SKU key with getSpecItemIds and, when skuvmap has that key, shows that SKU's price
 * and stock. The confirm button refuses to finish until every group has a pick, then returns the
 * key, the chosen values, the quantity and selMap with RESULT_OK.
 */
package com.teldetix.chain;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldetix.chain.adapter.BaseRecyclerAdapter;
import com.teldetix.chain.adapter.SpecAdapter;
import com.teldetix.chain.response.SelSpec;
import com.teldetix.chain.response.SpecBean;
import com.teldetix.chain.util.MsgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecDialogActivity extends BaseActivity {

    private ImageView close_IMG;
    private View area_item;
    private TextView name_TV;
    private LinearLayout area_LL;
    private RecyclerView recyclerView_RV;
    private LayoutInflater inflater;
    private SpecBean specBean;
    private TextView sure_TV;
    private TextView add_TV;
    private TextView reduce_TV;
    private EditText amount_ET;
    private TextView price_TV;
    private TextView stock_TV;
    /**
     * SKU key of the current picks as "groupId:childId" pairs joined by commas; it starts as the
     * key passed in, so an earlier choice's price can be shown on open.
     */
    private String specItemIds;
    /**
     * One pick per spec group, keyed by the group's id; it is passed in and handed back, so picks
     * carry over between openings of this dialog.
     */
    private HashMap<String, SelSpec> selMap;
    /**
     * Quantity text; replaced by the "num" extra on open and re-read from amount_ET on each plus
     * or minus click.
     */
    public String num = "1";
    public String stock = "0";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_specdialog;
    }

    @Override
    protected void initView() {
        price_TV = (TextView) getView(R.id.price_TV);
        stock_TV = (TextView) getView(R.id.stock_TV);
        close_IMG = (ImageView) getView(R.id.close_IMG);
        close_IMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        num = getIntent().getStringExtra("num");
        selMap = (HashMap<String, SelSpec>) getIntent().getExtras().getSerializable("selMap");
        specBean = (SpecBean) getIntent().getExtras().getSerializable("specBean");
        specItemIds = getIntent().getStringExtra("specItemIds");
        // Without earlier picks the map starts empty, so the containsKey and put calls below
        // always have a map to work on.
        if (selMap == null) {
            selMap = new HashMap<>();
        }

        area_LL = (LinearLayout) getView(R.id.area_LL);
        inflater = LayoutInflater.from(this);


        List<SpecBean.SpecsItem> specsList = specBean.specsList;
        for (int i = 0; i < specsList.size(); i++) {
            final SpecBean.SpecsItem specsItem = specsList.get(i);
            // area_item, name_TV and recyclerView_RV are reassigned for each group, so after the
            // loop they refer to the last group's views; the click listener uses its own final
            // locals instead.
            area_item = inflater.inflate(R.layout.item_areaspec, null);
            area_LL.addView(area_item);
            name_TV = (TextView) area_item.findViewById(R.id.name_TV);
            name_TV.setText(specsItem.name);
            recyclerView_RV = (RecyclerView) area_item.findViewById(R.id.recyclerView_RV);
            recyclerView_RV.setLayoutManager(new GridLayoutManager(this, 5));
            // A group's options are looked up in specBean.map by the group's name, while
            // selections are keyed by its id.
            final List<SpecBean.SpecsChild> sepeschild_list = specBean.map.get(specsItem.name);
            final SpecAdapter sepec_adapter = new SpecAdapter(this, sepeschild_list, R.layout.item_spec);
            recyclerView_RV.setAdapter(sepec_adapter);

            // Restores the highlight of a group that already had a pick: the adapter is given the
            // chosen child's id and redrawn.
            if (selMap.size() > 0) {
                if (selMap.containsKey(specsItem.id)) {
                    sepec_adapter.setId(selMap.get(specsItem.id).specsChild.id);
                    sepec_adapter.notifyDataSetChanged();
                }
            }


            sepec_adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // A fresh SelSpec replaces any earlier pick of this group, since put
                    // overwrites the entry under the same group id.
                    SelSpec selSpec = new SelSpec();
                    selSpec.specsItem = specsItem;
                    selSpec.specsChild = sepeschild_list.get(position);
                    selMap.put(specsItem.id, selSpec);
                    sepec_adapter.setId(selSpec.specsChild.id);
                    sepec_adapter.notifyDataSetChanged();

                    // The key is rebuilt from every group's pick; until the combination equals a
                    // skuvmap key, price and stock keep their previous text.
                    specItemIds = getSpecItemIds();
                    if (specBean.skuvmap.containsKey(specItemIds)) {
                        SpecBean.Sku_item sku_item = specBean.skuvmap.get(specItemIds);
                        price_TV.setText("￥" + sku_item.price + "元");
                        stock_TV.setText("库存" + sku_item.stock + "件");
                    }
                }
            });
        }
        sure_TV = (TextView) getView(R.id.sure_TV);
        sure_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fewer picks than groups, the first group in specsList order that lacks a
                // pick is named in a toast and the dialog stays open.
                if (specBean.specsList.size() > selMap.size()) {
                    for (int i = 0; i < specBean.specsList.size(); i++) {
                        SpecBean.SpecsItem specsItem = specBean.specsList.get(i);
                        if (!selMap.containsKey(specsItem.id)) {
                            MsgUtil.showToast(SpecDialogActivity.this, "请选择" + specsItem.name);
                            return;
                        }
                    }
                } else {
                    StringBuffer specItemIdsb = new StringBuffer("");
                    StringBuffer skuVssb = new StringBuffer("");
                    // In selMap's iteration order, each pick adds "groupId:childId," to the key
                    // and "value  " to the display text; picks (1,3) and (2,5) with values red and
                    // L give "1:3,2:5," and "red  L  ".
                    for (Map.Entry<String, SelSpec> entry : selMap.entrySet()) {
                        SelSpec selSpec = entry.getValue();
                        specItemIdsb.append(selSpec.specsItem.id + ":" + selSpec.specsChild.id + ",");
                        skuVssb.append(selSpec.specsChild.value + "  ");
                        MsgUtil.showLog(selSpec.specsItem.name + ":" + selSpec.specsChild.value);
                    }
                    specItemIds = specItemIdsb.toString();
                    // Drops the final comma, so the example key becomes "1:3,2:5", the same form
                    // getSpecItemIds produces.
                    if ((specItemIds.charAt(specItemIds.length() - 1) == ',')) {
                        specItemIds = specItemIds.substring(0, specItemIds.length() - 1);
                    }
                    String skuVs = skuVssb.toString();
                    if ((skuVs.charAt(skuVs.length() - 1) == ',')) {
                        skuVs = skuVs.substring(0, skuVs.length() - 1);
                    }
                    Intent i = new Intent();
                    i.putExtra("specItemIds", specItemIds);
                    i.putExtra("skuVs", skuVs);
                    // The quantity returned is the field's current text, not num.
                    i.putExtra("num", amount_ET.getText().toString().trim());
                    i.putExtra("selMap", selMap);
                    setResult(RESULT_OK, i);
                    finish();


                }
            }
        });

        // Shows price and stock for the key passed in, so reopening after an earlier choice
        // displays that SKU at once.
        if (specItemIds != null && specBean.skuvmap.containsKey(specItemIds)) {
            SpecBean.Sku_item sku_item = specBean.skuvmap.get(specItemIds);
            price_TV.setText("￥" + sku_item.price + "元");
            stock_TV.setText("库存" + sku_item.stock + "件");
        }

        add_TV = (TextView) getView(R.id.add_TV);
        reduce_TV = (TextView) getView(R.id.reduce_TV);
        amount_ET = (EditText) getView(R.id.amount_ET);
        amount_ET.setText(num);

        add_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num = amount_ET.getText().toString().trim();
                // An empty field counts as the default quantity 1.
                int number = num.length() > 0 ? Integer.parseInt(num) : 1;
                // Starting from "3" the field becomes "4"; from an empty field it becomes "2".
                number++;
                amount_ET.setText(String.valueOf(number));
            }
        });
        reduce_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num = amount_ET.getText().toString().trim();
                int number = num.length() > 0 ? Integer.parseInt(num) : 1;
                // The quantity is not lowered below 1 here: "1" stays "1", "4" becomes "3", and an
                // empty field becomes "1".
                if (number > 1) {
                    number--;
                }
                amount_ET.setText(String.valueOf(number));
            }
        });

        amount_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = amount_ET.getText().toString();
                if (text.length() > 0 && Integer.parseInt(text) <= 1) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * Builds the SKU key from selMap in its iteration order: picks (1,3) and (2,5) give
     * "1:3,2:5,", and the trailing comma is then cut to leave "1:3,2:5".
     */
    public String getSpecItemIds() {
        StringBuffer specItemIdsb = new StringBuffer("");
        for (Map.Entry<String, SelSpec> entry : selMap.entrySet()) {
            SelSpec selSpec = entry.getValue();
            specItemIdsb.append(selSpec.specsItem.id + ":" + selSpec.specsChild.id + ",");
        }
        String ids = specItemIdsb.toString();
        // specItemIdsb and ids have the same length, so either can index the trailing comma.
        if ((ids.charAt(specItemIdsb.length() - 1) == ',')) {
            ids = ids.substring(0, specItemIdsb.length() - 1);
        }
        return ids;
    }


}
