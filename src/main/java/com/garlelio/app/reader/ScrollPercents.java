/*
 * Gives how far a reader web view is scrolled, and how far down its visible area reaches, as whole
 * percentages of its scaled content height. With scrollY 500, height 1000, content height 2000 and
 * scale 1.5, scrollPercent is round(500/3000*100) = 17 and visiblePercent is round(1500/3000*100)
 * = 50.
 */
package com.garlelio.app.reader;

/**
 * Scroll and visible percentages of a reader web view.
 */
public class ScrollPercents {

    public static int scrollPercent(ReaderWebView view) {
        return Math.round((float) view.getScrollY() /
                ((float) view.getContentHeight() * view.getScale()) * 100);
    }

    public static int visiblePercent(ReaderWebView view) {
        return Math.round((float) (view.getScrollY() + view.getHeight()) /
                ((float) view.getContentHeight() * view.getScale()) * 100);
    }

}
