package com.garlelio.util.json;

/**
 * A width and height, filled in by layout code.
 */
public class Dimensions {

	/**
	 * Both stay 0 until layout code fills them in.
	 */
	public int width;
	public int height;
}
