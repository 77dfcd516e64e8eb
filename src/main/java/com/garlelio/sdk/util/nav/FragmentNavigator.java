package com.garlelio.sdk.util.nav;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Closes fragments the way they were shown: a dialog is dismissed, a screen's only content (the
 * only fragment in its container; dialogs still closing don't count) closes the screen, anything
 * else is removed.
 */
public class FragmentNavigator {

	public void dismiss(Fragment fragment, Activity activity) {
		// A dialog fragment whose dialog is gone isn't showing as a dialog, so it closes like any
		// other fragment.
		if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
			((DialogFragment) fragment).dismissAllowingStateLoss();
			return;
		}
		if (!(activity instanceof FragmentActivity)) return;
		FragmentActivity host = (FragmentActivity) activity;
		int inContainer = 0;
		// Counts the fragments that share this fragment's container id, itself included.
		for (Fragment f : host.getSupportFragmentManager().getFragments()) if (f.getId() == fragment.getId()) inContainer++;
		// Zero or one means this fragment is all the screen shows, so the whole screen closes.
		if (inContainer <= 1) {
			host.finish();
		} else {
			host.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}
}
