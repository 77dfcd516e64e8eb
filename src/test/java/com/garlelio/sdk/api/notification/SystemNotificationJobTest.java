package com.garlelio.sdk.api.notification;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.garlelio.app.App;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.profile.ProfileActivity;
import com.garlelio.sdk.user.UserSession;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationJobTest {

	/**
	 * The user has seen the notifications list and left the app; someone new follows them and the
	 * list syncs: the system shows a notification with its text, and a tap opens the follower's
	 * profile and clears it.
	 */
	@Test
	public void aNewNotificationShowsInTheSystemAndATapOpensIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SignedInUser ann = new SignedInUser("ann@example.com");
		// Bob follows before the list is opened, so the list holds one notification when it is
		// first shown.
		follow(ann, "bob@example.com");
		ActivityController<BottomNavActivity> tab = Robolectric.buildActivity(BottomNavActivity.class, BottomNavActivity.createNotificationsIntent(app)).setup();
		NotificationList list = App.getNotificationManager().getNotificationList();
		SignedInUser.waitFor(() -> list.size() == 1);
		// The user leaves the app before Carl follows.
		tab.pause().stop();

		follow(ann, "carl@example.com");
		// Syncs the list, which brings in Carl's follow and schedules the job that shows it.
		list.refresh();
		JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		SignedInUser.waitFor(() -> jobs.getPendingJob(R.id.job_show_notification) != null);
		JobInfo job = jobs.getPendingJob(R.id.job_show_notification);
		assertNotNull("the app asked the system to show a notification", job);
		assertEquals(PktNotificationShowService.class.getName(), job.getService().getClassName());

		// The system runs the job with the new notification.
		PktNotification carl = null;
		// Carl's notification is found by its text, which starts with the first name made from his
		// email.
		for (int i = 0; i < list.size(); i++) if (list.get(i).getText().getText().startsWith("Carl")) carl = list.get(i);
		Robolectric.buildService(PktNotificationShowService.class).create().get().onHandleWork(new Intent().putExtra("notification", carl));
		android.app.NotificationManager system = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = Shadows.shadowOf(system).getNotification(98471038);
		assertNotNull(shown);
		assertEquals("Carl started following you", Shadows.shadowOf(shown).getContentText().toString());

		shown.contentIntent.send();
		Intent tap = Shadows.shadowOf(app).getNextStartedService();
		while (!tap.getComponent().getClassName().equals(PktNotificationService.class.getName())) tap = Shadows.shadowOf(app).getNextStartedService();
		Robolectric.buildService(PktNotificationService.class, tap).create().startCommand(0, 1);
		SignedInUser.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("carl", opened.getStringExtra("com.garlelio.extra.profile.id"));
		assertNull("cleared", Shadows.shadowOf(system).getNotification(98471038));
	}

	/** Someone signs up on the server and follows the user. */
	private static void follow(SignedInUser user, String email) throws Exception {
		String other = user.post("/v3/signup", "email=" + email + "&password=secret1&first_name=" + Character.toUpperCase(email.charAt(0)) + email.substring(1, email.indexOf('@')));
		String token = other.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		// The new user's token sends the follow, with the signed-in user's uid as its target.
		user.post("/v3/send", "access_token=" + token + "&actions=[{\"action\":\"follow_user\",\"user_list\":[\"" + UserSession.getProfile().getUid() + "\"]}]");
	}
}
