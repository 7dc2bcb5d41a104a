/*
 * Detail of one multi-item order: receiver details, order and product prices, status with display
 * name, countdown, and line items.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class OrderDetail extends Res{
    public Data data;
    public class Data{
        public String countdown;
        public String createTime;
        public String id;
        /**
         * Shares Confirm's item type, so a change there affects both payloads.
         */
        public List<Confirm.Items> items;
        public String orderNo;
        public String orderPrice;
        public String productsPrice;
        public String receiverAddress;
        public String receiverMobile;
        public String receiverName;
        public String status;
        public String statusName;
    }
}
