/*
 * Sends one batch of actions and reports its outcome back to Api. buildRequest builds the batch
 * with ActionBatch and keeps its row ids, action nodes, more-remaining flag and send-asap flag in
 * fields; an empty batch makes no request. The response handler gives those same ids and actions
 * to ResponseProcessor. onResultCode, onTaskAborted and onCrash each end with Api.onSendComplete,
 * and a success with notify set also asks Api to send again.
 */
package com.garlelio.sdk.api.request;

import android.database.sqlite.SQLiteDiskIOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.garlelio.app.App;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.debug.Log2;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

/**
 * Sends a batch of actions to the api
 */
public class SendActionsTask extends QueuedApiTask {
    /**
     * Replaced by each buildRequest() call; the response processor and every onSendComplete() call
     * read these same lists, so all of them report the batch that was actually sent.
     */
    private ArrayList<Integer> actionIds = new ArrayList<Integer>();
    private ArrayList<JsonNode> actions = new ArrayList<JsonNode>();
    private final int batchSize;
    private boolean batch;
    /**
     * Read only in onResultCode, so setNotify takes effect if it is called before the result is
     * handled.
     */
    private boolean notify;
    private final boolean primary;
    private final boolean force;
    /** Whether more actions remain after this batch. */
    private boolean hasMoreActions;

    public SendActionsTask(boolean notify, int priority, boolean force, boolean primary,
                           int batchSize) {
        // Task group 3 goes to setTaskGroup. The priority becomes ApiTask.type, which is later
        // passed to Api.handleError and Api.sendActionsNow.
        super(priority, 3);
        this.notify = notify;
        this.primary = primary;
        this.force = force;
        this.batchSize = batchSize;
    }

    @Override
    protected ApiRequest buildRequest() {
        // The fields are overwritten before the empty check, so an empty batch still leaves its
        // own lists and flags for onSendComplete.
        ActionBatch batcher  = new ActionBatch(primary, batchSize);
        batcher.build();
        String send = batcher.getActionsJson();
        actionIds = batcher.getRowIds();
        actions = batcher.getActions();
        hasMoreActions = batcher.hasMore();
        batch = batcher.isSendAsap();

        if(Log2.enabled) Log2.debug("Syncing", "SendTask batch:" + batch + " sendActions: " + send);

        // No request means no network call; dispatchRequest turns null into state 1.
        if (actionIds.size() == 0) {
            return null;
        } else {
            ApiRequest request;
            if (primary) {
                request = new ApiRequest(ApiUrls.sendGuidUrl, false);
            } else {
                request = new ApiRequest(ApiUrls.sendUrl, true);
            }
            if(Log2.enabled) Log2.debug("Syncing", send);
            request.requireGuid();
            request.addParam("actions", send);
            return request;
        }
    }

    @Override
    protected ApiRequest.ResponseHandler createResponseHandler() {
        return new ApiRequest.ResponseHandler() {
            @Override
            public int handle(InputStream inputStream, boolean api) throws Exception {
                // A cancel seen here returns 3 without creating a ResponseProcessor.
                if(isCancelled()) return 3;

                if(Log2.enabled) Log2.debug("Syncing", "SendTask process");

                ResponseProcessor processor = new ResponseProcessor(SendActionsTask.this, actionIds, actions, inputStream);
                try {
                    int processorCode = processor.process();
                    // Processor code 4 maps to handler result 1; any other code maps to 2.
                    return processorCode == 4 ? 1 : 2;
                } catch (RuntimeException e) {
                    // Only failures other than network errors get past this check
                    Throwable processingException = processor.getException();
                    if(processingException != null && !(processingException instanceof SocketTimeoutException)
                            && !(processingException instanceof SSLException) && !(processingException instanceof UnknownHostException)
                            && App.isErrorReportingEnabled()) {
                        if(!(processingException instanceof SQLiteDiskIOException)) {
                        }
                    }
                    // The caught exception is rethrown regardless of the check above.
                    throw e;
                }
            }
        };
    }

    /** No request means there was nothing to send */
    @Override
    protected int dispatchRequest(ApiRequest request) {
        // Example: an empty batch gives a null request and state 1. onResultCode counts 1 as
        // success, but isSucceeded accepts only 3, so the callback gets false.
        if(request == null) return 1;
        return super.dispatchRequest(request);
    }

    @Override
    protected void onResultCode(int resultCode)
    {
        if(Log2.enabled) Log2.info("Syncing", "send processResultCode " + resultCode);
        // State 3 comes from routeResult's skipped path, and state 1 comes from an empty batch.
        boolean scc = resultCode == 3 || resultCode == 1;

        if(!scc) {
            Api.handleError(resultCode, error, type, offline, false);
        } else {
            if(notify) {
                Api.sendActionsNow(true, type, force);
            }
        }

        // Reached on success and failure alike, with the actions of the batch just built.
        Api.onSendComplete(scc, batch, hasMoreActions, actions);
    }

    @Override
    public void onTaskAborted() {
        super.onTaskAborted();
        Api.onSendComplete(false, batch, hasMoreActions, actions);
    }

    /** Called when handling the result crashed */
    @Override
    protected void onCrash()
    {
        // If the crash came from the callback, onResultCode has already called onSendComplete
        // once.
        if(Log2.enabled) Log2.warn("Syncing", "send onCrashFailsafe");
        Api.onSendComplete(false, batch, hasMoreActions, actions);
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
