/*
 * Paged list of messages, each with title, content, creation time and status, plus a hasNext
 * string for the page.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Message extends Res {
    public Data data;
    public class Content{
        public String content;
        public String createTime;
        public String id;
        public String status;
        public String title;
    }

    public class Data{
        public List<Content> content;
        public String hasNext;
    }
}
