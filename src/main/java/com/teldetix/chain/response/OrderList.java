/*
 * Paged list of orders: each content entry has order number, price, status, total count and its
 * own Items list with per-item price, quantity and total price.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class OrderList extends Res{
    public Data data;
    /**
     * Separate from Confirm.Items; this one adds totalPrice and has no skuId or stock flags.
     */
    public class Items{
        public String img;
        public String num;
        public String price;
        public String productId;
        public String productTitle;
        public String skuTitle;
        public String totalPrice;
    }

    public class Content{
        public String id;
        public List<Items> items;
        public String orderNo;
        public String orderPrice;
        public String status;
        public String totalNum;
    }

    public class Data{
        public List<Content> content;
        public String hasNext;
    }
}
