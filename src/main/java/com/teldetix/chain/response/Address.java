/*
 * Holds a list of address entries, each with consigner, mobile, address, id and isDefault, as a
 * Res response payload.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.io.Serializable;
import java.util.List;

public class Address extends Res{
    public List<Data> data;
    public class Data implements Serializable {
        public String address;
        public String consigner;
        public String id;
        public String isDefault;
        public String mobile;
    }
}
