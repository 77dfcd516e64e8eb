package com.garlelio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** For job tests, beside JobSupport: a signed-up user on the server stand-in, screens started and read, the user's doings from outside the app. */
public final class SignedInUser {

	public final ApiServer server;

	public SignedInUser(String email) throws Exception {
		server = JobSupport.startServer();
		JobSupport.signUp(email);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * The result of await is dropped: a condition that never holds returns after thirty seconds
	 * without failing the test.
	 */
	public static void waitFor(BooleanSupplier condition) {
		JobSupport.await(condition);
	}

	/** A call to the server stand-in from outside the app (another user's doings), form-encoded; gives the JSON answer. */
	public String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("consumer_key=test&" + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter reads the whole answer as one token; an empty body makes next()
			// throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Whether a visible text view of the screen shows this text, alone or within its own. */
	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	public static boolean shows(View view, String text) {
		// A hidden view never counts, nor do its children.
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}
}
