/*
 * Tracks a stored archive intro status in ApiPreferences across install, upgrade and foreground
 * changes. While the app is in the foreground and the status is 1, it listens for archive actions
 * on the API action queue. The first action that starts moves the status to 2, and the listener is
 * then removed. Each status write re-evaluates whether the listener should exist.
 * observeArchiveEnabled turns the status into a Maybe that yields true once the status reaches 2.
 */
package com.garlelio.app.list;

import android.content.Context;

import com.garlelio.app.AppContext;
import com.garlelio.app.FeatureBase;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.action.ActionRouter;
import com.garlelio.sdk.api.action.TrackedAction;
import com.garlelio.sdk.prefs.ApiPreferences;

public class ListMenu extends FeatureBase {

    private AppContext appContext;

    private boolean inForeground;
    private ActionRouter.ActionListener archiveSubscription;

    @Override
    public void onCreate(AppContext appContext, Context context) {
        super.onCreate(appContext, context);
        this.appContext = appContext;
    }

    @Override
    public void onUpgrade(Context context, int oldVersion, int newVersion, boolean newInstall) {
        super.onUpgrade(context, oldVersion, newVersion, newInstall);
        // An upgrade sets status 3 only when the stored status is 0; any other stored status is
        // kept.
        if (getArchiveMode() == 0) {
            setArchiveMode(3);
        }
    }

    @Override
    public void onInstall(AppContext appContext, Context context, boolean installed) {
        super.onInstall(appContext, context, installed);
        // An install starts at 1, which enables the archive listener while in the foreground;
        // otherwise the status is 3.
        setArchiveMode(installed ? 1 : 3);
    }

    @Override
    public void onForeground(AppContext appContext, Context context) {
        super.onForeground(appContext, context);
        inForeground = true;
        updateArchiveState();
    }

    @Override
    public void onBackground(AppContext appContext, Context context) {
        super.onBackground(appContext, context);
        inForeground = false;
        updateArchiveState();
    }

    private void updateArchiveState() {
        // The listener exists only in the foreground with status 1; every other combination
        // removes it.
        if (inForeground && getArchiveMode() == 1) {
            subscribeArchive();
        } else {
            unsubscribeArchive();
        }
    }

    private void subscribeArchive() {
        // Returns early so repeated foreground or status changes never register a second listener.
        if (archiveSubscription != null) {
            return;
        }
        archiveSubscription = new ActionRouter.ActionListenerAdapter() {
            @Override
            public void onStarted(TrackedAction action) {
                // The status is read again when the action starts. The update that follows removes
                // this listener, because the status is then no longer 1.
                if (getArchiveMode() == 1) {
                    setArchiveMode(2);
                }
                updateArchiveState(); // unsubscribe
            }
        };
        Api.getActionQueue().addListener(archiveSubscription, "archive");
    }

    private void unsubscribeArchive() {
        if (archiveSubscription == null) {
            return;
        }
        ActionRouter.ActionListener l = archiveSubscription;
        // The field is cleared at once, so repeat calls return early and a later subscribe can add
        // a fresh listener. The queue removal itself runs later on the app executor.
        archiveSubscription = null;
        appContext.getExecutor().post(() -> {
                Api.getActionQueue().removeListener(l);
        });
    }

    private int getArchiveMode() {
        return ApiPreferences.archiveIntroStatus.get();
    }

    private void setArchiveMode(int status) {
        ApiPreferences.archiveIntroStatus.set(status);
        updateArchiveState();
    }

    public io.reactivex.Maybe<Boolean> observeArchiveEnabled() {
        switch (getArchiveMode()) {
            case 1:
                // Status 1 waits for the first stored value of 2 and emits true once; status 3, 0
                // or any other value completes empty.
                return ApiPreferences.archiveIntroStatus.observeValue()
                        .filter(status -> status == 2)
                        .map(status -> true)
                        .firstElement();
            case 2:
                return io.reactivex.Maybe.just(true);
            case 3:
                return io.reactivex.Maybe.empty();
            default:
                return io.reactivex.Maybe.empty();
        }
    }

    public void resetArchiveMode() {
        setArchiveMode(3);
    }

    @Override
    protected boolean isSupported(FeatureBase.ListFilterState state, AppContext appContext, Context context) {
        return true;
    }

}
