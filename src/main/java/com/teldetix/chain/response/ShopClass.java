/*
 * Builds a category tree from a flat JSON array linked by parent id. formJson reads sc and msg,
 * then hands the data array to jiexi. jiexi appends items whose parentId equals the given id and
 * recurses into each with that item's id, so top-level items are those without a parentId.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.ResSelf;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopClass extends ResSelf implements Serializable{
    public  String sc;
    public  String msg;
    /**
     * Created with the object and appended to by formJson, so a second formJson call adds to the
     * existing entries.
     */
    public ArrayList<Data> allData=new ArrayList<>();

    public class Data implements Serializable{
        public String id;
        public String name;
        public String parentId;
        public ArrayList<Data> list;
    }

    @Override
    public void formJson(String json) {
     //json解析方法
        try {
            JSONObject jo=new JSONObject(json);
            sc=jo.getString("sc");
            msg=jo.getString("msg");
            JSONArray ja=jo.getJSONArray("data");
            jiexi(ja,"",allData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole array on every call, so n items cost roughly n squared lookups. For
     * [{id:1},{id:2,parentId:1}] it yields item 1, whose list holds item 2.
     */
    public  void jiexi(JSONArray ja, String id,ArrayList<Data> list) throws JSONException {
        for(int i=0;i<ja.length();i++){
            JSONObject jo=ja.getJSONObject(i);
            String parentId="";
            if(jo.has("parentId")){
                parentId = jo.getString("parentId");
            }
            if(parentId.equals(id)){
                Data data=new Data();
                data.id=jo.getString("id");
                data.name=jo.getString("name");
                data.list=new ArrayList<>();
                list.add(data);
                jiexi(ja,data.id,data.list);
            }
        }
        if(list.size()==0){
        }
    }
}
