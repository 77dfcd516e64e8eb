package com.garlelio.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garlelio.app.App;

/**
 * Builders for the app's notifications, all on one channel.
 */
public class NotificationFactory {

	public static final String CHANNEL = "default";

	public static NotificationCompat.Builder newBuilder() {
		Context context = App.getApp().getContext();
		// Channels exist only from API 26. Below that, the builder's channel id is ignored.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel is created only when missing, named after the app's label. A channel
			// that already exists is left as it is.
			if (manager != null && manager.getNotificationChannel(CHANNEL) == null) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL,
						context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		return new NotificationCompat.Builder(context, CHANNEL);
	}
}
