package com.garlelio.sdk.user.user;

/**
 * A deprecated account holding an email and a token.
 */
@Deprecated
public class LegacyUserAccount extends UserAccount {
    private String token;

    public LegacyUserAccount(String email, String token, UserMeta meta) {
        super(email, meta);
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** The password legacy accounts sign in with, kept from older versions. */
    public String getPassword() {
        return com.garlelio.sdk.prefs.ApiPreferences.legacyPassword.get();
    }

    @Override
    public boolean hasEmail() {
        // Counts as having an email only when a non-null token is also held; an empty token still
        // passes here.
        return super.hasEmail() && token != null;
    }
}
