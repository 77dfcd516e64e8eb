package com.garlelio.sdk2.api.remote;

import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Api;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Callback;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.source.ItemSource;

/**
 * The knower of the app's api: actions are applied to the local models and sent, things are got
 * from the server and shaped by the local changes. Items asked for by id alone are first looked
 * up with the resolver.
 */
public class RequestHandler implements Api.Knower {

	private final RequestQueue queue;
	private final ItemSource.ItemResolver itemResolver;
	private volatile PocketApi api;

	public RequestHandler(RequestQueue queue, ItemSource.ItemResolver itemResolver) {
		this.queue = queue;
		this.itemResolver = itemResolver;
	}

	@Override
	public void attach(PocketApi api) {
		this.api = api;
	}

	private PocketApi api() {
		// An attached api wins over the queue's. The queue's api is read on each call, so a later
		// setApi is seen.
		PocketApi a = api != null ? api : queue != null ? queue.getApi() : null;
		if (a == null) throw new IllegalStateException("No api");
		return a;
	}

	/** Answers at once from the local models when they hold the thing; the fetch follows. */
	@Override
	public <T extends Model> ApiRequest request(T spec, Callback<T> callback) {
		T local = spec != null ? api().local(spec) : null;
		// Here the callback runs at most once, and only when the local models hold the thing.
		if (local != null) callback.onResult(local);
		return new ApiRequest();
	}

	@Override
	public <T extends Model> T fetch(T spec, Action[] actions) throws Exception {
		return fetchNow(spec, actions);
	}

	@Override
	public <T extends Model> T fetchNow(T spec, Action[] actions) throws Exception {
		PocketApi api = api();
		// The actions are applied first, even when spec is null.
		if (actions != null && actions.length > 0) api.apply(actions);
		if (spec == null) return null;
		if (spec instanceof Item && itemResolver != null) {
			Item item = (Item) spec;
			// Only an item with an id and no url is resolved locally. When the resolver finds
			// nothing, the item is got from the server.
			if (item.itemId != null && item.givenUrl == null) {
				Item found = itemResolver.resolve(item.itemId);
				if (found != null) return (T) found;
			}
		}
		return api.remote(spec);
	}
}
