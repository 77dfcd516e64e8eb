package com.garlelio.sdk.offline.rewrite;

import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.offline.cache.CacheException;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.offline.download.DownloadItem;
import com.garlelio.util.android.work.WorkItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Processors that rewrite references to resource files (images, css etc.) within an HTML doc
 */
public abstract class ResourceRewriter extends WorkItem {

	// resource type 1 is used for images, 2 for stylesheets
	public static final RewriteRule imgSrcRule = new RewriteRule(
		Pattern.compile("(<\\s?(?:img|input|table|td)[\\s\\n]*(?:[^>]*)?(?:src|background)=[\"'])([^\"']*)([\"'])", 2), 1, 2, 3, null, 1);
	
	/**
	 * Group 2 holds the optional quotes around the url and group 3 the bare url, so the new
	 * reference is quoted with a single quote to replace the whole group 2.
	 */
	public static final RewriteRule cssUrlRule = new RewriteRule(
		Pattern.compile("(background(?:-image)?:[^;}\\(]*url\\()(['\"]?([^'\"\\(\\)]*)['\"]?)(\\))", 2), 1, 3, 4, "'", 1);
	
	/**
	 * Matching ignores case, and the url sits in group 2 between the text up to href=" and the
	 * rest of the tag.
	 */
	public static final RewriteRule linkRule = new RewriteRule(
		Pattern.compile("(<\\s?link[\\s\n]*[^>]*?href=[\"'])([^\"']*)([\"'][^>]*?>)", Pattern.CASE_INSENSITIVE), 1, 2, 3, null, 2) {
		@Override
		protected boolean matches(Matcher matcher) {
			// check to make sure that the link is for a stylesheet and not RSS or anything else
			// the marker may come before or after the href, so both sides are checked
			return matcher.group(quoteGroup).indexOf("stylesheet") >= 0 
					|| matcher.group(suffixGroup).indexOf("stylesheet") >= 0;
		}
	};
	
	/**
	 * The url( wrapper and the closing paren are both optional, so group 4 may be null;
	 * buildReplacement then uses an empty suffix.
	 */
	public static final RewriteRule importRule = new RewriteRule(
		Pattern.compile("(@import\\s*(?:url\\()?)(['\"]?([^'\"\\(\\)]*)['\"]?)(\\))?", Pattern.CASE_INSENSITIVE), 1, 3, 4, "\"", 2);
	
	/**
	 * May be null when rewriting a resource instead of a page; in that case no downloads are
	 * started.
	 */
	protected final DownloadItem page;
	protected final String baseUrl;
	/**
	 * Null if baseUrl can't be parsed; it is still passed to OfflineItemInfo.create as the base
	 * for relative references.
	 */
	protected final URL baseUrlParsed;
	protected final OfflineItemInfo parent;
	protected String content;
	
	/**
	 * Maps a raw reference to its resolved resource so each distinct reference is resolved and
	 * downloaded only once per rewriter.
	 */
	protected Map<String, OfflineItemInfo> resourceCache;
	protected ProfileImageOptions parentHandle;
	
	
	/**
	 * @param page is the DownloadItem tasked with downloading everything for the given url. It might be null if the given url is a resource, not a page
	 * @throws com.garlelio.sdk.offline.cache.CacheException
	 */
	public ResourceRewriter(DownloadItem page, String content, String url, OfflineItemInfo parent) throws CacheException {
		this.page = page;
		// With a null url, page must be non-null or this throws.
		if (url == null) {
			baseUrl = this.page.getUrl();
		} else {
			baseUrl = url;
		}
		URL u = null;
		try {
			u = new URL(baseUrl);
		} catch (MalformedURLException e) {
			Log2.logException(e);
		}
		baseUrlParsed = u;
		
		this.parent = parent;
		if (this.parent != null) {
			parentHandle = ProfileImageOptions.forOfflineItem(this.parent);
		}
		
		this.content = content;
		resourceCache = new HashMap<String, OfflineItemInfo>();
	}
	
	
	/**
	 * Drops the content and the cache once the work ends, so getContent returns null afterwards.
	 */
	@Override
	protected void onComplete(boolean success, Throwable ex) {
		super.onComplete(success, ex);
		// help the GC
		content = null;
		resourceCache = null;
	}
	
	
	/**
	 * Rewrites complete resource URLs to local, relative URLs for a particular pattern of
	 * 'source file reference'. So it would be replacing resource reference patterns like this:
	 * <br>
	 * <code>
	 * src="resource.png"
	 * href="style.css"
	 * </code>
	 * </br>
	 * with patterns like:
	 * <br>
	 * <code>
	 * src="../../localfile.png"
	 * href="../../localstyle.css"
	 * </code>
	 * </br>
	 */
	protected void rewrite(RewriteRule rule) throws CacheException {
		// Content is null after onComplete, and rewriting it again is a no-op.
		if (content == null) {
			return;
		}
		
		Matcher sourceFileMatcher = rule.pattern.matcher(content);
		OfflineItemInfo resource;
		String replacement;
		String reference;
		StringBuffer newContent = new StringBuffer();
		// On cancel the loop stops early, and appendTail still copies the rest of the content
		// unchanged.
		while (! isCancelled() && sourceFileMatcher.find()) {
			
			// ensure additional rule matching
			if (! rule.matches(sourceFileMatcher)) {
				// A skipped match isn't appended, so appendTail or the next appendReplacement
				// copies it verbatim.
				continue;
			}
			
			reference = sourceFileMatcher.group(rule.urlGroup);
			resource = resolveResource(reference, rule.resourceType);
			
			if (resource == null) {
				// the resource couldn't be resolved. Just leave the reference as-is
			} else {
				
				if (parent == null) {
					// top-level item: step up out of its directory to the resource's system path
					reference = "../../".concat(resource.getSystemPath());
				} else {
					// this is a nested item, so the path is used as-is
					// since the html/ directory isn't a prefix to the path
					reference = resource.getPath();
				}
				
				// put in the rewritten url reference
				// we replace the url portion of the original reference with the new one
				// replacement will look like src="../../abc/123/someresource.abc"
				replacement = buildReplacement(sourceFileMatcher, reference, rule);
				// Quoted so that '$' or '\' in a path is taken literally and not as a group
				// reference.
				sourceFileMatcher.appendReplacement(newContent, Matcher.quoteReplacement(replacement));
			}
		}
		sourceFileMatcher.appendTail(newContent);
		// Each rule runs on the output of the one before, so rule order matters.
		content = newContent.toString();
	}
	
	
	/**
	 * Recreate the original url reference, but now with the new
	 * 'path' value to the local resource file.
	 */
	private String buildReplacement(Matcher rewriter, String newReference, RewriteRule rule) {
		// This wraps only the url part; the prefix and suffix keep their original text around it.
		if (rule.quote != null) {
			// surround the new reference in quotes
			newReference = rule.quote.concat(newReference).concat(rule.quote);
		}
		String prefix = rewriter.group(rule.quoteGroup);
		prefix = (prefix == null) ? "" : prefix;
		String suffix = rewriter.group(rule.suffixGroup);
		suffix = (suffix == null) ? "" : suffix;
		return prefix + newReference + suffix;
	}
	

	/**
	 * Given a resource reference url, resolve it to a resource
	 */
	private OfflineItemInfo resolveResource(String reference, int resourceType) throws CacheException {
		// A reference that already has the local marker was rewritten earlier, so it is skipped
		// instead of downloaded again.
		if (reference == null || reference.contains(CacheManager.getLocalPathMarker())) {
			// the second condition excludes local file references i.e. oeifj3948ffk9f4hn4kj39jf94.ttf
			return null;
		}

		OfflineItemInfo resource = resourceCache.get(reference);
		if (resource == null) {
			// The last argument is true only for stylesheets (type 2).
			resource = OfflineItemInfo.create(reference, baseUrlParsed, resourceType, 
							resourceType == 2);
			if (resource == null) {
				// the resource can't be saved, so leave the reference unchanged
				return null;
			}
			// Stored before the download starts, so repeats in the same content reuse it even
			// while it is still downloading.
			resourceCache.put(reference, resource); // cache so the same reference isn't resolved again
			if (page != null) {
				// download the resources
				if (! page.isAborted()) {
					page.requestAsset(resource, resourceType, parentHandle);
				}
			}
		}
		return resource;
	}
	
	
	public String getContent() {
		return content;
	}
	
	
	public OfflineItemInfo getParent() {
		return parent;
	}
	
	
	public static class RewriteRule {
		public final Pattern pattern;
		public final int quoteGroup;
		public final int urlGroup;
		public final int suffixGroup;
		public final int resourceType;
		public final String quote;
		/**
		 * Group numbers index the rule's pattern. Type 1 is images and type 2 is stylesheets.
		 */
		private RewriteRule(Pattern pattern, int quoteGroup, int urlGroup, int suffixGroup, String quote, int resourceType) {
			this.pattern = pattern;
			this.quoteGroup = quoteGroup;
			this.urlGroup = urlGroup;
			this.suffixGroup = suffixGroup;
			this.quote = quote;
			this.resourceType = resourceType;
		}
		
		/**
		 * Subclasses override this to reject a match; rejected matches are left as they are.
		 */
		protected boolean matches(Matcher matcher) {
			return true;
		}
		
	};
}
