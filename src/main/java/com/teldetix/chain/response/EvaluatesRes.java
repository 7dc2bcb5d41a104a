/*
 * Paged evaluations response that reuses ProductDetails.Evaluate as its entry type, plus evaluates
 * and hasNext strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class EvaluatesRes extends Res{
    public Data data;
    public class Data{
        public List<ProductDetails.Evaluate> content;
        public String evaluates;
        public String hasNext;
    }
}
