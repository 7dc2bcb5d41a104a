/*
 * Product detail payload: title, content, price and cost price, seller, canBuy flag, an evaluation
 * list, and two image lists, imgArray and imgSourceArray.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class ProductDetails extends Res {
    public Data data;
    /**
     * Also the entry type of EvaluatesRes, so fields added here appear in both responses.
     */
    public class Evaluate{
        public String content;
        public String createTime;
        public String explain;
        public String headImg;
        public String id;
        public String name;
    }
    public class Data{
        public String canBuy;
        public String content;
        public String costPrice;
        public List<Evaluate> evaluateList;
        public String evaluates;
        public List<String> imgArray;
        public List<String> imgSourceArray;
        public String price;
        public String title;
        public String userHeadImg;
        public String userId;
        public String userName;
    }
}
