package com.teldetix.chain.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtil {

    /** Opens the downloaded APK in the package installer. */
    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isHasSdcard() {
        return SDUtil.isHasSdcard();
    }

    /** True when the external storage has at least sizeMiB MiB free. */
    public static boolean isAvaiableSpace(int sizeMiB) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return free >= (long) sizeMiB * 1024 * 1024;
    }

    /** Creates relDir (with its parents) under the SD card root. */
    public static File createSDDir(String relDir) {
        File dir = new File(SDUtil.getSDPath() + relDir);
        dir.mkdirs();
        return dir;
    }
}
