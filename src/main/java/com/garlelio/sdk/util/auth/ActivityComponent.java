package com.garlelio.sdk.util.auth;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Told by a {@link CallbackFragmentTransaction} what it is about to commit.
 */
public interface ActivityComponent {

	/**
	 * @param added the fragments the transaction adds
	 * @param detached the fragments it detaches
	 * @param addedToBackStack whether it goes on the back stack
	 */
	void onTransaction(ArrayList<Fragment> added, ArrayList<Fragment> detached, boolean addedToBackStack);
}
