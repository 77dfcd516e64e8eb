package com.garlelio.sdk.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.app.App;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.util.LinkIntents;

/**
 * Loads the selected item into the player, or plays the current one, and then opens the app.
 */
public class ListenDeepLinkActivity extends Activity {

    /**
     * The item URL travels in the "itemId" extra, which ListenDeepLinkLoadService reads too.
     */
    public static Intent newIntent(Context context, String url, UiContext uiContext) {
        return new Intent(context, ListenDeepLinkActivity.class)
                .putExtra("itemId", url)
                .putExtra("uiContext", uiContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation, so a recreated activity neither replays nor reloads.
        if (savedInstanceState == null) {
            String uri = getIntent().getStringExtra("itemId");
            UiContext uiContext = getIntent().getParcelableExtra("uiContext");

            if (uri == null) {
                // No item given, so just play what is already loaded.
                App.from(this).getTextToSpeech().buildView(null, UiTrigger.LISTEN_DEEP_LINK).play();

                // Opens the app only when it isn't already open.
                if (!App.isInForeground()) {
                    startActivity(LinkIntents.newIntent(this, uiContext));
                }
            } else {
                // Trigger a service to load the tts item
                ListenDeepLinkLoadService.start(this, uri, uiContext);

                startActivity(LinkIntents.newItemIntent(this, uri, uiContext));
            }
        }

        // Always finishes, whichever branch ran.
        finish();
    }
}
