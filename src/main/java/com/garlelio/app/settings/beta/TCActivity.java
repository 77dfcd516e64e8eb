/*
 * Hosts TCFragment in an activity that any login state may open and reports "devconfig" as its
 * screen name.
 */
package com.garlelio.app.settings.beta;

import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class TCActivity extends ActivityHost {

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.ANY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated and the framework restores the
        // earlier fragment, so showing it again would stack a second copy.
        if (savedInstanceState == null) {
            showFragment(TCFragment.newInstance(), null, TCFragment.getLaunchMode());
        }
    }

    @Override
    public String getScreenName() {
        return "devconfig";
    }
}
