package com.garlelio.app.auth.signin.google;

import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;

public class AuthProviderFactory {

    public static AuthProvider createProvider() {
        // Logged in users keep their stored provider version so their session stays on the same
        // scheme.
        if (UserSession.isLoggedIn()) {
            //logged in users keep the provider version stored in the preferences
            String method = ApiPreferences.GOOGLE_AUTH_VERSION.get();
            if ("v1".equals(method)) {
                return new GooglePlusAuthProvider();
            } else if ("v2".equals(method)) {
                return new GoogleSignInAuthProvider();
            }
        }

        // no known version stored, use the default provider
        return new GoogleSignInAuthProvider();
    }

}
