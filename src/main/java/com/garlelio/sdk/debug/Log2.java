package com.garlelio.sdk.debug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.MotionEvent;

import com.garlelio.app.AppMode;
import com.garlelio.util.java.ErrorReporter;

/**
 * Core implementation for app-wide logging.
 *
 * Logging is only enabled in dev builds.
 */
public class Log2 {
    public static final boolean traceEnabled = false;

    public static final boolean fileLogging = false;

    public static final boolean stackLogging = false;

    public static final boolean dumpEvents = false;

    public static final boolean strictMode = false;

    /** Enables/disables logging. */
    public static final boolean enabled = AppMode.isDev();

    /** Request dumps stay off even in dev builds. */
    public static final boolean DEBUG_REQUESTS = false;

    /** Dumps all intents coming into the app to the debug log */
    public static final boolean dumpIntents = enabled;

    public static final boolean memoryLogging = enabled;

    public static final boolean verboseEnabled = enabled;

    private static ErrorReporter logSink;

    static {
        AppMode.isDev();
    }

    public static void initLogging() {
    }

    public static void setLogSink(ErrorReporter ers) {
        logSink = ers;
    }

    /**
     * All level methods are no-ops outside dev builds, because enabled is fixed when the class
     * loads.
     */
    public static void verbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void logApp(String msg) {
        verbose("ReadItLater", msg);
    }

    public static void error(String message) {
        error("ReadItLater", message);
    }

    /**
     * Each extra is logged as key=value using its toString.
     */
    public static void logIntent(Intent intent, String event) {
        if (!AppMode.isDev()) return;

        logApp("Intent " + event + " ---------");
        logApp(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key: extras.keySet()) {
                logApp(key + "=" + extras.get(key));
            }
        }
        logApp("---------");
    }

    public static void checkTimestampUnits(long potentiallyMillisecondsTimestamp) {
        // Rejects millisecond values passed as seconds. For example, 1,500,000,000 passes but
        // 1,500,000,000,000 throws; the limit is the largest 10-digit number.
        if (potentiallyMillisecondsTimestamp > 9999999999L) {
            throw new RuntimeException("Timestamp " + potentiallyMillisecondsTimestamp + " is too high to be UNIX time.");
        }
    }

    public static void logFreeNativeHeap(String tag) {
        if (!AppMode.isDev()) return;

        Log2.info(tag, "free native heap: " + Debug.getNativeHeapFreeSize());
    }

    public static void logException(Throwable tr) {
        logExceptionTo(tr, false, null);
    }

    public static void logExceptionWithCrash(Throwable tr, boolean crash) {
        logExceptionTo(tr, crash, null);
    }

    public static void logExceptionTo(Throwable tr, boolean crash, String additionalInfo) {
        // With crash set, the throwable goes to the sink, so setLogSink must have been called
        // first. Otherwise only dev builds pass it on, and a null throwable is ignored.
        if (crash) {
            logSink.report(tr, additionalInfo);
        } else {
            if (AppMode.isDev() && tr != null) {
                tr.printStackTrace();
            }
        }
    }

    public static String describeMotionEvent(MotionEvent ev, boolean roundPosition) {
        // Example: x 10.7 and y 20.2 with rounding give "{10,20, ACTION_DOWN}". The int cast
        // truncates toward zero rather than rounding.
        if (ev == null) return "{null}";
        String motionDescription = roundPosition ? ("{" + ((int) ev.getX()) + "," + ((int) ev.getY())) :
                ("{" + ev.getX() + "," + ev.getY());
        motionDescription += ", " + describeAction(ev.getAction()) + "}";
        return motionDescription;
    }

    public static String describeAction(int flags) {
            // Exact matches only cover plain actions with pointer index 0. Anything else is split
            // into action and pointer index.
            switch (flags) {
                case MotionEvent.ACTION_CANCEL:
                    return "ACTION_CANCEL";
                case MotionEvent.ACTION_DOWN:
                    return "ACTION_DOWN";
                case MotionEvent.ACTION_MOVE:
                    return "ACTION_MOVE";
                case MotionEvent.ACTION_UP:
                    return "ACTION_UP";
                case MotionEvent.ACTION_OUTSIDE:
                    return "ACTION_OUTSIDE";
                case MotionEvent.ACTION_HOVER_MOVE:
                    return "ACTION_HOVER_MOVE";
                case MotionEvent.ACTION_HOVER_ENTER:
                    return "ACTION_HOVER_ENTER";
                case MotionEvent.ACTION_HOVER_EXIT:
                    return "ACTION_HOVER_EXIT";
                case MotionEvent.ACTION_SCROLL:
                    return "ACTION_SCROLL";
                default:
                    // its a valid pointer action, extract its index
                    int actionMask = flags & MotionEvent.ACTION_MASK;
                    // Example: 0x0105 masks to ACTION_POINTER_DOWN (5) with index 1 and gives
                    // "ACTION_POINTER_DOWN(1)". Other masked actions print the raw number.
                    int index = (flags & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    switch (actionMask) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                            return "ACTION_POINTER_DOWN" + "(" + index + ")";
                        case MotionEvent.ACTION_POINTER_UP:
                            return "ACTION_POINTER_UP" + "(" + index + ")";
                        default: return Integer.toString(flags);
                    }
            }
    }

    /**
     * Throws a {@link java.lang.RuntimeException} immediately if in a beta build,
     * otherwise, does nothing
     * @param message The exception message
     */
    public static void debugAssert(String message) {
        assertWithReport(message, false);
    }

    /**
     * Throws a {@link java.lang.RuntimeException} immediately if in a beta build,
     * otherwise reports it when requested
     * @param message The exception message
     */
    public static void assertWithReport(String message, boolean mightNotHappen) {
        // Beta builds always throw. Other builds only report, and only when mightNotHappen is
        // true.
        if (AppMode.isAnyBeta()) {
            throw new RuntimeException(org.apache.commons.lang3.StringUtils.defaultString(message));
        } else if (mightNotHappen) {
            try {
                // thrown so the reported exception carries a stack trace
                throw new RuntimeException(org.apache.commons.lang3.StringUtils.defaultString(message));
            } catch (Throwable t) {
                // Requires setLogSink to have been called.
                Log2.logSink.reportNonFatal(t);
            }
        }
    }

    /**
     * Throws a {@link java.lang.RuntimeException} immediately if in a dev build, otherwise, does nothing
     * @param message The exception message
     */
    public static void debugFail(String message) {
        if (AppMode.isDev()) {
            throw new RuntimeException(org.apache.commons.lang3.StringUtils.defaultString(message));
        }
    }

    /**
     * Reports and then throws a {@link java.lang.RuntimeException}
     * @param message The exception message
     */
    public static void failAndReport(String message) {
        RuntimeException ex = new RuntimeException(org.apache.commons.lang3.StringUtils.defaultString(message));
        try {
            // Thrown and caught so the reported exception carries a stack trace. The same instance
            // is then rethrown to the caller.
            throw ex;
        } catch (RuntimeException t) {
            Log2.logSink.reportNonFatal(t);
            throw ex;
        }
    }

    /**
     * Applies the given expression if the app is a dev build
     * @param enable The value to apply
     * @return The given value, else false if the app is not a dev build
     */
    public static boolean andEnabled(boolean enable) {
        // Outside dev builds the result is false whatever enable holds, although the caller has
        // already evaluated the argument.
        return AppMode.isDev() && enable;
    }

}
