/*
 * An account that also carries a token, and counts as having an email only when both the inherited
 * email and the token are non-null and non-empty.
 */
package com.garlelio.sdk.user.user;

public class GuestUserAccount extends UserAccount {
    private String token;

    public GuestUserAccount(String email, String token, UserMeta meta) {
        super(email, meta);
        this.token = token;
    }

    public GuestUserAccount() {
        super(null, null);
    }

    public String getToken() {
        return token;
    }
    @Override
    public boolean hasEmail() {
        return super.hasEmail() && token != null && token.length() > 0;
    }

}
