/*
 * Hosts a single HelpListFragment, which it adds only on first creation, and declares a login
 * requirement; callers can either build its Intent or start it directly.
 */
package com.garlelio.app.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class HelpListActivity extends ActivityHost {

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpListActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the system restores the fragment added earlier, so it is only added when
        // there is no saved state.
        if (savedInstanceState == null) {
            setContentFragment(HelpListFragment.newInstance());
        }
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public String getScreenName() {
        return "help_list";
    }
}
