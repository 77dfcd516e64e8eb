/*
 * Starts HelpActivity, or builds an ACTION_SEND email whose text ends with device details and
 * which can attach a file of EventLog events. launch and emailSupport both go through email, and
 * writeLogs reports each file it writes to the listener stored by setListener.
 */
package com.garlelio.app.help;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.garlelio.sdk.debug.EventLog;
import com.garlelio.sdk.offline.rewrite.FileSaveTask;
import com.garlelio.sdk.util.ErrorReport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Ways to get help: the help centre screen, and an email to support that carries the device and,
 * on request, the app's recent events.
 */
public final class HelpLauncher {

    private static FileSaveTask.SaveListener saveListener;

    private HelpLauncher() {}

    /** Told about each log file written for an email, so offline storage counts it. */
    public static void setListener(FileSaveTask.SaveListener listener) {
        saveListener = listener;
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    /** Help with an error the user ran into: an email that describes it. */
    public static void launch(int errorType, ErrorReport error, Activity activity) {
        // With a null error only the type line is sent: error type 3 gives "Error type 3" followed
        // by a newline.
        String body = "Error type " + errorType + "\n" + (error != null ? error.getSummary() + "\n" + error.getStackTrace() : "");
        email(activity, body, true);
    }

    public static void emailSupport(Activity activity, boolean includeLogs) {
        email(activity, "", includeLogs);
    }

    private static void email(Activity activity, String body, boolean includeLogs) {
        // The body is followed by a blank line and the device line, so the empty body from
        // emailSupport leaves just the device details.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, "Help")
                .putExtra(Intent.EXTRA_TEXT, body + "\n\n" + deviceInfo(activity));
        if (includeLogs) {
            File logs = writeLogs(activity);
            // A failed write returns null, and the email then goes out without an attachment.
            if (logs != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logs));
        }
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            // With no app able to send, the body is shown as a toast instead.
            Toast.makeText(activity, body, Toast.LENGTH_LONG).show();
        }
    }

    static String deviceInfo(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        return "App " + version + ", Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static File writeLogs(Context context) {
        // Falls back to the internal cache when external cache is unavailable; each call
        // overwrites the same log.txt.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, "log.txt");
        try (FileWriter out = new FileWriter(file)) {
            for (String event : EventLog.getEvents()) out.write(event + "\n");
        } catch (IOException e) {
            return null;
        }
        // Only reached after the writer has been closed, so the reported length is that of the
        // whole file.
        if (saveListener != null) saveListener.onSaved(file.getAbsolutePath(), file.length());
        return file;
    }
}
