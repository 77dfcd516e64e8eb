/*
 * Builds an immutable group from a JSON object: an id, a localized name, an optional description,
 * optional icons, and a light color plus a dark color. The two colors feed a ColorStateList keyed
 * by theme state. load resolves the name for the current locale and starts icon loading. loadIcons
 * attaches this group to the callback so the icon result reports which group it belongs to.
 */
package com.garlelio.sdk.api;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.app.App;
import com.garlelio.app.settings.ThemeStates;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;

public class Group {

    private final int groupId;
    private final int color;
    private final ColorStateList colorStateList;
    private final int darkColor;
    private final LocalizedString2 name;
    private final IconImage icons;
    private final LocalizedString2 description;

    public Group(ObjectNode json) {
        // group_id, color and name are read without checks and must be present.
        this.groupId = json.get("group_id").asInt();
        this.color = parseColor(json, "color");
        this.name = new LocalizedString2((ObjectNode) json.get("name"));
        JsonNode icons = json.get("icons");
        this.icons = icons != null ? new IconImage((ObjectNode) icons) : null;

        if (json.has("dark_color")) {
            darkColor = parseColor(json, "dark_color");
        }
        else {
            // Without dark_color, every theme uses the same color.
            darkColor = color;
        }

        // ColorStateList uses the first state set that matches, and the empty set matches
        // anything. The dark and black states therefore get darkColor, while light or unknown
        // themes fall back to color.
        final int[][] s = {ThemeStates.stateDark, ThemeStates.stateBlack, ThemeStates.stateLight, new int[0]};
        colorStateList = new ColorStateList(s, new int[]{darkColor, darkColor, color, color});

        if (json.get("desc") != null) {
            description = new LocalizedString2((ObjectNode) json.get("desc"));
        } else {
            description = null;
        }
    }

    public void load(Context c) {
        name.resolve(c);
        if (icons != null) icons.load(c, null);
    }

    public int getGroupId() {
        return groupId;
    }

    public ColorStateList getColorStateList() {
        return colorStateList;
    }

    public String getName(Context c) {
        return name.resolve(c);
    }

    public void loadIcons(Context context, ImageLoadCallback callback) {
        if (callback != null) {
            // Set before loading so onLoaded can pass this group to onIconLoaded.
            callback.group = this;
        }
        if (icons != null) icons.load(context, callback);
    }

    /**
     * Returns image urls for the icon images for this group.
     */
    public ArrayList<String> getIconUrls() {
        ArrayList<String> urls = new ArrayList<>();
        if (icons != null && icons.getUrls() != null) {
            for (JsonNode n : icons.getUrls()) {
                urls.add(n.asText());
            }
        }
        return urls;
    }

    @Override
    public String toString() {
        return name.resolve(App.getApp().getContext());
    }

    // Loading

    private static int parseColor(ObjectNode json, String key) {
        // Alpha defaults to 255, and r, g and b are required: {"r":255,"g":0,"b":0} gives opaque
        // red, 0xFFFF0000.
        ObjectNode c = (ObjectNode) json.get(key);
        int a = JsonComparator.getInt(c, "a", 255);
        int r = c.get("r").asInt();
        int g = c.get("g").asInt();
        int b = c.get("b").asInt();
        return Color.argb(a, r, g, b);
    }

    public static abstract class ImageLoadCallback implements IconImage.LoadCallback {

        private Group group;

        @Override
        public final void onLoaded(BitmapDrawable image) {
            onIconLoaded(group, image);
        }

        public abstract void onIconLoaded(Group group, BitmapDrawable image);

    }

}
