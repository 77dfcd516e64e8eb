/*
 * Runs one API request on a worker and turns its outcome into an integer task state, where 3 means
 * success. doWork builds the request and handler through subclass hooks, dispatches the request
 * and stores the state that routeResult picks. onWorkFinished then replaces that state for a
 * cancelled or failed run, fills in a default ErrorReport, calls onResultCode and finally the
 * TaskCallback.
 */
package com.garlelio.sdk.api.request;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.task.WorkerTask;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A helper class for api tasks, built on {@link WorkerTask}.
 */
public abstract class ApiTask extends WorkerTask {
	protected int type;
	/**
	 * Set by handleError, or by onWorkFinished when a failed run has none yet.
	 */
	protected ErrorReport error;
	protected boolean retryEnabled;
	protected boolean offline;
    private int statusCode;
    /** Result code of the task once it has run. */
    private final AtomicInteger state = new AtomicInteger();
    protected TaskCallback callback;

	public ApiTask(int type) {
        if(Log2.enabled) Log2.debug("Syncing", toString() + " created");
        this.type = type;

        // supportsRetry runs during construction, before subclass fields are assigned, so an
        // override sees them unset.
        retryEnabled = supportsRetry();
	}

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

	@Override
	protected void doWork() {
        if(Log2.enabled) Log2.debug("Syncing", toString() + " running");

        // The base dispatchRequest executes whatever it gets, so SendActionsTask, whose
        // buildRequest may return null, overrides it.
        ApiRequest request = buildRequest();
        if (request != null) {
            ApiRequest.ResponseHandler handler = createResponseHandler();
            if(handler != null) {
                request.setResponseHandler(handler);
            }
            if (!retryEnabled) {
                request.setRetryOnUnauthorized(false);
            }
        }
        state.set(dispatchRequest(request));
	}
	
	@Override
	protected void onWorkFinished(boolean result, Throwable crash) {

        try {
            // Cancellation wins over failure. A failed run keeps any error already set; otherwise
            // the crash or a generic message becomes the report.
            if(isCancelled() ? true : !result) {
                if(isCancelled()) {
                    state.set(-3);
                }
                else {
                    state.set(-4);
                    if(error == null) {
                        if(crash != null) {
                            error = new ErrorReport(crash, -1);
                        }
                        else {
                            error = new ErrorReport(-1, App.getStringResource(R.string.dg_api_generic_error));
                        }
                    }
                }
            }

            onResultCode(state.get());

            if(callback != null) {
                callback.onComplete(this, isSucceeded());
            }
        } catch(Throwable t) {
            // An exception from onResultCode or the callback is logged and handed to onCrash
            // instead of leaving this method.
            Log2.logExceptionWithCrash(t, true);
            onCrash();
        }
    }

    protected int dispatchRequest(ApiRequest request) {
        request.execute();
        return routeResult(request);
    }

	/** Called after doWork() in either success or failure case */
	protected void onResultCode(int resultCode) {}

    protected boolean supportsRetry() {
        return true;
    }
	
	protected abstract ApiRequest buildRequest();

    protected abstract ApiRequest.ResponseHandler createResponseHandler();
	
	/** Route the response to correct handler */
	protected int routeResult(ApiRequest request) {
        // Example: request code 1 goes to handleSkipped and yields state 3, which isSucceeded
        // counts as success. Codes other than 1, 3 and 4 become state -5.
        int code = isCancelled() ? 3 : request.getResultCode();

		switch(code)
		{
		case 3:
			return handleCanceled(request);
		case 1:
			return handleSkipped(request);
		case 4:
			return handleRetry(request);
		default:
			return handleError(request);
		}
	}

	protected int handleSkipped(ApiRequest request) {
		return 3;
	}

    protected int handleCanceled(ApiRequest request) {
        return -3;
    }

	protected int handleError(ApiRequest request) {
		error = request.getError();
		offline = request.isOffline();
        statusCode = request.getHttpStatus();
		return -5;
	}
	
	protected int handleRetry(ApiRequest request) {
		// If retry is not enabled, then convert this into an actual error
		if (!retryEnabled) {
			return handleError(request);
		}
		
		// The retry is requested on the UI thread, and the task ends with -6, which isSucceeded
		// reports as failure.
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				App.requestRetry();
			}
		});
		
		return -6;
	}

    protected void onCrash()
    {
        // crash in onResultCode() or the callback
    }

    public ErrorReport getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Other states set in this class are -3 cancelled, -4 failed run, -5 request error and -6
     * retry requested.
     */
    public boolean isSucceeded() {
        return state.get() == 3;
    }

    public boolean isOffline() {
        return offline;
    }

    public static interface TaskCallback {
        public void onComplete(ApiTask task, boolean success);
    }
}
