/*
 * Response listing groups, each with id, name and a newList of entries holding id, image and
 * title.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class ShopPop extends Res {
    public List<Data> data;
    public class NewShop{
        public String id;
        public String img;
        public String title;
    }

    public class Data{
        public String id;
        public String name;
        public List<NewShop> newList;
    }
}
