package com.garlelio.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URLEncoder;

import com.garlelio.app.AppCacheCheckActivity;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

/**
 * The share call must start a chooser that wraps an ACTION_SEND whose text starts with the subject
 * and ends with the item's link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncherTest {

	@Test
	public void itemIsSharedThroughTheSystemChooser() {
		JobSupport.signInLocally("share@example.com");
		AppCacheCheckActivity screen = Robolectric.buildActivity(AppCacheCheckActivity.class).setup().get();
		String url = "https://example.com/worth-sharing";

		// "Look" is the subject, so the shared text must begin with it and end with the url.
		ShareLauncher.shareItem(screen, new Item2(url), "Look", UiContext.empty());

		Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look"));
	}

	/**
	 * Share in a My List row's menu gives the chooser the link alone, no path of the offline copy.
	 * Recommend in the reader opens the Send to friend sheet, whose recipients show on screen: the
	 * row to add an email opens the search, the address typed there is picked with its Add button,
	 * and Send shares the article with that person once Ann leaves the app (a notification for Bob
	 * on the server). On a small phone's screen, where the person added shows once the list is
	 * scrolled, and the item and comment slide up under the top toolbar, whose close button still
	 * takes a tap.
	 */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void anArticleIsSentToAnAddressPickedOnTheSheet() throws Exception {
		JobSupport.forgetSyncsOfEarlierTests();
		SignedInUser ann = new SignedInUser("ann@example.com");
		// The signup answer is JSON; the regex keeps only Bob's access_token, which is used later
		// to read his notifications.
		String bobToken = ann.post("/v3/signup", "email=bob@example.com&password=secret1&first_name=Bob").replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		String url = JobSupport.servePage("<html><head><title>Bread at home</title></head><body><article><p>Flour, water, salt and time.</p></article></body></html>");
		// The item is added on the server with the session's token, so My List gets it from the
		// server and not from a local save.
		ann.post("/v3/send", "access_token=" + UserSession.getToken() + "&actions=" + URLEncoder.encode("[{\"action\":\"add\",\"url\":\"" + url + "\",\"title\":\"Bread at home\"}]", "UTF-8"));
		ActivityController<BottomNavActivity> app = Robolectric.buildActivity(BottomNavActivity.class, BottomNavActivity.createMyListIntent(RuntimeEnvironment.getApplication())).setup();
		View list = app.get().getWindow().getDecorView();
		// Wait for both the row and an activity that takes touches, or the long click below can
		// land before the list is ready.
		assertTrue(JobSupport.await(() -> JobSupport.cell(list, "Bread at home") != null && JobSupport.takesTouches(app.get())));
		JobSupport.cell(list, "Bread at home").performLongClick();
		PopupMenu rowMenu = ShadowPopupMenu.getLatestPopupMenu();
		// The last item of the row's menu is tapped; the next assertion expects the chooser text
		// to be the link alone.
		Shadows.shadowOf(rowMenu).getOnMenuItemClickListener().onMenuItemClick(rowMenu.getMenu().getItem(rowMenu.getMenu().size() - 1));
		Intent send = Shadows.shadowOf(app.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// equals and not endsWith: nothing may come before or after the link.
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
		JobSupport.cell(list, "Bread at home").performClick();
		ActivityController<? extends Activity> reader = Robolectric.buildActivity(InternalReaderActivity.class, Shadows.shadowOf(app.get()).getNextStartedActivity()).setup();
		reader.get().findViewById(R.id.app_bar_recommend).performClick();
		Intent next = Shadows.shadowOf(reader.get()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ShareActivity> sheet = Robolectric.buildActivity(ShareActivity.class, next).setup();
		ShareActivity screen = sheet.get();
		SignedInUser.waitFor(() -> SignedInUser.shows(screen, "Send to a friend"));
		assertTrue(SignedInUser.shows(screen, "Send to a friend"));

		// The add row is the parent of the picker's edit text; a height above zero shows it is
		// laid out on the 480dp high screen.
		View addRow = (View) screen.findViewById(R.id.picker).findViewById(R.id.edittext).getParent();
		assertTrue(addRow.getHeight() > 0);
		addRow.performClick();
		FriendPickerView search = JobSupport.find(screen.getWindow().getDecorView(), FriendPickerView.class);
		assertTrue(JobSupport.await(() -> search.findViewById(R.id.edittext).getWidth() > 0));
		((TextView) search.findViewById(R.id.edittext)).setText("bob@example.com");
		// Typing opens a dialog, and its negative button closes it before the Add button is looked
		// for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(SignedInUser.shows(search, "Add"));
		search.findViewById(R.id.button).performClick();
		View picker = screen.findViewById(R.id.picker);
		// Each try scrolls the list by its own height, since on this small screen the added person
		// shows only further down.
		SignedInUser.waitFor(() -> {
			((ShareSheetPickerView) picker).scrollListBy(picker.getHeight());
			return SignedInUser.shows(picker, "bob@example.com");
		});
		assertTrue(SignedInUser.shows(picker, "bob@example.com"));
		View close = screen.findViewById(R.id.app_bar_nav);
		int[] at = new int[2];
		close.getLocationInWindow(at);
		// A press at the centre of the close button, in window coordinates, proves the button
		// still gets the touch while the content slides under the toolbar.
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + close.getWidth() / 2, at[1] + close.getHeight() / 2, 0));
		assertTrue(close.isPressed());
		// Cancel and not up, so the press never becomes a click that closes the sheet.
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));

		screen.findViewById(R.id.bottom_share_button).performClick();
		assertTrue(screen.isFinishing());
		// The screens are stopped because, as above, the send reaches the server once Ann leaves
		// the app.
		sheet.pause().stop().destroy();
		reader.pause().stop();
		app.pause().stop();
		SignedInUser.waitFor(() -> notifications(ann, bobToken).contains("Bread at home"));
		// The notification text sits in a JSON answer, so its quotes arrive escaped.
		assertTrue(notifications(ann, bobToken).contains("shared \\\"Bread at home\\\" with you"));
		// a later test whose app keeps to the device gets no answer from it, as when it runs alone
		ann.server.stop();
	}

	/**
	 * Errors come back as text and not as exceptions, so a waitFor polling this keeps trying.
	 */
	private static String notifications(SignedInUser user, String token) {
		try {
			return user.post("/v3/getNotifications", "access_token=" + token);
		} catch (Exception e) {
			return String.valueOf(e);
		}
	}
}
