/*
 * Caches a user's friends as pairs of server and local ids and turns them back into AuthorInfo
 * objects through ApiRegistry. Each cached JSON entry holds friend_id and local_friend_id, and a
 * missing field reads back as 0. updateFriends rewrites the whole cache under the shared lock: it
 * puts the given friends first and then keeps only the older entries that match none of their ids.
 */
package com.garlelio.sdk.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A cache of a user's friends, stored as {@link com.garlelio.sdk.api.FriendSync.FriendIds}
 * and resolved to {@link AuthorInfo} objects on request.
 */
public class FriendSync extends ListCache<FriendSync.FriendIds> {


	protected FriendIds readFriendIds(JsonNode node) {
		return new FriendIds(
				JsonComparator.getInt(node, "friend_id", 0),
				JsonComparator.getInt(node, "local_friend_id", 0));
	}

	@Override
	protected FriendIds parseItem(JsonNode node) {
		return readFriendIds(node);
	}

	public FriendSync() {
		super(ApiPreferences.FRIENDS_CACHE);
	}

	protected ObjectNode toJson(AuthorInfo friend) {
		ObjectNode json = JsonComparator.newObject();
		json.put("friend_id", friend.getFriendId());
		json.put("local_friend_id", friend.getItemIdIfSet());
		return json;
	}

	public ArrayList<AuthorInfo> getFriends() {
		ArrayList<AuthorInfo> out = new ArrayList<>();
		ArrayList<FriendIds> friendIds = getItems();

		// With no cached list, callers get an empty list rather than null.
		if (friendIds == null) return out;

		for (FriendIds friend : friendIds) {
			// The local id wins when it is set; the server id is used only for entries whose local
			// id is 0.
			if (friend.localFriendId != 0) {
				out.add(ApiRegistry.getInstance().getByLocalId(friend.localFriendId));
			} else {
				out.add(ApiRegistry.getInstance().getById(friend.friendId));
			}
		}
		return out;
	}

	public void updateFriends(Set<AuthorInfo> friends) {
		synchronized (lock) {
			ArrayNode update = JsonComparator.newArray();

			// Add updated friends
			Set<Integer> updatedFriendIds = new HashSet<>();
			// Only non-zero ids go into these sets, so an old entry is never dropped merely
			// because one of its fields defaulted to 0.
			Set<Integer> updatedLocalFriendIds = new HashSet<>();
			for (AuthorInfo friend : friends) {
				update.add(toJson(friend));
				if (friend.getItemIdIfSet() != 0) {
					updatedLocalFriendIds.add(friend.getItemIdIfSet());
				}
				if (friend.getFriendId() != 0) {
					updatedFriendIds.add(friend.getFriendId());
				}
			}

			// Add existing friends not already added
			for (JsonNode existing : cachedNode) {
				int existingFriendId = JsonComparator.getInt(existing, "friend_id", 0);
				int existingLocalFriendId = JsonComparator.getInt(existing, "local_friend_id", 0);
				// An old entry survives only if neither id matches. For example, a stored entry
				// with friend_id 5 and local_friend_id 0 is dropped when a new friend has friend
				// id 5 and item id 9, because 5 is in the updated set.
				if (!updatedFriendIds.contains(existingFriendId) && !updatedLocalFriendIds.contains(existingLocalFriendId)) {
					update.add(existing);
				}
			}

			// Update our cache
			edit().replace(update).commit();
		}
	}

	public static class FriendIds {
		public final int friendId;
		public final int localFriendId;

		private FriendIds(int friendId, int localFriendId) {
			this.friendId = friendId;
			this.localFriendId = localFriendId;
		}
	}
}
