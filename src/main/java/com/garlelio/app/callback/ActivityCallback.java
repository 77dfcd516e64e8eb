/*
 * Single-method callback that is handed an Activity and an int result.
 */
package com.garlelio.app.callback;

import android.app.Activity;

public interface ActivityCallback {
    void onResult(Activity activity, int result);
}
