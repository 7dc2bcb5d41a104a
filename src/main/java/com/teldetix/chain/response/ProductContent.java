package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

/**
 * The payload is a single string, not a nested object.
 */
public class ProductContent extends Res{
    //商品富文本
    public String data;
}
