/*
 * Owns the lazily built PocketApi client and the request queue that app requests go through.
 * getApi builds the client on first use under a lock and restores the saved user token. When sync
 * is disabled, it also wires the client into the queue and a new SyncManager. The user lifecycle
 * from getUser shuts the client down on start and clears it on cleanup, so the next getApi call
 * builds a fresh one. ItemLookup lets the request handler look up items in the local database.
 */
package com.garlelio.app;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.SyncStatus;
import com.garlelio.util.android.task.BackgroundTask;
import com.garlelio.sdk.config.AppConfig;
import com.garlelio.sdk.event.EventBus;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.item.Item3;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.PocketApi.Config.ClientBuilder;
import com.garlelio.sdk2.api.ApiClient;
import com.garlelio.sdk2.api.MainThreadExecutor;
import com.garlelio.sdk2.api.client.ClientInfo;
import com.garlelio.sdk2.api.client.DeviceInfo;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.remote.DefaultHandler;
import com.garlelio.sdk2.api.remote.ItemConverter;
import com.garlelio.sdk2.api.remote.RequestHandler;
import com.garlelio.sdk2.api.remote.RequestQueue;
import com.garlelio.sdk2.api.remote.SyncManager;
import com.garlelio.sdk2.api.source.ItemSource;
import com.garlelio.sdk2.data.request.Request;
import com.garlelio.sdk2.data.request.Target;

public class ApiSessionManager extends AppModuleAdapter {

    private final Object lock = new Object();
    /**
     * Created with the manager and handed to the RequestHandler, so it outlives rebuilt clients.
     * resetApi sets its api, and the user lifecycle's start clears it to null.
     */
    private final RequestQueue requestQueue = new RequestQueue();
    private final ItemSource.ItemResolver itemResolver = new ItemLookup();
    /**
     * Assigned only in resetApi and null until then, which is why the lifecycle's start checks it.
     */
    private SyncManager syncManager;
    private PocketApi api;
    private Context context;
    private AppContext appContext;

    @Override
    public void onAppCreate(AppContext appContext, Context context) {
        // Must run before getApi, which reads both contexts to build the client.
        this.appContext = appContext;
        this.context = context;
    }

    public PocketApi getApi() {
        synchronized (lock) {

            // Null on the first call and again after the lifecycle's cleanup, which leads to a
            // rebuild.
            if (api == null) {
                AppConfig appConfig = App.getAppConfig();
                ClientInfo clientInfo = new ClientInfo(appConfig.getConsumerKey(), "Pocket", appConfig.getVersionName(), appConfig.getBuildNumber(), appConfig.getAppVersion(true), appConfig.getAppVersion(false));
                ClientBuilder clientBuilder = new ClientBuilder(context, clientInfo, new DeviceInfo(context, appContext.getSettings().getDeviceSettings()));
                clientBuilder
                        .setEventBus(EventBus.getInstance())
                        .setBaseUrl(ApiEndpoints.ApiUrls.resolve(ApiEndpoints.ApiUrls.baseUrl))
                        .setApiClient(new ApiClient().setCallbackExecutor(new MainThreadExecutor()))
                        .setKnower(new RequestHandler(requestQueue, itemResolver))
                        .setResponseHandler(new DefaultHandler())
                        .setCookieStore(PocketApi.Config.createCookieStore(context, "pdbt" + ApiPreferences.store.getDeviceId()))
                        .build();
                // The field is assigned before restoreUser and resetApi run, because both call
                // getApi again from inside this block. The lock is reentrant for the same thread
                // and api is no longer null, so those calls return this instance instead of
                // building again.
                api = new PocketApi(clientBuilder.build());

                // Restore user
                restoreUser();

                if(!SyncStatus.isSyncEnabled(false)) {
                    resetApi();
                }
            }

            return api;
        }
    }

    /**
     * Reads the stored session token and applies it to the client, which getApi builds first if
     * needed; with no token the client is left without one.
     */
    private void restoreUser() {
        String token = UserSession.getToken();
        if(token != null) {
            getApi().setToken(token);
        }
    }

    @Override
    public void onAppDestroy(AppContext context, Context appContext) {
        // Goes through getApi, so a client is built here if none exists yet.
        resetApi();
    }

    /**
     * Hands the api to the request queue and to a new sync manager.
     */
    private void resetApi() {
        requestQueue.setApi(getApi());
        syncManager = new SyncManager();
        syncManager.setApi(getApi());
    }

    /**
     * Delegates to the shared queue, which uses whatever api was last set on it; after the
     * lifecycle's start that is null.
     */
    public Request.Result execute(Request request, Target target, Request.Callback callback) throws Exception {
        return requestQueue.execute(request, target, callback);
    }

    @Override
    public UserLifecycle getUser(AppContext appContext, Context context) {
        return new UserLifecycle() {
            @Override
            public void start() {
                // Starts the sync manager if resetApi has created one, then detaches the queue
                // from the client before shutting the client down.
                if (syncManager !=  null) {
                    syncManager.start();
                }
                requestQueue.setApi(null);
                synchronized (lock) {
                    try {
                        if (api != null) {
                            api.shutdown();
                        }
                    } catch (Exception e) {
                        // A failing shutdown is rethrown unchecked, since this method declares no
                        // checked exception.
                        throw new RuntimeException(e);
                    }

                }

            }

            @Override
            public void finish() {}


            @Override
            public void cleanup() {
                synchronized (lock) {
                    // Stores state 1 and drops the client; the next getApi call builds a new one
                    // and restores the token again.
                    ApiPreferences.store.setState(1);
                    api = null;
                }
            }
        };
    }

    @Override
    public void onAppConfigure(AppContext appContext, Context context, boolean forTest) {
        // Applies the saved token, building the client first if none exists.
        restoreUser();
    }

    private class ItemLookup implements ItemSource.ItemResolver {
        @Override
        public Item resolve(final String itemId) {
            if (UserSession.isLoggedIn()) {

                final Item[] result = new Item[1];
                final CountDownLatch done = new CountDownLatch(1);
                new BackgroundTask() {
                    @Override
                    protected void doInBackground() throws Exception {
                        try {
                            Item3 itemRecord = ItemLoader.load(itemId, 1, DbThread.getDatabase());
                            // A missing record leaves the result null instead of being converted.
                            result[0] = itemRecord != null ? ItemConverter.convert(itemRecord) : null;
                        } finally {
                            // Counting down in finally releases the waiting thread even if loading
                            // or conversion throws; in that case the result stays null.
                            done.countDown();
                        }
                    }
                }.execute();
                // Waiting on the latch lets the task finish and makes its result visible here.
                try {
                    done.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see it.
                    Thread.currentThread().interrupt();
                    return null;
                }
                return result[0];
            }
            return null;
        }
    }
}
