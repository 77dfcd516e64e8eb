/*
 * Holds the two ids needed to save an extended attribution, source_id and attribution_type_id,
 * inside a JSON object that can travel between Android components as a Parcelable. fromIds builds
 * a new object, fromJson validates stored text, and the CREATOR rebuilds instances from a Parcel
 * through the base class.
 */
package com.garlelio.sdk.attribution.extended;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.android.AbsObjectNodeParcelable;
import com.garlelio.util.json.JsonComparator;

/**
 * everything required to save an x attribution
 * source_id
 * attribution_type_id
 */
public class ExtendedAttributionSaveInfo extends AbsObjectNodeParcelable {

    /**
     * The int ids are turned into strings so both overloads store the fields as text, e.g. 12
     * becomes "12".
     */
    public static ExtendedAttributionSaveInfo fromIds(int attributionTypeId, int sourceId) {
        return fromIds(
                String.valueOf(attributionTypeId),
                String.valueOf(sourceId));

    }

    public static ExtendedAttributionSaveInfo fromIds(String attributionTypeId, String sourceId) {
        ObjectNode node = JsonComparator.newObjectNode();
        node.put("attribution_type_id", attributionTypeId);
        node.put("source_id", sourceId);
        return new ExtendedAttributionSaveInfo(node);
    }

    /**
     * Returns null when the text does not parse into an object or lacks either required key.
     */
    public static ExtendedAttributionSaveInfo fromJson(String json) {
        ObjectNode node = JsonComparator.parseObject(json);
        if(node != null) {
            ExtendedAttributionSaveInfo data = new ExtendedAttributionSaveInfo(node);
            if(data.hasRequiredFields()) {
                return data;
            }
        }
        return null;
    }

    /**
     * Checks only that the keys exist; a key holding null or empty text still passes.
     */
    private boolean hasRequiredFields() {
        return node.has("source_id") && node.has("attribution_type_id");
    }

    public ExtendedAttributionSaveInfo(ObjectNode node) {
        super(node);
    }

    public ExtendedAttributionSaveInfo(Parcel in) {
        super(in);
    }

    /**
     * Android's Parcelable convention finds this static CREATOR by name to rebuild instances from
     * a Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<ExtendedAttributionSaveInfo> CREATOR = new Parcelable.Creator<ExtendedAttributionSaveInfo>() {
        @Override
        public ExtendedAttributionSaveInfo createFromParcel(Parcel in) {
            return new ExtendedAttributionSaveInfo(in);
        }

        @Override
        public ExtendedAttributionSaveInfo[] newArray(int size) {
            return new ExtendedAttributionSaveInfo[size];
        }
    };

}
