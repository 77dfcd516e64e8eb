package com.garlelio.sdk.user.user;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import com.garlelio.app.AppMode;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;

public class UserFeatures {

    public static final UserFeatures INSTANCE = new UserFeatures();

    private final Set<UserFeature> features;
    private final UserMeta meta;

    protected UserFeatures(UserMeta meta) {
        this.features = new HashSet<>();
        this.meta = meta;
        if (meta != null) {
            Set<String> rawFeatures = meta.getFeatures();
            // Only an empty list triggers the grant-all; a non-empty list on a premium account
            // grants just the listed entries.
            if (isPremium() && rawFeatures.isEmpty()) {
                // Premium users without an explicit feature list get every feature
                features.add(UserFeature.AD_FREE);
                features.add(UserFeature.LIBRARY);
                features.add(UserFeature.SEARCH);
                features.add(UserFeature.TAGS);
                features.add(UserFeature.ANNOTATIONS);
            }
            // Unrecognised strings are ignored, and repeats collapse because features is a set.
            for (String rawFeature : rawFeatures) {
                if (StringUtils.equalsIgnoreCase("library", rawFeature)) {
                    features.add(UserFeature.LIBRARY);
                } else if (StringUtils.equalsIgnoreCase("suggested_tags", rawFeature)) {
                    features.add(UserFeature.TAGS);
                } else if (StringUtils.equalsIgnoreCase("premium_search", rawFeature)) {
                    features.add(UserFeature.SEARCH);
                } else if (StringUtils.equalsIgnoreCase("ad_free", rawFeature)) {
                    features.add(UserFeature.AD_FREE);
                } else if (StringUtils.equalsIgnoreCase("annotations", rawFeature)) {
                    features.add(UserFeature.ANNOTATIONS);
                }
            }
        }
    }

    /**
     * The shared INSTANCE has no meta, so it reports not premium and no feature.
     */
    private UserFeatures() {
        this(null);
    }

    public boolean hasFeature(UserFeature feature) {
        // In dev builds a non-zero override other than 1 denies every feature. The override never
        // grants: premium comes only from the account the server reports.
        if (isDeniedByDevOverride()) {
            return false;
        }

        // Non-premium users have no features
        if (!isPremium()) {
            return false;
        }

        return features.contains(feature);
    }

    /** Highlights allowed per article without premium: the account's limit, or 3 when it gives none. */
    public int getAnnotationLimit() {
        int limit = meta != null ? meta.getAnnotationsPerArticleLimit() : 0;
        return limit > 0 ? limit : 3;
    }

    public boolean isPremium() {
        // Checked before the dev override, so a null meta is never premium even with the override
        // set to 1.
        if (meta == null) {
            return false;
        }
        if (isDeniedByDevOverride()) {
            return false;
        }
        return meta.getPremium() == 1;
    }

    private static boolean isDeniedByDevOverride() {
        if (!AppMode.isDev()) return false;
        int override = DataStore.get(ApiPreferences.DEV_PREMIUM_OVERRIDE);
        return override != 0 && override != 1;
    }

    public boolean isInTrial() {
        if (isPremium() && meta != null) {
            return meta.isTrial();
        }
        return false;
    }

    public boolean isPaying() {
        return isPremium() && !isInTrial();
    }

    public int getPremiumStatus() {
        // Unlike the other accessors this does not check meta, so it fails on the meta-less
        // INSTANCE.
        return meta.getPremiumStatus();
    }

    public int getPremiumExpiry() {
        return meta.getPremiumExpiry();
    }
}
