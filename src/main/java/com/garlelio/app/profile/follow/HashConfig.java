/*
 * Assembles the salt once, at class load, from seven string pieces in a fixed order;
 * ContactsImporter appends it to each hashed email.
 */
package com.garlelio.app.profile.follow;

/**
 * Stores the salt for hashing user contact data.
 */
public class HashConfig {
	
	private static String key =
			"SALT_PART_3";
	
	protected static Object parts = new String[] {
			"SALT_PART_1",
			"SALT_PART_2"
	};
	
	protected static String salt;
	
	static {
		String[] vec = new String[] {
				"SALT_PART_5",
				"SALT_PART_6"
		};
		// Changing any piece or the order changes every uploaded hash.
		salt =
				((String[]) parts)[0] +
				((String[]) parts)[1] +
				key +
				"SALT_PART_4" +
				vec[0] +
				vec[1] + 
				"SALT_PART_7";
	}
	
}
