/*
 * Logs errors, sends them to crash reporting and, for serious ones, stops network and sync work.
 * handleError logs, then, once onAppStart has run and the type is neither 1 nor 4, aborts API
 * requests, cancels offline sync and shuts the cache down. handleFatalError posts a dialog and the
 * same aborts to the app, and every reporting entry point ends in reportError.
 */
package com.garlelio.app;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.log.CrashReporter;
import com.garlelio.sdk.log.LogUtil;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.api.ErrorDialog;
import com.garlelio.util.json.ErrorReporter;

public class ErrorHandler extends WrappedHandler implements ErrorReporter, com.garlelio.util.java.ErrorReporter {

    private boolean started;

    @Override
    public void onAppStart(AppContext app, Context context) {
        super.onAppStart(app, context);
        this.started = true;
    }

    public void handleError(Throwable ex, int type) {
        handleErrorInternal(ex, type, true);
    }

    public void handleErrorInternal(Throwable ex, int type, boolean reportRecent) {
        if (ex != null) LogUtil.log(ex);

        if (!started) {
            return;
        }

        // Error types 4 and 1 are only logged
        if (type == 4 || type == 1) {
            return;
        }

        Api.abortRequests(false);
        OfflineManager.cancelSync();
        CacheManager.onShutdown();
    }

    public void handleFatalError(final Throwable ex) {

        // A fatal error arriving while a user session is busy is dropped without even being
        // logged.
        if (UserSession.isBusy()) {
            return;
        }

        if (ex != null) {
            LogUtil.log(ex, true);

            // Disk I/O failures go to handleError as type 4, which only logs them again, so no
            // dialog appears.
            if (ex instanceof SQLiteDiskIOException) {
                handleError(ex, 4);
                return;
            }
        }

        final ErrorReport report = new ErrorReport(ex, 3);

        App.post(new Runnable() {
            @Override
            public void run() {

                // The error is reported only if a dialog can be shown; requests and sync are
                // stopped either way, but the cache stays up.
                if (App.canShowDialogs()) {
                    ErrorDialog.newInstance(report).show();
                    reportError(ex);
                }

                Api.abortRequests(false);

                OfflineManager.cancelSync();
            }
        });
    }

    public void reportMessage(String msg) {
        try {
            // The exception made here gives the plain message a stack trace from this call.
            throw new RuntimeException(msg);
        } catch (Throwable e) {
            reportError(e);
        }
    }

    /** Log2's sink: what it reports goes the same way as reportError. */
    @Override
    public void report(Throwable error, String message) {
        reportError(error, message);
    }

    @Override
    public void reportNonFatal(Throwable error) {
        reportError(error);
    }

    @Override
    public void reportError(Throwable throwable) {
        reportError(throwable, null);
    }

    @Override
    public void reportError(Throwable error, String message) {
        // A null error is ignored; a null message becomes empty before wrapping.
        if (error == null) return;

        LogUtil.log(error);

        if (CrashReporter.enabled) {
            try {
                throw new ErrorReporter.ReportedException(org.apache.commons.lang3.StringUtils.defaultString(message), error);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

}
