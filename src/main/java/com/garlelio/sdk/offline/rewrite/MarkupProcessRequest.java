package com.garlelio.sdk.offline.rewrite;

import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.download.DownloadItem;

/**
 * Rewrites a saved page's markup so its stylesheets, and its images when asked for, point at the
 * copies in the offline cache; each one found is queued for download through the page. The
 * result goes back to {@link DownloadItem#onMarkupProcessed(String)}.
 */
public class MarkupProcessRequest extends ResourceRewriter {

	private final boolean withImages;

	/**
	 * @param images "1" (or "true") to save the page's images too; anything else keeps their
	 *               remote addresses
	 */
	public MarkupProcessRequest(DownloadItem page, String html, String images) throws CacheException {
		super(page, html, null, null);
		// A null value gives false. Only "true" ignores case, so "TRUE" saves images and "01" does
		// not.
		this.withImages = "1".equals(images) || "true".equalsIgnoreCase(images);
	}

	@Override
	protected void doWork() throws Exception {
		// Stylesheet links are always rewritten.
		rewrite(linkRule);
		if (withImages) {
			rewrite(imgSrcRule);
			// The cssUrlRule pass also runs only when images are saved.
			rewrite(cssUrlRule);
		}
		// A cancelled rewrite hands nothing back, and a request without a page only rewrites.
		if (page != null && !isCancelled()) page.onMarkupProcessed(content);
	}
}
