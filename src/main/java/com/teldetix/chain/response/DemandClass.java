/*
 * Serializable list of demand categories, each an id and name pair, as a Res response.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.io.Serializable;
import java.util.List;

public class DemandClass extends Res implements Serializable {
    public List<Data> data;
    public class Data implements Serializable{
        public String id;
        public String name;
    }
}
