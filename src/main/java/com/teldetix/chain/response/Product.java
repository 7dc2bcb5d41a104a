/*
 * Paged product list: each content entry holds id, title, image, price, sales and evaluates as
 * strings, plus a hasNext string.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Product extends Res {
    public Data data;
    public class Content {
        public String evaluates;
        public String id;
        public String img;
        public String price;
        public String sales;
        public String title;
    }

    public class Data {
        public List<Content> content;
        public String hasNext;
    }
}
