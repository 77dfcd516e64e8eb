package com.garlelio.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.garlelio.app.BottomNavActivity;
import com.garlelio.app.JobSupport;
import com.garlelio.app.SignedInUser;
import com.garlelio.app.auth.LoginActivity;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.owen.AgainPro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The heartbeat job. A class of its own, so that the app starts as a new process: the app's sdk2
 * client keeps the server address it was built with, which in a class's later tests can be an
 * earlier test's server.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatJobTest {

	/** Once the app has started, a heartbeat job waits; run as the job library runs a due job, it sends android_heartbeat to the server. */
	@Test
	public void theHeartbeatJobIsPendingAfterTheStartAndSendsTheHeartbeat() throws Exception {
		List<String> requests = recordRequests(JobSupport.startServer().getBaseUrl());
		// The user signs up on the sign-in screen the launcher sends a new user to, and lands on My List.
		BottomNavActivity launcher = SignedInUser.start(BottomNavActivity.class, null);
		Activity login = SignedInUser.start(LoginActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity());
		JobSupport.signUpOnForm(login, "ann@example.com", "secret123", "secret123");
		Intent[] home = {null};
		assertTrue("signed up", JobSupport.await(() -> (home[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null));
		BottomNavActivity myList = SignedInUser.start(BottomNavActivity.class, home[0]);
		assertTrue("My List is shown", JobSupport.await(() -> JobSupport.myList(myList) != null));

		assertTrue("a heartbeat job is pending", JobSupport.await(() -> !JobManager.instance().getAllJobRequestsForTag("heartbeat").isEmpty()));
		assertEquals(Job.Result.SUCCESS, JobSupport.runPendingJob("heartbeat"));
		assertTrue("the server got the heartbeat", JobSupport.await(() -> requests.stream().anyMatch(r -> r.contains("\"action\":\"android_heartbeat\""))));
	}

	/** Points the app at a pass-through to the server that keeps each request the app makes, decoded. */
	static List<String> recordRequests(String server) throws Exception {
		List<String> requests = new CopyOnWriteArrayList<>();
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			requests.add(URLDecoder.decode(ex.getRequestURI() + "?" + new String(body, StandardCharsets.UTF_8), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI()).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod(ex.getRequestMethod());
			ex.getRequestHeaders().forEach((name, values) -> c.setRequestProperty(name, values.get(0)));
			if (body.length > 0) {
				c.setDoOutput(true);
				c.getOutputStream().write(body);
			}
			int status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			byte[] answer = in != null ? in.readAllBytes() : new byte[0];
			c.getHeaderFields().forEach((name, values) -> {
				if (name != null && !name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")) ex.getResponseHeaders().put(name, values);
			});
			ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			if (answer.length > 0) ex.getResponseBody().write(answer);
			ex.close();
		});
		proxy.start();
		ApiPreferences.localApiServer.set("http://127.0.0.1:" + proxy.getAddress().getPort());
		return requests;
	}
}
