/*
 * Response carrying a list of strings as its data payload.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Upload extends Res {
    public List<String> data;
}
