/*
 * Response with express company, express number and shipment type strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class WLinfo extends Res {
    public Data data;
    public class Data{
        public String expressCompany;
        public String expressNo;
        public String shipmentType;
    }
}
