/*
 * Paged list of information entries, each with id, image, title, type and update time, plus a
 * hasNext string.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class InfoBean extends Res{
    public Data data;
    public class Content{
        public String id;
        public String img;
        public String title;
        public String type;
        public String updateTime;
    }

    public class Data{
        public List<Content> content;
        public String hasNext;
    }
}
