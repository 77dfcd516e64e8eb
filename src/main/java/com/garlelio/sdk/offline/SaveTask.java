/*
 * Downloads one URL through the shared network client and fills an ItemCallback with either
 * decoded text or raw bytes, then reports the outcome. doWork adds the user-agent, gzip and
 * stored-cookie headers and sends the request. ResponseHandler maps the HTTP status, handleHeaders
 * rejects oversized or audio/video responses and records the mime type and charset, and readBody
 * reads the stream. complete then validates the result, marks a failed offline item as not
 * downloaded and notifies the listener according to type. errorCode is shared across these steps,
 * and recordError only fills it while it is still 0.
 */
package com.garlelio.sdk.offline;

import com.garlelio.app.App;
import com.garlelio.app.settings.UserAgentSettings;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.http.Cookies;
import com.garlelio.sdk.event.EventBus;
import com.garlelio.sdk.offline.cache.OfflineItemInfo;
import com.garlelio.sdk.offline.cache.OfflineManager;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.NetworkClient.Response;
import com.garlelio.sdk2.network.client.NetworkClient.ResponseParser;
import com.garlelio.sdk2.network.client.RequestBuilder;
import com.garlelio.util.json.UrlUtil;
import com.garlelio.util.android.work.WorkItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Downloads and parses the following file types:
 *
 * plain text
 * html (with charset detection)
 * binary files such as images
 */
public class SaveTask extends WorkItem {

	private final String url;
	private final RequestBuilder request;
	private final boolean useCache;
    protected final OfflineItemInfo offlineItem;
	/**
	 * Selects both the body handling in readBody and the listener callback in complete: 0 is a
	 * generic asset, 1 an image, 2 a stylesheet.
	 */
	private final int type;
	private final boolean saveCookies;
	private final boolean useMobileAgent;

    private NetworkClient httpClient;
    /**
     * 0 means no error, a positive value is an HTTP status, and negative values are the codes that
     * logFailure turns into text.
     */
    private int errorCode;
	private OfflineOperations listener;
	/**
	 * Built through the overridable createResult, so a subclass can supply its own ItemCallback.
	 */
	protected ItemCallback result = createResult();

    public ItemCallback createResult() {
        return new ItemCallback();
    }

    public SaveTask(FetchRequest request, OfflineOperations listener, boolean saveCookies, boolean useMobileAgent) {
        this.url = request.url;
        this.request = request.request;
        this.useCache = request.cacheable;
        this.offlineItem = request.offlineItem;
        this.type = request.type;
        this.httpClient = EventBus.getNetworkClient();
        this.listener = listener;
        this.saveCookies = saveCookies;
        this.useMobileAgent = useMobileAgent;
    }

    /**
     * With no listener, complete notifies nobody and onFinished leaves result in place, so execute
     * can hand it back.
     */
    public static ItemCallback download(FetchRequest request, boolean saveCookies, boolean useMobileAgent) {
        return execute(new SaveTask(request, null, saveCookies, useMobileAgent));
    }

    /**
     * An exception from runNow is logged and becomes null, so callers must treat null separately
     * from an ItemCallback whose status is non-zero.
     */
    public static ItemCallback execute(SaveTask task) {
        try {
            task.runNow();
        } catch (Exception e) {
            Log2.logException(e);
            return null;
        }
        return task.takeResult();
    }

    /**
     * Clears the field while handing the result over, so a second call returns null.
     */
    public ItemCallback takeResult() {
        ItemCallback r = result;
        result = null;
        return r;
    }

	
	@Override
	public void doWork() throws Exception {
		// Starts as the general error code 2 and is replaced by the parser's return value once a
		// response arrives.
		int status = 2;
		
		// A stopped listener cancels the task before any request is made, with error code -2.
		if (listener != null && listener.isStopped()) {
			complete(status, -2);
			return;
		}
		
		RequestBuilder request = null;
		
		if (this.request != null) {
			request = this.request;
		} else {
			request = new RequestBuilder(url);
		}

		// validate download request
		if (request == null) {
			complete(status, -5);
			return;
		}

        UserAgentSettings settings = App.getApp().getUserAgentSettings();
		request.addHeader("User-Agent", useMobileAgent ? settings.getMobileUserAgent() : settings.getDesktopUserAgent());
		request.addHeader("Accept-Encoding", "gzip");

		// A URISyntaxException thrown here escapes doWork, because it happens before the try
		// block.
		applyCookies(request);

		// start download
		try {
			Response r;
			if (useCache) r = httpClient.post(request, new ResponseHandler());
			else r = httpClient.get(request, new ResponseHandler());

			status = r.getStatusCode();
			// The tag carries the Integer returned by ResponseHandler.parse: 0 for success, 2 or 3
			// for failure.
			int parseResult = (int) r.getTag();

			// record http errors
			if (status != 200) {
				// The HTTP status is kept only for logging, while status takes the parse result.
				// For example, a 404 ends with errorCode 404 and status 3.
				errorCode = status;
			}
	
			status = parseResult;

		} catch (Throwable e) {
			Log2.logException(e);
			status = 2;
			errorCode = -3;
		}
		
		finish(status);
	}
	
	/**
	 * Each ";"-separated part is split at the first "=" only, so "a=1; b=x=y" yields the pairs
	 * ("a","1") and (" b","x=y"); no trimming is done. Each cookie is scoped to the URL's domain
	 * and stored under the request's built URI.
	 */
	private void applyCookies(RequestBuilder request) throws URISyntaxException {
		String cookies = Cookies.forUrl(url);
		if (cookies != null) {
			CookieStore cs = httpClient.getCookieManager().getCookieStore();
			String[] cookieParts = cookies.split(";");
			
			for (String part : cookieParts) {
				String[] kv = part.split("=", 2);
                HttpCookie cookie = new HttpCookie(kv[0], kv.length > 1 ? kv[1] : null);
                cookie.setDomain(UrlUtil.getDomain(url));
                cs.add(new URI(request.build().toString()), cookie);
			}
		}
	}
	
	
	/**
	 * Checks the status before touching the body. 200 continues, 301, 403 and 404 return 3, and
	 * every other code returns 2, including other redirects and server errors.
	 */
	private class ResponseHandler implements ResponseParser {

        @Override
		public Object parse(InputStream content, Response response) throws Exception {
			int status = 0; // set to 0 if successful, finish(status) error otherwise
				
			int statusCode = response.getStatusCode();
			switch (statusCode) {
			case 200: 
				break;
			case 301:
			case 403:
			case 404:
				status = 3; // set to 3 if not found/forbidden
				return status;
			default:
				status = 2; // set to 2 if any other error code
				return status;
			}

			// process headers
            status = handleHeaders(response);
            if (status != 0) {
                return status;
            }

            // save stream
            return readBody(content);
		}

	}

    /**
     * Returns 0 to go on to the body or 3 to reject. The saved cookies are the whole store's
     * contents, not just this response's cookies. A non-numeric Content-Length makes
     * Integer.parseInt throw out of parse.
     */
    protected int handleHeaders(Response response) {
        String sSize = response.getHeader("Content-Length");
        String contentType = response.getHeader("Content-Type");

		// save cookies if asked
		if (saveCookies) {
			CookieStore store = httpClient.getCookieManager().getCookieStore();
			List<HttpCookie> cookies = store.getCookies();
			result.setCookies(cookies);
		}
		
		// check the size and mime type
		if ((sSize != null && Integer.parseInt(sSize) > 4194304) || (contentType != null && (contentType.indexOf("video") >= 0 || contentType.indexOf("audio") >= 0))) {
			errorCode = -10;
			return 3; // set to 3 if invalid
		}

		// get the content type
		if (contentType != null) {
			// Group 1 is the mime type and group 2 the optional charset. "text/html;
			// charset=ISO-8859-1" gives "text/html" and "ISO-8859-1", while "image/png" gives a
			// null charset. find takes the first match anywhere in the header.
			Pattern contentRegex = Pattern.compile("([a-z\\-\\_]*/[a-z\\-\\_]*)(?:;\\s*?charset=([a-z\\-\\_0-9]*))?", Pattern.CASE_INSENSITIVE);
			Matcher contentMatcher = contentRegex.matcher(contentType);

			if (contentMatcher.find()) {
				result.setMimeType(contentMatcher.group(1));
				result.setCharset(contentMatcher.group(2));
			}
		}
        return 0;
    }

	/**
	 * Reads the body in one of three ways. Type 2 decodes the whole stream with the header charset
	 * or UTF-8 and applies no size cap. Type 0 with a markup mime type is buffered and decoded
	 * with the charset the detector finds, or UTF-8 when it finds none. Every other case is
	 * buffered as raw bytes.
	 */
	private int readBody(InputStream content) throws IOException {
		String charset = result.getCharset();
		int status = 0;
		// For type 0 markup the header charset is dropped in favour of the detector's answer
		// below.
		boolean autodetectCharset = (type == 0 && !result.isNotMarkup()) || type == 2;
		boolean doAutodetect = true;

		// type 2 falls back to UTF-8 instead of detecting the charset
		if (type == 2) {
			if (charset == null || charset.length() == 0) charset = "UTF-8";
			doAutodetect = false;
		}
		try {

			// process docs
			if (!autodetectCharset || doAutodetect) {
                org.mozilla.universalchardet.UniversalDetector detector = null;
                if (autodetectCharset && doAutodetect) {
                    detector = new org.mozilla.universalchardet.UniversalDetector(null);
                }

				org.apache.commons.io.output.ByteArrayOutputStream buffer = new org.apache.commons.io.output.ByteArrayOutputStream();
				byte[] temp = new byte[1024*4];
				int len;
				// The size is checked after each write, so reading stops once the buffer exceeds
				// 4194304 bytes. The chunk read at that point is not written, and the check below
				// then fails with -9.
				while ((len = content.read(temp, 0, temp.length)) != -1 && buffer.size() <= 4194304) {
					buffer.write(temp, 0, len);

					// The detector is fed only until it reports that it is done, and the buffer
					// still receives every chunk.
					if (detector != null && !detector.isDone()) {
						detector.handleData(temp, 0, len);
					}
				}
				
				if (detector != null) {
					detector.dataEnd();
					charset = detector.getDetectedCharset();
				}

				if (buffer.size() <= 4194304) {
					buffer.flush();
					buffer.close();

					// Only setText sets hasText, so the choice here decides which check complete
					// applies.
					if (autodetectCharset) {
						if (charset == null) {
							charset = "UTF-8";
						}
						result.setText(new String(buffer.toByteArray(), charset));
					} else {
						result.setData(buffer.toByteArray());
					}
				} else {
					buffer.close();
					status = 3; // set to 3 if invalid
					errorCode = -9;
				}
				
			} else {
				result.setText(org.apache.commons.io.IOUtils.toString(content, charset));
			}
			
			// Records the charset that was actually used. For raw bytes this is the header
			// charset, or null.
			result.setCharset(charset);

		} catch (IOException e1) {
			// The stream is closed in finally on both the success and the failure path.
			errorCode = -4;
			throw e1;
		} finally {
			content.close();
		}
		return status;
	}

	/**
	 * Keeps the first recorded error, so later generic codes never hide a more specific one.
	 */
	private void recordError(int theErrCode) {
		if (errorCode == 0) errorCode = theErrCode;
	}
	
	protected void finish(int status) {
		complete(status, errorCode);
	}
	
	/**
	 * Overwrites errorCode with the argument first, so the -6, -7 and -8 defaults below apply only
	 * when 0 was passed. Status 3 with 404 keeps 404, while status 2 with 0 becomes -6.
	 */
	protected void complete(int status, int errorCode) {
		this.errorCode = errorCode;
		boolean completedSuccessfully = status == 0;
		
		if (status != 0) {
			recordError(-6);
		}
		
		// The status is stored before the content checks, so the stored flag does not reflect the
		// checks below.
		result.setStatus(completedSuccessfully, status);

		// check validity
		if (result.hasTextContent()) {
			if (result.getText() == null || result.getText().length() == 0) {
				recordError(-7);
				completedSuccessfully = false;
			}
		} else {
			if (result.getData() == null) {
				recordError(-8);
				completedSuccessfully = false;
			} else if (result.getData().length > 4194304) {
				recordError(-9);
				completedSuccessfully = false;
			}
		}
		
		// mark offline item is not downloaded
		if (!completedSuccessfully && offlineItem != null) {
            OfflineManager.setDownloaded(offlineItem, false);
		}
		
		// notify listener
		if (listener != null) {
			
			if (!completedSuccessfully && Log2.enabled) {
				logFailure(this.errorCode, "download failed: " + url);
			}
	
            // Type 2 copies the final charset onto offlineItem before notifying. For type 0 the
            // last argument tells the listener whether the failure was status 3. Any other type
            // notifies nobody.
            switch (type) {
                case 1:
                    listener.onImageAssetFinished(completedSuccessfully, result, offlineItem);
                    break;
                case 2:
                    offlineItem.setCharset(result.getCharset());
                    listener.onStylesheetAssetFinished(completedSuccessfully, result, url, offlineItem);
                    break;
                case 0:
                    listener.onAssetFinished(completedSuccessfully, result, url, status == 3);
                    break;
            }
			
		}
	
	}
	
	/**
	 * Drops the listener and result only when a listener was set, so listener-less runs keep the
	 * result for takeResult. httpClient is always released.
	 */
	@Override
	protected void onFinished(boolean aborted, Throwable e) {
		super.onFinished(aborted, e);
		if (listener != null) {
			listener = null;
            result = null;
		}
		httpClient = null;
	}

	/**
	 * Positive codes are reported as HTTP statuses and negative codes are mapped to text; 0 falls
	 * through to "unknown".
	 */
	public void logFailure(int code, String description) {
		String reason;
		if (code > 0) reason = "HTTP Status Code: " + code;
		else switch (code) {
			case -2: reason = "Listener Canceled"; break;
			case -3: reason = "Throwable"; break;
			case -4: reason = "Throwable while parsing Entity"; break;
			case -5: reason = "HTTPRequest invalid"; break;
			case -6: reason = "Unexpected Result"; break;
			case -7: reason = "Suppose to be Markup, but wasn't"; break;
			case -8: reason = "No Data"; break;
			case -9: reason = "File too large"; break;
			case -10: reason = "Headers showed invalid type or size"; break;
			case -1: reason = "Skipped"; break;
			default: reason = "unknown";
		}
		if (Log2.enabled) Log2.error("Downloaders", "filedownloader failure reason " + reason + " " + description);
	}

    /**
     * Holds one download's outcome. mimeType defaults to "text/html", so a response without a
     * Content-Type counts as markup for type 0.
     */
    public class ItemCallback {
		
		private String text;
		private byte[] data;
		private List<HttpCookie> cookies;
		private String charset;
		private String mimeType = "text/html";
        private boolean hasText;
		
		private boolean successful = false;
        private int statusCode;
		
		public ItemCallback() {}

		public void setText(String text) {
			this.text = text;
            hasText = true;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public void setCookies(List<HttpCookie> cookies) {
			this.cookies = cookies;
		}

		public void setCharset(String charset) {
			this.charset = charset;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}

		public String getText() {
			return text;
		}

		public byte[] getData() {
			return data;
		}

        public List<HttpCookie> getCookies() {
            return cookies;
        }

		public String getCharset() {
			return charset;
		}

		public String getMimeType() {
			return mimeType;
		}

        /**
         * @return true if the result is text content.
         */
        public boolean hasTextContent() {
            return hasText;
        }

        /**
         * Markup means any type containing "html", plus text/plain and text/javascript. For
         * example, "application/xhtml+xml" counts as markup, but "text/css" does not.
         */
        public boolean isNotMarkup() {
            String mt = mimeType.toLowerCase();
            if (mt.contains("html") || mt.equals("text/plain") || mt.equals("text/javascript")) return false;

            return true;
        }

        public boolean isImage() {
            return StringUtils.startsWith(mimeType, "image/");
        }

		public void setStatus(boolean successful, int code) {
			this.successful = successful;
			statusCode = code;
		}

		public int getStatus() {
			return statusCode;
		}

	}

    /**
     * Carries everything a SaveTask copies in its constructor; the fields are final and set once
     * per constructor.
     */
    public static class FetchRequest {

        private final boolean cacheable;
        private final String url;
        private final OfflineItemInfo offlineItem;
        private final RequestBuilder request;
        private final int type;

        /**
         * No builder is given, so doWork creates one from url.
         */
        public FetchRequest(String url, int type) {
            this.url = url;
            this.request = null;
            this.offlineItem = null;
            this.type = type;
            this.cacheable = false;
        }

        /**
         * url is derived from the builder, so cookie lookup and failure logs use the same address
         * the request targets.
         */
        public FetchRequest(RequestBuilder request, int type, boolean cacheable) {
            url = request.build().toString();
            this.request = request;
            this.offlineItem = null;
            this.type = type;
            this.cacheable = cacheable;
        }

        /**
         * url and type come from the offline item, so a failed download updates that item through
         * OfflineManager.
         */
        public FetchRequest(OfflineItemInfo offlineItem) {
            url = offlineItem.getUrl();
            this.request = null;
            this.offlineItem = offlineItem;
            this.type = offlineItem.getType();
            this.cacheable = false;
        }

    }
}
