/*
 * Carries version update details: title, content, url, version code and name, and an isUpdate
 * flag, all as strings.
 */
package com.teldetix.chain.response;

import com.teldetix.chain.network.Res;

public class AppVersion extends Res{
    public Data data;
    public class Data{
        public String content;
        public String isUpdate;
        public String title;
        public String url;
        public String versionCode;
        public String versionName;
    }
}
