/*
 * Helpers for attribution views: relative timestamps through DateUtils, and icon loading into an
 * ImageView or as a tinted left compound drawable on a TextView. Both loaders tag the view with
 * the loader before starting and apply a result only while that tag still matches. If the view is
 * rebound before a load finishes, the earlier result is dropped.
 */
package com.garlelio.sdk.attribution;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlelio.util.android.drawable.TintedBitmapDrawable;

import org.apache.commons.lang3.StringUtils;

public class AttributionUtil {

    public static CharSequence getRelativeTime(long time) {
        return getRelativeTimeSpan(time, System.currentTimeMillis());
    }

    /**
     * A minimum resolution of 0 and no flags let even spans of seconds be reported; time and now
     * are both in milliseconds.
     */
    public static CharSequence getRelativeTimeSpan(long time, long now) {
        return DateUtils.getRelativeTimeSpanString(time, now, 0, 0);
    }

    public static void loadImage(final Attribution.IconLoader loader, final ImageView view) {
        // Cleared first, so the old image is not shown while the new one loads, and stays cleared
        // when there is no loader.
        view.setImageDrawable(null);
        if (loader != null) {
            view.setTag(loader);
            loader.load(view.getContext(), new Attribution.DrawableCallback() {
                @Override
                public void onDrawable(Drawable drawable) {
                    // A rebind replaces the tag, so a callback from an older loader is ignored;
                    // the tag is cleared once the matching result is applied.
                    if (!loader.equals(view.getTag())) return;

                    view.setTag(null);
                    view.setImageDrawable(drawable);
                }
            });
        }
    }

    public static void bindAttribution(final TextView view, Attribution attribution) {
        // With no attribution or an empty title, the view is hidden and its text and icons are
        // cleared.
        if (attribution == null || StringUtils.isEmpty(attribution.getTitle())) {
            view.setText(null);
            view.setCompoundDrawables(null, null, null, null);
            view.setVisibility(View.GONE);
        } else {
            view.setText(attribution.getTitle());
            view.setVisibility(View.VISIBLE);

            final Attribution.IconLoader iconLoader = attribution.getIconLoader();
            if (iconLoader != null) {
                view.setTag(iconLoader);
                iconLoader.load(view.getContext(), new Attribution.DrawableCallback() {
                    @Override
                    public void onDrawable(Drawable drawable) {
                        if (!iconLoader.equals(view.getTag())) return;
                        view.setTag(null);
                        // The loader must deliver a BitmapDrawable, since any other drawable fails
                        // this cast. The bitmap is wrapped again, tinted with the view's text
                        // colors.
                        final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        TintedBitmapDrawable tintedBitmapDrawable = new TintedBitmapDrawable(
                                bitmapDrawable.getBitmap(),
                                view.getContext(),
                                view.getTextColors());
                        view.setCompoundDrawablesWithIntrinsicBounds(tintedBitmapDrawable, null, null, null);
                    }
                });
            } else {
                // With no loader, any icon left from an earlier binding is removed.
                view.setCompoundDrawables(null, null, null, null);
            }
        }
    }
}
