package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.db.task.ActionLog;
import com.garlelio.sdk.item.Item2;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the server's answer to a batch of sent actions: the actions it took or refused leave the
 * send queue, and the items it returns for adds replace the local copies, which so get their
 * server ids.
 */
public class ResponseProcessor {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final SendActionsTask task;
	private final ArrayList<Integer> rowIds;
	private final ArrayList<JsonNode> actions;
	private final InputStream in;
	private Throwable exception;

	public ResponseProcessor(SendActionsTask task, ArrayList<Integer> rowIds, ArrayList<JsonNode> actions, InputStream in) {
		this.task = task;
		this.rowIds = rowIds;
		this.actions = actions;
		this.in = in;
	}

	/**
	 * @return 4 when the answer was read and applied, 2 when the server did not take the batch
	 */
	public int process() {
		final JsonNode answer;
		try {
			// A body that cannot be parsed is kept for getException and rethrown, not reported as
			// 2.
			answer = MAPPER.readTree(in);
		} catch (Exception e) {
			exception = e;
			throw new RuntimeException(e);
		}
		// A missing or non-1 status, or a cancelled task, deletes nothing, so every row stays
		// queued.
		if (answer == null || answer.path("status").asInt(0) != 1) return 2;
		if (task.isCancelled()) return 2;

		final JsonNode results = answer.path("action_results");
		final JsonNode items = answer.path("items");
		try {
			new ActionLog() {
				@Override
				protected void performTask() {
					// Answers are matched by position: result i, error i and item "i" all belong
					// to rowIds.get(i), so rowIds must keep the order the actions were sent in.
					for (int i = 0; i < rowIds.size(); i++) {
						// An action the server took, or refused for good, is not sent again.
						boolean taken = results.path(i).asBoolean(false);
						// Any entry that is not JSON null counts as a final refusal; a missing or
						// null entry does not.
						JsonNode error = answer.path("action_errors").get(i);
						boolean refused = error != null && !error.isNull();
						if (taken || refused) {
							// Rows neither taken nor refused stay in the queue.
							db.execSQL("DELETE FROM sync_queue WHERE rowid = ?", new Object[] {rowIds.get(i)});
						}
						// Items are keyed by the action's index as a string, e.g. "0". An entry
						// that is not an object is skipped.
						JsonNode item = items.get(String.valueOf(i));
						if (item instanceof ObjectNode) store((ObjectNode) item);
					}
				}

				private void store(ObjectNode serverItem) {
					// The local copy is found by given_url. Without one, a new item is made from a
					// copy of the server's item.
					Item2 local = findItem(serverItem.path("given_url").asText(null));
					if (local != null) {
						local.applyUpdate(serverItem);
						addItem(local);
					} else {
						addItem(new Item2(serverItem.deepCopy()));
					}
				}
			}.execute();
		} catch (RuntimeException e) {
			// Kept for getException before being rethrown.
			exception = e;
			throw e;
		}
		return 4;
	}

	/** What went wrong while reading or applying the answer, or null. */
	public Throwable getException() {
		return exception;
	}
}
