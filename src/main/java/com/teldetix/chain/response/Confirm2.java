/*
 * Confirmation payload for buying a single product: a delivery address plus the product's id,
 * title, image, price, cost price, userName and a canBuy flag.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class Confirm2 extends Res {
    public Data data;

    public class Address {
        public String address;
        public String consigner;
        public String id;
        public String isDefault;
        public String mobile;
    }

    public class Data {
        public Address address;
        public String canBuy;
        public String costPrice;
        public String id;
        public String img;
        public String price;
        public String title;
        public String userName;
    }
}
