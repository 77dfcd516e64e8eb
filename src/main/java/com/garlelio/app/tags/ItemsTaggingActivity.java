/*
 * Activity that requires login and shows ItemsTaggingFragment built from the Bundle in the "args"
 * extra. createIntent chooses the StandaloneItemsTaggingActivity subclass when isStandalone is
 * true, otherwise this class, and puts the same extras on both. onCreate either embeds the
 * fragment as the screen content or shows it as a dialog, according to the fragment's display
 * mode.
 */
package com.garlelio.app.tags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher;

/**
 * Interface for adding, removing tag(s) onto one or more items
 */
public class ItemsTaggingActivity extends ActivityHost {

    public static void start(Context context, Bundle args, boolean isStandalone) {
        context.startActivity(createIntent(context, args, isStandalone));
    }

    public static Intent createIntent(Context context, Bundle args, boolean isStandalone) {
        // Both targets get the same extras, so the subclass goes through this onCreate too.
        Intent intent = isStandalone? new Intent(context, StandaloneItemsTaggingActivity.class):
                new Intent(context, ItemsTaggingActivity.class);
        intent.putExtra("args", args);
        intent.putExtra("isStandAlone", isStandalone);
        return intent;
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public String getScreenName() {
        return "edit_tags";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the existing fragment is restored by the framework, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            // Show fragment with given args
            ItemsTaggingFragment fragment = ItemsTaggingFragment.newInstance(getIntent().getBundleExtra("args"));

            if (ItemsTaggingFragment.getDisplayMode(this) == FragmentLauncher.PresentationMode.ACTIVITY) {
                setContentFragment(fragment);
            } else {
                // This cast requires ItemsTaggingFragment to be a DialogFragment in the support
                // library.
                FragmentLauncher.show((android.support.v4.app.DialogFragment) fragment, this);
            }
        }
    }
}
