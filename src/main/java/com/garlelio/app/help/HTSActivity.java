/*
 * Hosts a single HowToSaveFragment, which it adds only on first creation, and declares a login
 * requirement; callers can either build its Intent or start it directly.
 */
package com.garlelio.app.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class HTSActivity extends ActivityHost {

    public static Intent createIntent(Context context) {
        return new Intent(context, HTSActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating the activity and restores the fragment
        // it already added, so adding one here would stack a duplicate.
        if (savedInstanceState == null) {
            setContentFragment(HowToSaveFragment.newInstance());
        }
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    @Override
    public String getScreenName() {
        return "how_to_save";
    }
}
