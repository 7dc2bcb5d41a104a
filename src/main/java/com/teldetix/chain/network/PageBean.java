package com.teldetix.chain.network;

/** Paging of a list request: sent as page and size. */
public class PageBean {
    public int pageNum = 1;
    public String pageSize = "10";

    public void setNextPage() {
        pageNum += 1;
    }

    /** Steps back after a next page failed to load, so that the same page is asked for again. */
    public void setPrePage() {
        if (pageNum > 1) pageNum -= 1;
    }

    public void restorePage() {
        pageNum = 1;
    }
}
