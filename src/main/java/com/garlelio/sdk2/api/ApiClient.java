/*
 * Runs knower fetches on one background thread and reports results to listeners through a
 * pluggable callback executor. fetch and fetchNow submit a task that fills a CallResult, and the
 * ResultHandle they return shares it, so listeners may be attached before or after the task
 * finishes. call adds request creation and one-time delivery to a Callback. A knower must be set
 * before any fetch, and cancelAll makes every task that runs afterwards fail.
 */
package com.garlelio.sdk2.api;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Api;
import com.garlelio.sdk2.api.model.Api.Calls;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Callback;
import com.garlelio.sdk2.api.model.Model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implementation of an API client.
 */
public class ApiClient implements PocketApi.Client {

    /**
     * A single thread runs tasks one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Api.Knower knower;
    /**
     * Cleared by cancelAll and never set back, so the client stays disabled from then on.
     */
    private boolean enabled = true;
    /**
     * By default callbacks run directly on the worker thread that finished the task.
     */
    private CallbackExecutor callbackExecutor = Runnable::run;

    @Override
    public PocketApi.Client setKnower(Api.Knower knower) {
        return withKnower(knower);
    }

    public ApiClient withKnower(Api.Knower knower) {
        this.knower = knower;
        return this;
    }

    public ApiClient setCallbackExecutor(CallbackExecutor executor) {
        // Passing null restores direct execution on the worker thread.
        this.callbackExecutor = executor != null ? executor : Runnable::run;
        return this;
    }

    @Override
    public <T extends Model> ApiRequest call(T spec, Callback<T> callback, Calls.Listener listener) {
        CallbackWrapper<T> cb = new CallbackWrapper<>(callback);
        // The wrapped callback is also given to the knower, so the wrapper can tell whether it was
        // already invoked.
        ApiRequest request = knower.request(spec, cb);

        Calls.Handle<T> handle = fetch(spec);
        handle.onSuccess(result -> {
            // If result has been called back, don't try to call it again
            if (!cb.done) {
                // Delivers the fetch result only when the callback has not yet been invoked, so it
                // fires at most once through this path.
                cb.onResult(result);
            }
        });
        if (listener != null) {
            // Errors are reported together with the request returned to the caller.
            handle.onError(e -> listener.onError(e, request));
        }
        return request;
    }

    @Override
    public <T extends Model> Calls.Handle<T> fetch(T action, Action... overriddenActions) {
        // Fails on the calling thread before any task is queued.
        if (knower == null) throw new NullPointerException("Knower has not be set!");

        CallResult<T> result = new CallResult<>();

        result.future = executor.submit(() -> {
            try {
                // Checked when the task runs, so tasks queued before cancelAll also fail with
                // "Cancelled".
                if (!enabled) throw new RuntimeException("Cancelled");

                result.value = knower.fetch(action, overriddenActions);
                // value and done are set before notifying, so a listener attached later sees the
                // finished state.
                result.done = true;
                result.notifyListeners(callbackExecutor);
                return result.value;
            } catch (Throwable e) {
                result.error = e;
                result.done = true;
                result.notifyListeners(callbackExecutor);
                // Rethrown so the Future also completes exceptionally.
                throw e;
            }
        });

        return new ResultHandle<>(result);
    }

    @Override
    public <T extends Model> Calls.Handle<T> fetchNow(T action, Action... overriddenActions) {
        if (knower == null) throw new NullPointerException("Knower has not be set!");

        CallResult<T> result = new CallResult<>();

        result.future = executor.submit(() -> {
            try {
                if (!enabled) throw new RuntimeException("Cancelled");

                result.value = knower.fetchNow(action, overriddenActions);
                result.done = true;
                result.notifyListeners(callbackExecutor);
                return result.value;
            } catch (Throwable e) {
                result.error = e;
                result.done = true;
                result.notifyListeners(callbackExecutor);
                throw e;
            }
        });

        return new ResultHandle<>(result);
    }

    @Override
    public Future<?> cancelAll() {
        enabled = false;
        // Empty task: its Future completes only after every task queued before it has run on the
        // single thread.
        return executor.submit(() -> {
        });
    }

    /**
     * Shared between the worker and the handle; success delivery is synchronized on this object.
     */
    private static class CallResult<T extends Model> {
        public Future<T> future;
        public Calls.SuccessListener<T> successListener;
        public Calls.ErrorListener errorListener;
        public T value;
        public boolean done;
        public boolean notified;
        public Throwable error;

        /**
         * Success goes out only when error is null, and failures are logged before the error
         * listener is called. Both are posted through the given executor.
         */
        public synchronized void notifyListeners(CallbackExecutor executor) {
            notified = true;
            if (done) {
                if (error == null) {
                    if (successListener != null) executor.execute(() -> successListener.onSuccess(value));
                } else {
                    Log2.logException(error);

                    if (errorListener != null) executor.execute(() -> errorListener.onError(error));
                }
            }
        }
    }

    private static class ResultHandle<T extends Model> implements Calls.Handle<T> {

        private final CallResult<T> result;

        public ResultHandle(CallResult<T> result) {
            this.result = result;
        }

        @Override
        public Calls.Handle<T> onSuccess(Calls.SuccessListener<T> listener) {
            synchronized (result) {
                result.successListener = listener;
                // A listener attached after completion fires at once on the attaching thread. One
                // attached earlier is reached by notifyListeners instead. A null success value is
                // not delivered here.
                if (result.notified && result.done && result.value != null && result.error == null && result.successListener != null) {
                    result.successListener.onSuccess(result.value);
                }
            }
            return this;
        }

        @Override
        public Calls.Handle<T> onError(Calls.ErrorListener listener) {
            result.errorListener = listener;
            // Fires at once if the task ended with an error or with a null value; in the second
            // case the listener receives a null error.
            if (result.done && (result.value == null || result.error != null) && result.errorListener != null) {
                result.errorListener.onError(result.error);
            }
            return this;
        }

    }

    /**
     * Wraps a {@link Callback} and records whether it has been invoked.
     */
    private static class CallbackWrapper<T extends Model> implements Callback<T> {

        /**
         * Set once onResult runs and checked by call() before delivering a fetch result.
         */
        private boolean done;
        private final Callback<T> delegate;

        private CallbackWrapper(Callback<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onResult(T result) {
            // Marks that the callback has been invoked
            done = true;
            delegate.onResult(result);
        }

    }
}
