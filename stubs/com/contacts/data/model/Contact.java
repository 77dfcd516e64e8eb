package com.contacts.data.model;

import com.garlelio.sdk.api.AuthorInfo;

import java.util.Locale;

/**
 * Stand-in for the contacts module's Contact (an app module that no registry serves): one share
 * recipient, either one of the user's friends or an email address, with the name and photo the
 * device's contacts give it. Two contacts are equal when they are the same friend, or else have
 * the same email address.
 */
public class Contact {

	private final AuthorInfo friend;
	private final String name;
	private final String email;
	private final byte[] photo;

	public Contact(AuthorInfo friend, String name, String email, byte[] photo) {
		this.friend = friend;
		this.name = name;
		this.email = email;
		this.photo = photo;
	}

	public static Contact fromFriend(AuthorInfo friend) {
		return new Contact(friend, friend.getDisplayName(), friend.getEmail(), null);
	}

	public static Contact fromEmail(String email) {
		return new Contact(null, null, email, null);
	}

	public AuthorInfo getFriend() {
		return friend;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public byte[] getPhoto() {
		return photo;
	}

	/**
	 * True for a bare address: no friend and no name of its own.
	 */
	public boolean isEmailOnly() {
		return friend == null && (name == null || name.equals(email));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Contact)) return false;
		Contact that = (Contact) o;
		if (friend != null || that.friend != null) {
			return friend == that.friend;
		}
		return key(email).equals(key(that.email));
	}

	@Override
	public int hashCode() {
		return friend != null ? friend.hashCode() : key(email).hashCode();
	}

	private static String key(String email) {
		return email != null ? email.trim().toLowerCase(Locale.US) : "";
	}

	@Override
	public String toString() {
		return name != null ? name + " <" + email + ">" : String.valueOf(email);
	}
}
