/*
 * Product detail payload with seller info, prices, images, content and a canBuy flag, plus
 * evaluations that each carry their own list of Children replies.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Product2Details extends Res {
    public Data data;
    /**
     * A reply nested under an Evaluate, with parent and targetId links held as strings.
     */
    public class Children{
        public String becomment;
        public String becommentName;
        public String content;
        public String createTime;
        public String creator;
        public String creatorName;
        public String headImg;
        public String id;
        public String parent;
        public String targetId;
    }
    /**
     * Differs from ProductDetails.Evaluate by having creator fields and nested replies instead of
     * name and explain.
     */
    public class Evaluate{
        public List<Children> children;
        public String content;
        public String createTime;
        public String creator;
        public String creatorName;
        public String headImg;
        public String id;
        public String targetId;
    }

    public class Data{
        public String canBuy;
        public String content;
        public String costPrice;
        public List<Evaluate> evaluateList;
        public String evaluates;
        public List<String> imgArray;
        public String price;
        public String title;
        public String userHeadImg;
        public String userId;
        public String userName;
    }
}
