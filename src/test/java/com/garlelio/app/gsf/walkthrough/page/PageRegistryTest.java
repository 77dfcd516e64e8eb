package com.garlelio.app.gsf.walkthrough.page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageRegistryTest {

    @Test
    public void onlyTheLastPageCompletesTheWalkthrough() {
        assertFalse(PageRegistry.create(0).getDone());
        assertTrue(PageRegistry.create(PageRegistry.LAST_PAGE).getDone());
        // Pages past the last and before the first come back as null, not an exception.
        assertNull(PageRegistry.create(PageRegistry.LAST_PAGE + 1));
        assertNull(PageRegistry.create(-1));
    }

    @Test
    public void keysPickTheirFixedPages() {
        assertTrue(WalkthroughPage.fromKey(3, "beta_intro").getDone());
        assertFalse(WalkthroughPage.fromKey(7, "see_apps").getDone());
    }
}
