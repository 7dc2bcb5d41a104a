/*
 * Static configuration read across the app: a test flag, an AES key, server base addresses and a
 * download folder.
 */
package com.teldetix.chain.util;

import android.os.Environment;

public class AppConfig {

    public static final boolean Test = false;

    /**
     * AES加密密码
     */
    public static String AES_PASSWORD = "YOUR_AES_KEY_16B";

    /**
     * 服务器地址
     */
    public static final String HOST = System.getProperty("chain.host", "http://203.0.113.10/app");
    public static final String TLGW = "http://203.0.113.10/app";


    /**
     * 路径
     */
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/tielian/download/";

}
