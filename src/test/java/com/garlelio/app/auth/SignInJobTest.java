/*
 * Runs the sign-in screen end to end under Robolectric against a new ApiServer that is started
 * before each test and stopped after it. Each test reaches the sign-in screen through
 * startFromLauncher, fills and submits the form with submit, and then checks one of two outcomes.
 * Either the screen started the home activity and it shows MyListFragment (assertMyList), or an
 * ErrorReportDialog appeared and the screen stayed. Accounts and saved items are set up beforehand
 * by posting forms straight to the server with call. JobSupport.await waits for the conditions the
 * app only meets later.
 */
package com.garlelio.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.list.MyListFragment;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.dialog.ErrorReportDialog;
import com.owen.AgainPro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import apiserver.ApiServer;

/** The sign-in job: a logged-out start asks for a sign-in; signing up or in against the server lands on My List. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		// each test signs in, which starts the first fetch of the list
		JobSupport.forgetSyncsOfEarlierTests();
		server = new ApiServer(0).start();
		// These are written only after the server has started, because localApiServer takes its
		// base URL; every test makes a new server, so the base URL is stored again each time.
		ApiPreferences.apiServer.set(2);
		ApiPreferences.localApiServer.set(server.getBaseUrl());
	}

	@After
	public void stopServer() {
		// Because this runs in @After, it runs even when a test fails, and one test's server is
		// not left running into the next.
		server.stop();
	}

	@Test
	public void signingUpFromTheSignInScreenLandsOnMyList() {
		Activity login = startFromLauncher();
		// the screen's own toolbar is its only bar: the window has none
		assertEquals(null, ((AppCompatActivity) login).getSupportActionBar());
		// The test then fills R.id.email, the sign-up form's field; idling the main looper lets
		// the switch the link posts finish before submit looks up the fields.
		login.findViewById(R.id.text_link).performClick();
		ShadowLooper.idleMainLooper();
		submit(login, R.id.email, "new@example.com", "secret123");

		assertMyList(login);
	}

	@Test
	public void loggingInLandsOnMyListWithTheSavedItems() throws Exception {
		// The (?s) flag lets .* run across line breaks, and replaceAll keeps only group 1, so a
		// body such as {"access_token":"abc",...} becomes abc; a body with no token would come
		// back unchanged.
		String token = call("/v3/signup", "email=ann%40example.com&password=secret123").replaceAll("(?s).*\"access_token\":\"([^\"]+)\".*", "$1");
		// The actions JSON is URL-encoded because it travels as one form field; its quotes, braces
		// and colons would otherwise break the form body.
		call("/v3/send", "access_token=" + token + "&actions=" + URLEncoder.encode("[{\"action\":\"add\",\"url\":\"" + server.getBaseUrl() + "/saved\",\"title\":\"A saved page\"}]", "UTF-8"));

		Activity login = startFromLauncher();
		submit(login, R.id.username, "ann@example.com", "secret123");

		Activity home = assertMyList(login);
		assertTrue("My List shows the saved item", JobSupport.await(() -> JobSupport.cell(home.getWindow().getDecorView(), "A saved page") != null));
	}

	@Test
	public void aWrongPasswordStaysOnTheSignInScreen() throws Exception {
		call("/v3/signup", "email=ann%40example.com&password=secret123");

		Activity login = startFromLauncher();
		submit(login, R.id.username, "ann@example.com", "wrong-password");

		FragmentManager fragments = ((FragmentActivity) login).getSupportFragmentManager();
		assertTrue("the error is shown", JobSupport.await(() -> hasErrorDialog(fragments)));
		// A null next activity together with a screen that is not finishing shows that the refused
		// login left the user on the sign-in screen.
		assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void continueWithGoogleWithoutGoogleServicesSaysSoAndTheFormStillSignsUp() {
		Activity login = startFromLauncher();
		login.findViewById(R.id.button_left).performClick();

		FragmentManager fragments = ((FragmentActivity) login).getSupportFragmentManager();
		assertTrue("the app's message is shown", JobSupport.await(() -> hasErrorDialog(fragments)));
		assertEquals(login.getString(R.string.login_play_services_missing), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The dialog is dismissed first so that the same screen can still be used: the test goes
		// on to sign up through the form.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		login.findViewById(R.id.text_link).performClick();
		ShadowLooper.idleMainLooper();
		submit(login, R.id.email, "new@example.com", "secret123");
		assertMyList(login);
	}

	@Test
	public void aSignUpWhosePasswordsDifferIsRefusedBeforeItIsSent() {
		Activity login = startFromLauncher();
		// The two passwords differ by one character, so the app must refuse the form before
		// anything is sent.
		JobSupport.signUpOnForm(login, "new@example.com", "secret123", "secret124");

		FragmentManager fragments = ((FragmentActivity) login).getSupportFragmentManager();
		assertTrue("the app's message is shown", JobSupport.await(() -> hasErrorDialog(fragments)));
		assertEquals(login.getString(R.string.dg_passwords_do_not_match), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// nothing was sent: the same email still signs up once the two match
		submit(login, R.id.email, "new@example.com", "secret123");
		assertMyList(login);
	}

	@Test
	public void aFirstFetchThatFailsClosesTheFetchingDialog() {
		Activity login = startFromLauncher();
		JobSupport.signUpOnForm(login, "new@example.com", "secret123", "secret123");
		// A one-element array lets the lambda store the intent, since lambdas capture only
		// effectively final locals; getNextStartedActivity removes the intent it returns, so it
		// has to be kept from the call that found it.
		Intent[] next = new Intent[1];
		assertTrue("left the sign-in screen", JobSupport.await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null));
		// The server stops after sign-up has succeeded but before the home activity is built, so
		// the first fetch of the list is the request that fails.
		server.stop();
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class, next[0]).setup().get();

		assertTrue("the failed fetch is shown", JobSupport.await(() -> hasErrorDialog(home.getSupportFragmentManager())));
		// Besides showing the error, the home screen must take touches again once the failed fetch
		// has closed the fetching dialog.
		assertTrue("My List takes touches again", JobSupport.await(() -> JobSupport.takesTouches(home)));
	}

	private static boolean hasErrorDialog(FragmentManager fragments) {
		// Only fragments currently in this manager count; a dismissed dialog that has already been
		// removed is not found.
		for (Fragment f : fragments.getFragments()) if (f instanceof ErrorReportDialog) return true;
		return false;
	}

	private static Activity startFromLauncher() {
		// With no one signed in, the home activity is expected to send the user on to
		// LoginActivity. Idling the main looper runs that posted start, and the LoginActivity is
		// then built from the very intent the launcher produced.
		Activity launcher = Robolectric.buildActivity(BottomNavActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/**
	 * userField is R.id.email on the sign-up form and R.id.username on the login form. The
	 * confirmation field is filled only while it is visible, so one helper serves both forms;
	 * button_right submits.
	 */
	private static void submit(Activity login, int userField, String user, String password) {
		((TextView) login.findViewById(userField)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(password);
		// sign-up shows the confirmation once a password is typed
		TextView confirm = login.findViewById(R.id.password_confirm);
		if (confirm.getVisibility() == View.VISIBLE) confirm.setText(password);
		login.findViewById(R.id.button_right).performClick();
	}

	private static Activity assertMyList(Activity login) {
		Intent[] next = new Intent[1];
		// This waits until the sign-in screen has started an activity, then checks that the
		// activity is the home screen and builds it from that intent.
		assertTrue("left the sign-in screen", JobSupport.await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null));
		assertEquals(BottomNavActivity.class.getName(), next[0].getComponent().getClassName());
		BottomNavActivity home = Robolectric.buildActivity(BottomNavActivity.class, next[0]).setup().get();
		// The first fetch of the list runs behind the fetching dialog, which then shows My List.
		assertTrue("My List is shown", JobSupport.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_host) instanceof MyListFragment));
		return home;
	}

	/**
	 * Sends a form straight to the test server, with consumer_key=test put in front of the fields.
	 * setDoOutput(true) makes the connection a POST. The \A delimiter makes Scanner return the
	 * whole body as one token. An error status makes getInputStream throw, and an empty body makes
	 * next throw.
	 */
	private String call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("consumer_key=test&" + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
