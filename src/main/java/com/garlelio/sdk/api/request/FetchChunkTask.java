package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.util.android.task.TaskQueue;
import com.garlelio.util.android.thread.TaskPool;

import java.io.InputStream;

/**
 * One part of the first download of the whole list. The first part (chunk 0) also learns how
 * many items there are and how big the other parts are; the others each get count items from
 * offset.
 */
public class FetchChunkTask extends ApiTask {

	/** Items in the first part, and in each later part, asked of the server. */
	public static final int FIRST_CHUNK_SIZE = 100;
	/**
	 * With 600 items that is one part of 100 and two of 250.
	 */
	public static final int CHUNK_SIZE = 250;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final int offset;
	private final int count;
	private final int chunk;

	/** The first part. */
	public FetchChunkTask(int priority) {
		// The first part starts at offset 0 with index 0, which makes it ask for the part sizes.
		this(priority, 0, 0, FIRST_CHUNK_SIZE, 0);
	}

	/**
	 * @param startTime when the first part was answered; the parts are asked by offset in the
	 *                  list's fixed order, so it is not sent
	 * @param chunk the part's index, from 1
	 */
	public FetchChunkTask(int priority, long startTime, int offset, int count, int chunk) {
		super(priority);
		this.offset = offset;
		this.count = count;
		this.chunk = chunk;
	}

	/** Runs the part on the given pool; a queue that is not a pool gets it run on its own. */
	public void submitTo(TaskQueue queue) {
		// Any other queue gets the task run directly, not queued.
		if (queue instanceof TaskPool) {
			((TaskPool) queue).submit(this);
		} else {
			execute();
		}
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.fetchUrl, true);
		r.addParam("state", "all");
		r.addParam("detailType", "complete");
		r.addIntParam("offset", offset);
		r.addIntParam("count", count);
		// Only the first part tells the server the sizes.
		if (chunk == 0) {
			r.addIntParam("firstChunkSize", FIRST_CHUNK_SIZE);
			r.addIntParam("fetchChunkSize", CHUNK_SIZE);
		}
		return r;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean gzipped) throws Exception {
				// A cancelled part stops before reading and reports 3.
				if (isCancelled()) return 3;
				JsonNode answer = MAPPER.readTree(in);
				// An answer that is not an object stores nothing and reports 2.
				if (answer == null || !answer.isObject()) return 2;
				// The items are stored before the settings are written.
				GetTask.storeItems(answer.path("list"));
				if (chunk == 0) {
					long since = answer.path("since").asLong(0);
					DataStore.edit()
							.put(ApiPreferences.firstChunkSize, FIRST_CHUNK_SIZE)
							.put(ApiPreferences.fetchChunkSize, answer.path("passthrough").path("fetchChunkSize").asInt(CHUNK_SIZE))
							.put(ApiPreferences.fetchTotalItems, answer.path("total").asInt(0))
							.put(ApiPreferences.fetchStartTime, since)
							.put(ApiPreferences.since, since)
							.commit();
				}
				return 1;
			}
		};
	}

	@Override
	protected void onResultCode(int resultCode) {
		// Reported for every part, failed or not, with its index.
		Api.onFetchTaskComplete(isSucceeded(), chunk, getError());
	}
}
