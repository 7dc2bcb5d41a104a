/*
 * Response returning the id and order number of a created order.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class CreateOrder extends Res{
    public Data data;
    public class Data{
        public String id;
        public String orderNo;
    }
}
