/*
 * Keeps the foreground notification of ListenMediaService in step with playback. setPlaybackState,
 * setProgress and finished artwork loads store their values and call scheduleUpdate, which
 * rebuilds the notification on the main thread. Callers fill in track details through the metadata
 * returned by getMetadata. Without metadata, while stopped or while inactive, the notification is
 * removed instead. The builder is created once and reused, and artwork loads asynchronously, with
 * placeholder bitmaps shown until the images arrive.
 */
package com.garlelio.sdk.tts;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.sdk.image.ImageLoader;
import com.garlelio.sdk.notification.NotificationFactory;
import com.garlelio.sdk.offline.cache.OfflineSource;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.util.loading.FeedColors;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.bitmap.BitmapResource;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds, presents and updates the notification for the ListenMediaService.
 *
 * Where supported it uses a compact and an expanded custom layout with media controls,
 * otherwise a standard notification with a progress bar.
 */
public class TtsNotification {

	/**
	 * Decides whether large artwork is loaded and how the active state is checked; the layout
	 * choice in updateNotification checks the same version directly.
	 */
	private static final boolean hasMediaStyle = AndroidVersion.isAtLeastJellyBean();

	/**
	 * Sizes are in pixels after density conversion, and they also tell onArtworkLoaded which slot
	 * a loaded image fills.
	 */
	private static final int smallArtworkSize = DensityUtils.dpToPx(64f); // 64dp
	private static final int largeArtworkSize = DensityUtils.dpToPx(128f); // 128dp, used in the expanded notification

	private final ListenMediaService service;
	private final TextToSpeechPresenter stateProvider;

	/**
	 * Non-null while a notification is shown; updateNotification uses it to decide whether hiding
	 * is needed.
	 */
	private Notification notification;
	/**
	 * Created on the first show after a hide and cleared by hideNotification, so startTime is also
	 * reset for each new showing.
	 */
	private PendingIntent contentIntent;
	private long startTime;
	private NotificationCompat.Builder builder;
	private NotificationMetadataImpl metadata;
	/**
	 * A fraction from 0 to 1, scaled to a 0 to 100 bar when the notification is built.
	 */
	private float progress;
	/**
	 * A PlaybackStateCompat state; only STATE_PLAYING changes the icon.
	 */
	private int playbackState;

	protected TtsNotification(ListenMediaService service) {
		this.service = service;
		this.stateProvider = App.from(service).getTextToSpeech();
	}

	/**
	 * Shows, updates or hides the notification to match the current state.
	 */
	private void updateNotification() {

		// Only show the notification if something is playing or ready to play
		boolean playing = hasMediaStyle ? TtsServiceState.getActive() != null : TtsServiceState.isActive();
		// Any of these conditions removes a shown notification; when nothing is shown, there is
		// nothing to undo.
		if (!playing || stateProvider.getState().status == PlaybackStatus.STOPPED || metadata == null) {
			if (notification != null) {
				hideNotification();
			}
			return;
		}

		// Prepare a tap intent if we don't have one yet
		if (contentIntent == null) {
			Intent i = InternalReaderActivity.newIntent(service);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(service, 0, i, 0);
			// Marks when this showing began, for the notification timestamp.
			startTime = System.currentTimeMillis();
		}


		// Newer versions get the custom expanded and compact layouts, and older ones get the
		// standard notification with a progress bar. Either way the result is posted with the same
		// fixed id, so each rebuild replaces the shown notification instead of adding another.
		if (AndroidVersion.isAtLeastJellyBean()) {
			notification = buildExpandedNotification();
		} else {
			notification = buildCompactNotification();
		}

		// Start foreground service via notification
		service.startForeground(424242, notification);
	}

	/**
	 * expanded notification style
	 */
	@TargetApi(16)
	private Notification buildExpandedNotification() {
		// The compact view gets the title, the joined artist and album, play/pause, close, next,
		// the image and progress; the expanded view has separate fields plus a previous button.
		RemoteViews notificationView = new RemoteViews(service.getPackageName(), R.layout.notification_remote_control);
		RemoteViews compactView = new RemoteViews(service.getPackageName(), R.layout.notification_remote_control_compact);

		notificationView.setTextViewText(R.id.title, metadata.title);
		compactView.setTextViewText(R.id.title, metadata.title);
		notificationView.setTextViewText(R.id.album, metadata.album);
		notificationView.setTextViewText(R.id.artist, metadata.artist);

		String artistAlbum = StringUtils.defaultString(metadata.artist, "");

		if (!StringUtils.isEmpty(artistAlbum)) {
			artistAlbum += " \u2014 ";
		}

		// e.g. artist "A" and album "B" give "A — B"; with no artist, only the album shows.
		artistAlbum += metadata.album;
		compactView.setTextViewText(R.id.artist_album, artistAlbum);

		// previous action
		PendingIntent previousIntent = mediaButtonIntent(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
		// Each button sends a media button intent for its PlaybackStateCompat action, so taps are
		// handled through the media session and not in this class.
		notificationView.setOnClickPendingIntent(R.id.previous, previousIntent);

		// play pause
		PendingIntent playPauseIntent = mediaButtonIntent(PlaybackStateCompat.ACTION_PLAY_PAUSE);
		notificationView.setOnClickPendingIntent(R.id.play_pause,
				playPauseIntent);
		compactView.setOnClickPendingIntent(R.id.play_pause, playPauseIntent);

		// Shows pause while playing and play otherwise, matching what a tap would do.
		int playPauseIcon = playbackState == PlaybackStateCompat.STATE_PLAYING ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
		notificationView.setImageViewResource(R.id.play_pause, playPauseIcon);
		compactView.setImageViewResource(R.id.play_pause, playPauseIcon);

		// stop, dismiss action
		PendingIntent dismissIntent = mediaButtonIntent(PlaybackStateCompat.ACTION_STOP);
		notificationView.setOnClickPendingIntent(R.id.close, dismissIntent);
		compactView.setOnClickPendingIntent(R.id.close, dismissIntent);

		// next action
		notificationView.setOnClickPendingIntent(R.id.next, mediaButtonIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
		compactView.setOnClickPendingIntent(R.id.next, mediaButtonIntent(PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

		// Each view gets the bitmap sized for it; these getters return a placeholder while the
		// real artwork is missing or reloading.
		notificationView.setImageViewBitmap(R.id.image, metadata.getLargeArtwork());
		compactView.setImageViewBitmap(R.id.image, metadata.getSmallArtwork());

		// e.g. progress 0.375 gives 37, because the cast drops the fraction.
		int value = (int) (progress * 100f);
		notificationView.setProgressBar(R.id.progress, 100, value, false);
		compactView.setProgressBar(R.id.progress, 100, value, false);

		// Created once and reused by later rebuilds, so the settings here, including the content
		// intent and timestamp, are the ones current when it is first built.
		if (builder == null) {
			builder = NotificationFactory.newBuilder()
						 .setOngoing(true)
						 .setOnlyAlertOnce(true)
						 .setSmallIcon(R.drawable.ic_stat_notify)
						 .setContentIntent(contentIntent)
						 .setTicker(service.getString(R.string.tts_listening))
						 .setWhen(startTime)
						 .setColor(App.getApp().getContext().getResources().getColor(R.color.pocket_red));
		}

		Notification n = builder.build();
		// Setting the views after build replaces the builder's standard layout with the custom
		// ones.
		n.contentView = compactView;
		n.bigContentView = notificationView;

		// Assigned on each build so the notification carries the current tap intent, not only the
		// one given to the builder.
		n.contentIntent = contentIntent;

		return n;
	}

	/**
	 * key is a PlaybackStateCompat action constant.
	 */
	private PendingIntent mediaButtonIntent(Long key) {
		return MediaButtonReceiver.buildMediaButtonPendingIntent(service, key);
	}

	/**
	 * compact notification style
	 */
	private Notification buildCompactNotification() {
		// Shares the builder field with the expanded path; a given device uses only one path,
		// because the choice depends on the OS version.
		if (builder == null) {
			builder = NotificationFactory.newBuilder()
						 .setOngoing(true)
						 .setOnlyAlertOnce(true)
						 .setSmallIcon(R.drawable.ic_stat_notify)
						 .setContentIntent(contentIntent)
						 .setTicker(service.getString(R.string.tts_listening))
						 .setWhen(startTime);
		}

		// Only the title text and the progress change between rebuilds on this path.
		return builder.setContentTitle(service.getString(R.string.tts_listening))
					   .setContentText(metadata.title)
					   .setProgress(100, (int) (progress * 100), false)
					   .build();
	}


	/**
	 * opportunity to populate the metadata that builds the style.
	 */
	public NotificationMetadata getMetadata(boolean reset) {
		// Replacing the metadata first releases the retained artwork of the old instance, and the
		// loader filter then drops any loads still pending for it. Without reset, the existing
		// instance is returned so callers can update its fields in place.
		if (reset || metadata == null) {
			if (metadata != null) {
				if (metadata.smallArtworkImage != null) {
					metadata.smallArtworkImage.setRetained(false);
				}
				if (metadata.largeArtworkImage != null) {
					metadata.largeArtworkImage.setRetained(false);
				}
			}
			metadata = new NotificationMetadataImpl();
		}
		return metadata;
	}

	/**
	 * set whether the notification should indicate a paused state or playing state.
	 */
	public void setPlaybackState(int state) {
		// Each change rebuilds the notification at once, or on the main thread.
		playbackState = state;
		scheduleUpdate();
	}

	/**
	 * set the progress of the current track. range: 0-1f
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		scheduleUpdate();
	}

	/**
	 * One shared Runnable is posted for every off-thread update; each run rebuilds from the latest
	 * fields, so a late run still shows current values.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			updateNotification();
		}
	};

	private void scheduleUpdate() {
		if (App.isMainThread()) {
			updateNotification();
		} else {
			App.runOnUiThread(updateTask);
		}
	}

	/**
	 * remove notification and recycle resources
	 */
	public void hideNotification() {
		// Passing true also removes the notification, not just the foreground state.
		service.stopForeground(true); // remove foreground
		notification = null;
		contentIntent = null;

		// The metadata stays set, so a later update can show the notification again with the same
		// details.
		if (metadata != null) {
			if (metadata.smallArtworkImage != null) {
				metadata.smallArtworkImage.setRetained(false);
			}
			if (metadata.largeArtworkImage != null) {
				metadata.largeArtworkImage.setRetained(false);
			}
		}
	}

	/**
	 * NotificationMetadata acts as an intermediary to populate the metadata
	 * that builds the style.
	 */
	public abstract class NotificationMetadata {
		public abstract NotificationMetadata setAlbum(String album);

		public abstract NotificationMetadata setArtist(String artist);

		public abstract NotificationMetadata setTitle(String title);

		public abstract NotificationMetadata setArtworkUrl(String url);

		public abstract void refresh();
	}

	/**
	 * Placeholder bitmaps live on the outer object and are shared by every metadata instance; they
	 * are recreated only if missing or recycled.
	 */
	public Bitmap largeArtwork;
	public Bitmap smallArtwork;

	public class NotificationMetadataImpl extends NotificationMetadata {
		private String album;
		private String artist;
		private String title;
		private String artworkUrl;

		private BitmapResource largeArtworkImage;
		private BitmapResource smallArtworkImage;

		public NotificationMetadataImpl() {
		}

		@Override
		public NotificationMetadata setAlbum(String album) {
			this.album = album;
			return this;
		}

		@Override
		public NotificationMetadata setArtist(String artist) {
			this.artist = artist;
			return this;
		}

		@Override
		public NotificationMetadata setTitle(String title) {
			this.title = title;
			return this;
		}

		@Override
		public NotificationMetadata setArtworkUrl(String url) {
			// The comparison is by reference, so an equal URL in a different String instance still
			// starts a new load. A null URL drops both images, and the getters then return
			// placeholders.
			if (url != artworkUrl) { // Avoid reloading if the URL is the same.
				this.artworkUrl = url;
				if (url != null) {
					loadArtwork(url, smallArtworkSize);
					// Large artwork is only needed by the expanded layout.
					if (hasMediaStyle) {
						loadArtwork(url, largeArtworkSize);
					}
				} else {
					smallArtworkImage = null;
					largeArtworkImage = null;
				}
			}
			return this;
		}

		private void loadArtwork(String artworkUrl, int size) {
			final String url = artworkUrl;
			// The size also serves as the tag, and onArtworkLoaded routes the result back by size.
			ImageLoader.newSource(artworkUrl, ProfileImageOptions.temp())
					.resize(size, size)
					.setCachePolicy(OfflineSource.ALWAYS)
					.setTag(String.valueOf(size))
					// Delivered only while this is still the notification's metadata for the same artwork.
					.setFilter(info -> TtsNotification.this.metadata == this && url.equals(this.artworkUrl))
					.setAsync(true)
					.loadResource((info, image) -> onArtworkLoaded(size, image));
		}

		private void onArtworkLoaded(int size, BitmapResource image) {
			// An invalid image is released and dropped, so the getters fall back to the
			// placeholder.
			if (image != null && !image.isValid()) { // Don't use an image that is already invalid.
				image.setRetained(false);
				image = null;
			}

			// Each arrival rebuilds the notification, so the new image shows without waiting for
			// the next progress update.
			if (size == largeArtworkSize) {
				largeArtworkImage = image;
				scheduleUpdate();
			} else if (size == smallArtworkSize) {
				smallArtworkImage = image;
				scheduleUpdate();
			}
		}

		@Override
		public void refresh() {
			scheduleUpdate();
		}

		private Bitmap getSmallArtwork() {
			// If there was supposed to be artwork, but it has been recycled or unloaded, reload.
			if (artworkUrl != null && smallArtworkImage != null) {
				if (smallArtworkImage.isValid()) {
					return smallArtworkImage.getBitmap();
				} else {
					smallArtworkImage = null;
					// The reload is asynchronous, so this build shows the placeholder and the
					// finished load triggers another update.
					loadArtwork(artworkUrl, smallArtworkSize);
				}
			}
			return ensureSmallBitmap();
		}

		private Bitmap getLargeArtwork() {
			// If there was supposed to be artwork, but it has been recycled or unloaded, reload.
			if (artworkUrl != null && largeArtworkImage != null) {
				if (largeArtworkImage.isValid()) {
					return largeArtworkImage.getBitmap();
				} else {
					largeArtworkImage = null;
					loadArtwork(artworkUrl, largeArtworkSize);
				}
			}
			return ensureLargeBitmap();
		}

		private Bitmap ensureLargeBitmap() {
			if (largeArtwork == null || largeArtwork.isRecycled()) {
				largeArtwork = createPlaceholder(largeArtworkSize);
			}
			return largeArtwork;
		}

		private Bitmap ensureSmallBitmap() {
			if (smallArtwork == null || smallArtwork.isRecycled()) {
				smallArtwork = createPlaceholder(smallArtworkSize);
			}
			return smallArtwork;
		}

		private Bitmap createPlaceholder(int size) {
			// A square ARGB bitmap filled with the feed placeholder color, sized for the slot it
			// stands in for.
			Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			canvas.drawColor(FeedColors.PLACEHOLDER);
			return b;
		}
	}
}
