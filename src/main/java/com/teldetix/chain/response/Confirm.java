/*
 * Order confirmation payload: one delivery address, the line items with price, quantity, sku and
 * stock flags, and a total, all held as strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Confirm extends Res {
    public Data data;
    public class Address {
        public String address;
        public String consigner;
        public String id;
        public String isDefault;
        public String mobile;
    }

    /**
     * Also reused as the item type of OrderDetail's item list.
     */
    public class Items {
        public String img;
        public String isOutStock;
        public String isUnShow;
        public String num;
        public String price;
        public String productId;
        public String productTitle;
        public String skuId;
        public String skuTitle;
    }

    public class Data {
        public Address address;
        public List<Items> items;
        public String total;
    }
}
