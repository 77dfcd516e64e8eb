package com.garlelio.sdk.search;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The user's last searches, newest first, kept in a pref.
 */
public class RecentSearches {

	public interface Listener {
		void onRecentSearchesLoaded(ArrayList<SearchQuery> searches);
	}

	public static final int MAX = 10;

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final ArrayList<Listener> listeners = new ArrayList<>();

	/**
	 * Puts the search first in the list, dropping an earlier copy of it and the oldest beyond
	 * {@link #MAX}; listeners then get the new list.
	 *
	 * @param onSaved run once saved, or null
	 */
	public static synchronized void save(SearchQuery query, Runnable onSaved) {
		ArrayList<SearchQuery> searches = load();
		// Relies on SearchQuery.equals. An equal earlier copy is dropped so it is not listed
		// twice.
		searches.remove(query);
		searches.add(0, query);
		while (searches.size() > MAX) searches.remove(searches.size() - 1);
		ArrayNode array = JsonNodeFactory.instance.arrayNode();
		for (SearchQuery q : searches) {
			ObjectNode o = array.addObject();
			o.put("text", q.getText());
			// type and value are written only when the filter has a type. load turns an entry
			// without a type back into SearchFilter.NONE.
			if (q.getFilter().getType() != null) {
				o.put("type", q.getFilter().getType());
				o.put("value", q.getFilter().getValue());
			}
		}
		ApiPreferences.recentSearches.set(array.toString());
		// The listeners are copied so one that adds or removes itself does not disturb the loop.
		// Each listener gets its own copy of the list.
		for (Listener l : new ArrayList<>(listeners)) l.onRecentSearchesLoaded(new ArrayList<>(searches));
		// Runs while still holding the lock, on the caller's thread.
		if (onSaved != null) onSaved.run();
	}

	private static ArrayList<SearchQuery> load() {
		ArrayList<SearchQuery> out = new ArrayList<>();
		String json = ApiPreferences.recentSearches.get();
		if (json == null) return out;
		try {
			for (JsonNode o : MAPPER.readTree(json)) {
				// A missing value reads as null.
				SearchFilter filter = o.has("type") ? new SearchFilter(o.get("type").asText(), o.path("value").asText(null)) : SearchFilter.NONE;
				// A missing text reads as "".
				out.add(new SearchQuery(o.path("text").asText(""), filter));
			}
		} catch (IOException e) {
			// Unparsable stored text is logged. The searches read so far are kept, which is none
			// when parsing fails.
			Log2.logException(e);
		}
		return out;
	}

	/** Gives the listener the current list. */
	public static synchronized void requestRecent(Listener listener) {
		// Called under the lock, on the caller's thread.
		listener.onRecentSearchesLoaded(load());
	}

	public static synchronized void addListener(Listener listener) {
		// Each listener is kept once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public static synchronized void removeListener(Listener listener) {
		listeners.remove(listener);
	}
}
