/*
 * Company profile payload: name, address, description, telephone, url, licence image, image list,
 * level name, bid count and a list of equipment id and name pairs.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class Qyinfo extends Res{
    public Data data;
    public class CompanyEquipment{
        public String id;
        public String name;
    }

    public class Data{
        public String bidCount;
        public String companyAdress;
        public String companyDesc;
        public List<CompanyEquipment> companyEquipment;
        public List<String> companyImgs;
        public String companyLegal;
        public String companyLicenseImg;
        public String companyName;
        public String companyTel;
        public String companyUrl;
        public String id;
        public String levelName;
    }
}
