/*
 * Keeps the activity's orientation in line with the shared OrientationLock and shows a
 * rotation-lock toggle overlay whenever the device turns far enough to leave the current display
 * rotation. An OrientationEventListener feeds handleOrientation, which tracks the rotation in the
 * static lastDisplayRotation and calls updateLockView to show the toggle, then fades it out after
 * a delay. A ContentObserver on the system auto-rotate setting releases the lock when auto-rotate
 * is switched off. startOrientationListener must run before startObserving, stopObserving,
 * onConfigChanged or any toggle use, because it creates the listener and stores the handler those
 * paths use.
 */
package com.garlelio.app.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.owen.AgainPro.R;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.activity.OrientationLock;

/**
 * Manages the activity's orientation based on lock state, and controls the
 * visibility of the rotation lock button UI.
 */
public class RotationLockController {
	
	/**
	 * Static, so the last known rotation is shared by every instance.
	 */
	private static int lastDisplayRotation;

	protected FrameLayout lockOverlay;
	protected ToggleButton lockToggle;
	private OrientationEventListener orientationListener;
	private FadeOutTask fadeOutTask;
	protected Activity activity;
	protected Handler handler;

	private final OrientationLock rotationLock;
	private boolean autoRotateDisabled;
	private ContentObserver rotationObserver;
	/**
	 * Set through setEnabled; when false, the toggle appears only while already locked.
	 */
	private boolean enabled = true;
	
	public RotationLockController(Activity activity) {
		this.activity = activity;
		rotationLock = OrientationLock.getInstance();
		applyRequestedOrientation();
		readAutoRotateSetting();
	}
	
	/**
	 * Creates the orientation listener and records the current display rotation.
	 * 
	 * @param handler
	 *           The handler used to schedule work
	 */
	public void startOrientationListener(Handler handler) {
		this.handler = handler;
		orientationListener = new OrientationEventListener(activity) {
			
			@Override
			public void onOrientationChanged(int orientation) {
				handleOrientation(orientation);
			}
		};
		updateDisplayRotation();
	}
	
	/**
	 * Re-applies the requested orientation and hides the lock overlay.
	 */
	public void refresh() {
		applyRequestedOrientation();
		if (lockOverlay != null) lockOverlay.setVisibility(View.GONE);
		updateDisplayRotation();
	}

	/**
	 * Listens for orientation changes while locked and for changes to the
	 * system auto-rotate setting
	 */
	public void startObserving() {
		setOrientationListening(rotationLock.isLocked());
		rotationObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);

				readAutoRotateSetting();
				// Turning system auto-rotate off while a lock is held releases that lock.
				if (autoRotateDisabled && rotationLock.isLocked()) {
					rotationLock.setLocked(false, activity);
				}
			}
		};
		activity.getContentResolver().registerContentObserver(
			Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
			false, rotationObserver);
	}

	/**
	 * Stop listening for all changes and updates
	 */
	public void stopObserving() {
		setOrientationListening(false);
		activity.getContentResolver().unregisterContentObserver(rotationObserver);
	}
	
	private void readAutoRotateSetting() {
		// Determine if system orientation changes are enabled for this device.
		autoRotateDisabled = Settings.System.getInt(activity.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
	}

	public void onConfigChanged(final Configuration newConfig) {
		// The lock view update is posted to the handler instead of running inside this callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateLockView();
			}
		});
	}

	private void updateDisplayRotation() {
		lastDisplayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	}
	
	private void inflateLockOverlay() {
		// Add the lock button
		ViewStub stub = (ViewStub) activity.findViewById(R.id.stub_lock);
		lockOverlay = (FrameLayout) stub.inflate();
		lockOverlay.setVisibility(View.VISIBLE);
		lockOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				fadeOutAfter(0);
				// Returning false lets the touch pass on while the fade starts right away.
				return false;
			}
		});

		lockToggle = (ToggleButton) activity.findViewById(R.id.rotation_lock_toggle);
		lockToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRotationLocked(((ToggleButton) v).isChecked());
				updateDisplayRotation();
				updateLockView();
			}
		});
	}

	protected void handleOrientation(int degrees) {
		if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) return;

		// Only update when the reported angle has left the range that belongs
		// to the last known display rotation.
		boolean withinCurrentRotation = true;
		switch (lastDisplayRotation) {
			case Surface.ROTATION_0: withinCurrentRotation = degrees < 80 || degrees > 280; break;
			case Surface.ROTATION_90: withinCurrentRotation = degrees < 170 && degrees > 10; break;
			case Surface.ROTATION_180: withinCurrentRotation = degrees < 260 && degrees > 100; break;
			case Surface.ROTATION_270: withinCurrentRotation = degrees < 350 && degrees > 190; break;
		}

		if (!withinCurrentRotation) {
			lastDisplayRotation = degreesToRotation(degrees);
			updateLockView();
		}
	}

	private int degreesToRotation(int degrees) {
		// Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 rounds to 360,
		// which wraps to 0.
		int amount = Math.round(degrees / 90f) * 90;
		if (amount >= 360) {
			amount = amount - 360;
		}
		switch (amount) {
			case 90: return Surface.ROTATION_90;
			case 180: return Surface.ROTATION_180;
			case 270: return Surface.ROTATION_270;
			case 0:
			default: return Surface.ROTATION_0;
		}
	}
	
	private void updateLockView() {
		// Nothing is inflated or shown unless the lock is held or the lock feature is allowed.
		if (!shouldShowLock()) return;

		if (lockToggle == null) inflateLockOverlay();
		
		lockToggle.clearAnimation();
		lockOverlay.setVisibility(View.VISIBLE);
		lockToggle.setEnabled(true);
		
		lockToggle.setChecked(rotationLock.isLocked());
		lockToggle.setVisibility(View.VISIBLE);
		
		scheduleFadeOut();
	}

	private void scheduleFadeOut() {
		fadeOutAfter(1000);
	}

	private void fadeOutAfter(long delay) {
		if (fadeOutTask == null) fadeOutTask = new FadeOutTask();
		// Any pending fade is dropped first, so only the most recent schedule runs.
		handler.removeCallbacks(fadeOutTask);
		handler.postDelayed(fadeOutTask, delay);
	}

	protected void applyRequestedOrientation() {
		int requested = activity.getRequestedOrientation();
		// When the activity already requests the lock's orientation, nothing is changed.
		if (requested == rotationLock.getOrientation()) return;

		// With the lock released and the activity still unspecified, the activity is left to
		// follow the system.
		if (rotationLock.isLocked() || requested != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			activity.setRequestedOrientation(rotationLock.getOrientation());
		}
	}
	
	private void setRotationLocked(boolean locked) {
		rotationLock.setLocked(locked, activity);
		setOrientationListening(locked);
	} 

	private void setOrientationListening(boolean enable) {
		if (enable) {
			orientationListener.enable();
		} else {
			orientationListener.disable();
		}
	}

	private boolean shouldShowLock() {
		// A held lock always keeps its toggle reachable, whatever the other conditions.
		if (rotationLock.isLocked()) return true;

		return enabled && DataStore.get(ApiPreferences.enableRotationLock) && !autoRotateDisabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void releaseLockIfUnsupported() {
		if (!DataStore.get(ApiPreferences.enableRotationLock) && rotationLock.isLocked()) {
			// Rotation lock is turned off in preferences, so release any active lock.
			rotationLock.setLocked(false, activity);
		}
	}

	private class FadeOutTask implements Runnable {
		@Override
		public void run() {
			// Fades the toggle over 620 ms and hides the overlay only once the fade has ended.
			Animation fadeOut = new AlphaAnimation(1,0);
			fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
			fadeOut.setDuration(620);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					lockToggle.setEnabled(false);
					lockToggle.setVisibility(View.GONE);
					lockOverlay.setVisibility(View.GONE);
				}

			});
			lockToggle.startAnimation(fadeOut);
		}
	}
}
