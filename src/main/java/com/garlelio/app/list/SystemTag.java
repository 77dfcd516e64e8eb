package com.garlelio.app.list;

/**
 * Built-in My List filters, each with the label used when tracking it
 */
enum SystemTag implements FilterTracker.Labeled, Tag2 {

    /**
     * These labels are sent as the tracking identifier, so renaming one changes what is reported.
     */
    MY_LIST("my_list"),
    ARCHIVE("archive"),
    FAVORITES("favorites"),
    ANNOTATIONS("highlights"),
    SHARED_TO_ME("shared_to_me"),
    ARTICLES("articles"),
    VIDEOS("videos"),
    IMAGES("images"),
    UNTAGGED("untagged");

    private final String label;

    SystemTag(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

}
