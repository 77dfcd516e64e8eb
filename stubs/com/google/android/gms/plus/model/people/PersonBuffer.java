package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-plus' PersonBuffer (not served; Google+ is gone): the people of one
 * load; release() drops them.
 */
public class PersonBuffer {

	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<>(people);
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int position) {
		return people.get(position);
	}

	public void release() {
		people.clear();
	}
}
