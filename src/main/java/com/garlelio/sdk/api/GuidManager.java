package com.garlelio.sdk.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Fetches and stores the api guid.
 */
public final class GuidManager {

    /**
     * Guards guid, fetcher and generation. GuidFetcher has its own lock for its task.
     */
    private static final Object lock = new Object();

    // The currently known guid. When this is non-null, the getGuid call can return it without
    // making a network request.
    private static String guid;

    // Used while a guid is being fetched. Prevents multiple requests for new guids from being
    // processed and allows guid data to be tracked back to the GuidFetcher that fetched it.
    private static GuidFetcher fetcher;

    // Incremented each time a new fetcher is created. A fetch whose generation is no longer the
    // current one is not saved.
    private static int generation;

    public static void refresh() {
        fetchInBackground();
    }

    /**
     * Calls {@link #getGuid()} in a background task.
     */
    public static void fetchInBackground() {
        App.post(new Runnable() {
            @Override public void run() { new GuidLoadTask().execute(); }
        });
    }

    /**
     * Gets the current guid. If a guid has already been set, then returns it immediately. If not, then this
     * method will block the calling thread while the guid is being requested from the network.
     *
     * This should never be called in from the main thread.
     */
    public static GuidResult getGuid() {
        GuidFetcher fetcher;
        synchronized (lock) {
            if (guid != null) {
                return new GuidResult(guid);
            }
            // Falls back to the stored guid before going to the network.
            guid = DataStore.getString(ApiPreferences.guid);
            if (guid != null) {
                return new GuidResult(guid);
            }
            // The fetcher is obtained under the lock, but fetch() runs outside it, so other
            // threads can reach the same fetcher and share its result.
            fetcher = obtainFetcher();
        }
        return fetcher.fetch();
    }

    /**
     * {@link UserLifecycle#finish()} implementation
     */
    public static void clearGuid() {
        // resetFetcher bumps the generation. Any fetch already in flight then finishes as
        // cancelled and does not store its guid.
        synchronized (lock) {
            resetFetcher();
            guid = null;
            DataStore.edit().put(ApiPreferences.guid, null).commit();
        }
    }

    /**
     * Gets the fetcher that will be used to fetch a guid if the current one is null. Increment the
     * generation and manage the fetcher so that guid requests dont overlap.
     */
    private static GuidFetcher obtainFetcher() {
        synchronized (lock) {
            // Reusing the existing fetcher means concurrent callers share one request.
            if (fetcher == null) {
                resetFetcher();
            }
            return fetcher;
        }
    }

    /**
     * Reset the fetcher after a guid is fetched or when cleared due to logout
     */
    private static void resetFetcher() {
        synchronized (lock) {
            // Constructing a fetcher increments the generation. The lock is reentrant, so calling
            // this while holding it is fine.
            fetcher = new GuidFetcher();
        }
    }

    /**
     * Increments the generation counter.
     * @return The new generation.
     */
    private static int nextGeneration() {
        synchronized (lock) {
            return ++generation;
        }
    }

    /**
     * Resets the fetcher and returns the result of the fetch. If the generation has changed
     * since the fetcher was instantiated, then this fetch result cannot be set. Saves the result.
     * @param result The result of the guid fetch.
     * @param fetchedGeneration The generation when the fetcher was instantiated.
     */
    private static GuidResult finishFetch(GuidResult result, int fetchedGeneration) {
        synchronized (lock) {
            // Only a non-null guid from the current generation is kept. A stale result is still
            // returned to its waiters, marked cancelled.
            if (fetchedGeneration == generation) {
                if (result.getGuid() != null) {
                    guid = result.getGuid();
                    DataStore.edit().put(ApiPreferences.guid, guid).commit();
                }
            }
            else {
                result.setCancelled(true);
            }

            // A new fetcher after every fetch means a later getGuid with no guid starts a fresh
            // request instead of reusing the finished task.
            resetFetcher();

            return result;
        }
    }

    /**
     * Clears the guid on {@link UserLifecycle#finish()}.
     */
    public static UserLifecycle createListener() {
        return new UserLifecycle() {
            @Override
            public void start() {}

            @Override
            public void finish() {
                clearGuid();
            }

            @Override
            public void cleanup() {}
        };
    }

    /**
     * Responsible for fetching a guid from the network. Guids are only fetched once per generation, so if
     * multiple requests are open for a guid, then the other threads will block until the guid is fetched
     * and will share the results of the fetch.
     */
    private static class GuidFetcher {

        private final Object lock = new Object();
        private FutureTask<GuidResult> task;

        private final int generation;

        public GuidFetcher() {
            // The generation is captured at creation and compared in finishFetch.
            generation = nextGeneration();
        }

        private GuidResult fetch() {
            try {
                synchronized (lock) {
                    // The first caller runs the request synchronously on its own thread. Other
                    // callers wait on this lock, then get() returns the already-finished result.
                    if (task == null) {
                        task = new FutureTask<>(new GuidFetchCallable());
                        task.run();
                    }
                }
                return task.get();
            }
            catch (Throwable e) {
                Log2.logException(e);
                return new GuidResult(new ErrorReport(e, -1));
            }
        }

        private class GuidFetchCallable implements Callable<GuidResult> {

            @Override
            public GuidResult call() throws Exception {
                try {
                    return fetchGuid();
                }
                catch (Exception e) {
                    // A failed fetch is not reused; the next getGuid starts a fresh request.
                    synchronized (GuidManager.lock) {
                        if (fetcher == GuidFetcher.this) {
                            resetFetcher();
                        }
                    }
                    throw e;
                }
            }

            /**
             * Executes the logic to fetch a guid in the current thread.
             * @return The eventual result of the guid fetch.
             */
            public GuidResult fetchGuid() throws Exception {
                final GuidResult result = new GuidResult();

                ApiRequest request = new ApiRequest(ApiEndpoints.ApiUrls.guidUrl, false);

                // A guid request does not retry on unauthorized.
                request.setRetryOnUnauthorized(false);

                request.setResponseHandler(new ApiRequest.ResponseHandler() {
                    @Override
                    public int handle(InputStream responseBody, boolean isCached) throws Exception {
                        JsonParser parser = JsonComparator.getJsonFactory().createJsonParser(responseBody);
                        // Move onto the opening object. The loop then reads name and value pairs
                        // until the object closes.
                        parser.nextToken();
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            if (parser.isClosed()) break;
                            String field = parser.getCurrentName();
                            parser.nextToken();
                            if ("guid".equals(field)) {
                                result.setGuid(JsonComparator.readString(parser));
                            }
                            else {
                                parser.skipChildren();
                            }
                        }
                        parser.close();
                        return 1;
                    }
                });

                request.execute();

                // Only a 503 records an error. Other failures return a result with neither guid
                // nor error.
                if (request.getHttpStatus() == 503) {
                    result.setError(request.getError());
                }

                // Runs inside the task, so the generation check and save happen once per fetcher.
                return finishFetch(result, generation);
            }

        }

    }

    /**
     * The result returned after a guid is fetched.
     */
    public static class GuidResult {

        private GuidResult(String guid) {
            this.guid = guid;
        }

        public GuidResult() {}

        public GuidResult(ErrorReport error) {
            this.error = error;
        }

        private String guid;
        private ErrorReport error;
        private boolean cancelled = false;

        public String getGuid() {
            return guid;
        }

        public ErrorReport getError() {
            return error;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public void setError(ErrorReport error) {
            this.error = error;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

    }

    /**
     * Loads a guid in the background.
     */
    private static class GuidLoadTask extends BackgroundTask {
        @Override
        protected void doInBackground() {
            // The result is discarded; the call is made only to fill the stored guid.
            getGuid();
        }
    }

    public static void noop() {}

}
