package com.garlelio.sdk2.api.core;

import com.garlelio.sdk2.api.client.ClientInfo;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.SyncCallback;
import com.garlelio.sdk2.api.net.ApiException;
import com.garlelio.sdk2.api.net.ApiSession;
import com.garlelio.sdk2.api.remote.ApiTransport;
import com.garlelio.sdk2.network.client.NetworkClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets things from the api in the session its provider gives for each request.
 */
public class SdkCore {

	/** Where the api is and who calls it. */
	public static class CoreSettings {
		public final String baseUrl;
		public final ClientInfo client;

		public CoreSettings(String baseUrl, ClientInfo client) {
			this.baseUrl = baseUrl;
			this.client = client;
		}
	}

	/** What requests are made with. */
	public static class CoreEnvironment {
		public final NetworkClient network;

		public CoreEnvironment(NetworkClient network) {
			this.network = network;
		}
	}

	/** Gives the session of the next request. */
	public interface SessionProvider {
		ApiSession get();
	}

	private final ApiTransport transport;
	/**
	 * One thread, so background requests run one at a time in the order they were submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Volatile so that a provider set on one thread is seen by the executor thread.
	 */
	private volatile SessionProvider sessions;

	public SdkCore(CoreSettings settings, CoreEnvironment environment) {
		// Token and guid start null and are set per request in resolve.
		this.transport = new ApiTransport(environment.network, settings.baseUrl, settings.client, null, null);
	}

	public void setSessionProvider(SessionProvider provider) {
		this.sessions = provider;
	}

	/** Gets the thing in the current session, on the calling thread. */
	public synchronized <T extends Model> T resolve(T spec) throws ApiException {
		// Read once into a local so that the null check and get() use the same provider.
		SessionProvider provider = sessions;
		ApiSession session = provider != null ? provider.get() : null;
		// With no provider, session or config, the token and guid from the last request stay on
		// the shared transport.
		if (session != null && session.getConfig() != null) {
			// Setting the token and guid and then making the call must stay inside one
			// synchronized method. Otherwise a concurrent call could run with another session's
			// credentials.
			transport.setAccessToken(session.getConfig().accessToken);
			transport.setGuid(session.getConfig().guid);
		}
		return transport.get(spec);
	}

	/** Gets the thing in the background; the callback gets it or the error. */
	public <T extends Model> ApiRequest request(T spec, SyncCallback<T> callback) {
		ApiRequest request = new ApiRequest();
		request.setFuture(executor.submit(() -> {
			try {
				T result = resolve(spec);
				// A cancelled request drops both the result and the error, so the callback is
				// never called for it. The callback runs on the executor thread.
				if (!request.isCancelled()) callback.onSuccess(result);
			} catch (Exception e) {
				if (!request.isCancelled()) callback.onError(e);
			}
		}));
		return request;
	}
}
