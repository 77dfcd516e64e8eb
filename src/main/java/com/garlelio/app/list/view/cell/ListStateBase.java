package com.garlelio.app.list.view.cell;

import com.garlelio.sdk.util.ErrorReport;

/**
 * The states a list goes through while it loads: loading, loaded, empty, or failed.
 */
public interface ListStateBase {

    void onLoading();

    void onLoaded();

    void onEmpty();

    /** @param firstLoad whether nothing had loaded before the failure */
    void onError(boolean firstLoad, ErrorReport error);
}
