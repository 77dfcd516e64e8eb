package com.garlelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;
import com.garlelio.app.auth.LoginActivity;
import com.garlelio.app.list.MyListFragment;
import com.garlelio.app.settings.SettingsActivity;
import com.owen.AgainPro.R;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.api.request.LoginRequest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.LegacyUserAccount;

/** What the job tests share: the server stand-in, a signed-up user, waiting on the app's threads. */
public final class JobSupport {

	private JobSupport() {
	}

	/** Starts the server stand-in on a free port and points the app's server setting at it, as StartApp does. */
	public static ApiServer startServer() throws IOException {
		// Port 0 lets the system pick a free port, so servers started by tests of one run never
		// share one; the real port is in the base url.
		ApiServer server = new ApiServer(0).start();
		ApiPreferences.apiServer.set(2);
		ApiPreferences.localApiServer.set(server.getBaseUrl());
		return server;
	}

	/**
	 * Robolectric runs the tests of one run in one class loader, so Api's static sync state outlives
	 * the test (the app's process) that set it, and an answer still due when that test ended is
	 * dropped with its main looper: that send or fetch would count as running for good, and no sync
	 * could start. A job test whose job starts a sync calls this first, to start with none running,
	 * as a new process does. (Not done for every test: clearing the state while an earlier test's
	 * sync still runs on its threads mixes the two.)
	 */
	public static void forgetSyncsOfEarlierTests() {
		try {
			Field state = Api.class.getDeclaredField("syncState");
			state.setAccessible(true);
			// These three live on the SyncState object held in Api's static syncState, so they are
			// reset on that instance.
			for (String name : new String[] {"syncing", "syncRequest", "loadTask"}) reset(SyncState.class, name, state.get(null));
			// These are static fields of Api, hence no owner.
			for (String name : new String[] {"pendingSend", "fetching", "needsFirstSync"}) reset(Api.class, name, null);
		} catch (ReflectiveOperationException e) {
			// A field renamed or removed fails the test here rather than leaving the earlier state
			// in place.
			throw new AssertionError(e);
		}
	}

	/**
	 * Booleans go to false and every other field to null, so only boolean and reference fields can
	 * be named; Field.set throws on any other primitive.
	 */
	private static void reset(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, field.getType() == boolean.class ? Boolean.FALSE : null);
	}

	/** Serves the page at a new address on 127.0.0.1, as a site would; gives its url. */
	public static String servePage(String html) throws IOException {
		// Port 0 picks a free port; a backlog of 0 takes the system default.
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		// The context "/" answers every path, so the "/article" in the url gets this same page.
		web.createContext("/", ex -> {
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// The length is the UTF-8 byte count, not the character count, so text with multi-byte
			// characters is sent whole.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		web.start();
		return "http://127.0.0.1:" + web.getAddress().getPort() + "/article";
	}

	/** Signs a new user up through the app's own sign-up request. */
	public static void signUp(String email) {
		LoginRequest request = LoginRequest.create(email, "secret1", "Ann", "Reader", 1, null);
		request.executeNow();
		// The message carries the status code and error summary, so a failed sign-up says why.
		assertTrue("signed in: " + request.getStatusCode() + " " + (request.getError() != null ? request.getError().getSummary() : ""), UserSession.isLoggedIn());
	}

	/**
	 * Starts a session for the user as a successful sign-in does (UserSession.mixToken), for jobs
	 * that keep to the device and whose test needs no server.
	 */
	public static void signInLocally(String email) {
		UserSession.mixToken("token-" + email, new LegacyUserAccount(email, "token-" + email, null));
		assertTrue("signed in", UserSession.isLoggedIn());
	}

	/** Runs the main looper until the condition holds or thirty seconds have passed (a loaded machine is slow). */
	public static boolean await(BooleanSupplier condition) {
		// 30000 ms is the thirty seconds.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling on each pass delivers what background threads posted to the main looper;
			// without it a condition waiting on a main-thread callback never turns true.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return true;
			try {
				// 20 ms between polls leaves the background threads time to work; an interrupt
				// ends the wait as failed.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// One last check after the deadline, so a condition that came true during the final sleep
		// still counts.
		return condition.getAsBoolean();
	}

	/** Runs the job pending under the tag as the library's job service does: the request, marked started, run off the main thread; gives its result. */
	public static Job.Result runPendingJob(String tag) {
		// Takes the first request under the tag; with none pending, next() throws
		// NoSuchElementException.
		JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"),
				JobManager.instance().getAllJobRequestsForTag(tag).iterator().next().getJobId());
		// A one-element array, so the job's thread can hand its result to this one.
		Job.Result[] result = {null};
		// The job runs on its own thread while this thread idles the main looper in await, which a
		// job posting to the main thread needs.
		new Thread(() -> {
			JobRequest request = common.getPendingRequest(true, false);
			common.markStarting(request);
			result[0] = common.executeJobRequest(request, null);
		}).start();
		assertTrue("the job ran", await(() -> result[0] != null));
		return result[0];
	}

	/** Opens the sign-up form of the sign-in screen, fills it in and sends it. */
	public static void signUpOnForm(Activity login, String email, String password, String confirm) {
		// Switches to the sign-up form; idling lets the switch take effect before the fields are
		// filled.
		login.findViewById(R.id.text_link).performClick();
		ShadowLooper.idleMainLooper();
		((TextView) login.findViewById(R.id.email)).setText(email);
		((TextView) login.findViewById(R.id.password)).setText(password);
		((TextView) login.findViewById(R.id.password_confirm)).setText(confirm);
		login.findViewById(R.id.button_right).performClick();
	}

	/** From the app's start on a new server stand-in: the launcher asks for a sign-in, the user signs up on the form and lands on My List, which is given. */
	public static BottomNavActivity signUpFromStart(String email) throws IOException {
		// Cleared before the sign-up, since the sign-up starts the first sync.
		forgetSyncsOfEarlierTests();
		startServer();
		Activity launcher = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Activity login = started(launcher, LoginActivity.class);
		signUpOnForm(login, email, "secret123", "secret123");
		BottomNavActivity home = started(login, BottomNavActivity.class);
		// My List shown, the first fetch done and the fetching dialog closed, which takesTouches
		// tells.
		assertTrue("My List is shown", await(() -> myList(home) != null && !Api.canFetch(false) && takesTouches(home)));
		return home;
	}

	/** From the app's start, signed up: the settings, opened from My List's menu. */
	public static SettingsActivity settingsFromStart(String email) throws IOException {
		BottomNavActivity home = signUpFromStart(email);
		myList(home).onMenuItemClick(new RoboMenuItem(R.id.settings));
		return started(home, SettingsActivity.class);
	}

	/** The screen the activity starts next, which must be of the type, built as Android would. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent[] next = {null};
		// getNextStartedActivity takes the intent off the queue, so it is kept from the call that
		// found it.
		assertTrue("started " + type.getSimpleName(), await(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null));
		// Any other screen started next fails here.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, next[0]).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** The first view of the type in the view's tree, the view itself included, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Whether the screen takes touches: the first fetch's dialog blocks them while it shows, and selects My List as it closes. */
	public static boolean takesTouches(Activity screen) {
		// Touches reach the window only while the FLAG_NOT_TOUCHABLE bit is clear.
		return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
	}

	/** The visible view that says the text as its content description, as a list cell says its title, or null. */
	public static View cell(View view, String text) {
		// A hidden view is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return null;
		// Contains, not equals: a description may hold more than the title.
		if (view.getContentDescription() != null && view.getContentDescription().toString().contains(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = cell(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The My List fragment the home screen shows, or null while it shows another. */
	public static MyListFragment myList(BottomNavActivity home) {
		Object f = home.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
		// instanceof is also false for null, when no fragment is in the host.
		return f instanceof MyListFragment ? (MyListFragment) f : null;
	}
}
