/*
 * Hosts AvatarPhotoEditorFragment full-screen on phones. createIntent packs requestType and
 * tempPath as extras, and onCreate passes them into the fragment once; a missing requestType
 * becomes 0, which opens no chooser.
 */
package com.garlelio.app.settings.account.avatar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class PhotoEditorActivity extends ActivityHost {

	public static Intent createIntent(Context context, int requestType, String tempPath) {
		Intent intent = new Intent(context, PhotoEditorActivity.class);
		intent.putExtra("requestType", requestType);
		intent.putExtra("tempPath", tempPath);
		return intent;
	}

	public static void start(Context context, int requestType, String tempPath) {
		context.startActivity(createIntent(context, requestType, tempPath));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start, so a restored fragment is not added a second time.
		if (savedInstanceState == null) {
			showFragment(AvatarPhotoEditorFragment.newInstance(getIntent().getIntExtra("requestType", 0),
					getIntent().getStringExtra("tempPath")));
		}
	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.REQUIRES_LOGIN;
	}

	@Override
	public String getScreenName() {
		return "edit_avatar_photo";
	}

}
