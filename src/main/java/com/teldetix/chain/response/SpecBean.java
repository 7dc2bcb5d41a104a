/*
 * Parses a product's spec groups and SKUs from JSON by hand through formJson. It reads sc and msg,
 * then data.specs into specsList in order and into map keyed by group name, then data.skus into
 * skuvmap keyed by each SKU's specItems string. All fields stay null until formJson runs. A
 * JSONException ends parsing with only a printed stack trace, leaving later fields unset.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.ResSelf;
import com.teldetix.chain.util.MsgUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecBean extends ResSelf implements Serializable {
    public  String sc;
    public  String msg;
    public List<SpecsItem> specsList;
    /**
     * Groups that share a name share one list here, so their values are merged while specsList
     * keeps both group entries.
     */
    public HashMap<String,List<SpecsChild>> map;
    /**
     * Maps each specItems string to one SKU; specItems is kept exactly as received and is not
     * split here.
     */
    public HashMap<String,Sku_item> skuvmap;

    public class SpecsItem implements Serializable{
        public String id;
        public String name;
    }

    public class SpecsChild implements Serializable{
        public String id;
        public String value;
    }

    public class Sku_item implements Serializable{
        public String id;
        public String productId;
        public String specItems;
        public String code;
        public String price;
        public String stock;
    }

    @Override
    public void formJson(String json) {
        //json解析方法
        try {
            MsgUtil.showLog("断点打不住=====");
            JSONObject jo=new JSONObject(json);
            sc=jo.getString("sc");
            msg=jo.getString("msg");
            JSONObject data=jo.getJSONObject("data");
            JSONArray specs=data.getJSONArray("specs");

            specsList=new ArrayList<>();
            map=new HashMap<>();
            // Reassigned for each child to the list already stored under the current group name,
            // so children are appended straight into the map's list.
            List<SpecsChild>specsChildlist=null;
            // For specs [{id:a,name:Color,children:[{id:1,value:Red},{id:2,value:Blue}]}], this
            // gives specsList [Color] and map {Color:[Red,Blue]}.
            for(int i=0;i<specs.length();i++){
                JSONObject specs_item=specs.getJSONObject(i);
                SpecsItem specsItem=new SpecsItem();
                specsItem.id=specs_item.getString("id");
                specsItem.name=specs_item.getString("name");
                specsList.add(specsItem);
                JSONArray children=specs_item.getJSONArray("children");
                for (int j=0;j<children.length();j++) {
                    if(map.containsKey(specsItem.name)){
                        specsChildlist=map.get(specsItem.name);
                    }else {
                        specsChildlist=new ArrayList<>();
                        map.put(specsItem.name,specsChildlist);
                    }

                    JSONObject children_item=children.getJSONObject(j);
                    SpecsChild specsChildItem=new SpecsChild();
                    specsChildItem.id=children_item.getString("id");
                    specsChildItem.value=children_item.getString("value");
                    specsChildlist.add(specsChildItem);
                }
                // A group with no children gets an empty list, not the one of the group before it.
                if(!map.containsKey(specsItem.name)) map.put(specsItem.name,new ArrayList<SpecsChild>());
            }

            JSONArray skus=data.getJSONArray("skus");
            MsgUtil.showLog("========skus.length()======"+skus.length());
            skuvmap= new HashMap<>();
            for (int s=0;s<skus.length();s++){
                JSONObject skuv_jo=skus.getJSONObject(s);
                Sku_item sku_item;
                // Reusing the stored object means a later SKU with the same specItems overwrites
                // the earlier one's fields in place instead of adding a second entry.
                if(skuvmap.containsKey(skuv_jo.getString("specItems"))){
                    sku_item=skuvmap.get(skuv_jo.getString("specItems"));
                }else {
                    sku_item=new Sku_item();
                }
                // Every field is read with getString, so a SKU missing any one of them throws and
                // ends parsing, leaving skuvmap with only the SKUs before it.
                sku_item.id=skuv_jo.getString("id");
                sku_item.productId=skuv_jo.getString("productId");
                sku_item.specItems=skuv_jo.getString("specItems");
                sku_item.code=skuv_jo.getString("code");
                sku_item.price=skuv_jo.getString("price");
                sku_item.stock=skuv_jo.getString("stock");
                skuvmap.put(sku_item.specItems,sku_item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
