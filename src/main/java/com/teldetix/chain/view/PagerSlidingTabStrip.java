/*
 * A HorizontalScrollView whose single child is a LinearLayout of TextView tabs; the tab at index i
 * stands for pager page i. setViewPager builds the tabs from the adapter's page titles and
 * registers a page-change listener. Scrolling stores the page and fraction that dispatchDraw reads
 * to place the bar, and selecting a page scrolls the row to its tab. Tapping a tab only sets the
 * pager's current item, so the bar and the row move through that same listener.
 */
package com.teldetix.chain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page title of a ViewPager. Tapping a tab shows its page; a bar
 * under the current tab follows the pager as it moves.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * 3dp converted to pixels once, at construction; on a screen of density 2 it is 6 pixels.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    private int currentPosition;
    /**
     * Written by onPageScrolled and read by dispatchDraw. The offset is the fraction of the way
     * from currentPosition's page to the next one, from 0 up to just under 1.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        // Same colour value as StatusBarCompat's COLOR; setIndicatorColor replaces it.
        indicatorPaint.setColor(0xFF1E81D2);
    }

    /** Builds the tabs from the pager's adapter, which must already be set. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Clearing first lets a repeat call rebuild the tabs instead of appending to them.
        tabsContainer.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFF333333);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The bar starts under the pager's current page, with no slide in progress.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Keep the selected tab in view, centred where the row allows.
                View tab = tabsContainer.getChildAt(position);
                // With the tab at left 400, width 100 and a strip 300 wide, the target is 400 -
                // (300 - 100) / 2 = 300, so the tab shows at 100 to 200 on screen. smoothScrollTo
                // clamps targets below 0 or past the end.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // No tab at currentPosition, as before setViewPager, means no bar is drawn.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between two pages the bar slides towards the next tab.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0) {
            // An offset of 0.25 from a tab spanning 0 to 100 towards one spanning 100 to 250 gives
            // left 25 and right 137.5.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Drawn after the children, along the bottom edge, so the bar lies over the tabs.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
