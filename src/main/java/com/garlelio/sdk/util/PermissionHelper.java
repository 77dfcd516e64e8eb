package com.garlelio.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and reports the answer. The request is made through the
 * {@link ActivityHost} of the given context, which passes the result back.
 */
public class PermissionHelper {

	public interface PermissionCallback {
		/**
		 * @param granted whether every permission was granted
		 */
		void onPermissionResult(boolean granted, String[] permissions, int[] results);
	}

	private final Context context;
	private final int requestCode;
	private final PermissionCallback callback;
	private final String[] permissions;
	/**
	 * Set once the result callback is on the host, so later requests don't register it again.
	 */
	private boolean registered;

	public PermissionHelper(Context context, int requestCode, PermissionCallback callback, String... permissions) {
		this.context = context;
		this.requestCode = requestCode;
		this.callback = callback;
		this.permissions = permissions;
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public boolean hasPermission() {
		return hasPermissions(context, permissions);
	}

	/**
	 * Reports at once if everything is granted; otherwise asks the user, and reports when they
	 * answered. Without an activity to ask from, it reports a refusal.
	 */
	public void request() {
		if (hasPermission()) {
			// A fresh int array is all zeros, which equals PERMISSION_GRANTED for every
			// permission.
			int[] results = new int[permissions.length];
			callback.onPermissionResult(true, permissions, results);
			return;
		}
		ActivityHost host = ActivityHost.from(context);
		if (host == null) {
			int[] results = new int[permissions.length];
			java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			callback.onPermissionResult(false, permissions, results);
			return;
		}
		if (!registered) {
			registered = true;
			host.registerCallbacks(new ActivityHost.Callbacks() {
				@Override
				public void onRequestPermissionsResult(int code, String[] asked, int[] results) {
					// Results for other request codes belong to other requests on the same host.
					if (code != requestCode) return;
					// An empty result, which Android gives for a cancelled request, counts as
					// refused. One denied entry refuses the whole request.
					boolean granted = results.length > 0;
					for (int r : results) granted &= r == PackageManager.PERMISSION_GRANTED;
					callback.onPermissionResult(granted, asked, results);
				}
			});
		}
		// The answer arrives later, through the callback registered above.
		ActivityCompat.requestPermissions(host, permissions, requestCode);
	}
}
