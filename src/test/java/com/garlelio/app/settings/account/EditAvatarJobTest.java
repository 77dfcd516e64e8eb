/*
 * Drives the avatar flow from end to end under Robolectric. The avatar screen's buttons start the
 * photo editor. The editor asks for a picture through a chooser or a camera intent, and the test
 * answers that request with a file it wrote itself. Saving finishes the editor. Each test then
 * brings the avatar screen back to the front and polls until the session's profile holds an avatar
 * url. The first test also asks the server for the user and downloads the picture from that url,
 * and withText finds buttons by their label by walking the view tree.
 */
package com.garlelio.app.settings.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlelio.app.SignedInUser;
import com.garlelio.app.settings.account.avatar.PhotoEditorActivity;
import com.garlelio.sdk.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditAvatarJobTest {

	/**
	 * A picture chosen from the gallery, saved in the photo editor, is uploaded to /v3/setAvatar:
	 * the account then carries the avatar's url, and the server serves the cropped picture there.
	 */
	@Test
	public void aPictureFromTheGalleryBecomesTheAvatar() throws Exception {
		// Kept in a variable because the end of this test posts to the server through it; the
		// second test creates one but needs no handle.
		SignedInUser user = new SignedInUser("ann@example.com");
		Application app = RuntimeEnvironment.getApplication();
		// The read permission is granted before any screen opens, so reading the picked file does
		// not hit a permission check.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		File picked = new File(app.getCacheDir(), "picked.png");
		// The gallery's answer points at this file: a 400 by 300 red PNG. It is not square, so a
		// square picture served at the end shows the editor cropped it.
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// setup() runs create, start and resume so the buttons exist; idling the main looper lets
		// posted layout work run before they are searched.
		ActivityController<EditAvatarActivity> avatarScreen = Robolectric.buildActivity(EditAvatarActivity.class, EditAvatarActivity.createIntent(app)).setup();
		ShadowLooper.idleMainLooper();
		withText(avatarScreen.get().getWindow().getDecorView(), "Choose from gallery").performClick();
		// The click only records the start; the editor exists only once the test builds it from
		// this recorded intent.
		Intent toEditor = shadowOf(avatarScreen.get()).getNextStartedActivity();
		assertEquals(PhotoEditorActivity.class.getName(), toEditor.getComponent().getClassName());
		// Paused and stopped as if the editor now covered it; restart later brings it back after
		// the save.
		avatarScreen.pause().stop();

		PhotoEditorActivity editor = SignedInUser.start(PhotoEditorActivity.class, toEditor);
		ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		// Answers the chooser with the file's uri, as a gallery would; the looper is idled so the
		// editor handles the result before Save is looked for.
		shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowLooper.idleMainLooper();
		withText(editor.getWindow().getDecorView(), "Save").performClick();
		// waitFor polls the condition, so the editor may finish some time after the click rather
		// than during it.
		SignedInUser.waitFor(editor::isFinishing);
		assertTrue("the editor closes once the crop is saved", editor.isFinishing());

		// The avatar screen returns to the front, as after the editor closes, and the profile is
		// then polled until it carries an avatar url.
		avatarScreen.restart().start().resume();
		SignedInUser.waitFor(() -> UserSession.getProfile().getAvatarUrl() != null);
		String avatarUrl = UserSession.getProfile().getAvatarUrl();
		assertNotNull(avatarUrl);
		// The server's own record of the user, fetched with the session token, must name the same
		// url.
		assertTrue(user.post("/v3/getuser", "access_token=" + UserSession.getToken()).contains(avatarUrl));
		try (InputStream in = new URL(avatarUrl).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertNotNull("the server serves the picture", served);
			// Equal sides show the served picture is the editor's square crop and not the 400 by
			// 300 file that was picked.
			assertEquals(served.getWidth(), served.getHeight());
		}
	}

	/**
	 * A photo taken with the camera while the system recreated the editor (as it may under memory
	 * pressure) opens in the editor, and saved, becomes the avatar.
	 */
	@Test
	public void aPhotoTakenWhileTheEditorWasRecreatedBecomesTheAvatar() throws Exception {
		new SignedInUser("ann@example.com");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<EditAvatarActivity> avatarScreen = Robolectric.buildActivity(EditAvatarActivity.class, EditAvatarActivity.createIntent(app)).setup();
		ShadowLooper.idleMainLooper();
		withText(avatarScreen.get().getWindow().getDecorView(), "Take photo").performClick();
		Intent toEditor = shadowOf(avatarScreen.get()).getNextStartedActivity();
		avatarScreen.pause().stop();

		// Built through a controller, unlike the editor in the first test, so that the activity
		// can be recreated.
		ActivityController<PhotoEditorActivity> editor = Robolectric.buildActivity(PhotoEditorActivity.class, toEditor).setup();
		ShadowActivity.IntentForResult camera = shadowOf(editor.get()).getNextStartedActivityForResult();
		// The camera request is wrapped in a chooser: the inner intent under EXTRA_INTENT carries
		// the output uri the camera is to write to.
		Uri output = ((Intent) camera.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Recreated after the request but before its result, so the new instance must still know
		// the output uri.
		editor.recreate();
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The photo is written where the camera would write it; the result intent is null because
		// the camera's output is the file, not the reply.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivered to the recreated instance with the request code the earlier instance used.
		shadowOf(editor.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// Still open means the editor took the photo instead of giving up on the missing reply
		// data.
		assertFalse("the editor shows the photo", editor.get().isFinishing());

		withText(editor.get().getWindow().getDecorView(), "Save").performClick();
		SignedInUser.waitFor(editor.get()::isFinishing);
		avatarScreen.restart().start().resume();
		SignedInUser.waitFor(() -> UserSession.getProfile().getAvatarUrl() != null);
		assertNotNull(UserSession.getProfile().getAvatarUrl());
	}

	/**
	 * Depth-first search for the first TextView whose text equals the label, visiting children in
	 * index order; returns null when none matches. contentEquals compares against any
	 * CharSequence, so styled text still matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
