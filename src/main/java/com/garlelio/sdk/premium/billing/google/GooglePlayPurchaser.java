/*
 * Sends a Google Play purchase to the server once per purchase data string and keeps a copy in
 * preferences until the server accepts it. purchase first claims the data string in an in-memory
 * set, then saves product, data, signature and restore flag under the single ppActivation key,
 * then runs the request. The request callback clears the saved record only on success, so
 * resumePending can resend a purchase that failed or was cut short by a restart, and hasPending
 * reports whether such a record exists.
 */
package com.garlelio.sdk.premium.billing.google;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.PurchaseRequest;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.util.json.JsonComparator;

import java.util.HashSet;
import java.util.Set;

public class GooglePlayPurchaser {

    /**
     * Guards every read and write of pendingPurchases, which the caller's thread and the request
     * callback both touch.
     */
    private final static Object purchaseLock = new Object();
    /**
     * Purchase data strings with a request in flight; an entry is removed only when its request
     * completes, whether it succeeded or failed.
     */
    private static Set<String> pendingPurchases = new HashSet<>();


    public static void purchase(GooglePlayProduct product, String data, String sig,
                                PurchaseRequest.Type type, final PurchaseCallback callback) {
        synchronized (purchaseLock) {
            // A second call with the same data while the first is still running returns here, and
            // its callback is never invoked.
            if (pendingPurchases.contains(data)) return;
            pendingPurchases.add(data);
        }
        // Saved before the request runs, so the purchase can still be resent if the process dies
        // before the server answers.
        storePending(product, data, sig, type);
        PurchaseRequest purchaseRequest = new PurchaseRequest(product, data, sig, type);

        purchaseRequest.setCallback(new ApiTask.TaskCallback() {
            @Override
            public void onComplete(ApiTask task, boolean success) {
                if (success) {
                    // Clears the one saved record, whichever purchase last wrote it; on failure
                    // the record stays for resumePending.
                    DataStore.putString(ApiPreferences.ppActivation, null);
                    if (callback != null) callback.onSuccess();
                    Api.sync();
                } else {
                    if (callback != null) callback.onError(task.getError());
                }
                synchronized (purchaseLock) {
                    pendingPurchases.remove(data);
                }
            }
        });
        purchaseRequest.execute();
    }

    /**
     * Resends the saved purchase, if any, through purchase, so the in-flight check also applies
     * here.
     */
    public static void resumePending(PurchaseCallback callback) {
        String json = DataStore.getString(ApiPreferences.ppActivation);
        if (json != null) {
            try {
                ObjectNode p = JsonComparator.parseObject(json);
                String product = p.get("product").asText();
                String data = p.get("data").asText();
                String sig = p.get("sig").asText();

                // A record without a "restore" flag is resent as a new purchase.
                purchase(GooglePlayProduct.fromJson(product), data, sig, JsonComparator.getBoolean(p, "restore", false)
                        ? PurchaseRequest.Type.RESTORE
                        : PurchaseRequest.Type.NEW_PURCHASE, callback);
            } catch (Throwable e) {
                Log2.logExceptionWithCrash(e, true);
                // Drops a record that cannot be parsed or rebuilt, so it is not retried on every
                // later call.
                DataStore.putString(ApiPreferences.ppActivation, null);
                Log2.debugAssert("invalid purchase data: " + json);
            }
        }
    }

    /**
     * Overwrites any earlier record, since all purchases share the one ppActivation key.
     */
    private static void storePending(GooglePlayProduct product, String data, String sig, PurchaseRequest.Type type) {
        ObjectNode p = JsonComparator.newObject();
        p.put("product", product.getJson());
        p.put("data", data);
        p.put("sig", sig);
        p.put("restore", type == PurchaseRequest.Type.RESTORE);
        DataStore.putString(ApiPreferences.ppActivation, p.toString());
    }

    public static boolean hasPending() {
        return DataStore.getString(ApiPreferences.ppActivation) != null;
    }


    public interface PurchaseCallback {
        void onSuccess();
        void onError(ErrorReport error);
    }

}
