/*
 * A base account that holds an email and an optional UserMeta. Each profile getter passes through
 * to the meta and returns null, 0 or false when there is no meta, so an account can be built
 * without one.
 */
package com.garlelio.sdk.user.user;

import org.apache.commons.lang3.StringUtils;

public abstract class UserAccount {

    protected String email;
    private UserMeta meta;

    public UserAccount(String email, UserMeta meta) {
        this.email = email;
        this.meta = meta;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return meta != null ? meta.getUsername() : null;
    }

    public String getFirstName() {
        return meta != null ? meta.getFirstName() : null;
    }

    public String getLastName() {
        return meta != null ? meta.getLastName() : null;
    }

    public int getAccountType() {
        return (meta != null) ? meta.getAccountType() : 0;
    }

    public String getDisplayName() {
        return meta != null ? meta.getDisplayName() : null;
    }

    /**
     * Subclasses add their token check on top of this test.
     */
    public boolean hasEmail() {
        return email != null && email.length() > 0;
    }

    public UserMeta getMeta() {
        return meta;
    }

    public boolean isVerified() {
        return meta != null ? meta.isVerified() : false;
    }

    public String getFullName() {
        String first = StringUtils.defaultString(getFirstName());
        String last = StringUtils.defaultString(getLastName());
        // The space goes in only after a non-empty first name: "Ann" and "Lee" give "Ann Lee",
        // null and "Lee" give "Lee", and "Ann" and null give "Ann " with a trailing space.
        String delim = first.length() > 0 ? " " : "";
        return first + delim + last;
    }

}
