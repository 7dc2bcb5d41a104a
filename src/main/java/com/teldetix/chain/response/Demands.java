/*
 * Paged list of demands, each with title, class name, description, start and end dates and
 * progress, plus a hasNext string for the page.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Demands extends Res {
    public Data data;
    public class Content{
        public String className;
        public String description;
        public String endDate;
        public String id;
        public String progress;
        public String startDate;
        public String title;
    }

    public class Data{
        public List<Content> content;
        public String hasNext;
    }
}
