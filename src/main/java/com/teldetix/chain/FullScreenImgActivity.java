/*
 * Shows a single image full screen in a zoomable PhotoView, with no title bar or status bar. The
 * image comes from the launching intent: a "img" extra is handed to Picasso, and a "path" extra is
 * read as a local file. If both extras are present, both loads run against the same view.
 */
package com.teldetix.chain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.teldetix.chain.util.StatusBarCompat;
import com.teldetix.chain.view.MyApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoView;

/**
 * 描述：查看大图
 */
public class FullScreenImgActivity extends Activity {
    private PhotoView img_PV;
    private String img;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and the fullscreen flag must be requested before setContentView,
        // because Android rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        MyApplication.getInstance().addActivity(this);
        StatusBarCompat.compat(this);
        img_PV = (PhotoView) findViewById(R.id.img_PV);
        img = getIntent().getStringExtra("img");
        path = getIntent().getStringExtra("path");
        if (img != null) {
            // Picasso loads the image asynchronously, so onCreate returns before this image is
            // shown.
            Picasso.with(this).load(img).into(img_PV);
        }
        if (path != null) {
            Bitmap bm = null;
            try {
                // The file is decoded on the main thread. If the file is missing, the exception is
                // only logged, bm stays null, and null is still passed to the view.
                bm = BitmapFactory.decodeStream(new FileInputStream(new File(path)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            img_PV.setImageBitmap(bm);
        }
    }
}
