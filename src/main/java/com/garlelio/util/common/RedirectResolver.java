package com.garlelio.util.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Follows the http redirects of a url on a thread of its own, hop by hop. Before following each
 * hop it asks the listener on the main thread whether to go on; the end (or a failure) also goes
 * to the listener on the main thread, with every url met so far, the first one first.
 */
public class RedirectResolver {

	public interface Listener {
		/** Whether to follow the redirect to {@code nextUrl}; false ends the resolving quietly. */
		boolean accept(ArrayList<String> urls, String nextUrl);

		/** The last url needs no more redirects. */
		void onResolved(ArrayList<String> urls);

		/** A hop could not be fetched. */
		void onFailed(ArrayList<String> urls);
	}

	/**
	 * At most 10 redirects are followed. After the tenth the result is reported as resolved, with
	 * 11 urls, even if the last one still redirects.
	 */
	static final int MAX_HOPS = 10;
	private static final int TIMEOUT_MILLIS = 10000;

	private final String url;
	private final Listener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayList<String> urls = new ArrayList<>();

	public RedirectResolver(String url, Listener listener) {
		this.url = url;
		this.listener = listener;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				resolve();
			}
		}, "RedirectResolver").start();
	}

	/**
	 * Runs on its own thread, never the main thread: ask() waits for a task posted there.
	 */
	void resolve() {
		// The starting url is first, then each accepted hop in order.
		urls.add(url);
		String current = url;
		try {
			for (int hop = 0; hop < MAX_HOPS; hop++) {
				String next = nextLocation(current);
				if (next == null) {
					break;
				}
				if (!ask(next)) {
					// A declined hop reports neither onResolved nor onFailed.
					return;
				}
				urls.add(next);
				current = next;
			}
		} catch (IOException | RuntimeException e) {
			post(false);
			return;
		}
		post(true);
	}

	/** Where the url redirects to, or null when it answers without a redirect. */
	protected String nextLocation(String current) throws IOException {
		URL address = new URL(current);
		String protocol = address.getProtocol();
		// A scheme other than http or https is taken as final without a request. One that URL
		// cannot parse throws and fails instead.
		if (!"http".equals(protocol) && !"https".equals(protocol)) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) address.openConnection();
		try {
			// Redirects are followed here, hop by hop, so that each one can be asked about.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Only the status and headers are needed.
			connection.setRequestMethod("HEAD");
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			// A 3xx answer with no Location, such as 304, is final.
			if (code < 300 || code >= 400 || location == null) {
				return null;
			}
			// A relative Location such as "/next" is resolved against the current url, keeping its
			// scheme and host.
			return new URL(address, location).toString();
		} finally {
			connection.disconnect();
		}
	}

	private boolean ask(final String next) throws IOException {
		// The listener gets a copy, because this thread goes on appending to urls.
		final ArrayList<String> snapshot = new ArrayList<>(urls);
		FutureTask<Boolean> answer = new FutureTask<>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listener.accept(snapshot, next);
			}
		});
		main.post(answer);
		try {
			// Blocks until the main thread has answered, so accept() must not wait on this thread.
			return answer.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// An interrupt counts as declined, and nothing is reported.
			return false;
		} catch (ExecutionException e) {
			throw new IOException(e.getCause());
		}
	}

	private void post(final boolean resolved) {
		// The listener gets its own copy of the urls.
		final ArrayList<String> snapshot = new ArrayList<>(urls);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (resolved) {
					listener.onResolved(snapshot);
				} else {
					listener.onFailed(snapshot);
				}
			}
		});
	}
}
