package com.garlelio.sdk.util.paging;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.android.task.BackgroundTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PageLoader} that loads from the Pocket API. It does the API call and handles parsing a
 * list. The subclass adds its own request parameters and says how to parse the items.
 */
public abstract class ApiPageLoader<T> implements PageLoader<T> {

    private static final String NO_CURSOR = null;
    private final String path;
    private final int version;
    private final boolean paged;

    public ApiPageLoader(String path, int version) {
        this(path, version, true);
    }

    public ApiPageLoader(String path, int version, boolean paged) {
        this.path = path;
        this.version = version;
        this.paged = paged;
    }


    /**
     * Make a synchronous call to load a page. Pages are loaded on a background thread by
     * {@link #loadPageAsync(String, int, LoadCallback)}; this method does the actual work.
     */
    @Override
    public PageResult<T> loadPage(String cursor, int count) {
        final ApiRequest req = new ApiRequest(path, true);
        final ResponseParser responseHandler = new ResponseParser();
        if (version > 0) {
            req.addParam("version", version);
        }
        if (paged) {
            // Compared by reference against null, so any non-null cursor, even an empty string, is
            // sent as the offset.
            if (cursor != NO_CURSOR) {
                req.addParam("offset", cursor);
            }
            // The count is sent only for paged lists, so an unpaged list loads everything in one
            // call and ignores count.
            req.addParam("count", count);
        }
        req.setResponseHandler(responseHandler);
        configureRequest(req);

        Api.ensureReady();
        req.execute();

        // Status 1 is the value the response handler returns on success; anything else is handled
        // as a failure.
        if (req.getResultCode() != 1) {
            // Request failed, return an error result.
            ErrorReport error = req.getError();
            // The error report can be absent, so the message may be null while the code is still
            // passed on.
            String message = error != null ? error.getMessageOr(null) : null;
            return new ErrorResult(message, req.getErrorCode());
        }

        /*
        The end is reached when the list isn't paged or this page came back empty.
         */
        boolean atEnd = !(paged && !responseHandler.getItems().isEmpty());
        return new SuccessResult(responseHandler.getItems(), atEnd);
    }

    /**
     * Synchronous call to load the first page, which is a page with no cursor.
     */
    public PageResult<T> loadFirstPage(int count) {
        return loadPage(NO_CURSOR, count);
    }

    @Override
    public void loadFirstPage(int count, LoadCallback<T> callback) {
        loadPageAsync(NO_CURSOR, count, callback);
    }

    /**
     * Add any further parameters to the request before it is sent.
     */
    protected abstract void configureRequest(ApiRequest req);

    /**
     * Parse the items in the response stream into the target list.
     */
    protected abstract void parseItems(List<T> target, InputStream is) throws Exception;

    /**
     * Called after each page is parsed with the list of items loaded.
     */
    protected abstract void onItemsParsed(List<T> items);

    @Override
    public void loadPageAsync(final String cursor, final int count, final LoadCallback<T> callback) {
        new BackgroundTask() {

            public PageResult<T> result;

            @Override
            protected void doInBackground() throws Exception {
                result = loadPage(cursor, count);
            }

            @Override
            protected void onFinished(boolean success, Throwable throwable) {
                // If loadPage threw, result was never set, so a code 0 error is handed back
                // instead of null.
                if (result == null) {
                    result = new ErrorResult(null, 0);
                }
                callback.onPageLoaded(cursor, count, result);
            }

        }.execute();
    }

    /**
     * One parser per request, so items never carry over from an earlier page.
     */
    private class ResponseParser implements ApiRequest.ResponseHandler {
        private final List<T> items = new ArrayList<>();

        @Override
        public int handle(InputStream is, boolean ok) throws Exception {
            if (!ok) {
                // A response that is not ok skips parsing, and the item list stays empty.
                return 2;
            }
            parseItems(items, is);
            // Receives the same list that later goes into the result, so changes made here show up
            // in the page.
            onItemsParsed(items);
            return 1;
        }

        public List<T> getItems() {
            return items;
        }
    }

    protected ErrorResult createErrorResult(String message, int code) {
        return new ErrorResult(message, code);
    }

    /**
     * Always reports not at end, so a failed page never stops later loads.
     */
    private class ErrorResult implements PageResult<T> {

        private final String message;
        private final int code;

        private ErrorResult(String message, int code) {
            this.message = message;
            this.code = code;
        }

        @Override
        public ErrorInfo getErrorInfo() {
            return new ErrorInfo() {
                @Override
                public String getMessage() {
                    return message;
                }

                @Override
                public int getCode() {
                    return code;
                }
            };
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public List<T> getItems() {
            // Callers must check isSuccess first; the items of a failed page are null.
            return null;
        }

        @Override
        public boolean isAtEnd() {
            return false;
        }
    }

    private class SuccessResult implements PageResult<T> {

        private final List<T> items;
        private final boolean atEnd;

        private SuccessResult(List<T> items, boolean atEnd) {
            this.items = items;
            this.atEnd = atEnd;
        }

        @Override
        public List<T> getItems() {
            return items;
        }

        @Override
        public boolean isAtEnd() {
            return atEnd;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public ErrorInfo getErrorInfo() {
            return null;
        }
    }

}
