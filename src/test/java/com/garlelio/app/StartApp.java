package com.garlelio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command: does the host's part, as Android would. Robolectric creates the Application
 * the manifest names (App), then the launcher activity (BottomNavActivity) is started and what the
 * first screen shows is printed. A logged-out user is sent to the sign-in screen; with
 * -Dstart.user=... -Dstart.password=... that screen is filled in and submitted (with
 * -Dstart.signup=true its sign-up form, the password typed again or -Dstart.confirm=...), and the screen the
 * user lands on is printed too. The server stand-in (stubs/apiserver) is started on this machine
 * and the app's server setting points at it. Not a test: surefire runs it only when asked with
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		startServer();
		Activity screen = startScreen(Class.forName("com.garlelio.app.BottomNavActivity"));
		print(screen);

		String user = System.getProperty("start.user");
		String password = System.getProperty("start.password");
		// Only a first screen that is the sign-in screen is filled in; a user already signed in
		// lands elsewhere, and that screen is only printed.
		if (user != null && password != null && screen.getClass().getSimpleName().equals("LoginActivity")) {
			// Boolean.getBoolean is true only when the property is "true", in any case.
			if (Boolean.getBoolean("start.signup")) {
				// The sign-up form asks for an email where the sign-in form asks for a username.
				screen.findViewById(id(screen, "text_link")).performClick();
				waitForLooper();
				setText(screen, "email", user);
			} else {
				setText(screen, "username", user);
			}
			setText(screen, "password", password);
			// the sign-up form asks for the password again
			if (Boolean.getBoolean("start.signup")) setText(screen, "password_confirm", System.getProperty("start.confirm", password));
			screen.findViewById(id(screen, "button_right")).performClick();
			waitForLooper();
			print(follow(screen));
		}
	}

	/** Starts the server stand-in and selects it in the app's server setting (2: the local stand-in). */
	private static void startServer() throws Exception {
		Class<?> serverClass = Class.forName("apiserver.ApiServer");
		// Port 8787 unless -Dapiserver.port is given; unlike the tests' port 0, the address is
		// known in advance.
		int port = Integer.getInteger("apiserver.port", 8787);
		Object server = serverClass.getConstructor(int.class).newInstance(port);
		serverClass.getMethod("start").invoke(server);
		Class<?> prefs = Class.forName("com.garlelio.sdk.prefs.ApiPreferences");
		Object apiServer = prefs.getField("apiServer").get(null);
		apiServer.getClass().getMethod("set", int.class).invoke(apiServer, 2);
		Object localApiServer = prefs.getField("localApiServer").get(null);
		localApiServer.getClass().getMethod("set", String.class).invoke(localApiServer, serverClass.getMethod("getBaseUrl").invoke(server));
	}

	/** Starts the activity and follows the screens it hands on to, like the login gate does. */
	private Activity startScreen(Class<?> activityClass) {
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) activityClass).setup();
		waitForLooper();
		return follow(controller.get());
	}

	private Activity follow(Activity activity) {
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		// Follows until nothing more is started or an intent names no component, which cannot be
		// built here.
		while (next != null && next.getComponent() != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				activity = Robolectric.buildActivity(nextClass, next).setup().get();
			} catch (ClassNotFoundException e) {
				// Following stops here; the last screen built is the one printed.
				System.out.println("Opens " + next.getComponent().getClassName() + ", which is not there.");
				break;
			}
			waitForLooper();
			next = Shadows.shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	private static void waitForLooper() {
		// 50 passes of 100 ms give background work about five seconds to post its results; the
		// idle after the loop delivers what came during the last sleep.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : ""));
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		for (String text : texts) System.out.println("  " + text);
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			// An empty field is printed as its hint in brackets, or "[ ]" without one, so empty
			// fields still show.
			if (text.length() == 0 && view instanceof EditText) text = textView.getHint() != null ? "[" + textView.getHint() + "]" : "[ ]";
			if (text.length() > 0) out.add(view.getClass().getSimpleName() + ": " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}

	private static int id(Activity activity, String name) {
		// An unknown name gives 0, which finds no view.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static void setText(Activity activity, String idName, String text) {
		View field = activity.findViewById(id(activity, idName));
		// A missing view, or one that is not a text view, is passed over without error.
		if (field instanceof TextView) ((TextView) field).setText(text);
	}
}
