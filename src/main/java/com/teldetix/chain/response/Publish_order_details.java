/*
 * Detail of one order, like OrderDetail2 but with shipmentType and without countdown, holding
 * product, receiver, price, order numbers and status fields.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class Publish_order_details extends Res{
    public Data data;

    public class Data{
        public String createTime;
        public String id;
        public String img;
        public String orderNo;
        public String orderPrice;
        public String outTradeNo;
        public String productId;
        public String productTitle;
        public String receiverAddress;
        public String receiverMobile;
        public String receiverName;
        public String shipmentType;
        public String status;
        public String statusName;
        public String userName;
    }
}
