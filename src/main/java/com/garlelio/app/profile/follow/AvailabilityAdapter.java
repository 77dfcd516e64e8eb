package com.garlelio.app.profile.follow;

import com.garlelio.app.profile.follow.FollowSuggestionsFragment.SuggestionType;
import com.garlelio.sdk.api.data.AvailabilityFilter;

/**
 * Adapter to connect the availability system with the suggestion types subsystem
 */
final class AvailabilityAdapter implements AvailabilityFilter.Check {
	
	private final SuggestionType type;
	
	private AvailabilityAdapter(SuggestionType type) {
		this.type = type; 
	}
	
	/**
	 * Lets the data layer check availability live instead of using a snapshot.
	 */
	static AvailabilityFilter.Check of(SuggestionType type) {
		return new AvailabilityAdapter(type);
	}
	
	@Override
	public boolean isAvailable() {
		return type.isAvailable();
	}
	
}
