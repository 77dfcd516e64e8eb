/*
 * Offers synchronous resolving of model specs on top of an SdkCore that it builds itself. The
 * constructor installs a session provider, which asks the listener for a session each time one is
 * needed and rebuilds its client info from the current user token and the guid from GuidManager.
 * sync blocks the calling thread until the first legacy sync has stopped, or up to three minutes
 * when a fetch is possible, and then resolves the spec on the core. syncWithCallback passes the
 * request straight to the core without waiting. A listener must be set through setListener or
 * withListener before the core asks for a session.
 */
package com.garlelio.sdk2.api.dispatch;

import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.GuidManager;
import com.garlelio.sdk.api.SyncState;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk2.api.net.ApiClientInfo;
import com.garlelio.sdk2.api.net.ApiException;
import com.garlelio.sdk2.api.net.ApiSession;
import com.garlelio.sdk2.api.core.SdkClient;
import com.garlelio.sdk2.api.core.SdkCore;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.ApiRequest;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.SyncCallback;
import com.garlelio.sdk2.api.model.Syncer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Blocking implementation of {@link Syncer} that blocks the calling thread.
 */
@Deprecated
public class BlockingClient implements SdkClient, Syncer {

    private final SdkCore core;
    /**
     * This field stays null until setListener runs, and the session provider reads it each time it
     * is called.
     */
    private SdkClient.ClientConfig listener;

    /** Blocks {@link #sync} until the first sync is complete, if it hasn't been finished already. */
    private SyncWaiter firstSync = new SyncWaiter();

    public BlockingClient(SdkCore.CoreSettings coreSettings, SdkCore.CoreEnvironment coreEnvironment) {
        this.core = new SdkCore(coreSettings, coreEnvironment);
        this.core.setSessionProvider(() -> {
            // The provider asks the listener for a new session each time it runs, so the client
            // info is rebuilt from the current token and guid on every request.
            ApiSession apiSession = listener.createSession();

            // Replaces the client info with the current token and guid
            ApiClientInfo mergedClient = new ApiClientInfo(
                    UserSession.getToken(),
                    GuidManager.getGuid().getGuid(),
                    apiSession.getConfig().clientId,
                    apiSession.getConfig().clientVersion);

            // The user and tokens come from the listener's session unchanged, and only the client
            // info is replaced by the merged one.
            return new ApiSession(apiSession.getUser(), mergedClient, apiSession.getTokens());
        });
    }

    /**
     * Sets the listener that creates the session each time one is needed.
     */
    public BlockingClient setListener(SdkClient.ClientConfig listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public SdkClient withListener(ClientConfig listener) {
        return setListener(listener);
    }

    @Override
    public <T extends Model> T sync(T spec, Action... actions) throws ApiException {
        T result = null;
        // A null spec returns null straight away without waiting for the first sync.
        if (spec != null) {
            try {
                awaitFirstSync();
            } catch (InterruptedException e) {
                // Being interrupted while waiting is reported as a CONNECTION ApiException, with
                // the InterruptedException attached as the cause.
                throw new ApiException(
                        ApiException.ErrorCode.CONNECTION,
                        e,
                        "Timed out waiting for first sync",
                        0,
                        null,
                        null,
                        null);
            }

            result = core.resolve(spec);
        }

        return result;
    }

    /**
     * Waits for the first sync to finish, if it is still pending.
     */
    private void awaitFirstSync() throws InterruptedException {
        // firstSync is null once a wait has run to its end, so later calls skip straight to the
        // reset below.
        if (firstSync != null) {
            firstSync.await();
        }

        // The reset runs on every sync call that has a spec, whether or not that call had to wait.
        Api.resetLevel();
    }

    @Override
    public <T extends Model> ApiRequest syncWithCallback(T spec, SyncCallback<T> callback) {
        return core.request(spec, callback);
    }

    /**
     * Waits up to three minutes for the sync to finish, if a fetch is possible.
     */
    private class SyncWaiter extends SyncState.SyncListenerAdapter {
        CountDownLatch latch;

        @Override
        public void onSyncStopped() {
            CountDownLatch current = latch;
            if (current != null) {
                current.countDown();
            }
        }

        public void await() throws InterruptedException {
            // When no fetch is possible the method returns at once and firstSync is kept, so the
            // next call checks again.
            if (Api.canFetch(false)) {
                if (latch == null) {
                    latch = new CountDownLatch(1);
                    Api.addListener(this);
                }
                try {
                    // The result of the timed wait is not checked, so running out the three
                    // minutes leads to the same cleanup as a sync that finished.
                    latch.await(3, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    latch = null;
                    throw e;
                }
                Api.removeListener(this);
                latch = null;
                // Clearing the outer field means only the first completed wait ever blocks a
                // caller.
                firstSync = null;
            }
        }
    }
}
