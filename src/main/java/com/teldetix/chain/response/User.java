/*
 * Response with user id, name, head image, type and type name, plus a token string.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class User extends Res {
    public Data data;
    public class Data{
        public String headImg;
        public String name;
        public String token;
        public String type;
        public String typeName;
        public String userId;
    }
}
