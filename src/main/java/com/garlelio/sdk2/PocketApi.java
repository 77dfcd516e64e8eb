package com.garlelio.sdk2;

import android.content.Context;

import com.garlelio.sdk2.api.ApiClient;
import com.garlelio.sdk2.api.LocalActionApi;
import com.garlelio.sdk2.api.client.ClientInfo;
import com.garlelio.sdk2.api.client.DeviceInfo;
import com.garlelio.sdk2.api.exception.ApiException;
import com.garlelio.sdk2.api.generated.ApiFactory;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.ActionApi;
import com.garlelio.sdk2.api.model.ActionContext2;
import com.garlelio.sdk2.api.model.Api;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Callback;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Syncer;
import com.garlelio.sdk2.api.model.spec.Spec;
import com.garlelio.sdk2.api.model.spec.objecttype.ModelTransform;
import com.garlelio.sdk2.api.remote.ApiTransport;
import com.garlelio.sdk2.api.remote.DefaultHandler;
import com.garlelio.sdk2.api.sync.Subscription;
import com.garlelio.sdk2.network.OkHttpNetworkClient;
import com.garlelio.sdk2.network.client.NetworkClient;

import java.net.CookieManager;
import java.net.CookieStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The app's typed api. Actions are applied to the local models at once and sent to the server
 * at the configured base url; things are got from the server, shaped by the local changes and
 * kept locally. Work runs on the client's worker thread; the blocking calls (get, execute) run on
 * the caller's.
 */
public class PocketApi {

	/** Runs calls in the background and hands their results to listeners. */
	public interface Client {

		/** Runs the callbacks of calls, e.g. on the main thread. */
		interface CallbackExecutor {
			/**
			 * Callbacks are handed here rather than run directly, so the executor decides which
			 * thread they run on.
			 */
			void execute(Runnable command);
		}

		Client setKnower(Api.Knower knower);

		<T extends Model> ApiRequest call(T spec, Callback<T> callback, Api.Calls.Listener listener);

		<T extends Model> Api.Calls.Handle<T> fetch(T action, Action... overriddenActions);

		<T extends Model> Api.Calls.Handle<T> fetchNow(T action, Action... overriddenActions);

		Future<?> cancelAll();
	}

	/** What an api is made of. */
	public static class Config {
		public final Context context;
		public final ClientInfo clientInfo;
		public final DeviceInfo deviceInfo;
		public final Object eventBus;
		public final String baseUrl;
		public final Client apiClient;
		public final Api.Knower knower;
		public final NetworkClient.ResponseParser responseHandler;
		public final CookieStore cookieStore;
		public final ActionApi actionApi;

		private Config(ClientBuilder b) {
			this.context = b.context;
			this.clientInfo = b.clientInfo;
			this.deviceInfo = b.deviceInfo;
			this.eventBus = b.eventBus;
			this.baseUrl = b.baseUrl;
			// Each unset part gets a default: an ApiClient, a DefaultHandler and a LocalActionApi.
			// The knower and cookie store stay null when unset.
			this.apiClient = b.apiClient != null ? b.apiClient : new ApiClient();
			this.knower = b.knower;
			this.responseHandler = b.responseHandler != null ? b.responseHandler : new DefaultHandler();
			this.cookieStore = b.cookieStore;
			this.actionApi = b.actionApi != null ? b.actionApi : new LocalActionApi();
		}

		/** A store for the api's cookies, kept for the life of the process. */
		public static CookieStore createCookieStore(Context context, String name) {
			return new CookieManager().getCookieStore();
		}

		public static class ClientBuilder {
			private final Context context;
			private final ClientInfo clientInfo;
			private final DeviceInfo deviceInfo;
			private Object eventBus;
			private String baseUrl;
			private Client apiClient;
			private Api.Knower knower;
			private NetworkClient.ResponseParser responseHandler;
			private CookieStore cookieStore;
			private ActionApi actionApi;

			public ClientBuilder(Context context, ClientInfo clientInfo, DeviceInfo deviceInfo) {
				this.context = context;
				this.clientInfo = clientInfo;
				this.deviceInfo = deviceInfo;
			}

			public ClientBuilder setEventBus(Object eventBus) {
				this.eventBus = eventBus;
				return this;
			}

			/** The server, e.g. "https://host"; the api's paths (/v3/...) are added to it. */
			public ClientBuilder setBaseUrl(String baseUrl) {
				this.baseUrl = baseUrl;
				return this;
			}

			public ClientBuilder setApiClient(Client apiClient) {
				this.apiClient = apiClient;
				return this;
			}

			public ClientBuilder setKnower(Api.Knower knower) {
				this.knower = knower;
				return this;
			}

			public ClientBuilder setResponseHandler(NetworkClient.ResponseParser responseHandler) {
				this.responseHandler = responseHandler;
				return this;
			}

			public ClientBuilder setCookieStore(CookieStore cookieStore) {
				this.cookieStore = cookieStore;
				return this;
			}

			/** What applies actions locally; a {@link LocalActionApi} by default. */
			public ClientBuilder setActionApi(ActionApi actionApi) {
				this.actionApi = actionApi;
				return this;
			}

			public Config build() {
				// The base url is the only required part. The transport joins every path onto it,
				// so build fails early without it.
				if (baseUrl == null) throw new IllegalStateException("No base url");
				return new Config(this);
			}
		}
	}

	private final Config config;
	private final Spec spec = new ApiFactory();
	private final ApiTransport transport;
	private final NetworkClient network;
	private final ActionContext2 local = new ActionContext2();
	private final List<Action> unsent = new ArrayList<>();
	private final List<Watch<?>> watches = new CopyOnWriteArrayList<>();

	public PocketApi(Config config) {
		this.config = config;
		// Connecting may take up to 30 seconds and each read up to 60 before the call fails.
		this.network = new OkHttpNetworkClient.Builder()
				.setConnectTimeout(30, TimeUnit.SECONDS)
				.setReadTimeout(60, TimeUnit.SECONDS)
				.build();
		this.transport = new ApiTransport(network, config.baseUrl, config.clientInfo, config.deviceInfo, config.responseHandler);
		// The knower is attached to this api before the client gets it, so the client never holds
		// a knower with nothing to call. Without a configured one, a DirectKnower is used.
		Api.Knower knower = config.knower != null ? config.knower : new DirectKnower();
		knower.attach(this);
		config.apiClient.setKnower(knower);
	}

	public Spec spec() {
		return spec;
	}

	/** The user's access token, sent with every call; null signs out. */
	public void setToken(String token) {
		transport.setAccessToken(token);
	}

	public void shutdown() throws Exception {
		// Client calls are cancelled before network requests. The future from cancelAll is not
		// waited on.
		config.apiClient.cancelAll();
		network.cancelRequests();
	}

	/** Gets the thing in the background; the callback may first get the locally kept copy. */
	public <T extends Model> ApiRequest request(T thing, Callback<T> callback, Syncer.Callbacks.ErrorCallback error) {
		// The listener's request argument is not passed on; the error callback always gets null as
		// its second argument.
		return config.apiClient.call(thing, callback, error != null ? (e, request) -> error.onError(e, null) : null);
	}

	/** Sends the actions, then gets the thing (may be null), in the background. */
	public <T extends Model> Api.Calls.Handle<T> sync(T thing, Action... actions) {
		return config.apiClient.fetch(thing, actions);
	}

	public <T extends Model> Api.Calls.Handle<T> send(T thing, Action... actions) {
		return sync(thing, actions);
	}

	public <T extends Model> Api.Calls.Handle<T> submit(T thing, Action... actions) {
		return sync(thing, actions);
	}

	/** Sends the actions, then gets the thing, in the background; as sync. */
	public <T extends Model> Api.Calls.Handle<T> perform(T thing, Action... actions) {
		return sync(thing, actions);
	}

	/** Sends the actions and gets the thing on the calling thread. */
	public <T extends Model> T execute(T thing, Action... actions) throws ApiException {
		// The actions are applied and sent before the get, so the answer reflects them. Other
		// exceptions are wrapped in an ApiException with their message; ApiExceptions pass through
		// unchanged.
		try {
			apply(actions);
			return thing != null ? remote(thing) : null;
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e.getMessage(), e);
		}
	}

	/** Gets the thing on the calling thread. */
	public <T extends Model> T get(T thing) throws ApiException {
		// With no actions this still sends any actions left over from failed sends before getting
		// the thing.
		return execute(thing);
	}

	/** Calls back with the thing each time a local change or an answer changes it. */
	public <T extends Model> Subscription subscribe(T thing, Callback<T> callback) {
		Watch<T> watch = new Watch<>(thing, callback);
		// The list is copy-on-write, so a callback may unsubscribe while changes are being
		// offered.
		watches.add(watch);
		return new Subscription(() -> watches.remove(watch));
	}

	/** The locally kept copy of the thing, or null. */
	public <T extends Model> T local(T thing) {
		return local.load(thing);
	}

	/**
	 * Applies the actions to the local models, then sends them with any that could not be sent
	 * before; actions that fail for want of a connection are kept for the next call.
	 */
	public void apply(Action... actions) throws ApiException {
		List<Action> toSend;
		// Applying locally and queueing share one lock, so actions reach the queue in the order
		// they were applied. The send runs outside the lock, so other threads can queue actions
		// meanwhile.
		synchronized (unsent) {
			if (actions != null && actions.length > 0) {
				ActionContext2.ActionResult result = config.actionApi.applyAll(local, actions);
				// Watchers are called back on this thread with the lock still held.
				if (result != null) changed(result.getModels());
				// The actions are queued even when applying them returned no result.
				unsent.addAll(Arrays.asList(actions));
			}
			// A call with no new actions and nothing pending sends no request.
			if (unsent.isEmpty()) return;
			// The queue is copied and cleared under the lock, so a concurrent call cannot send the
			// same actions again.
			toSend = new ArrayList<>(unsent);
			unsent.clear();
		}
		try {
			transport.send(toSend);
		} catch (com.garlelio.sdk2.api.net.ApiException e) {
			// Only a connection failure keeps the actions. Any other failure drops them, and the
			// exception is rethrown either way.
			if (e.code == com.garlelio.sdk2.api.net.ApiException.ErrorCode.CONNECTION) {
				synchronized (unsent) {
					// They go back at the front, ahead of any actions queued meanwhile, so the
					// next send keeps the original order.
					unsent.addAll(0, toSend);
				}
			}
			throw e;
		}
	}

	/** Gets the thing from the server, shaped by the local changes, and keeps it. */
	public <T extends Model> T remote(T thing) throws ApiException {
		T result = transport.get(thing);
		try {
			// The transform is given no database. A transform that asks for one falls back to the
			// server's answer unchanged.
			result = config.actionApi.transform(result, NO_DATABASE);
		} catch (UnsupportedOperationException e) {
			// That transform answers from a database of things; there is none here, so the
			// answer stays as the server gave it.
		}
		// The answer is kept locally before watchers hear of it, so a watcher calling local() sees
		// the new copy.
		local.put(result);
		List<Model> changed = new ArrayList<>();
		changed.add(result);
		changed(changed);
		return result;
	}

	/**
	 * Any query from a transform throws, which remote() catches as "no database".
	 */
	private static final ModelTransform.Callback NO_DATABASE = (sql, args) -> {
		throw new UnsupportedOperationException("No database of things");
	};

	private void changed(List<Model> models) {
		for (Watch<?> w : watches) w.offer(models);
	}

	private static class Watch<T extends Model> {
		private final T thing;
		private final Callback<T> callback;

		Watch(T thing, Callback<T> callback) {
			this.thing = thing;
			this.callback = callback;
		}

		@SuppressWarnings("unchecked")
		void offer(List<Model> models) {
			for (Model m : models) {
				// A model matches when it is an instance of the watched thing's class and equal to
				// it by identity. A watch on null never matches, and every matching model in the
				// list gets its own callback.
				if (thing != null && thing.getClass().isInstance(m) && Equality.areEqual(Model.EqualityMode.IDENTITY, thing, m)) {
					callback.onResult((T) m);
				}
			}
		}
	}

	/** Without a configured knower, calls go straight to this api. */
	private class DirectKnower implements Api.Knower {
		@Override
		public <T extends Model> ApiRequest request(T spec, Callback<T> callback) {
			// Only the locally kept copy is offered and the server is never called. When nothing
			// is kept, the callback is not called at all.
			T cached = spec != null ? local(spec) : null;
			if (cached != null) callback.onResult(cached);
			return new ApiRequest();
		}

		@Override
		public <T extends Model> T fetch(T spec, Action[] actions) throws Exception {
			// Both fetch and fetchNow block on the calling thread through execute.
			return execute(spec, actions);
		}

		@Override
		public <T extends Model> T fetchNow(T spec, Action[] actions) throws Exception {
			return execute(spec, actions);
		}
	}
}
