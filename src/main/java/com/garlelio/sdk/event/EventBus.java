package com.garlelio.sdk.event;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk2.network.OkHttpNetworkClient;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app's one HTTP client, shared by the API requests, the offline downloads and the API
 * client, and a queue for requests whose answer nobody waits for.
 */
public class EventBus {

	private static final EventBus INSTANCE = new EventBus();

	/**
	 * Every caller shares these limits: 30 seconds to connect, 60 seconds between reads.
	 */
	private final NetworkClient client = new OkHttpNetworkClient.Builder()
			.setConnectTimeout(30, TimeUnit.SECONDS)
			.setReadTimeout(60, TimeUnit.SECONDS)
			.build();
	/**
	 * One thread, so background requests run one at a time in order.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor(r -> new Thread(r, "EventBus"));

	private EventBus() {
	}

	public static EventBus getInstance() {
		return INSTANCE;
	}

	public static NetworkClient getNetworkClient() {
		return INSTANCE.client;
	}

	/** Makes the GET request in the background; failures are only logged. */
	public void send(final RequestBuilder request, final NetworkClient.ResponseParser parser) {
		background.execute(() -> {
			try {
				// The parser's result is dropped. An exception is only logged.
				client.get(request, parser);
			} catch (Exception e) {
				Log2.logException(e);
			}
		});
	}
}
