/*
 * Starts activities from any context. startActivity adds the new-task flag when needed, and
 * tryStart and tryStartNew turn a missing activity into false. openExternally picks the first
 * activity of another package and starts it explicitly. canResolve asks the package manager the
 * same question beforehand.
 */
package com.garlelio.util.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class IntentUtil {

	private IntentUtil() {}

	/** True when some activity can take the intent. */
	public static boolean canResolve(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
		// implicit starts require.
		return intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
	}

	/**
	 * Starts the activity; from a context that is no activity, or with {@code newTask}, in a new
	 * task.
	 */
	public static void startActivity(Context context, Intent intent, boolean newTask) {
		if (newTask || !(context instanceof Activity)) {
			// This changes the caller's intent; the platform refuses a start from a non-activity
			// context without this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Starts the intent and says whether an activity took it. */
	public static boolean tryStart(Context context, Intent intent) {
		if (intent == null) {
			return false;
		}
		try {
			// Only a missing activity is caught; other exceptions, such as a security refusal,
			// still propagate.
			startActivity(context, intent, false);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the intent to another app than this one: the first other activity that takes it.
	 * Returns false when no other app can.
	 */
	public static boolean openExternally(Context context, Intent intent, boolean newTask) {
		// Works on a copy, so the caller's intent keeps its component and package.
		Intent external = new Intent(intent);
		external.setComponent(null);
		// Clearing both lets every installed app match, not only the one the intent named.
		external.setPackage(null);
		List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(external, PackageManager.MATCH_DEFAULT_ONLY);
		String own = context.getPackageName();
		for (ResolveInfo info : matches) {
			// The first match outside this app's package wins, in the order the package manager
			// returned them.
			if (info.activityInfo != null && !own.equals(info.activityInfo.packageName)) {
				// Made explicit so that exactly the chosen activity starts.
				external.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				return tryStartNew(context, external, newTask);
			}
		}
		return false;
	}

	private static boolean tryStartNew(Context context, Intent intent, boolean newTask) {
		try {
			startActivity(context, intent, newTask);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
