/*
 * Hosts the repost screen and needs a logged-in user. Callers build an Intent that carries
 * RepostArgs, and onCreate turns those extras back into args for a new RepostFragment. The
 * fragment is shown full-screen or as a dialog, as RepostFragment.getDisplayMode decides for the
 * device.
 */
package com.garlelio.app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher;

public class RepostActivity extends ActivityHost {

    public static Intent createIntent(Context context, RepostArgs args) {
        Intent intent = new Intent(context, RepostActivity.class);
        RepostArgs.putInto(args, intent);
        return intent;
    }

    public static void start(Context context, RepostArgs args) {
        context.startActivity(RepostActivity.createIntent(context, args));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After recreation the fragment machinery restores the
        // existing fragment, so creating another one here would show it twice.
        if (savedInstanceState == null) {
            RepostFragment fragment = RepostFragment.newInstance(RepostArgs.fromIntent(getIntent()));
            if (RepostFragment.getDisplayMode(this) == FragmentLauncher.PresentationMode.ACTIVITY) {
                showFragment(fragment);
            } else {
                FragmentLauncher.show((android.support.v4.app.DialogFragment) fragment, this);
            }
        }
    }

    @Override
    protected ActivityHost.LoginRequirement getLoginRequirement() {
        return ActivityHost.LoginRequirement.REQUIRES_LOGIN;
    }


    @Override
    public String getScreenName() {
        return "repost";
    }
}
