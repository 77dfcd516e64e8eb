package com.garlelio.sdk2.api;

public interface Authenticated {

    /**
     * Authentication this request needs.
     */
    default AuthType getAuthType() {
        // Types that name it auth()/authType() are reached through those names.
        if (this instanceof com.garlelio.sdk2.api.model.Model) {
            com.garlelio.sdk2.api.model.Model model = (com.garlelio.sdk2.api.model.Model) this;
            if (model.authType() != null) return model.authType();
            Object auth = model.auth();
            if (auth instanceof AuthType) return (AuthType) auth;
            if (auth instanceof Level) return AuthType.valueOf(((Level) auth).name());
        }
        return AuthType.NONE;
    }

    enum AuthType {
        NONE, GUID, USER, USER_OPTIONAL, LOGIN, ACCOUNT_MOD
    }

    /**
     * The same levels, as some things name them.
     */
    enum Level {
        NONE, GUID, USER, USER_OPTIONAL, LOGIN, ACCOUNT_MOD
    }
}
