/*
 * Adds fragments to an activity's support fragment manager, either as a tagged dialog or in place
 * of the android.R.id.content frame with a back stack entry. It records the mode each fragment was
 * shown in. Every launch first checks that the activity is not finishing and, unless state loss is
 * allowed, has not saved its state; a false return means nothing was committed. The record is a
 * weak map guarded by its own lock, so an entry also goes once its fragment is no longer
 * referenced elsewhere.
 */
package com.garlelio.util.android.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.WeakHashMap;

/**
 * Shows fragments in an activity: as a dialog over it, or as its content (taking the place of what
 * it shows, with Back returning to it). It remembers which fragments it showed until they
 * unregister.
 */
public final class FragmentLauncher {

	/** How a screen is shown. */
	public enum PresentationMode {
		/** As the content of an activity of its own. */
		ACTIVITY,
		/** As a dialog over the current activity. */
		DIALOG,
		/** In an activity of its own that looks like a dialog. */
		ACTIVITY_DIALOG
	}

	/**
	 * Keys are held weakly, so this map never keeps a fragment alive.
	 */
	private static final WeakHashMap<Fragment, PresentationMode> launched = new WeakHashMap<>();

	private FragmentLauncher() {}

	/** Shows the fragment over the activity: a dialog fragment as a dialog, another as its content. */
	public static boolean launch(Fragment fragment, FragmentActivity activity) {
		// Worked: a DialogFragment is shown as DIALOG and any other fragment as ACTIVITY, both
		// without allowing state loss.
		PresentationMode mode = fragment instanceof DialogFragment ? PresentationMode.DIALOG : PresentationMode.ACTIVITY;
		return launch(fragment, activity, mode, false);
	}

	/**
	 * Shows the fragment in the mode: DIALOG as a dialog (when it is a dialog fragment), otherwise
	 * as the activity's content. With {@code allowStateLoss} it is shown even after the activity
	 * saved its state. Returns false when the activity cannot show it now.
	 */
	public static boolean launch(Fragment fragment, FragmentActivity activity, PresentationMode mode, boolean allowStateLoss) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		FragmentManager manager = activity.getSupportFragmentManager();
		// Committing after the state is saved would throw, so the launch is refused here unless
		// state loss is allowed.
		if (manager.isStateSaved() && !allowStateLoss) {
			return false;
		}
		// The fragment's class name serves as both the tag and the back stack name.
		String tag = fragment.getClass().getName();
		// ACTIVITY_DIALOG is shown as a plain dialog here; a non-dialog fragment asked for as
		// DIALOG goes to the branch below.
		if (mode != PresentationMode.ACTIVITY && fragment instanceof DialogFragment) {
			if (allowStateLoss) {
				manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
			} else {
				((DialogFragment) fragment).show(manager, tag);
			}
		} else {
			// The recorded mode is set to match how the fragment is actually shown.
			mode = PresentationMode.ACTIVITY;
			// Replacing the content frame and adding to the back stack lets Back pop this fragment
			// and bring back what was there.
			android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction()
					.replace(android.R.id.content, fragment, tag)
					.addToBackStack(tag);
			if (allowStateLoss) {
				transaction.commitAllowingStateLoss();
			} else {
				transaction.commit();
			}
		}
		synchronized (launched) {
			launched.put(fragment, mode);
		}
		return true;
	}

	public static boolean show(DialogFragment fragment, FragmentActivity activity) {
		return launch(fragment, activity, PresentationMode.DIALOG, false);
	}

	/** Shows the dialog under the tag (its class name when null). */
	public static boolean show(DialogFragment fragment, FragmentActivity activity, String tag) {
		return show(fragment, activity, tag, false);
	}

	public static boolean show(DialogFragment fragment, FragmentActivity activity, String tag, boolean allowStateLoss) {
		// Without a tag the class name is used, by way of launch.
		if (tag == null) {
			return launch(fragment, activity, PresentationMode.DIALOG, allowStateLoss);
		}
		if (activity == null || activity.isFinishing()
				|| (activity.getSupportFragmentManager().isStateSaved() && !allowStateLoss)) {
			return false;
		}
		// This commit always allows state loss; the check above has already refused a saved state
		// unless allowStateLoss was set.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
		synchronized (launched) {
			launched.put(fragment, PresentationMode.DIALOG);
		}
		return true;
	}

	/** Forgets the fragment, once it is gone. */
	public static void unregister(Fragment fragment) {
		synchronized (launched) {
			launched.remove(fragment);
		}
	}

	public static boolean isFragmentAdded(Fragment fragment) {
		// A fragment that is being removed no longer counts as added.
		return fragment != null && fragment.isAdded() && !fragment.isRemoving();
	}

	/** True when the fragment shows nothing now: not added, hidden, or without a shown view. */
	public static boolean isFragmentHidden(Fragment fragment) {
		// Also true when the view exists but it or an ancestor is not visible.
		return fragment == null || !fragment.isAdded() || fragment.isHidden()
				|| fragment.getView() == null || !fragment.getView().isShown();
	}
}
