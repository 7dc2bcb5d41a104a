/*
 * Parses a JSON text of regions into a flat list and two lookup maps of child regions, each entry
 * becoming a CityCode of adcode and name. fromString must run before the fields are read, since
 * each stays null until built there. It fills ps from array p, then pcs from object c, then cds
 * from object d, in that order.
 */
package com.teldetix.chain.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCity implements Serializable {

    public ArrayList<CityCode>ps;
    /**
     * Keyed by each property name of object c; each value is the CityCode list from that key's
     * array, in array order.
     */
    public HashMap<String ,ArrayList<CityCode>>pcs;
    public HashMap<String ,ArrayList<CityCode>>cds;
    /**
     * As a non-static inner class, a serialized CityCode also writes its enclosing AllCity with
     * all three collections.
     */
    public class CityCode implements Serializable{
        public String adcode;
        public String name;
    }

    public void fromString(String s){
        try {
            JSONObject jo=new JSONObject(s);

            ps=new ArrayList<>();
            JSONArray p=jo.getJSONArray("p");
            for(int i=0;i<p.length();i++){
                JSONObject joo=p.getJSONObject(i);
                CityCode pcc=new CityCode();
                pcc.adcode=joo.getString("adcode");
                pcc.name=joo.getString("name");
                ps.add(pcc);
            }

            JSONObject c=jo.getJSONObject("c");
            pcs=new HashMap<>();
            Iterator<String> provinceCodes=c.keys();
            while (provinceCodes.hasNext()){
                String key=provinceCodes.next();
                ArrayList<CityCode>cs;
                if(pcs.containsKey(key)){
                    cs= pcs.get(key);
                }else {
                    cs=new ArrayList<>();
                }
                JSONArray pcode=c.getJSONArray(key);
                for(int j=0;j<pcode.length();j++){
                    JSONObject ccco=pcode.getJSONObject(j);
                    CityCode ccc=new CityCode();
                    ccc.adcode=ccco.getString("adcode");
                    ccc.name=ccco.getString("name");
                    cs.add(ccc);
                }
                pcs.put(key,cs);
            }

            JSONObject d=jo.getJSONObject("d");
            Iterator<String> cityCodes=d.keys();
            cds=new HashMap<>();
            while (cityCodes.hasNext()){
                String key=cityCodes.next();
                ArrayList<CityCode>ds;
                if(cds.containsKey(key)){
                    ds= cds.get(key);
                }else {
                    ds=new ArrayList<>();
                }
                JSONArray dcode=d.getJSONArray(key);
                for(int j=0;j<dcode.length();j++){
                    JSONObject dcco=dcode.getJSONObject(j);
                    CityCode dcc=new CityCode();
                    dcc.adcode=dcco.getString("adcode");
                    dcc.name=dcco.getString("name");
                    ds.add(dcc);
                }
                cds.put(key,ds);
            }

        } catch (JSONException e) {
            // A JSONException ends parsing and is only printed, so fields built before the failure
            // keep their values and later ones stay null. For example, a missing d leaves cds null
            // while ps and pcs are filled.
            e.printStackTrace();
        }
    }
}
