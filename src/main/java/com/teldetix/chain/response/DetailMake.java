/*
 * Detail payload for one demand: its area, category, equipment list, attached files, quoting
 * companies and terms, with canBid and canConfirm held as strings. The nested types mirror the
 * JSON objects found inside data.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

import java.util.List;

public class DetailMake extends Res {
    public Data data;
    public class OfferCompany{
        public String bidCount;
        public String companyName;
        public String id;
        public String levelName;
        public String price;
        public String status;
        public String userId;
    }

    /**
     * Distinct from the top-level DemandClass response; this one adds a type field.
     */
    public class DemandClass{
        public String id;
        public String name;
        public String type;
    }

    public class MainEquipment{
        public String id;
        public String name;
    }

    public class DemandFile{
        public String id;
        public String path;
    }

    public class Data{
        /**
         * Reuses AllCity's inner CityCode, so area holds only an adcode and a name.
         */
        public AllCity.CityCode area;
        public String bidNumber;
        public String brand;
        public String canBid;
        public String canConfirm;
        public DemandClass demandClass;
        public List<DemandFile> demandFile;
        public String description;
        public String endDate;
        public String id;
        public String kinds;
        public String life;
        public List<MainEquipment> mainEquipment;
        public String number;
        /**
         * One entry per quoting company, with its price, status, level name and bid count.
         */
        public List<OfferCompany> offerCompany;
        public String payment;
        public String progress;
        public String publisher;
        public String startDate;
        public String term;
        public String title;
        public String type;
    }
}
