/*
 * Response listing cart entries, each with product and sku ids and titles, image, price and
 * quantity as strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class ShopCart extends Res{
    public List<Data> data;
    public class Data{
        public String img;
        public String num;
        public String price;
        public String productId;
        public String productTitle;
        public String skuId;
        public String skuTitle;
    }
}
