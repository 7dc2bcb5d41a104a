/*
 * Gives the external storage root as an absolute path, and tells whether that storage is in the
 * MEDIA_MOUNTED state, which means it can be read and written.
 */
package com.teldetix.chain.util;

import android.os.Environment;

public class SDUtil {

    /** Root of the external storage, ending with "/". */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
