package com.garlelio.sdk.item;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.garlelio.util.android.text.PlainStyleSpan;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Various text attributes of an Item.
 */
public class ItemText {

    /**
     * Order in search results (package class use)
     */
    private int rank;

    /**
     * Plain text description (package class use)
     */
    private SpannableStringBuilder excerpt;

    /**
     * Item title (package class use)
     */
    private SpannableStringBuilder title;

    /**
     * Display text of the search result (package class use)
     */
    private SpannableStringBuilder text;

    /**
     * The highlighted portion of the text.
     */
    private SpannableStringBuilder highlight;

    /**
     * List of tags assigned in search results (package class use)
     */
    private ArrayList<String> tags;

    /**
     * Representation of this items text but without highlighting done for matched queries.
     */
    private SpannableStringBuilder fallbackText;


    /**
     * Create an empty instance. Package entry point.
     */
    protected ItemText() { }

    /**
     * Copy constructor. Copies the tags list, the text values are shared. Package class use.
     */
    protected ItemText(ItemText other) {
        // Text values are shared with the source, so mutating a builder here also changes it in
        // the copy; only the tags list is independent.
        rank = other.rank;
        excerpt = other.excerpt;
        title = other.title;
        text = other.text;
        // A fresh list keeps a later setTags or clear on one copy from affecting the other's tags.
        tags = other.tags != null ? new ArrayList<>(other.tags) : null;
        highlight = other.highlight;
        fallbackText = other.fallbackText;
    }

    protected void setRank(int r) { rank = r; }

    public void clear() {
        rank = 0;
        title = null;
        excerpt = null;
        text = null;
        highlight = null;
        tags = null;
        fallbackText = null;
    }

    /**
     * Check if a rank or any text is present.
     *
     * @return True if we have a rank or any text.
     */
    public boolean hasAnyContent() {
        // A rank of 0 counts as no rank, so an instance with only rank 0 and no text reports no
        // content.
        return rank != 0 || hasAnyText();
    }

    public boolean hasAnyText() {
        // fallbackText is left out because it is only a cache built from the item's full text, not
        // content of its own.
        return title!=null || excerpt!=null || text!=null || highlight!=null || hasTags();
    }

    /**
     * Set the title.
     *
     */
    protected void setTitle(String value) {
        title = htmlToSpannable(value);
    }

    /**
     * Set the display text of the search result. The highlighted portion of it is kept
     * separately as the highlight.
     *
     */
    protected void setText(String value) {
        // Passing null here leaves text null and the next line throws, so callers must pass
        // non-null text.
        text = htmlToSpannable(value);

        // Set highlight as a subset of the text using the highlighted portion as the window.
        String plainText = text.toString();
        String highlighted = Item2.extractHighlight(plainText);
        // If the extracted highlight is not found, indexOf returns -1 and subSequence throws, so
        // extractHighlight must return a substring of the plain text.
        int highlightIndex = plainText.indexOf(highlighted);
        int highlightEnd = highlightIndex + highlighted.length();
        // The copy keeps the spans inside the window, so existing plain styling carries into the
        // highlight.
        highlight = new SpannableStringBuilder(text.subSequence(highlightIndex, highlightEnd));

        // Add a plain style span over the whole highlight if it does not have one yet.
        if (highlight.getSpans(0, highlight.length(), PlainStyleSpan.class).length == 0) {
            PlainStyleSpan s = new PlainStyleSpan();
            // Inclusive on both ends so text inserted at either edge of the highlight also gets
            // the plain style.
            highlight.setSpan(s, 0, highlight.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    protected void setExcerpt(String value) {
        excerpt = htmlToSpannable(value);
    }

    protected void setTags(String value) {
        // Each call replaces any earlier tags with a single-element list holding this one tag.
        String tag = htmlToSpannable(value).toString();
        tags = new ArrayList<>(1);
        tags.add(tag);
    }

   /**
     * Get the excerpt for the item.
     *
     */
    public Spanned getExcerpt() {
        return excerpt;
    }

    /**
     * Get the title for the item.
     *
     */
    public Spanned getTitle() {
        return title;
    }

    /**
     * Get the text presentation of the item that matches the current search query.
     *
     */
    public Spanned getDisplayText(Item2 item) {
        // If there's no search text, then we have no search text to show!
        if (highlight == null) {
            return null;
        }

        // If the full text matches, then return the cached highlight otherwise construct a new
        // representation off of the full text that has plain style span to cancel default spans
        String city = item.getFullText();
        // Compares the item's full text against the highlight by character content; a match lets
        // the cached highlight with its spans be reused.
        if (StringUtils.equals(city, highlight)) {
            return highlight;
        }
        // fallbackText is rebuilt only when the full text changed, so repeated calls with the same
        // item return the same instance.
        if (!StringUtils.equals(city, fallbackText)) {
            fallbackText = new SpannableStringBuilder(city);
            PlainStyleSpan s = new PlainStyleSpan();
            fallbackText.setSpan(s, 0, fallbackText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return fallbackText;
    }

    /**
     * Order in search results (package class use)
     */
    public int getRank() {
        return rank;
    }

    /**
     * Returns true if this particular search result has tags.
     *
     */
    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    /**
     * Check if the item contains this tag as a result of a tag search.
     *
     * @return True if the item contains the tag or false otherwise.
     */
    public boolean containsTag(String tagName) {
        if (!hasTags()) return false;
        for (String t : tags) {
            // Each tag is compared with i.b against the given name; a null tagName is passed
            // through as is.
            if (StringUtils.equalsIgnoreCase((CharSequence) tagName, (CharSequence) t)) return true;
        }
        return false;
    }


    /**
     * Whether this item only has a title
     */
    public boolean hasTitleOnly() {
        // A title with an empty tags list still counts as title only, since hasTags is false for
        // an empty list.
        return title != null && excerpt==null && text == null && highlight == null && !hasTags();
    }


    private static SpannableStringBuilder htmlToSpannable(String html) {
        if (html == null) return null;

        // Use build package method to convert html to a spanned using the default converter
        Spanned rawSpan = Html.fromHtml(html);

        // Iterate spans removing styles that we do not support.
        SpannableStringBuilder text = new SpannableStringBuilder(rawSpan);
        int l = text.length();
        for (StyleSpan span : text.getSpans(0, l, StyleSpan.class)) {

            // Replace all italic styles with our private PlainStyleSpan
            int style = span.getStyle();
            // Only italic and bold-italic spans are swapped out; plain bold spans stay as they
            // are.
            if (style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC) {
                PlainStyleSpan s = new PlainStyleSpan();
                // The new span takes the exact range of the old one before it is removed, since
                // its bounds can no longer be read once it is gone.
                text.setSpan(s, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // Remove the replaced span.
                text.removeSpan(span);

            }
        }
        return text;
    }
}
