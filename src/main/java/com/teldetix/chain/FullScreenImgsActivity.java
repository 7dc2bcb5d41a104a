/*
 * Pages through the images named in the "list" extra and keeps a page counter up to date.
 * instantiateItem builds one PhotoView per page and loads it with Picasso, from a File for "path"
 * and from the string itself otherwise. destroyItem takes that view out again, and the page
 * listener rewrites the counter on every page change.
 */
package com.teldetix.chain;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看多张大图: pages through the "list" extra, image URLs when "type" is "img" and local file
 * paths when it is "path". Opens at the first image and shows "n/N".
 */
public class FullScreenImgsActivity extends BaseActivity {
    private ArrayList<String> list;
    private boolean isPath;
    private TextView index_TV;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fullscreenimgs;
    }

    @Override
    protected void initView() {
        // The extra is required, because its size is read straight away for the counter and by
        // getCount.
        list = getIntent().getStringArrayListExtra("list");
        // Any other type value, or none at all, means the entries are loaded as URLs.
        isPath = "path".equals(getIntent().getStringExtra("type"));
        index_TV = getView(R.id.index_TV);
        index_TV.setText("1/" + list.size());
        ViewPager img_VP = getView(R.id.img_VP);
        img_VP.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the PhotoView itself as the page key, so comparing
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView img_PV = new PhotoView(container.getContext());
                if (isPath) {
                    Picasso.with(FullScreenImgsActivity.this).load(new File(list.get(position))).into(img_PV);
                } else {
                    Picasso.with(FullScreenImgsActivity.this).load(list.get(position)).into(img_PV);
                }
                // The view is added at full size in both directions, so each image fills the page.
                container.addView(img_PV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return img_PV;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        img_VP.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based; for example, index 2 of five images shows "3/5".
                index_TV.setText((position + 1) + "/" + list.size());
            }
        });
    }
}
