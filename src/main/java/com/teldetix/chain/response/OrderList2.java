/*
 * Paged list of single-product orders, each with one product id, title and image, order number,
 * price, and status with display name.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class OrderList2 extends Res{
    public Data data;

    public class Content{
        public String id;
        public String img;
        public String orderNo;
        public String orderPrice;
        public String productId;
        public String productTitle;
        public String status;
        public String statusName;
    }

    public class Data{
        public List<Content> content;
        public String hasNext;
    }
}
