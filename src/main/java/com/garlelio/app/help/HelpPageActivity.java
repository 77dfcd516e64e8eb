/*
 * Full-screen host for a HelpPageFragment, used when the page is not shown as an in-place dialog.
 * The title resource id and config file name travel as Intent extras and are unpacked into a new
 * fragment on first creation only. That fragment is then shown in ACTIVITY_DIALOG mode.
 */
package com.garlelio.app.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.fragment.FragmentLauncher.PresentationMode;

import org.apache.commons.lang3.StringUtils;

public class HelpPageActivity extends ActivityHost {

    public static void start(Context context, int titleId, String configFile) {
        context.startActivity(createIntent(context, titleId, configFile));
    }

    /**
     * The extra keys here must match the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, int titleId, String configFile) {
        Intent intent = new Intent(context, HelpPageActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("path", configFile);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing title extra yields 0, which is passed on unchanged as the title resource
            // id.
            int titleId = intent.getIntExtra("title", 0);
            String configFile = intent.getStringExtra("path");

            HelpPageFragment fragment = HelpPageFragment.newInstance(titleId, configFile);
            showFragment(fragment, null, PresentationMode.ACTIVITY_DIALOG);
        }
    }

    @Override
    public String getScreenName() {
        return "help_" + StringUtils.defaultString(getIntent().getStringExtra("title"));
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }
}
