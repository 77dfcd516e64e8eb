package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Adjust SDK's AdjustReferrerReceiver (not served): there is no attribution
 * service to pass the install referrer to, so it is dropped.
 */
public class AdjustReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
