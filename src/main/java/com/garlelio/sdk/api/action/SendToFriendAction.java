package com.garlelio.sdk.api.action;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garlelio.sdk.api.AuthorInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Shares an item with people by email: friends the user knows (by their username, or email when
 * they have none) and plain email addresses. Sent as the "shared_to" action, with the user's
 * comment and the quoted text.
 */
public class SendToFriendAction extends ItemAction {

	private SendToFriendAction(Builder b) {
		// Sent as "shared_to".
		super("shared_to", b.url, false, false, b.uiContext);
		ArrayNode to = json.putArray("to");
		// Recipients go out in the order added, each only once.
		for (String address : b.to) to.add(address);
		// An empty comment or quote is left out.
		if (b.comment != null && !b.comment.isEmpty()) json.put("comment", b.comment);
		if (b.quote != null && !b.quote.isEmpty()) json.put("quote", b.quote);
	}

	@Override
	protected int getUpdateType() {
		// Nothing in the user's own list changes.
		return 1;
	}

	public static class Builder {
		private final String url;
		private final UiContext uiContext;
		/**
		 * Keeps the order of insertion and drops duplicates.
		 */
		private final Set<String> to = new LinkedHashSet<>();
		private String comment;
		private String quote;

		public Builder(String url, UiContext uiContext) {
			this.url = url;
			this.uiContext = uiContext;
		}

		/** Adds a friend; one with neither a username nor an email is skipped. */
		public Builder addFriend(AuthorInfo friend) {
			if (friend == null) return this;
			// An empty username counts as none, so the email is used.
			String login = friend.getUsername() != null && !friend.getUsername().isEmpty() ? friend.getUsername() : friend.getEmail();
			if (login != null && !login.isEmpty()) to.add(login);
			return this;
		}

		public Builder addEmail(String email) {
			// Trimmed before adding, so " a@b " and "a@b" count as one address.
			if (email != null && !email.trim().isEmpty()) to.add(email.trim());
			return this;
		}

		public Builder setComment(String comment) {
			this.comment = comment;
			return this;
		}

		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		public SendToFriendAction build() {
			return new SendToFriendAction(this);
		}
	}
}
