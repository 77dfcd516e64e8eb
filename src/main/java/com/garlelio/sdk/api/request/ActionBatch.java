package com.garlelio.sdk.api.request;

import android.database.Cursor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.db.operation.DbOperation;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;

/**
 * Loads a batch of stored actions from the database.
 */
public class ActionBatch extends DbOperation {

	private final boolean asapOnly;
	private int maxRowId = 0;
	private final int limit;
	private boolean hasMore;

	private final ArrayList<Integer> rowIds = new ArrayList<>();
	private final ArrayList<JsonNode> actions = new ArrayList<>();
	private String actionsJson;
	private boolean sendAsap;

	/**
	 * @param asapOnly true means only retrieve actions that are marked for sending asap
	 * @param limit maximum number of actions to retrieve for this batch
	 */
	public ActionBatch(boolean asapOnly, int limit) {
		this.asapOnly = asapOnly;
		this.limit = limit;
	}

	@Override
	protected void runOperation() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if (Log2.enabled) Log2.debug("Syncing", "[");

		// Counted separately because the query is capped at the limit. For example, with 120
		// stored actions and a limit of 50, this is true and 50 are loaded.
		hasMore = countActions(asapOnly) > limit;

		Cursor c = queryActions(asapOnly, limit);
		ObjectMapper mapper = JsonComparator.getObjectMapper();
		while (c.moveToNext()) {
			int rowid = c.getInt(c.getColumnIndexOrThrow("rowid"));
			// Keeps the highest row id seen, so the result doesn't depend on the order the cursor
			// returns rows.
			maxRowId = maxRowId < rowid ? rowid : maxRowId;
			String action = c.getString(c.getColumnIndexOrThrow("action"));
			// Once any row is marked send_asap, the flag stays true for the batch.
			if (!sendAsap) {
				sendAsap = c.getInt(c.getColumnIndexOrThrow("send_asap")) == 1;
			}

			// Commas go between the stored action strings, which are joined as raw JSON to build
			// the array without re-serializing. For example, two actions give "[a,b]".
			if (rowIds.size() > 0) sb.append(",");
			sb.append(action);
			if (Log2.enabled) Log2.debug("Syncing", action);
			if (Log2.enabled) Log2.debug("Syncing", ",");

			rowIds.add(rowid);
			// A malformed action throws here, which leaves the cursor unclosed and actionsJson
			// unset.
			actions.add(mapper.readTree(action));
		}
		c.close();

		sb.append("]");
		if (Log2.enabled) Log2.debug("Syncing", "]");
		actionsJson = sb.toString();

		Api.onActionsLoaded(getDatabase());
	}

	/** An array of the loaded actions rowids, parallel with {@link #getActions()} */
	public ArrayList<Integer> getRowIds() {
		return rowIds;
	}

	/** An array of the loaded actions */
	public ArrayList<JsonNode> getActions() {
		return actions;
	}

	/** The loaded actions as a JSON array. */
	public String getActionsJson() {
		return actionsJson;
	}

	/** True if any of the loaded actions were marked send_asap */
	public boolean isSendAsap() {
		return sendAsap;
	}

	/**
	 * True if more actions are stored than the limit allowed to load.
	 */
	public boolean hasMore() {
		return hasMore;
	}
}
