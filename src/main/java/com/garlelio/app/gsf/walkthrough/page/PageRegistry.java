package com.garlelio.app.gsf.walkthrough.page;

/**
 * The walkthrough's pages by number; the last page completes the walkthrough.
 */
public final class PageRegistry {

    static final int LAST_PAGE = 7;

    private PageRegistry() {}

    /** Null for a number outside the walkthrough. */
    public static WalkthroughPage create(int index) {
        // Pages run from 0 to LAST_PAGE inclusive, eight in all. Only page 7 is marked done.
        if (index < 0 || index > LAST_PAGE) return null;
        WalkthroughPage page = new WalkthroughPage(index);
        page.done = index == LAST_PAGE;
        return page;
    }
}
