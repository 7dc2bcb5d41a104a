/*
 * Holds one address record with province, city and area codes and names alongside consigner,
 * mobile and isDefault, as a Res response payload.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class AddressInfo extends Res{
    public Data data;
    public class Data{
        public String adcode;
        public String address;
        public String adname;
        public String citycode;
        public String cityname;
        public String consigner;
        public String id;
        public String isDefault;
        public String mobile;
        public String provcode;
        public String provname;
    }
}
