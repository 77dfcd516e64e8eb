/*
 * Declares only name, gender and image accessors, while the real Person interface offers many more
 * profile getters such as display name and birthday.
 */
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.data.Freezable;

/**
 * Stand-in for play-services-plus' Person (not served; Google+ is gone): the profile fields the app
 * reads, and freeze() as on the real Person.
 */
public interface Person extends Freezable<Person> {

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
