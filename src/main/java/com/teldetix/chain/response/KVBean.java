/*
 * Serializable list of name and value string pairs carried as a Res response payload.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.io.Serializable;
import java.util.List;

public class KVBean extends Res implements Serializable {
    public List<Data> data;
    public class Data implements Serializable{
        public String name;
        public String value;
    }
}
