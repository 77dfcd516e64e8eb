package com.garlelio.app.gsf.walkthrough.page;

/**
 * One entry of a walkthrough page: a profile suggested to follow, with how to draw it.
 */
public class PageItem {
    /**
     * All fields are final, so an item never changes once built.
     */
    public final String fb;
    public final String cell;
    public final String fill;
    public final String type;
    public final String profileUrl;
    public final String profileName;
    public final boolean recommended;
    public final String treatment;
    public final String hash;

    /**
     * Stores the values as given without checking them, so any String field may be null.
     */
    public PageItem(String fb, String cell, String fill, String type, String profileUrl, String profileName, boolean recommended, String treatment, String hash) {
        this.fb = fb;
        this.cell = cell;
        this.fill = fill;
        this.type = type;
        this.profileUrl = profileUrl;
        this.profileName = profileName;
        this.recommended = recommended;
        this.treatment = treatment;
        this.hash = hash;
    }
}
