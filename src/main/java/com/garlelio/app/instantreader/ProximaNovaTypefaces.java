/*
 * Loads the two bundled typefaces from app assets on first use and keeps each in a static cache,
 * so all views share one Typeface per file. FontHelper picks between the bold and regular holders.
 */
package com.garlelio.app.instantreader;

import android.content.Context;
import android.graphics.Typeface;

public class ProximaNovaTypefaces {
    private static class LazyTypeface {
        private final String assetPath;
        private Typeface cachedTypeface;

        LazyTypeface(String assetPath) {
            this.assetPath = assetPath;
        }

        Typeface get(Context context) {
            // The first caller's context loads the file; later calls return the cached instance
            // and ignore their context.
            if (cachedTypeface == null) {
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            }

            return cachedTypeface;
        }
    }

    public static class RegularTypefaces {
        /**
         * Created when RegularTypefaces is first used; the path is relative to the assets folder.
         */
        private static final LazyTypeface regularCache = new LazyTypeface("html/c/f/ProximaNova_Reg.ttf");

        public static Typeface get(Context context) {
            return regularCache.get(context);
        }
    }

    public static class BoldTypefaces {
        private static final LazyTypeface boldCache = new LazyTypeface("html/c/f/ProximaNova_Sbold.ttf");

        public static Typeface get(Context context) {
            return boldCache.get(context);
        }
    }
}
