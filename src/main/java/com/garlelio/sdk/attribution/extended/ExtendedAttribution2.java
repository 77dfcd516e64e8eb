/*
 * Wraps one attribution's JSON object and reads its fields on demand instead of copying them out.
 * Instances come from parse (reading an object from a JsonParser), create (building the object
 * from separate values) or fromNode, and all three end in the private constructor that keeps the
 * node. The "data" field holds a second JSON document stored as a string; getDataNode parses it
 * lazily, and getBlurb, getQuote, getDataJson and getAdditionalValues all read from that parsed
 * object. Blurb, parsed data and additional values are cached in fields after first use, so later
 * changes to the wrapped node are not seen by those getters.
 */
package com.garlelio.sdk.attribution.extended;

import android.text.Html;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.json.JsonComparator;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds profile information for an extended attribution source that a save came from.
 * Wraps the full json object from the source.
 */
public class ExtendedAttribution2 {

    public static ExtendedAttribution2 parse(JsonParser p) {
        return fromNode(JsonComparator.readObjectNode(p));
    }

    public static ExtendedAttribution2 create(
            String attributionId,
            String sourceId,
            int attributionTypeId,
            String profileName,
            String profileContact,
            String profileImage,
            String data,
            long time) {
        return fromNode(buildNode(attributionId, sourceId, attributionTypeId, profileName, profileContact, profileImage, data, time));
    }

    /**
     * Writes the same keys the getters read, so an object built by create reads back through them;
     * "data" is put as a plain string, not a nested object, which is why getDataNode has to parse
     * it.
     */
    private static ObjectNode buildNode(
            String attributionId,
            String sourceId,
            int attributionTypeId,
            String profileName,
            String profileContact,
            String profileImage,
            String data,
            long time) {
        ObjectNode node = JsonComparator.newObjectNode();
        node.put("attribution_id", attributionId);
        node.put("attribution_type_id", attributionTypeId);
        node.put("source_id", sourceId);
        node.put("profile_name", profileName);
        node.put("profile_contact", profileContact);
        node.put("profile_image", profileImage);
        node.put("time", time);
        node.put("data", data);
        return node;
    }

    public static ExtendedAttribution2 fromNode(ObjectNode node) {
        return new ExtendedAttribution2(node);
    }

    private final ObjectNode node;

    private ExtendedAttribution2(ObjectNode node) {
        this.node = node;
    }

    /**
     * The attribution id is stored as text by create, and Jackson's asLong parses numeric text, so
     * "42" reads back as 42, while text that is not a number reads as 0.
     */
    public long getId() {
        return node.get("attribution_id").asLong();
    }
    public int getTypeId() {
        return node.get("attribution_type_id").asInt();
    }
    public String getSourceId() {
        return JsonComparator.getString(node, "source_id", null);
    }

    public String getProfileName() {
        return JsonComparator.getString(node, "profile_name", null);
    }

    public String getProfileContact() {
        return JsonComparator.getString(node, "profile_contact", null);
    }

    public String getProfileImage() {
        return JsonComparator.getString(node, "profile_image", null);
    }

    /**
     * Null means not yet computed; an empty string means computed with nothing found, which
     * getBlurb turns back into null for callers.
     */
    private CharSequence cachedBlurb;
    public CharSequence getBlurb() {
        if(cachedBlurb == null) {
            ObjectNode dataNode = getDataNode();
            if(dataNode != null) {
                // "blurb" wins over "comment" when both are present; the chosen text is treated as
                // HTML and converted into styled text by Html.fromHtml.
                String description = JsonComparator.getString(dataNode, "blurb", null);
                if(description == null) {
                    description = JsonComparator.getString(dataNode, "comment", null); // fall back to comment
                }
                if(description != null) {
                    cachedBlurb = Html.fromHtml(description);
                }
            }
            // to prevent repeated calls to here always updates cache even if there's no description.
            if(cachedBlurb == null) {
                cachedBlurb = "";
            }
        }
        return cachedBlurb.length() > 0 ? cachedBlurb : null;
    }

    /**
     * Unlike getBlurb, this is read again on every call and returned as plain text with no HTML
     * conversion.
     */
    public CharSequence getQuote() {
        ObjectNode dataNode = getDataNode();
        if(dataNode != null) {
            String quote = JsonComparator.getString(dataNode, "quote", null);
            return quote;
        }
        return null;
    }

    public long getTime() {
        // Returns 0 when the attribution has no time.
        return JsonComparator.getLong(node, "time", 0L);
    }

    private ObjectNode cachedData;
    /**
     * Only a non-null parse result is remembered, so when "data" is missing or does not parse,
     * each call tries the parse again.
     */
    private ObjectNode getDataNode() {
        if(cachedData == null) {
            String dataJson = JsonComparator.getString(node, "data", null);
            cachedData = JsonComparator.parseObject(dataJson);
        }
        return cachedData;
    }

    /**
     * Re-serializes the parsed data rather than returning the stored string, so spacing and layout
     * can differ from the original text.
     */
    public String getDataJson() {
        JsonNode json = getDataNode();
        return json != null ? json.toString() : null;
    }

    private Hashtable<String, String> cachedAdditionalValues;
    /**
     * Flattens the "additional_values" object inside data into name/value strings; the map is
     * built once and reused, including when it ends up empty because data or that object is
     * absent.
     */
    public Hashtable<String, String> getAdditionalValues() {
        if(cachedAdditionalValues != null) return cachedAdditionalValues;
        cachedAdditionalValues = new Hashtable<>();
        ObjectNode dataNode = getDataNode();
        if(dataNode != null) {
            ObjectNode values = (ObjectNode) dataNode.get("additional_values");
            if(values != null) {
                Iterator<String> names = values.fieldNames();
                while(names.hasNext()) {
                    String name = names.next();
                    // asText turns every value into a string, so a number 7 becomes "7" and a JSON
                    // null becomes "null".
                    String value = values.get(name).asText();
                    cachedAdditionalValues.put(name, value);
                }
            }
        }
        return cachedAdditionalValues;
    }
}
