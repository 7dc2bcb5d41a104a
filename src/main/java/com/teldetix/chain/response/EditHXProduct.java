/*
 * Payload for editing a product: title, content, price and cost price, image list, second-level
 * class id and name, and an Area record.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class EditHXProduct extends Res{
    public Data data;
    /**
     * Carries more location detail than AllCity.CityCode, including center, level and province and
     * city codes and names.
     */
    public class Area{
        public String adcode;
        public String center;
        public String citycode;
        public String cityname;
        public String level;
        public String name;
        public String provcode;
        public String provname;
    }
    public class Data{
        public Area area;
        public String content;
        public String costPrice;
        public String id;
        public List<String> imgArray;
        public String price;
        public String secondClass;
        public String secondClassName;
        public String title;
    }
}
