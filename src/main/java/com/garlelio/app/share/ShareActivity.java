/*
 * Builds the intent that opens the share sheet and hosts the sheet once it opens. createIntent
 * chooses ShareActivity when the caller is itself an ActivityHost and StandAloneShareActivity
 * otherwise, and packs the mode, the item and the ui context into extras. onCreate reads those
 * extras back into a ShareSheetFragment, but only on first creation.
 */
package com.garlelio.app.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.ActivityHost;

/**
 * Hosts the share sheet as a screen of its own.
 */
public class ShareActivity extends ActivityHost {

    public static Intent createIntent(Context context, int mode, ShareData.Item item, UiContext uiContext) {
        // From outside the app the sheet is drawn over the other app.
        Intent intent = new Intent(context, context instanceof ActivityHost ? ShareActivity.class : StandAloneShareActivity.class);
        intent.putExtra("mode", mode);
        // The item travels as a Bundle; onCreate turns it back into an item with new
        // ShareData.Item(bundle).
        intent.putExtra("item", item.toBundle());
        intent.putExtra("uiContext", uiContext);
        return intent;
    }

    public static void start(Context context, int mode, ShareData.Item item, UiContext uiContext) {
        context.startActivity(createIntent(context, mode, item, uiContext));
    }

    @Override
    public String getScreenName() {
        return "share";
    }

    @Override
    protected LoginRequirement getLoginRequirement() {
        return LoginRequirement.REQUIRES_LOGIN;
    }

    /** Shown within the app, rather than drawn over another app. */
    protected boolean isInApp() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, no fragment is built.
        if (isFinishing()) return;
        // With saved state present, this is a restore, so no second fragment is created.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing "mode" extra falls back to SEND_TO_FRIEND.
            setContentFragment(ShareSheetFragment.newInstance(intent.getIntExtra("mode", ShareSheetFragment.ShareSheetMode.SEND_TO_FRIEND),
                    new ShareData.Item(intent.getBundleExtra("item")), intent.getParcelableExtra("uiContext")));
        }
    }
}
