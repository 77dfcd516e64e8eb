package com.garlelio.app.list.view.cell.draw;

import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.SparseArray;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.attribution.Attribution;
import com.garlelio.util.android.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * For rendering the names of those who shared a link
 */
public class AttributionTextBlock extends TextBlock {

    /**
     * Shared static buffers are reused by every construction. The list from getSharerNames and the
     * arrays from getRowSizes are only valid until the next call.
     */
    private static SparseArray<int[]> rowSizeCache;

    private static ArrayList<String> sharerNames = new ArrayList<>();
    private static Set<String> uniqueNames = new LinkedHashSet<>();
    /**
     * Read once, when the class is first loaded.
     */
    private static Resources resources = App.getApp().getContext().getResources();
    private static String sharedByLabel = App.getStringResource(R.string.nm_shared_by);
    private static String andLabel = App.getStringResource(R.string.nm_and);

    public AttributionTextBlock(List<Attribution> attribution, Rect bounds, TextPaint paint,
                                float spacing, int minWidth, boolean alwaysPrefixLabel) {
        super(buildSummary(getSharerNames(attribution), bounds.right - bounds.left, paint, minWidth, alwaysPrefixLabel), bounds, paint, spacing, minWidth);
    }

    private static List<String> getSharerNames(List<Attribution> attribution) {
        sharerNames.clear();
        for (Attribution a : attribution) {
            sharerNames.add(String.valueOf(a.getTitle()));
        }
        return sharerNames;
    }

    /**
     * Fits the names on one line within min(width, minWidth). When the last flag is true, the text
     * starts with sharedByLabel, and on overflow the build is repeated once without it. shareNames
     * is rewritten in place. At least one name is required, since with none index[0] is out of
     * bounds.
     */
    private static String buildSummary(List<String> shareNames, int width, TextPaint paint, int minWidth, boolean unlimitedWidth) {
        int max = minWidth > 0 ? Math.min(width, minWidth) : width;
        if (max == 0) {
            return "";
        }
        max += DensityUtils.dpToPx(2f);

        // Remove duplicate names, keeping their order.
        {
            uniqueNames.clear();
            uniqueNames.addAll(shareNames);
            shareNames.clear();
            shareNames.addAll(uniqueNames);
            uniqueNames.clear();
        }
        
        int shares = shareNames.size();
        String text = null;
        boolean overflow = false;
        {
            // Lookup the indexes of each name in the text for truncating
            int[] index = getRowSizes(shares);

            index[0] = 0;
            text = unlimitedWidth ? sharedByLabel + ' ' : "";
            text += shareNames.get(0);

            if (paint.measureText(text) > max ) {
                overflow = true;
            } else {

                // See how many names fit, stopping at the max width
                for (int i = 1; i < shares; i++) {
                    // index[i] is the text length before name i's separator, so substring(0,
                    // index[m]) keeps exactly the first m names.
                    index[i] = text.length();
                    String next = text + (i == shares - 1 ? ' ' + andLabel + ' ' : ", ");
                    next += shareNames.get(i);

                    if (paint.measureText(next) > max) {
                        String summary = next;

                        // Calculate the name of truncated remainders, e.g. "and 2 other(s)"
                        for (int m = i; m > 0; m--) {
                            // Example: with 5 names where the third does not fit, m = 2 tries two
                            // names plus the count 3, then m = 1 tries one name plus the count 4.
                            int remainder = shares - m;
                            summary = text.substring(0, index[m]) + getOtherCountText(remainder, resources);

                            if (paint.measureText(summary) <= max) {
                                // Found the longest name we can fit in
                                break;
                            } else {

                                //Can't fit even a single name and the remainder text
                                //Try a shorter remainder text
                                if (m == 1) {
                                    // This shorter form is only a fallback, since overflow still
                                    // triggers the retry or truncation below.
                                    summary = text.substring(0, index[m]) + " " + andLabel + ' ' + remainder;
                                    overflow = true;
                                }
                            }
                        }
                        text = summary;
                        break;
                    }
                    text = next;
                }
            }
        }

        if (overflow) {

            if (unlimitedWidth) {
                // Try again without the "Shared by" label
                // since it may take up space.
                return buildSummary(shareNames, width, paint, minWidth, false);
            } else {
                // Truncate the remaining text down some so that we can fit one line
                // with an ellipsis
                int len = text.length();
                String truncated = "";
                // Removes one character at a time and appends "...". A text of one character skips
                // the loop and yields an empty string.
                for (; len > 1; len--) {
                    truncated = text.substring(0, len) + "...";
                    if (paint.measureText(truncated) <= max) {
                        // simple truncation works best
                        break;
                    } else {
                        // still too long, try shorter
                        if (len == 2) {
                            // just give up at this point, rather have nothing
                            // than one or two characters and an ellipsis
                            return "";
                        }
                    }
                }
                return truncated;
            }
        }

        return text;
    }

    private static String getOtherCountText(int count, Resources resources) {
        return resources.getQuantityString(R.plurals.nm_and_x_other, count, count);
    }

    private static int[] getRowSizes(int size) {
        if (rowSizeCache == null) {
            rowSizeCache = new SparseArray<>();
        }
        // One array is cached per name count and zero-filled on reuse. The retry in buildSummary
        // gets the same array back, after the first pass is done with it.
        int[] a = rowSizeCache.get(size);
        if (a == null) {
            a = new int[size];
            rowSizeCache.put(size, a);
        } else {
            Arrays.fill(a, 0);
        }
        return a;
    }
}
