/*
 * Serializable list of equipment entries with id, name and type.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.io.Serializable;
import java.util.List;

public class Equipment extends Res implements Serializable {
    public List<Data> data;
    public class Data implements Serializable{
        public String id;
        public String name;
        public String type;
        /**
         * Local selection flag that starts false on each new Data.
         */
        public boolean sel = false;
    }
}
