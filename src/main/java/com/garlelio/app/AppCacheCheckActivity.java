/*
 * A screen-less activity that calls the inherited checkAppCache on itself while being created,
 * then finishes at once; it accepts any login state.
 */
package com.garlelio.app;

import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;

public class AppCacheCheckActivity extends ActivityHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkAppCache(this);

        finish();
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.ANY;
    }

    @Override
    public String getScreenName() {
        return "";
    }
}
