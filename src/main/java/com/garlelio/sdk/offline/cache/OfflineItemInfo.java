/*
 * Describes one url in the offline cache and derives everything file-related from it: an MD5 key,
 * a host folder, an extension chosen by type, and paths under the cache root. Instances come only
 * from the static factories, which return null for a null url or an unusable reference. isOffline
 * is true when either the saved flag is set or the file exists. Callbacks queued while a download
 * runs are each called once by complete.
 */
package com.garlelio.sdk.offline.cache;

import com.garlelio.app.App;
import com.garlelio.sdk.debug.Log2;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * One url saved, or to be saved, in the offline cache: a page, an image or a stylesheet, and the
 * file it is written to.
 */
public class OfflineItemInfo {

	public static final int TYPE_PAGE = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_STYLESHEET = 2;

	private final String url;
	private final int type;
	private final String id;
	private final String host;
	private String charset;
	private volatile boolean saved;
	private final List<OfflineCallback> callbacks = new ArrayList<>();

	private OfflineItemInfo(String url, int type) {
		this.url = url;
		this.type = type;
		// Computed once. The key and every path depend on it, so the same url always maps to the
		// same file.
		this.id = keyFor(url);
		String h = null;
		try {
			h = new URL(url).getHost();
		} catch (MalformedURLException ignored) {
			// kept under the "unknown" folder
		}
		// A url that can't be parsed, or whose host is empty, is filed under "unknown".
		this.host = h == null || h.isEmpty() ? "unknown" : h;
	}

	/** A short, file-name-safe key for the url: the hex of its MD5. */
	public static String keyFor(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			// Two lowercase hex digits per byte, so an MD5 key is always 32 characters long.
			for (byte b : digest) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Used only when MD5 is unavailable. The key is then the hex of the string's hash
			// code: shorter, and more likely to collide.
			return Integer.toHexString(String.valueOf(url).hashCode());
		}
	}

	public static OfflineItemInfo create(String url, int type) {
		return url == null ? null : new OfflineItemInfo(url, type);
	}

	/**
	 * A resource a page refers to, resolved against the page's url. Null if it can't be saved:
	 * no url, or one that is not http(s).
	 */
	public static OfflineItemInfo create(String reference, URL base, int type, boolean stylesheet) {
		if (reference == null) return null;
		String absolute;
		try {
			// A relative reference is resolved against the base, so "img/a.png" on a page at
			// /p/x.html becomes /p/img/a.png on the same host. Without a base, the reference must
			// already be absolute.
			absolute = base != null ? new URL(base, reference).toString() : new URL(reference).toString();
		} catch (MalformedURLException e) {
			return null;
		}
		// Any other scheme, such as data or file, makes the reference unsaveable.
		if (!absolute.startsWith("http://") && !absolute.startsWith("https://")) return null;
		return new OfflineItemInfo(absolute, stylesheet ? TYPE_STYLESHEET : type);
	}

	/** The saved page of a url. */
	public static OfflineItemInfo forUrl(String url) {
		return create(url, TYPE_PAGE);
	}

	/** A saved image. */
	public static OfflineItemInfo fromUrl(String url) {
		return create(url, TYPE_IMAGE);
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		// Prefixed with the type, so a page and an image of the same url get different keys. getId
		// and getCacheKey return the bare hash.
		return type + ":" + id;
	}

	public String getCacheKey() {
		return id;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}

	private static String root() {
		try {
			return CacheManager.getStore().getRootPath();
		} catch (CacheException e) {
			// With no usable volume, files go to the app's internal storage.
			return App.getApp().getContext().getFilesDir().getAbsolutePath() + File.separator + "RIL_offline";
		}
	}

	private String extension() {
		switch (type) {
			case TYPE_PAGE: return ".html";
			case TYPE_STYLESHEET: return ".css";
			default:
				String path = url;
				// The query string is dropped first, so "a.png?w=100" yields ".png".
				int q = path.indexOf('?');
				if (q >= 0) path = path.substring(0, q);
				int dot = path.lastIndexOf('.');
				int slash = path.lastIndexOf('/');
				// A dot counts only if it comes after the last slash, so "/v1.2/photo" has no
				// extension and becomes ".img". Between 1 and 4 characters after the dot are kept,
				// lowercased: ".JPEG" gives ".jpeg", while ".webpx" is too long and gives ".img".
				String ext = dot > slash ? path.substring(dot) : "";
				return ext.length() > 1 && ext.length() <= 5 ? ext.toLowerCase() : ".img";
		}
	}

	/** The file's path below the cache root, such as "RIL_assets/example.com/0cc1….png". */
	public String getSystemPath() {
		return "RIL_assets" + File.separator + host + File.separator + id + extension();
	}

	/** The folder the file is in. */
	public String getDirectory() {
		return root() + File.separator + "RIL_assets" + File.separator + host;
	}

	public String getPath() {
		return root() + File.separator + getSystemPath();
	}

	/** Where a partial download of the file is kept. */
	public String getDownloadPath() {
		return getPath() + ".part";
	}

	public boolean isOffline() {
		// The flag answers without touching the disk. Otherwise the file's presence decides, so a
		// file written in an earlier run still counts as saved.
		return saved || new File(getPath()).exists();
	}

	/** A file url of the saved copy, or null while there is none. */
	public String getSnapshotUrl() {
		return isOffline() ? "file://" + getPath() : null;
	}

	/** Marks whether the file is there: false after a failed download, so it is not read. */
	public void setDownloaded(boolean downloaded) {
		saved = downloaded;
	}

	/** Called once the file was written to {@link #getPath()}. */
	public void onSaved(byte[] data) {
		saved = true;
	}

	public synchronized void addCallback(OfflineCallback callback) {
		callbacks.add(callback);
	}

	/** Tells those waiting for the download that it ended. */
	public void complete(boolean success) {
		List<OfflineCallback> waiting;
		synchronized (this) {
			// The list is copied and cleared under the lock, and the callbacks then run without
			// holding it. Each callback queued before this call runs exactly once; any added
			// during the loop wait for the next complete.
			waiting = new ArrayList<>(callbacks);
			callbacks.clear();
		}
		for (OfflineCallback c : waiting) {
			try {
				c.onResult(this, success);
			} catch (RuntimeException e) {
				Log2.logException(e);
			}
		}
	}

	@Override
	public String toString() {
		return getKey() + " " + url;
	}
}
