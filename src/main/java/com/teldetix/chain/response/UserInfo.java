/*
 * Response with the user's name, head image, type, service type and status as strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class UserInfo extends Res {
    public Data data;
    public class Data{
        public String headImg;
        public String name;
        public String serviceType;
        public String status;
        public String type;
    }
}
