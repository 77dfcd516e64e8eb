/*
 * Wraps a JSON object that holds an email address and a confirmed flag. It can be built from a
 * node, rebuilt from an Android Parcel, or made through Builder, and it is read back through two
 * getters that pass null and false as their defaults.
 */
package com.garlelio.sdk.user.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.android.AbsObjectNodeParcelable;

public class EmailAlias extends AbsObjectNodeParcelable {

    public EmailAlias(ObjectNode node) {
        super(node);
    }

    public EmailAlias(Parcel in) {
        super(in);
    }

    /**
     * Android needs this static CREATOR to rebuild EmailAlias objects from a Parcel, and it hands
     * each one to the Parcel constructor.
     */
    public static final Parcelable.Creator<EmailAlias> CREATOR = new Parcelable.Creator<EmailAlias>() {
        @Override
        public EmailAlias createFromParcel(Parcel parcel) {
            return new EmailAlias(parcel);
        }

        @Override
        public EmailAlias[] newArray(int size) {
            return new EmailAlias[size];
        }
    };

    public static class Builder {
        private final ObjectNode node;

        public Builder(String email, boolean confirmed) {
            node = JsonComparator.newObjectNode();
            node.put("email", email);
            // Stored as the number 1 or 0, not as a JSON boolean.
            node.put("confirmed", confirmed ? 1 : 0);
        }

        public EmailAlias build() {
            return new EmailAlias(node);
        }
    }

    public String getEmail() {
        return JsonComparator.getString(data, "email", null);
    }

    public boolean isConfirmed() {
        return JsonComparator.getBoolean(data, "confirmed", false);
    }
}
