package com.garlelio.util.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class BitmapUtil {

	private static final int TIMEOUT_MILLIS = 15000;

	private BitmapUtil() {}

	/** Downloads and decodes the image; null when the response is no image. */
	public static Bitmap decodeUrl(URL url, BitmapFactory.Options options) throws IOException {
		URLConnection connection = url.openConnection();
		// Both waits are bounded at 15 s; by default URLConnection waits without limit.
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try (InputStream in = connection.getInputStream()) {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is already closed here, whether decoding returned or threw.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
