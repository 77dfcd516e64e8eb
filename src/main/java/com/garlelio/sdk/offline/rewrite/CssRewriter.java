package com.garlelio.sdk.offline.rewrite;

import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.download.DownloadItem;

/**
 * Fixes all CSS references within the given CSS file, i.e. file reference within CSS like
 * url(image.png) and any @import directives.
 */
public class CssRewriter extends ResourceRewriter {
	
	public CssRewriter(DownloadItem page, String content, String url, OfflineItemInfo parent) throws CacheException {
		super(page, content, url, parent);
	}

	@Override
	protected void doWork() throws Exception {
		// @import runs before url() so that each reference is rewritten once; rewritten paths hold
		// the local marker and are skipped by later rules.
		rewrite(importRule);
		rewrite(cssUrlRule);
		// page must be non-null here, or this throws after rewriting.
		page.onStylesheetProcessed(this);
	}
}
