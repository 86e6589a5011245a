/*
 * Plain holder for the position of one page. The setters store values without checking them, so
 * callers must keep page at 1 or more and set both flags themselves.
 */
package com.elvator.rmbread.ocr.entity;

/**
 * Position of one page in a paged list; pages start at 1.
 */
public class Pagination {
    private int page;
    private boolean hasNext;
    private boolean hasPrev;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isHasPrev() {
        return hasPrev;
    }

    public void setHasPrev(boolean hasPrev) {
        this.hasPrev = hasPrev;
    }
}
