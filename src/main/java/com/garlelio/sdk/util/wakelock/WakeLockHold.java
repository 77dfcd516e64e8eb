package com.garlelio.sdk.util.wakelock;

/**
 * A reason to keep the device awake, as {@link WakeLockManager} holds it: by tag, until released,
 * and once the app is in the background at most for a timeout or while a check says so.
 * Holds with the same tag are the same hold.
 */
public class WakeLockHold {

	/** Tells whether the part that took the hold is still busy. */
	public interface ActivityCheck {
		boolean hasActivity();
	}

	/** Implemented by the owner of a hold, to know it by. */
	public interface Callback {
	}

	public final String tag;
	public final int priority;
	/** Seconds the hold lasts in the background; 0 for no limit. */
	public final int timeout;
	/** Asked every {@link #pollInterval} seconds in the background whether to keep the hold; null for none. */
	public final ActivityCheck pollCondition;
	public final int pollInterval;
	public final Callback callback;

	private WakeLockHold(String tag, int priority, int timeout, ActivityCheck pollCondition, int pollInterval, Callback callback) {
		this.tag = tag;
		this.priority = priority;
		this.timeout = timeout;
		this.pollCondition = pollCondition;
		this.pollInterval = pollInterval;
		this.callback = callback;
	}

	/**
	 * @param timeout seconds the hold lasts once the app is in the background
	 */
	public static WakeLockHold create(String tag, int priority, int timeout, Callback callback) {
		// There is no check, so only the timeout can end the hold in the background. A timeout of
		// 0 means no limit.
		return new WakeLockHold(tag, priority, timeout, null, 0, callback);
	}

	/**
	 * A hold kept in the background as long as the check, asked every pollInterval seconds,
	 * answers true.
	 */
	public static WakeLockHold withActivityCheck(String tag, int pollInterval, ActivityCheck check, Callback callback) {
		// Priority 0 and timeout 0: the check alone decides how long the hold lasts in the
		// background.
		return new WakeLockHold(tag, 0, 0, check, pollInterval, callback);
	}

	@Override
	public boolean equals(Object o) {
		// Only the tag counts. Holds with one tag but different timeouts or checks are equal, so a
		// lookup by any of them finds the others.
		return this == o || (o instanceof WakeLockHold && tag.equals(((WakeLockHold) o).tag));
	}

	@Override
	public int hashCode() {
		// Matches equals, which looks only at the tag.
		return tag.hashCode();
	}

	@Override
	public String toString() {
		return "WakeLockHold[" + tag + "]";
	}
}
