package com.google.android.gms.plus.model.people;

/**
 * Stand-in for play-services-plus' Person (not served; Google+ is gone): the profile fields the app
 * reads.
 */
public interface Person {

	Name getName();

	int getGender();

	Image getImage();

	interface Name {
		String getGivenName();

		String getFamilyName();
	}

	interface Image {
		boolean hasUrl();

		String getUrl();
	}
}
