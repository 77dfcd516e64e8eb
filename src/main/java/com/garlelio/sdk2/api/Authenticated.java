package com.garlelio.sdk2.api;

public interface Authenticated {

    /**
     * Authentication this request needs.
     */
    AuthType getAuthType();

    enum AuthType {
        NONE, GUID, USER, USER_OPTIONAL, LOGIN, ACCOUNT_MOD
    }
}
