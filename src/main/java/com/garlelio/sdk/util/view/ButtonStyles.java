package com.garlelio.sdk.util.view;

/**
 * The styles of a {@link RilButton}: ACTIVE for a main action that can be used now, INACTIVE for
 * one that has nothing to do yet.
 */
public final class ButtonStyles {

	public static final int INACTIVE = 0;
	/**
	 * setStyle treats only ACTIVE as bright. Every other value shows plainly.
	 */
	public static final int ACTIVE = 1;

	private ButtonStyles() {}
}
