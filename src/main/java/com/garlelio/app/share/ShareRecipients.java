/*
 * Encodes a person as an Rfc822Token and recognises such tokens later. A fixed address string
 * marks the token, and the friend id is stored as its comment.
 */
package com.garlelio.app.share;

import android.text.util.Rfc822Token;

import com.garlelio.sdk.api.ApiRegistry;
import com.garlelio.sdk.api.AuthorInfo;

public class ShareRecipients {

    public static Rfc822Token tokenFor(AuthorInfo authorInfo) {
        return new Rfc822Token(authorInfo.getName(), "Pocket", String.valueOf(authorInfo.getFriendId()));
    }

    public static boolean isPocketToken(Rfc822Token t) {
        return isPocketContact(t.getAddress(), t.getComment());
    }

    /**
     * A comment that does not parse as an int becomes 0 and is rejected. So "abc" fails, while
     * "42" passes only if id 42 is registered.
     */
    private static boolean isPocketContact(String address, String comment) {
        if (!org.apache.commons.lang3.StringUtils.equalsIgnoreCase("Pocket", address)) return false;
        int profileId = org.apache.commons.lang3.math.NumberUtils.toInt(comment);
        if (profileId == 0) return false;
        return ApiRegistry.getInstance().getById(profileId) != null;
    }

}
