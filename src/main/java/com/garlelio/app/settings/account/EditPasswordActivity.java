/*
 * Login-requiring screen for changing a password: createIntent stores a UserMeta under
 * "extraMeta", start launches that intent, and onCreate reads the same key to build
 * EditPasswordFragment as content.
 */
package com.garlelio.app.settings.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.BundleArgs;

public class EditPasswordActivity extends ActivityHost {
    public static void start(Context context, UserMeta userMeta) {
        context.startActivity(createIntent(context, userMeta));
    }

    public static Intent createIntent(Context context, UserMeta userMeta) {
        Intent intent = new Intent(context, EditPasswordActivity.class);
        // This key differs from the one EditAccountActivity uses; it must match the lookup in
        // onCreate.
        intent.putExtra("extraMeta", userMeta);
        return intent;
    }

    @Override
    public String getScreenName() {
        return "edit_password";
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; a recreated activity does not rebuild the fragment from the
        // intent here.
        if (savedInstanceState == null) {
            UserMeta userMeta = BundleArgs.getParcelable(getIntent(), "extraMeta", UserMeta.class);
            setContentFragment(EditPasswordFragment.newInstance(userMeta));
        }
    }
}
