/*
 * A ViewPager that shows one Picasso-loaded image page per URL and keeps a row of dot ImageViews
 * in step with the selected page. start() builds the dots and an ImageAdapter, then posts the next
 * runnable. That runnable advances one page and posts itself again every interval until stopTimer
 * removes it. Swipes and timer moves both reach showDot through the page-change listener added in
 * the constructor.
 */
package com.teldetix.chain.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

/**
 * Banner carousel: one page per image URL, a row of dots in the given layout, and an automatic
 * move to the next page (back to the first after the last) every interval.
 */
public class PagerGalleryView extends ViewPager {

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }

    private MyOnItemClickListener listener;
    private LinearLayout ovalLayout;
    /**
     * Drawable resource ids for the selected dot and for the other dots.
     */
    private int focusedDot, normalDot;
    private int interval;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            // With one page or none there is nothing to move to, but the runnable still posts
            // itself again. With 3 pages, on page 2 it goes to (2 + 1) % 3 = 0.
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, interval);
        }
    };

    public PagerGalleryView(Context context) {
        this(context, null);
    }

    public PagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * Shows the images of urls and starts the timer; calling it again replaces the images.
     * imageIds would be local images; every caller passes none, so the URLs make the pages.
     */
    public void start(Context context, final String[] urls, int[] imageIds, int intervalMs,
                      LinearLayout ovalLayout, int focusedDot, int normalDot) {
        // Removing any pending run first keeps a second start from leaving two chains of next
        // posted, which would move the pages twice per interval.
        stopTimer();
        this.ovalLayout = ovalLayout;
        this.focusedDot = focusedDot;
        this.normalDot = normalDot;
        this.interval = intervalMs;
        // One dot per URL, so dot i stands for page i. The dots show no image until showDot sets
        // one.
        ovalLayout.removeAllViews();
        for (int i = 0; i < urls.length; i++) {
            ImageView dot = new ImageView(context);
            dot.setPadding(5, 0, 5, 0);
            ovalLayout.addView(dot);
        }
        setAdapter(new ImageAdapter(context, urls));
        // The new adapter starts at page 0, so the first dot is marked here.
        showDot(0);
        postDelayed(next, interval);
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        this.listener = listener;
    }

    public void stopTimer() {
        removeCallbacks(next);
    }

    private void showDot(int position) {
        // Before start there are no dots to update.
        if (ovalLayout == null) {
            return;
        }
        // Every child here is an ImageView added by start. With 3 dots and position 1, dot 1 gets
        // focusedDot and dots 0 and 2 get normalDot.
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            ((ImageView) ovalLayout.getChildAt(i)).setImageResource(i == position ? focusedDot : normalDot);
        }
    }

    private class ImageAdapter extends PagerAdapter {
        private Context context;
        private String[] urls;

        ImageAdapter(Context context, String[] urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's ImageView is also the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso throws on an empty path; a null one leaves the page empty.
            String url = urls[position];
            Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).into(image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at click time, so a listener set after the pages
                        // exist still gets the click.
                        listener.onItemClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
