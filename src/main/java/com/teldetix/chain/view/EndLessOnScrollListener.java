package com.teldetix.chain.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when a downward scroll reaches the last item. It fires again only after
 * the item count has changed (a page was added, or the list was refreshed).
 */
public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    // Item count at the last onLoadMore; -1 before the first.
    private int loadedAt = -1;

    public EndLessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        if (count < loadedAt) {
            // The list was cleared for a refresh: start over.
            loadedAt = -1;
        }
        // dy is 0 for the call RecyclerView makes after a layout; only a real scroll counts.
        if (dy > 0 && count > loadedAt
                && layoutManager.findLastVisibleItemPosition() >= count - 1) {
            loadedAt = count;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
