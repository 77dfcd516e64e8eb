/*
 * Activity that requires login and shows the tag editor in its own layout. createIntent puts the
 * UiContext and standalone flag into extras; start always passes false for the flag.
 */
package com.garlelio.app.tags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.ActivityHost;

public class EditTagsActivity extends ActivityHost {

	public static String FRAGMENT_TAG = "edit_tag_frag";

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	public static Intent createIntent(Context context, UiContext uiContext, boolean isStandalone) {
		Intent intent = new Intent(context, EditTagsActivity.class);
		intent.putExtra("uiContext", uiContext);
		intent.putExtra("isStandAlone", isStandalone);
		return intent;
	}

	public static void start(Context context, UiContext uiContext) {
		context.startActivity(createIntent(context, uiContext, false));
	}

	@Override
	public String getScreenName() {
		// Returns null rather than a screen name.
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_taglist);

		// The layout must be set first so the editor has a place to be shown.
		TagEditor.show(this, null);
	}

}
