/*
 * Response whose only payload is a single string held in data.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class Alipay extends Res{
    public String data;
}
