/*
 * Serializable list of level records, each with name, description, price, reset count, status with
 * its display text, and creation and update times.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.io.Serializable;
import java.util.List;

public class Level extends Res implements Serializable {
    public List<Data> data;


    public class Data implements Serializable {
        public String createTime;
        public String description;
        public String id;
        public String name;
        public String price;
        public String resetCount;
        public String status;
        public String statusStr;
        public String updateTime;
    }
}
