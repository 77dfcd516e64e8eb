/*
 * Lets SuggestedFollowsLoader ask whether a suggestion type is enabled by forwarding isEnabled to
 * the wrapped type's isAvailable, which is evaluated again on every call.
 */
package com.garlelio.app.profile.follow;

import com.garlelio.app.profile.follow.FollowSuggestionsFragment.SuggestionType;
import com.garlelio.sdk.api.follow.SuggestedFollowsLoader;

/**
 * Adapter to connect the availability system with the suggestion types subsystem
 */
final class AvailabilityAdapter implements SuggestedFollowsLoader.SuggestionGate {
	
	private final SuggestionType type;
	
	private AvailabilityAdapter(SuggestionType type) {
		this.type = type; 
	}
	
	static SuggestedFollowsLoader.SuggestionGate of(SuggestionType type) {
		return new AvailabilityAdapter(type);
	}
	
	@Override
	public boolean isEnabled() {
		return type.isAvailable();
	}
	
}
