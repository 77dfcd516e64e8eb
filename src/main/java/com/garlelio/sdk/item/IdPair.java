package com.garlelio.sdk.item;

/**
 * The two ids of a person: the local one, given on the device before the server knows them, and
 * the server's friend id, 0 until known.
 */
public class IdPair {

	private final int localId;
	/**
	 * Not final: set once the server's id is known; 0 means not known yet.
	 */
	private int friendId;

	public IdPair(int localId, int friendId) {
		this.localId = localId;
		this.friendId = friendId;
	}

	/**
	 * A local id of 0 counts as none.
	 */
	public boolean hasLocalId() {
		return localId != 0;
	}

	public int getLocalId() {
		return localId;
	}

	public int getFriendId() {
		return friendId;
	}

	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
}
