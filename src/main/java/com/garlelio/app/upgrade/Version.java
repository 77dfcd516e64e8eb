package com.garlelio.app.upgrade;

/**
 * Builds a single version code from the parts of a version.
 */
public class Version {


	public static int toVersionCode(int major, int minor, int patch, int build) {
		return major * 10000000 + minor * 100000 + patch * 1000 + build;
	}

}
