/*
 * Paged list of published product entries, each with status and display name, price, evaluates
 * count, and canEdit and canShipment flags as strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class PublishProduct extends Res {
    public Data data;
    public class Content{
        public String canEdit;
        public String canShipment;
        public String evaluates;
        public String id;
        public String img;
        public String price;
        public String status;
        public String statusName;
        public String title;
    }

    public class Data{
        public List<Content> content;
        public String hasNext;
    }
}
