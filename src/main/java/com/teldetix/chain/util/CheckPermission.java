/*
 * Checks a set of runtime permissions against what the app currently holds.
 */
package com.teldetix.chain.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class CheckPermission {

    private final Context context;

    public CheckPermission(Context context) {
        // Keeps the application context, so the helper holds no reference to the Activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    /** True when at least one of the permissions is not granted yet. */
    public boolean permissionSet(String[] permissions) {
        // Stops at the first missing permission; an empty array returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
