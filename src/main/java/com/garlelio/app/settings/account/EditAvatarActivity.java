/*
 * Login-requiring screen whose static helpers build a plain intent with no extras; on first
 * creation it sets the fragment from AccountSettings.newInstance() as its content.
 */
package com.garlelio.app.settings.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class EditAvatarActivity extends ActivityHost {

    @Override
    public String getScreenName() {
        return "edit_avatar";
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EditAvatarActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when recreated from saved state, so the content fragment is not added a second
        // time here.
        if (savedInstanceState == null) {
            setContentFragment(AccountSettings.newInstance());
        }
    }
}
