/*
 * Detail of a single-product order: product id, title and image, orderNo and outTradeNo, price,
 * receiver details, status with display name, countdown and user name.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class OrderDetail2 extends Res{
    public Data data;
    public class Data{
        public String countdown;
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
        public String status;
        public String statusName;
        public String userName;
    }
}
