/*
 * Login-requiring screen for editing an account: start or createIntent packs a UserMeta into the
 * launching intent, and onCreate reads it back to build the EditAccountFragment shown as content.
 */
package com.garlelio.app.settings.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.BundleArgs;

public class EditAccountActivity extends ActivityHost {

    public static void start(Context context, UserMeta userMeta) {
        context.startActivity(createIntent(context, userMeta));
    }

    public static Intent createIntent(Context context, UserMeta userMeta) {
        Intent intent = new Intent(context, EditAccountActivity.class);
        // The "userMeta" key must match the one read in onCreate, or the fragment receives no
        // metadata.
        intent.putExtra("userMeta", userMeta);
        return intent;
    }

    @Override
    public String getScreenName() {
        return "edit_account";
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; when the activity is recreated from saved state, the content
        // fragment is not added again here.
        if (savedInstanceState == null) {
            UserMeta userMeta = BundleArgs.getParcelable(getIntent(), "userMeta", UserMeta.class);
            setContentFragment(EditAccountFragment.newInstance(userMeta));
        }
    }
}
