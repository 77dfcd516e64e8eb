package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.prefs.ApiPreferences;

import java.io.InputStream;
import java.util.Iterator;

/**
 * Gets the items that changed on the server since the last get and stores them: new and
 * changed items are saved, deleted ones (status 2) removed.
 */
public class GetTask extends QueuedApiTask {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final int level;
	private final boolean internalOnly;
	/**
	 * Set on the thread that handles the result and read on others.
	 */
	private volatile boolean done;

	/**
	 * @param level how much to load, handed back to {@link Api#onGetComplete}
	 */
	public GetTask(int level, boolean internalOnly) {
		super(3, 3);
		this.level = level;
		this.internalOnly = internalOnly;
	}

	/** True once the get has ended, so a new one may start. */
	public boolean isHolding() {
		return done;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.getUrl, true);
		r.addParam("state", "all");
		r.addParam("detailType", "complete");
		r.addParam("tags", "1");
		r.addParam("images", "1");
		long since = ApiPreferences.since.get();
		// Without a stored "since" (0 or less) the whole list is asked for.
		if (since > 0) r.addLongParam("since", since);
		return r;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean gzipped) throws Exception {
				// A cancelled get stops before reading and reports 3.
				if (isCancelled()) return 3;
				final JsonNode answer = MAPPER.readTree(in);
				if (answer == null || !answer.isObject()) return 2;
				storeItems(answer.path("list"));
				long since = answer.path("since").asLong(0);
				// "since" only moves on when the answer gives a positive one, otherwise the old
				// one stays.
				if (since > 0) ApiPreferences.since.set(since);
				return 1;
			}
		};
	}

	/**
	 * Stores the items of a "get" or "fetch" answer's list, matched to the local ones by url:
	 * new and changed ones are saved, deleted ones (status 2) removed.
	 */
	static void storeItems(final JsonNode list) {
		// One task stores the whole list.
		new ActionLog() {
			@Override
			protected void performTask() {
				Iterator<JsonNode> items = list.elements();
				while (items.hasNext()) {
					JsonNode node = items.next();
					// Entries that are not objects are skipped.
					if (!(node instanceof ObjectNode)) continue;
					// Matched by "given_url"; an entry without one is looked up with null.
					Item2 local = findItem(node.path("given_url").asText(null));
					if (node.path("status").asInt(0) == Item2.STATUS_DELETED) {
						// A deleted item not stored locally needs nothing.
						if (local != null) delete(local.getUniqueId());
					} else if (local != null) {
						// The changes are merged into the local item, which is then stored again.
						local.applyUpdate((ObjectNode) node);
						addItem(local);
					} else {
						// Copied, so the stored item does not share the answer's tree.
						addItem(new Item2(((ObjectNode) node).deepCopy()));
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onResultCode(int resultCode) {
		// Set before the callback, so a new get may start from within it.
		done = true;
		// Actions queued while this sync ran, after its send read the queue, are sent by a sync again.
		Api.onGetComplete(isSucceeded(), isSucceeded() && Api.hasQueuedSinceLoad(), level, internalOnly);
	}
}
