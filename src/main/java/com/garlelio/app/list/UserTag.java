package com.garlelio.app.list;

/**
 * A My List filter for one of the user's own tags. Two UserTags with the same name are equal, so
 * one can key counts and selections.
 */
class UserTag implements FilterTracker.Labeled, Tag2 {

    public final String name;
    public final CharSequence label;

    UserTag(String name) {
        this.name = name;
        this.label = name;
    }

    /** Tracking reports user tags under one label, without the tag's name. */
    @Override
    public String getLabel() {
        return "tag";
    }

    @Override
    public boolean equals(Object o) {
        // Compares the name only. The label is left out of equality, which keeps equals consistent
        // with hashCode.
        return o instanceof UserTag && name.equals(((UserTag) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
