package com.garlelio.app.settings.view.preferences;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.SeekBar;

/**
 * Sets the offline storage limit with a slider: unlimited, or one of a row of sizes. The
 * description names the chosen size and which items are kept first.
 */
public class CacheLimitView extends PrefView {

    public interface OnCacheLimitChangedListener {
        void onCacheLimitChanged(long limit);
    }

    /** The sizes to choose from, in bytes; 0 means no limit. */
    static final long[] LIMITS = {0, 100L << 20, 250L << 20, 500L << 20, 1L << 30, 2L << 30, 4L << 30};

    private final SeekBar seekBar;
    private OnCacheLimitChangedListener listener;
    private long limit;
    private String itemOrder;

    public CacheLimitView(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        // One slider step per entry of LIMITS, so progress runs from 0 to 6.
        seekBar.setMax(LIMITS.length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setLimit moves the slider itself. Only moves by the user set the limit and
                // notify, so setting it in code calls no listener.
                if (!fromUser) return;
                limit = LIMITS[progress];
                showDescription();
                if (listener != null) listener.onCacheLimitChanged(limit);
            }

            @Override public void onStartTrackingTouch(SeekBar bar) {}

            @Override public void onStopTrackingTouch(SeekBar bar) {}
        });
        // Index 1 puts the slider between PreferenceView's label row and its bottom divider.
        addView(seekBar, 1);
    }

    public void setLimit(long limit) {
        this.limit = limit;
        // The stored limit stays as given even when it matches no size. The slider shows the next
        // size up, e.g. 500 MB for 300 MB.
        seekBar.setProgress(indexOf(limit));
        showDescription();
    }

    /** The nearest size not below the limit; the largest for anything bigger. */
    static int indexOf(long limit) {
        // Zero or a negative value means no limit.
        if (limit <= 0) return 0;
        for (int i = 1; i < LIMITS.length; i++) {
            // e.g. 300 MB gives index 3 (500 MB), and 8 GB gives the last index (4 GB).
            if (LIMITS[i] >= limit) return i;
        }
        return LIMITS.length - 1;
    }

    public void setItemOrder(String itemOrder) {
        this.itemOrder = itemOrder;
        showDescription();
    }

    public void setOnCacheLimitChangedListener(OnCacheLimitChangedListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so the view keeps no screen alive. */
    public void release() {
        listener = null;
    }

    private void showDescription() {
        // The label shows the size, e.g. "500 MB", or the infinity sign when there is no limit.
        String size = limit <= 0 ? "\u221E" : Formatter.formatShortFileSize(getContext(), limit);
        setLabel(size);
        setDescription(itemOrder);
    }
}
