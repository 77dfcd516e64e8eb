/*
 * Reads a source definition: its attribution type id, an oval logo, a logo action and up to three
 * numbered actions nested under "actions". Action and icon JSON is wrapped into
 * ExtendedAttributionAction and IconLoader objects on each call rather than stored. apply walks
 * the logo and every action's icons and starts loading each one, so images are ready before the
 * source is shown.
 */
package com.garlelio.sdk.attribution.extended;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.IconImage;
import com.garlelio.sdk.attribution.Attribution.DrawableCallback;
import com.garlelio.sdk.attribution.Attribution.IconLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An Extended Attribution source.
 * Provides the actions that can be performed for attributions from it.
 */
public class ExtendedAttributionSource {

    /**
     * Field names of the source JSON, kept together so the getters and apply read the same keys.
     */
    private static final class Keys {
        public static String attributionTypeIdKey = "attribution_type_id";
        public static String nameKey = "name";
        public static String ovalLogoKey = "oval_logo";
        public static String actionsKey = "actions";
        public static String logoActionKey = "logo_action";
        public static String action1Key = "action_1";
        public static String action2Key = "action_2";
        public static String action3Key = "action_3";
    }

    private final ObjectNode node;

    protected ExtendedAttributionSource(ObjectNode node) {
        this.node = node;
    }

    public int getAttributionTypeId() {
        return node.get(Keys.attributionTypeIdKey).asInt();
    }

    public IconLoader getOvalLogo() {
        return wrapIcon(node.get(Keys.ovalLogoKey));
    }

    public ExtendedAttributionAction getLogoAction() {
        return getAction(Keys.logoActionKey);
    }

    /**
     * Collects action_1, action_2 and action_3 in that order, skipping any that are missing, so
     * the list holds between zero and three actions.
     */
    public List<ExtendedAttributionAction> getActions() {
        List<ExtendedAttributionAction> actions = new ArrayList<>();
        addAction(actions, Keys.action1Key);
        addAction(actions, Keys.action2Key);
        addAction(actions, Keys.action3Key);
        return actions;
    }

    public void apply(Context context) {
        applyIcon(context, getOvalLogo());
        applyAction(context, getLogoAction());
        for(ExtendedAttributionAction action : getActions()) {
            applyAction(context, action);
        }
    }


    private void addAction(List<ExtendedAttributionAction> actions, String key) {
        ExtendedAttributionAction action = getAction(key);
        if(action != null) {
            actions.add(action);
        }
    }

    /**
     * Returns null when "actions" is missing or not an object, or when it has no entry for the
     * key.
     */
    private ExtendedAttributionAction getAction(String key) {
        JsonNode actions = node.get(Keys.actionsKey);
        if(actions != null && actions instanceof ObjectNode) {
            return wrapAction(((ObjectNode) actions).get(key));
        }
        return null;
    }

    private static ExtendedAttributionAction wrapAction(JsonNode action) {
        if(action == null) return null;
        return new ExtendedAttributionAction((ObjectNode) action);
    }

    /**
     * Adapts IconImage's BitmapDrawable callback to the DrawableCallback used by attributions, so
     * callers stay independent of IconImage. A null icon node gives a null loader, which applyIcon
     * and callers must expect.
     */
    protected static IconLoader wrapIcon(JsonNode icon) {
        if(icon == null) return null;
        final IconImage image = new IconImage((ObjectNode) icon);
        return new IconLoader() {
            @Override
            public void load(Context context, final DrawableCallback callback) {
                image.load(context, new IconImage.LoadCallback() {
                    @Override
                    public void onLoaded(BitmapDrawable bitmapDrawable) {
                        callback.onDrawable(bitmapDrawable);
                    }
                });
            }
        };
    }

    /**
     * Only the icons are preloaded here; the action itself is not started.
     */
    private static void applyAction(Context context, ExtendedAttributionAction action) {
        if(action == null) return;
        applyIcon(context, action.getIcons());
    }

    // Loads the icon once so it is ready when needed; the result is not used here.
    private static void applyIcon(Context context, IconLoader icon) {
        if(icon == null) return;
        icon.load(context,new DrawableCallback() {
            @Override
            public void onDrawable(Drawable drawable) {

            }
        });
    }

}
