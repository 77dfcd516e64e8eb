package com.garlelio.util.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.garlelio.util.android.ContextUtil;

public final class DialogFragments {

	private DialogFragments() {}

	/**
	 * Shows the fragment as a dialog over the activity of the context, tagged with its class
	 * name. Returns false when the context has no activity that can hold it, or the activity's
	 * state is already saved.
	 */
	public static boolean show(DialogFragment fragment, Context context) {
		Activity activity = ContextUtil.getActivity(context);
		// A context without a FragmentActivity, or a finishing one, cannot show the dialog.
		if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
			return false;
		}
		FragmentActivity host = (FragmentActivity) activity;
		// Committing a fragment after the state is saved throws IllegalStateException.
		if (host.getSupportFragmentManager().isStateSaved()) {
			return false;
		}
		// The class name is the tag, so the dialog can be found again by tag.
		fragment.show(host.getSupportFragmentManager(), fragment.getClass().getName());
		return true;
	}
}
