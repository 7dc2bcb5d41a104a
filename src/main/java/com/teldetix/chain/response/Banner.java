/*
 * Response listing banner entries, each with id, image, title, url and a showTime value.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Banner extends Res {
    public List<Data> data;
    public class Data{
        public String id;
        public String img;
        public String showTime;
        public String title;
        public String url;
    }
}
