package com.garlelio.sdk.util.nav;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Closes fragments the way they were shown: a dialog is dismissed, a screen's only content
 * closes the screen, anything else is removed.
 */
public class FragmentNavigator {

	public void dismiss(Fragment fragment, Activity activity) {
		if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
			((DialogFragment) fragment).dismissAllowingStateLoss();
			return;
		}
		if (!(activity instanceof FragmentActivity)) return;
		FragmentActivity host = (FragmentActivity) activity;
		if (host.getSupportFragmentManager().getFragments().size() <= 1) {
			host.finish();
		} else {
			host.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}
}
