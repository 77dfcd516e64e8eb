/*
 * Sends blocking GET and POST calls through one OkHttpClient and reduces each reply to a small
 * Response holding the status code, the headers and whatever the optional parser made of the body.
 * Both request methods check the enabled flag, copy the RequestBuilder's headers and tag the
 * request with the current requestId. cancelRequests uses that tag to find and cancel the current
 * batch, then moves on to the next id. The nested Builder installs a new process-wide
 * CookieManager as OkHttp's cookie jar, and can add credential authenticators limited to a list of
 * hosts.
 */
package com.garlelio.sdk2.network;

import android.webkit.MimeTypeMap;

import com.garlelio.sdk2.network.client.FormFile;
import com.garlelio.sdk2.network.client.NameValuePair;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;
import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Route;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link com.garlelio.sdk2.network.client.NetworkClient} impl that uses OkHttp.
 */
public class OkHttpNetworkClient extends NetworkClient {

    /**
     * Built once by Builder and shared by every call; its dispatcher holds the call lists that
     * cancelRequests searches.
     */
    private final OkHttpClient client;
	/**
	 * Starts at 1 and only cancelRequests raises it, so all requests sent between two cancels
	 * carry the same tag and are cancelled together.
	 */
	private int requestId = 1;
	/**
	 * When false, get and post throw from checkEnabled before any request is built.
	 */
	private boolean enabled = true;

    private OkHttpNetworkClient(OkHttpClient client) {
        this.client = client;
    }

	/** {@inheritDoc} */
	@Override
	public Response post(RequestBuilder rb, ResponseParser parser) throws Exception {
		checkEnabled();

        Request.Builder builder = new Request.Builder();
		addHeaders(builder, rb);

        List<NameValuePair> qParams = rb.getQueryParams();
        rb.getUriBuilder().clearQuery();
        builder.tag(requestId).url(rb.build().toString());

		// With files the body is multipart/form-data, with one part per file followed by the
		// parameters as text fields; without files it is a URL-encoded form.
		if (!rb.getFiles().isEmpty()) {
			MultipartBody.Builder multiPart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (FormFile file : rb.getFiles()) {
				Map<String, String> headers = new HashMap<>();
				// The part header names the form field and the file's bare name, not its path.
				headers.put("Content-Disposition", "form-data; name=\"" + file.name + "\"; filename=\"" + file.file.getName() + "\"");
				Headers headerValue = Headers.of(headers);

				// The extension is taken from the absolute path, so "/sdcard/a.jpg" gives "jpg"
				// and then "image/jpeg". An unknown extension leaves media null, and the part is
				// sent without a Content-Type.
				String extension = MimeTypeMap.getFileExtensionFromUrl(file.file.getAbsolutePath());
				String mimeType = null;
				if (extension != null) {
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
				MediaType media = null;
				if (mimeType != null) {
					media = MediaType.parse(mimeType);
				}

				multiPart.addPart(headerValue, RequestBody.create(media, file.file));
			}
			for (NameValuePair p : qParams) {
				multiPart.addFormDataPart(p.name, p.value);
			}
			builder.post(multiPart.build());
		} else {
			FormBody.Builder body = new FormBody.Builder();
			for (NameValuePair p : qParams) {
				body.add(p.name, p.value);
			}
			builder.post(body.build());
		}

		return toResponse(builder.build(), parser);
	}

	/** {@inheritDoc} */
	@Override
	public Response get(RequestBuilder rb, ResponseParser parser) throws Exception {
		checkEnabled();

        Request.Builder builder = new Request.Builder();
		addHeaders(builder, rb);
		// Unlike post, the query stays in the URL and no body is set.
		builder.url(rb.build().toString()).tag(requestId);
		return toResponse(builder.build(), parser);
	}

	/**
	 * Throws an unchecked RuntimeException even though the signature declares Exception.
	 */
	private void checkEnabled() throws Exception {
        if (!enabled) {
            throw new RuntimeException("Network disabled");
        }
	}

	/**
	 * rb keeps its headers in a HashSet, so they are added in no fixed order, and repeated names
	 * become separate header lines.
	 */
	private void addHeaders(Request.Builder builder, RequestBuilder rb) {
		for (NameValuePair pair : rb.getHeaders()) {
			// A gzip Accept-Encoding header is not passed on
			if (StringUtils.equalsIgnoreCase(pair.value, "gzip")
					&& StringUtils.equalsIgnoreCase(pair.name, "Accept-Encoding")) {
				// Both name and value must match apart from case, so a value like "gzip, deflate"
				// is passed on. With no Accept-Encoding set, OkHttp requests gzip itself and
				// decompresses the body transparently.
				continue;
			}
			builder.addHeader(pair.name, pair.value);
		}
	}

	private Response toResponse(Request request, ResponseParser parser) throws Exception {
        // Blocks the calling thread, and throws IOException on a network failure or when the call
        // is cancelled.
        okhttp3.Response r = client.newCall(request).execute();
		try {
			// Status and headers are copied before the body is closed, so the returned Response
			// stays readable afterwards. The parser receives this same object while its tag is
			// still null.
			NetworkResponse response = new NetworkResponse(r);
			if (parser != null) {
				response.tag = parser.parse(r.body().byteStream(), response);
			}
			return response;
		} finally {
			// The body is closed whether parsing returns or throws, and also when there is no
			// parser. A parser must therefore finish reading inside parse and cannot return the
			// stream as its result.
			r.body().close();
		}
	}

	/** {@inheritDoc} */
	@Override
	public CookieManager getCookieManager() {
		// Assumes the default handler is still the CookieManager a Builder installed; any other
		// CookieHandler type there makes this cast throw.
		return (CookieManager) CookieHandler.getDefault();
	}

	/** {@inheritDoc} */
	@Override
	public void cancelRequests() {
		// Queued calls are searched as well as running ones, so requests still waiting for a
		// thread are cancelled too. Raising the id afterwards means later requests no longer
		// match: calls tagged 1 are cancelled, and the next requests are tagged 2.
		cancelCallsWithId(client.dispatcher().runningCalls(), requestId);
		cancelCallsWithId(client.dispatcher().queuedCalls(), requestId);
		requestId++;
	}

	private void cancelCallsWithId(List<Call> calls, int requestId) {
		for (Call call : calls) {
			Object tag = call.request().tag();
			// The int is boxed to Integer, so equals matches the Integer tag set in get and post;
			// untagged calls are skipped.
			if (tag != null && tag.equals(requestId)) {
				call.cancel();
			}
		}
	}

    /**
     * Answers HTTP 401 or 407 challenges by retrying with Basic credentials in the given header,
     * or returns null to give up, in which case OkHttp hands back the challenge response.
     */
    private static class HeaderInjector implements Authenticator {
        private final String user;
        private final String password;
        private final String header;
        private final String[] hosts;

        HeaderInjector(String user, String password, String header, String... hosts) {
            this.user = user;
            this.password = password;
            this.header = header;
            this.hosts = hosts;
        }

        @Override
        public Request authenticate(Route route, okhttp3.Response response) throws IOException {
            // The host comes from the request URL, so even for proxy challenges it is the
            // destination host that must be listed.
            if (isHostAllowed(response)
                    // Only retry with credentials when the response carries no error headers
                    && response.header("X-Error", null) == null
                    && response.header("X-Error-Code", null) == null) {
                String credential = Credentials.basic(user, password);
                // If the rejected request already carried this exact credential, retrying would
                // repeat forever, so null ends the attempts.
                if (credential.equals(response.request().header(header))) {
                    return null;
                }
                return response.request().newBuilder().header(header, credential).build();
            }
            return null;
        }

        /**
         * Matches case-insensitively on the exact host or any subdomain of it. With "example.com"
         * listed, "api.example.com" passes but "badexample.com" does not, because of the leading
         * dot. A null host, a null list or a list of only empty entries gives false.
         */
        private boolean isHostAllowed(okhttp3.Response response) {
            String host = response.request().url().url().getHost();
            if (host == null || hosts == null) {
                return false;
            }
            String h = host.toLowerCase(Locale.US);
            for (String allowed : hosts) {
                if (allowed == null || allowed.isEmpty()) {
                    continue;
                }
                String a = allowed.toLowerCase(Locale.US);
                if (h.equals(a) || h.endsWith("." + a)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A snapshot of one response; tag is filled in by toResponse after the parser returns.
     */
    private static class NetworkResponse implements Response {

		private final int statusCode;
		private final Headers headers;
		private Object tag;

		private NetworkResponse(okhttp3.Response r) {
			statusCode = r.code();
			headers = r.headers();
		}

		/** {@inheritDoc} */
		@Override
		public int getStatusCode() {
			return statusCode;
		}

		/** {@inheritDoc} */
		@Override
		public Object getTag() {
			return tag;
		}

		/** {@inheritDoc} */
		@Override
		public String getHeader(String name) {
			// The lookup ignores case, returns the last value when the header repeats, and returns
			// null when it is absent.
			return headers.get(name);
		}

	}

    public static class Builder {

        private final OkHttpClient.Builder client;

        public Builder() {
            // Each new Builder replaces the JVM-wide default with a fresh, empty CookieManager.
            // Clients built earlier keep their own jar, while getCookieManager on any instance
            // returns the newest default.
            CookieHandler.setDefault(new CookieManager());
            client = new OkHttpClient.Builder()
                    .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()));
        }

        public Builder setConnectTimeout(long timeout, TimeUnit unit) {
            client.connectTimeout(timeout, unit);
            return this;
        }

        public Builder setReadTimeout(long timeout, TimeUnit unit) {
            client.readTimeout(timeout, unit);
            return this;
        }

        /**
         * The same user, password and hosts serve both server challenges (Authorization) and proxy
         * challenges (Proxy-Authorization); calling this again replaces both authenticators.
         */
        public Builder addCredentials(String user, String password, String... hosts) {
            client.authenticator(new HeaderInjector(user, password, "Authorization", hosts));
            client.proxyAuthenticator(new HeaderInjector(user, password, "Proxy-Authorization", hosts));
            return this;
        }

        public OkHttpNetworkClient build() {
            return new OkHttpNetworkClient(client.build());
        }
    }
}
