package com.garlelio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlelio.app.App;

/**
 * Holds the information needed to report an error: a message, a summary, the stack trace, the screen it
 * happened on and optional extra text.
 */
public class ErrorReport implements Parcelable {
    public static int VERSION = 5;

    private String message;
    private String summary;
    private final String screenName;
    private final int level;
    private final String stackTrace;
    private String extra;

    /**
     * Creates a report for the given exception
     */
    public ErrorReport(Throwable t, int level, String msg) {
        // The screen is read when the report is created, not when it is sent or read back from a
        // Parcel.
        this.screenName = currentScreenName();
        this.message = msg;
        // With no throwable the summary stays null, which getSummary turns into an empty string,
        // and there is no stack trace.
        if (t != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            String n = t.getClass()
                    .getName();
            // The summary is the class name, a space, then the message if any, e.g.
            // "java.io.IOException timed out". Without a message it ends with the space.
            sb.append(n == null ? t.toString() : n);
            sb.append(' ');
            if (t.getMessage() != null) {
                sb.append(t.getMessage());
            }
            summary = sb.toString();
            stackTrace = org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(t);
        } else {
            stackTrace = null;
        }

        this.level = level;
    }

    /**
     * Creates a report for the given exception
     */
    public ErrorReport(Throwable t, int level) {
        this(t, level, null);
    }

    /**
     * Creates a report with the given message and summary
     */
    public ErrorReport(int level, String title, String message) {
        // Note the mapping: title becomes the message and message becomes the summary.
        this.message = title;
        this.summary = message;
        this.screenName = currentScreenName();
        this.level = level;
        stackTrace = null;
    }

    public ErrorReport(int level, String message) {
        this.message = message;
        this.screenName = currentScreenName();
        this.level = level;
        stackTrace = null;
    }

    private String currentScreenName() {
        // Grab the current screen the user is on
        ActivityHost currentActivity = App.getCurrentActivity();
        String screenName;
        if (currentActivity != null) {
            // replace drops every "Activity" in the simple name, so SettingsActivity gives
            // "Settings". With no current activity the name is empty.
            screenName = currentActivity.getClass()
                    .getSimpleName()
                    .replace("Activity", "");
        } else {
            screenName = "";
        }
        return screenName;
    }

    /**
     * The longer text of the error explaining what went wrong
     */
    public String getSummary() {
        return summary == null ? "" : summary;
    }

    /**
     * @return the message or an empty string
     */
    public String getMessageOrEmpty() {
        return getMessageOr("");
    }

    /**
     * @param alt what to use as the message when there is no message
     * @return the message, or the given alternative if there is no message
     */
    public String getMessageOr(String alt) {
        return message == null ? alt : org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(message);
    }

    /**
     * whether or not this error has a message.
     */
    public boolean hasMessage() {
        return message != null;
    }

    public ErrorReport setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorReport setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getExtra() {
        return extra;
    }

    //--- Parcelable ---//

    public static final Parcelable.Creator<ErrorReport> CREATOR =
            new Parcelable.Creator<ErrorReport>() {
                public ErrorReport createFromParcel(Parcel in) {
                    return new ErrorReport(in);
                }

                public ErrorReport[] newArray(int size) {
                    return new ErrorReport[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int destFlags) {
        // The order of this array is the parcel format. ErrorReport(Parcel) reads the same six
        // slots by index, so both must change together. level is written as text.
        out.writeStringArray(new String[]{screenName, message, summary, String.valueOf(level), stackTrace, extra});
    }

    public ErrorReport(Parcel in) {
        String[] vals = new String[6];
        in.readStringArray(vals);
        screenName = vals[0];
        message = vals[1];
        summary = vals[2];
        // Integer.valueOf throws if slot 3 is not a number. writeToParcel always fills it with
        // String.valueOf(level).
        level = Integer.valueOf(vals[3]);
        stackTrace = vals[4];
        extra = vals[5];
    }
}
