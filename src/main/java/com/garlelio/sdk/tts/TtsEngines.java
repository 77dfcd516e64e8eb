/*
 * Finds the installed text-to-speech engines by asking the package manager which services answer
 * the TTS service intent. Each one becomes a TtsEngine with a label, an icon, the resolver
 * priority and a system flag. The list comes back sorted with system engines first and, within
 * each group, higher priority first.
 */
package com.garlelio.sdk.tts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TtsEngines {

	public static List<TtsEngine> getEngines(Context a) {
		PackageManager pm = a.getPackageManager();
		// Get a list of all the packages that are listening for the intent.
		List<ResolveInfo> available = pm.queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"),
			PackageManager.MATCH_DEFAULT_ONLY);

		// Returns a shared empty list, which callers cannot modify.
		if (available == null) return Collections.emptyList();

		List<TtsEngine> parsed = new ArrayList<>(available.size());
		for (ResolveInfo r : available) {
			// Entries without service info give null and are dropped.
			TtsEngine e = toEngine(r, pm);
			if (e != null) {
				parsed.add(e);
			}
		}
		Collections.sort(parsed);
		return parsed;
	}

	private static TtsEngine toEngine(ResolveInfo r, PackageManager pm) {
		ServiceInfo si = r.serviceInfo;
		if (si != null) {
			CharSequence label = si.loadLabel(pm);
			// An empty loaded label falls back to the package name, so the chooser shows the
			// package instead of a blank row.
			return new TtsEngine(si.packageName,
				TextUtils.isEmpty(label) ? si.packageName : label.toString(),
				si.getIconResource(),
				r.priority, isSystemService(si));
		}
		return null;
	}

	private static boolean isSystemService(ServiceInfo si) {
		// True only when the owning application has the FLAG_SYSTEM bit set; missing application
		// info counts as not system.
		return si.applicationInfo != null && (si.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static class TtsEngine implements Comparable {
		public final String packageName;
		public final String label;
		public final int iconResource;
		public final int priority;
		public final boolean system;

		private TtsEngine(String packageName, String label, int iconResource, int priority, boolean system) {
			this.packageName = packageName;
			this.label = label;
			this.iconResource = iconResource;
			this.priority = priority;
			this.system = system;
		}

		@Override
		public int compareTo(Object another) {
			return compareEngines((TtsEngine) another);
		}

		public int compareEngines(TtsEngine b) {

			if (system && !b.system) return -1;
			if (b.system && !system) return 1;
			// The reversed subtraction puts higher priority first: this with 5 against b with 10
			// gives 5, so this sorts after b.
			return b.priority - priority;
		}
	}
}
