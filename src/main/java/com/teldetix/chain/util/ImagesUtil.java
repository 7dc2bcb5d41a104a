package com.teldetix.chain.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Working files for photos taken or picked on the publish and profile screens. */
public class ImagesUtil {

    /** A new file path inside SD root + dirName; the dir is created. */
    public static String getPhotopath(String ext, String dirName) {
        File dir = new File(SDUtil.getSDPath() + dirName);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ext).getAbsolutePath();
    }

    /** The one reused file inside SD root + dirName. */
    public static String getOnePhotoPath(String ext, String dirName) {
        File dir = new File(SDUtil.getSDPath() + dirName);
        dir.mkdirs();
        return new File(dir, "photo" + ext).getAbsolutePath();
    }

    /** Deletes dir and everything in it; a missing dir is fine. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }

    /** file:// as is, content:// by its MediaStore path, else a copy in the cache dir. */
    public static File getFileFromMediaUri(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        String path = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // no DATA column here; copy the stream below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path != null && new File(path).exists()) {
            return new File(path);
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        File out = new File(context.getCacheDir(), "media_" + System.currentTimeMillis());
        try {
            copy(in, new FileOutputStream(out));
        } finally {
            in.close();
        }
        return out;
    }

    public static void copyFile(File src, String destPath) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            copy(in, new FileOutputStream(destPath));
        } finally {
            in.close();
        }
    }

    /** Re-encodes src as JPEG, lowering the quality until it fits maxKB, and writes dest (may be src). */
    public static void compressImage(String src, String dest, int maxKB) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxKB && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        OutputStream out = new FileOutputStream(dest);
        try {
            baos.writeTo(out);
        } finally {
            out.close();
        }
    }

    /** Writes the bitmap as PNG for a ".png" path, else as JPEG. */
    public static void saveFile(String path, Bitmap bitmap) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
