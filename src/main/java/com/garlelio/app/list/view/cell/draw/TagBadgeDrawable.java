/*
 * Draws an optional topic badge followed by tag badges as rounded rectangles, wrapped into rows
 * inside the drawable bounds, and ends with a badge counting the tags that do not fit. setGroup
 * and setTags fill in the badge text and widths and mark the layout dirty. The layout itself runs
 * lazily in ensureLayout on the next draw or size getter, so content and bounds can be set in any
 * order. layout packs tags greedily into rows, storing a tag count per row, and hands the leftover
 * space to TagOverflowLayout when the height or line limit is reached. Tags found in the search
 * info are moved to the front and drawn with an extra match state.
 */
package com.garlelio.app.list.view.cell.draw;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.Group;
import com.garlelio.sdk.item.ItemText;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.json.CollectionUtils;
import com.garlelio.util.json.CompareUtils;
import com.garlelio.util.json.GuidProvider;

import java.util.ArrayList;

/**
 * A drawable that renders a set of rounded rectangles with text, and wraps them within a container.
 */
public class TagBadgeDrawable extends Drawable {


    /**
     * Sizes are converted from dp to pixels once, when the class loads; every width and height
     * below is in pixels.
     */
    private static final int PADDING = DensityUtils.dpToPx(5.5f);
    private static final int CORNER_RADIUS = DensityUtils.dpToPx(3f);
    private static final int TEXT_SIZE = DensityUtils.dpToPx(11f);
    private static final int TAG_GAP = DensityUtils.dpToPx(6f);
    private static final int ROW_GAP = TAG_GAP;
    private static final int TAG_HEIGHT = DensityUtils.dpToPx(18f);

    private final ColorStateList topicColor;
    private final ColorStateList tagTextColor;
    private final ColorStateList tagBackgroundColor;
    private final ColorStateList truncateTextColor;
    private final ColorStateList truncateBackgroundColor;

    private final Paint textPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final RectF bounds = new RectF();
    private final float textBaseline;

    /**
     * tagWidths stays index-parallel with tagNames, because setTags inserts each tag into both at
     * the same position.
     */
    private final GuidProvider tagWidths = new GuidProvider();
    /**
     * One entry per laid-out row, holding how many tags that row shows, in tagNames order; draw
     * consumes tags in sequence using these counts.
     */
    private final GuidProvider rows = new GuidProvider();
    private final ArrayList<String> tagNames = new ArrayList<>();
    /**
     * The tags also found in the search info; whether this is empty decides whether matchedStates
     * is built.
     */
    private final ArrayList<String> matchedNames = new ArrayList<>();

    private final Context context;
    private Group tag;
    private String tagName;
    private int topicWidth = 0;

    private int requiredWidth;
    private int tagsHeight;
    /**
     * Set by any content, bounds or group change, and cleared by ensureLayout once layout has run.
     */
    private boolean dirty = false;
    /**
     * Despite its name, layout fills this with a count of badges (one for the topic plus each
     * placed tag), not a pixel height; zero makes draw skip everything unless an overflow badge
     * replaces the content.
     */
    private int contentHeight;
    /**
     * The current state set with the search-match state prepended, or null when no tag matched.
     */
    private int[] matchedStates;
    /**
     * Zero disables the row limit in layout; any other value caps the number of rows.
     */
    private int maxLines = 0;

    private final int numberWidth;
    private final int minTagWidth;
    private final TagOverflowLayout overflow;

    public TagBadgeDrawable(Context context) {
        this.context = context;

        Resources res = context.getResources();
        topicColor = res.getColorStateList(R.color.badge_topic_text);
        tagTextColor = res.getColorStateList(R.color.badge_tag_text);
        tagBackgroundColor = res.getColorStateList(R.color.badge_tag_bg_no_pressed);
        truncateTextColor = res.getColorStateList(R.color.badge_truncate_text);
        truncateBackgroundColor = res.getColorStateList(R.color.badge_truncate_bg);

        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTypeface(FontUtil.getTypeface(FontUtil.BADGE_FONT));
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Centres text vertically in a badge: ascent is negative, so (height - (descent + ascent))
        // / 2 puts the baseline half the text's extent below the middle.
        textBaseline = (TAG_HEIGHT - (textPaint.descent() + textPaint.ascent())) / 2;

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Width of one digit, used to estimate the width of numbers in the overflow badge; it must
        // be set before TagOverflowLayout is built, because that constructor reads it.
        numberWidth = (int)textPaint.measureText("0");
        overflow = new TagOverflowLayout(res);
        // Every tag badge is at least three digits wide, so very short names still get a usable
        // badge.
        minTagWidth = numberWidth * 3;
    }

    /**
     * The topic width is measured once here rather than on every layout; a null group frees that
     * room on the first row.
     */
    public void setGroup(Group tag) {
        this.tag = tag;
        if (tag != null) {
            tagName = tag.getName(context);
            topicWidth = tagWidth(tagName);
        } else {
            tagName = null;
            topicWidth = 0;
        }
        updateState();
    }

    /**
     * Rebuilds names and widths from scratch; a null list leaves no tags, and a null or tagless
     * info turns matching off.
     */
    public void setTags(ArrayList<String> tags, ItemText info) {
        tagNames.clear();
        matchedNames.clear();
        tagWidths.clear();

        boolean matchMode = info != null && info.hasTags();

        if (tags != null) {
            for (String tag : tags) {
                int index;
                if (matchMode && info.containsTag(tag)) {
                    matchedNames.add(tag);
                    // Each matched tag goes right after the tags matched before it. Example: tags
                    // a, b, c with only b matched end up as b, a, c: a goes in at 0, b goes in at
                    // 0 and pushes a to 1, and c goes in at 2.
                    index = matchedNames.size() - 1;
                } else {
                    index = tagNames.size();
                }
                // Matched names go first, ahead of the other tags
                tagNames.add(index, tag);

                int w = Math.max(tagWidth(tag), minTagWidth);
                tagWidths.add(index, w);
            }
        }

        updateState();
    }

    private int tagWidth(String t) {
        return (int)(PADDING * 2 + textPaint.measureText(t));
    }

    /**
     * Only the dirty flag is set, so layout is deferred, while matchedStates is rebuilt at once to
     * follow the current state.
     */
    private void updateState() {
        dirty = true;
        applyMatchedStates(getState());
    }

    /**
     * Putting the match state first lets the tag colour lists pick a match-specific colour for
     * matched tags while keeping the other current states.
     */
    private void applyMatchedStates(int[] state) {
        if (!matchedNames.isEmpty()) {
            matchedStates = new int[state.length + 1];
            matchedStates[0] = R.attr.state_search_match;
            System.arraycopy(state, 0, matchedStates, 1, state.length);
        } else {
            matchedStates = null;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateState();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        super.onStateChange(state);
        applyMatchedStates(state);
        // Returning true asks for a redraw on every state change, since matched and unmatched tags
        // may take new colours.
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Draw and every size getter call this first, so layout runs at most once per batch of
     * changes.
     */
    private void ensureLayout() {
        if (dirty) {
            layout(false);
            dirty = false;
        }
    }

    /**
     * ignoreFailedFit is true only on the retry that drops the topic reservation; it stops that
     * retry from recursing again and accepts the overflow badge as the only content.
     */
    private void layout(boolean ignoreFailedFit) {
        int[] widths = tagWidths.values();
        int totalTags = CollectionUtils.sizeOf(tagNames);
        int totalWidth = getBounds().width();
        int totalHeight = getBounds().height();
        rows.clear();
        overflow.reset();

        requiredWidth = 0;
        tagsHeight = 0;
        contentHeight = 0;

        int rowNumber = 0;
        int tagsInRow = 0;
        int availableWidth = totalWidth;
        int availableWidthBeforeRow = 0;
        int tagNum = 0;

        // The topic sits on the first row, so its width plus one gap comes off that row's space,
        // and the content is at least one badge tall.
        if (tag != null && !ignoreFailedFit) {
            requiredWidth = topicWidth;
            tagsHeight = TAG_HEIGHT;

            // if we have a topic, make sure to leave
            // room for at least the topic
            availableWidth -= topicWidth + TAG_GAP;
        }

        while (true) {
            if (tagNum < totalTags) {
                int width = widths[tagNum];
                if (tagsInRow > 0) {
                    // if not the first label in a row,
                    // we must account for the gap
                    width += TAG_GAP;
                }

                // The comparison is strict, so a tag exactly as wide as the remaining space moves
                // to a new row. For the last tag, the recorded row width is the space already used
                // plus this tag and its gap.
                if (width < availableWidth) {
                    // fits, add tag to current row

                    if (tagNum == totalTags - 1) {
                        // last tag, consume remaining space
                        addRow(rowNumber, tagsInRow + 1, totalWidth - availableWidth + width);
                        break;
                    } else {
                        // add to row and consume space
                        tagsInRow += 1;
                        availableWidth -= width;
                    }
                } else {
                    // check if we can start a new row

                    if (heightForRows(rowNumber + 2) >= totalHeight ||
                            (rowNumber >= maxLines - 1 && maxLines != 0)) {
                        // no room. Either overflow or back up to fit names now

                        // see if we need an overflow and how many labels we will overflow
                        overflow.fitTags(totalTags, tagNum, tagsInRow, widths, availableWidth);

                        // When even the overflow badge cannot fit, the first pass retries without
                        // the topic. The retry then records one empty row, so the height still
                        // counts a row, and draw shows only the overflow badge.
                        if (overflow.overflows) {
                            if (!ignoreFailedFit) {
                                // not enough room for names. Try again to reformat without the topic
                                layout(true);
                                // the nested call has done the layout, so end this one
                                return;
                            } else {
                                // we've backed up, so nothing fits and overflow
                                // text will be treated as the content
                                addRow(rowNumber, 0, 0);
                                break;
                            }
                        } else {
                            // keep the tags of this row that the overflow leaves room for
                            int visibleCount = tagsInRow - overflow.visibleCount;
                            // overflow.visibleCount is the number of tags the overflow gave back
                            // from this row, so the subtraction leaves the tags still shown.
                            // availableWidthBeforeRow starts at 0, so the badge can only move up
                            // from the second row on; the previous row keeps its tag count and
                            // only its recorded width changes.
                            if (visibleCount == 0 && overflow.overflowWidth < availableWidthBeforeRow) {
                                // no tags fit on this row, but the overflow fits on the previous row,
                                // so move it there.
                                int prevRow = rowNumber - 1;
                                int prevWidth = availableWidthBeforeRow - overflow.overflowSpace;
                                addRow(prevRow, rows.get(prevRow), prevWidth);
                                break;
                            }

                            // The row width is taken as the total width minus the space the
                            // overflow badge leaves free after itself.
                            addRow(rowNumber, visibleCount, totalWidth - overflow.overflowSpace);
                            break;
                        }
                    }

                    // not at the end, start a new row
                    addRow(rowNumber, tagsInRow, totalWidth - availableWidth);
                    // The full row was recorded with its used width before moving on, and its
                    // leftover space is kept in case the overflow badge later has to move up into
                    // it.
                    rowNumber++;
                    availableWidthBeforeRow = availableWidth;

                    // reset available space for the row
                    availableWidth = totalWidth;

                    // reposition and redo this tag
                    tagNum -= 1;
                    // tagNum was stepped back, so the tagNum++ at the end of the loop retries the
                    // same tag at the start of the new row.
                    tagsInRow = 0;
                }
            } else {
                break;
            }
            tagNum++;
        }

        // now that our rows are added, layout the final height
        int height = TAG_HEIGHT;
        // With zero rows this comes out as -ROW_GAP, so tagsHeight stays at the topic height or
        // zero.
        int totalRows = rows.size();
        int tagHeight = height * totalRows + (totalRows - 1) * ROW_GAP;
        tagsHeight = Math.max(tagsHeight, tagHeight);

        // count the topic badge and every tag placed in the rows
        contentHeight = 1;
        if (tag == null) contentHeight = 0;

        int[] ints = rows.values();
        int c = rows.size();
        for (int i = 0; i < c; i++) {
            contentHeight += ints[i];
        }

        // A new layout can change what draw shows, so a redraw is requested.
        invalidateSelf();
    }

    private void addRow(int number, int tags, int rowWidth) {
        // layout only passes the current row or the one before it, so the number is either the
        // next new row or an existing one.
        if (number == rows.size()) {
            // a new row, append its tag count
            rows.add(tags);
        } else {
            // an existing row, replace its tag count
            rows.set(number, tags);
        }
        // requiredWidth ends up as the widest recorded row, or the topic width if that is larger.
        requiredWidth = Math.max(rowWidth, requiredWidth);
    }

    /**
     * n rows with n - 1 gaps between them; two rows take 2 * TAG_HEIGHT + ROW_GAP.
     */
    private int heightForRows(int rows) {
        return TAG_HEIGHT * rows + (rows - 1) * ROW_GAP;
    }

    @Override
    public void draw(Canvas canvas) {
        ensureLayout();

        // When overflows is set, the topic and tag rows are skipped and only the overflow badge is
        // drawn, at the top left.
        boolean hasOverflow = overflow.overflows;

        if (contentHeight == 0 && !hasOverflow) {
            // nothing to render
            return;
        }

        RectF b = this.bounds;
        b.set(getBounds());
        float left = b.left;
        float x = left;
        float y = b.top;

        int[] state = getState();

        // The topic badge takes its fill from the group's own colour list rather than the tag
        // colours.
        if (tag != null && !hasOverflow) {
            // the topic badge comes first
            fillPaint.setColor(tag.getColorStateList().getColorForState(state, 0));
            textPaint.setColor(topicColor.getColorForState(state, 0));
            b.set(x, y, x+ topicWidth, y + TAG_HEIGHT);
            drawTag(canvas, b, tagName);

            // tags follow the topic on the first row
            x += TAG_GAP + topicWidth;
        }

        float overflowX = left;
        boolean hideRows = rows.isEmpty() || hasOverflow;
        if (!hideRows) {
            int[] rows = this.rows.values();
            int totalRows = this.rows.size();
            int[] widths = tagWidths.values();
            int tagNumber = 0;
            float rowTop = y;

            for (int r = 0; r < totalRows; r++) {
                // draw each tag of this row, separated by gaps
                int totalColumns = rows[r];

                for (int i = 0; i < totalColumns; i++) {
                    float width = widths[tagNumber];
                    String tag = tagNames.get(tagNumber);
                    int[] tagState;
                    // Matched tags are drawn with the state set that includes the search-match
                    // state.
                    if (matchedNames != null && matchedNames.contains(tag)) {
                        tagState = this.matchedStates;
                    } else {
                        tagState = state;
                    }

                    textPaint.setColor(tagTextColor.getColorForState(tagState, 0));
                    fillPaint.setColor(tagBackgroundColor.getColorForState(tagState, 0));
                    b.set(x, rowTop, x + width, rowTop + TAG_HEIGHT);
                    drawTag(canvas, b, tag);

                    tagNumber += 1;
                    // move past this tag
                    x += width + TAG_GAP;
                }

                // the overflow badge goes after the last tag of the last row
                overflowX = x;
                // y follows the last drawn row, so the overflow badge lands on that row after its
                // last tag; x goes back to the left edge for every new row.
                y = rowTop;

                // start new row
                x = left;
                rowTop += TAG_HEIGHT + ROW_GAP;
            }
        }


        // The overflow badge is drawn whenever fitTags produced text, whether or not any tags are
        // shown.
        if (overflow.overflowText != null) {
            textPaint.setColor(truncateTextColor.getColorForState(state, 0));
            fillPaint.setColor(truncateBackgroundColor.getColorForState(state, 0));
            b.set(overflowX, y, overflowX + overflow.overflowWidth, y + TAG_HEIGHT);
            drawTag(canvas, b, overflow.overflowText);
        }
    }

    /**
     * The text paint is centre-aligned, so the text x is the badge's horizontal centre.
     */
    private void drawTag(Canvas c, RectF b, String name) {
        c.drawRoundRect(b, CORNER_RADIUS, CORNER_RADIUS, fillPaint);
        c.drawText(name, b.centerX(), b.top + textBaseline, textPaint);
    }

    public int getRequiredWidth() {
        ensureLayout();
        return requiredWidth;
    }

    public int getTagsHeight() {
        ensureLayout();
        return tagsHeight;
    }

    public int getContentHeight() {
        ensureLayout();
        return contentHeight;
    }

    /**
     * The tags height measured from the top, clipped to the drawable's bottom edge.
     */
    public int getBottom() {
        Rect bounds = getBounds();
        return Math.min(bounds.top + getTagsHeight(), bounds.bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        fillPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Only the badges are painted, and the rest of the bounds is left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Works out the badge that stands in for tags that do not fit. It reads the outer numberWidth
     * and tagWidth, and layout and draw read its fields after each fitTags call.
     */
    private class TagOverflowLayout {
        private String overflowText;
        private int overflowWidth;
        private int hiddenCount;
        private int visibleCount;
        private boolean overflows;
        /**
         * Room left in the row after the overflow badge: the available width minus the badge
         * width.
         */
        private int overflowSpace;
        private final String truncatedLabel;
        /**
         * Estimated width of the truncated label plus one digit, used before the real text is
         * formatted.
         */
        private final int truncatedWidth;
        private final String hiddenLabel;
        private final String hiddenSingleLabel;

        private TagOverflowLayout(Resources res) {
            if (numberWidth == 0) {
                Log2.debugAssert("mNumberWidth must be setup first");
            }
            truncatedLabel = res.getString(R.string.tags_truncated);
            truncatedWidth = tagWidth(truncatedLabel) + numberWidth;
            hiddenLabel = res.getString(R.string.tags_hidden);
            hiddenSingleLabel = res.getString(R.string.tags_hidden_single);
        }

        public void reset() {
            overflowText = null;
            overflowWidth = 0;
            hiddenCount = 0;
            visibleCount = 0;
            overflowSpace = 0;
            overflows = false;
        }

        /**
         * Starts at the first tag that did not fit and walks back through the current row. At each
         * step it checks whether a truncated badge counting the hidden tags fits; if not, it frees
         * the previous tag's width and gap and tries again, counting freed tags in columns.
         * Example: with 10 tags, tag 6 failing and 2 tags in the row, the first check counts 4
         * hidden, and the next, after freeing tag 5, counts 5.
         */
        public void fitTags(int allTagCount, int startingTagIndex, int countInRow, int [] widths, int availableWidth) {
            reset();

            int columns = 0;
            for (int c = startingTagIndex; c > 0; c--) {
                // Each digit of the hidden count adds one digit width to the estimate.
                int w = truncatedWidth + (numberWidth * CompareUtils.digitCount(allTagCount - c));
                if (w < availableWidth) {
                    hiddenCount = allTagCount - c;
                    overflowText = String.format(truncatedLabel, hiddenCount);
                    overflowWidth = tagWidth(overflowText);
                    overflowSpace = availableWidth - overflowWidth;

                    // visibleCount here holds how many tags were freed from the row, which layout
                    // then subtracts.
                    visibleCount = columns;
                    return;
                }
                countInRow -= 1;
                int tagWidth = widths[c - 1];
                if (countInRow > 0) {
                    tagWidth += TAG_GAP;
                }
                // countInRow goes negative only once every tag of the row has been freed, so the
                // loop stops without adding more width.
                if (countInRow < 0) {
                    // no tags left in this row to give up
                    break;
                }
                availableWidth += tagWidth;
                columns++;
            }

            // Reached when no truncated badge fitted: every tag from the first freed one on is
            // hidden, and the single-tag label is used when exactly one is hidden.
            hiddenCount = allTagCount - (startingTagIndex - columns);
            if (hiddenCount == 1) {
                overflowText = hiddenSingleLabel;
            } else {
                overflowText = String.format(hiddenLabel, hiddenCount);
            }

            overflowWidth = tagWidth(overflowText);
            overflowSpace = availableWidth - overflowWidth;
            visibleCount = columns;

            if (overflowWidth >= availableWidth) {
                // even the overflow label does not fit
                // complete bail and overflow is now the content.
                overflows = true;
            }
        }
    }
}
