/*
 * Reads one action entry of an extended attribution source: a localized name, a uri template in
 * "action", the variable names that template needs, an optional Android package and optional
 * icons. ExtendedAttributionLauncher combines these with an attribution's additional values to
 * build and start an intent.
 */
package com.garlelio.sdk.attribution.extended;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.LocalizedString2;
import com.garlelio.sdk.attribution.Attribution.IconLoader;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;

/**
 * An action provided by an Extended Attribution Source.
 * this allows us to provide clickable icons with certain actions.
 */
public class ExtendedAttributionAction {

    private final ObjectNode data;

    protected ExtendedAttributionAction(ObjectNode data) {
        this.data = data;
    }

    /**
     * The name is an object resolved per Context by LocalizedString2; getName yields null when no
     * name exists, while getNameOrEmpty yields an empty string.
     */
    private LocalizedString2 getNameObject() {
        ObjectNode name = (ObjectNode) data.get("name");
        if(name != null) {
            return new LocalizedString2(name);
        }
        return null;
    }
    public String getName(Context context) {
        LocalizedString2 name = getNameObject();
        return name != null ? name.resolve(context) : null;
    }
    public String getNameOrEmpty(Context context) {
        LocalizedString2 name = getNameObject();
        return name != null ? name.resolveOrEmpty(context) : "";
    }

    public String getAction() {
        return data.get("action").asText();
    }

    /**
     * Returns an empty list when "required_vars" is missing or not an array, so callers can loop
     * over the result without a null check.
     */
    public ArrayList<String> getRequiredVars() {
        ArrayList<String> requiredVars = new ArrayList<>();
        JsonNode required = data.get("required_vars");
        if(required instanceof ArrayNode) {
            for(JsonNode node : required) {
                requiredVars.add(node.asText());
            }
        }
        return requiredVars;
    }

    public String getAndroidPackage() {
        return JsonComparator.getString(data, "android_package", null);
    }

    /**
     * Returns null when the action has no "icons" entry.
     */
    public IconLoader getIcons() {
        return ExtendedAttributionSource.wrapIcon(data.get("icons"));
    }

}
