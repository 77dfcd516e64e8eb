package com.garlelio.sdk2.network;

import android.webkit.MimeTypeMap;

import com.garlelio.sdk2.network.client.FormFile;
import com.garlelio.sdk2.network.client.NameValuePair;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;
import com.garlelio.util.json.StringUtils;

import d.ac;
import d.ad;
import d.ae;
import d.ag;
import d.n;
import d.r;
import d.t;
import d.w;
import d.x;
import d.y;
import d.z;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.a.c.i;

/**
 * {@link com.garlelio.sdk2.network.client.NetworkClient} impl that uses OkHttp.
 */
public class OkHttpNetworkClient extends NetworkClient {

    private final z client;
	private int requestId = 1;
	private boolean enabled = true;

    private OkHttpNetworkClient(z client) {
        this.client = client;
    }

	/** {@inheritDoc} */
	@Override
	public Response post(RequestBuilder rb, ResponseParser parser) throws Exception {
		checkEnabled();

        ac.a_2 builder = new ac.a_2();
		addHeaders(builder, rb);

        List<NameValuePair> qParams = rb.getQueryParams();
        // The query string is read before it is cleared, so its parameters go into the body
        // instead of the URL.
        rb.getUriBuilder().clearQuery();
        // The current requestId becomes the call's tag, which cancelRequests matches on.
        builder.a(requestId).a(rb.build().toString());

		// With files the body is multipart: one part per file, then one form field per query
		// parameter.
		if (!rb.getFiles().isEmpty()) {
			y.a_2 multiPart = new y.a_2().a(y.e_4);
			for (FormFile file : rb.getFiles()) {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Disposition", "form-data; name=\"" + file.name + "\"; filename=\"" + file.file.getName() + "\"");
				t headerValue = t.a(headers);

				// If no MIME type is found the part is sent with a null media type.
				String extension = MimeTypeMap.getFileExtensionFromUrl(file.file.getAbsolutePath());
				String mimeType = null;
				if (extension != null) {
					mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
				x media = null;
				if (mimeType != null) {
					media = x.a(mimeType);
				}

				multiPart.a(headerValue, ad.a(media, file.file));
			}
			for (NameValuePair p : qParams) {
				multiPart.a(p.name, p.value);
			}
			builder.a(multiPart.a());
		} else {
			// Without files the query parameters are sent as a form-encoded body; an empty query
			// gives an empty form.
			r.a_2 body = new r.a_2();
			for (NameValuePair p : qParams) {
				body.a(p.name, p.value);
			}
			builder.a(body.a());
		}

		return toResponse(builder.a(), parser);
	}

	/** {@inheritDoc} */
	@Override
	public Response get(RequestBuilder rb, ResponseParser parser) throws Exception {
		checkEnabled();

        ac.a_2 builder = new ac.a_2();
		addHeaders(builder, rb);
		// GET keeps its query in the URL and is tagged with the same requestId as POST calls.
		builder.a(rb.build().toString()).a(requestId);
		return toResponse(builder.a(), parser);
	}

	/**
	 * Nothing in the shown code sets enabled to false, so this throws only if that flag changes.
	 */
	private void checkEnabled() throws Exception {
        if (!enabled) {
            throw new RuntimeException("Network disabled");
        }
	}

	private void addHeaders(ac.a_2 builder, RequestBuilder rb) {
		for (NameValuePair pair : rb.getHeaders()) {
			// A gzip Accept-Encoding header is not passed on
			if (i.b(pair.value, "gzip")
					&& i.b(pair.name, "Accept-Encoding")) {
				continue;
			}
			builder.a(pair.name, pair.value);
		}
	}

	/**
	 * Runs the call synchronously; the body stream is handed to the parser only when one is given.
	 */
	private Response toResponse(ac rb, ResponseParser parser) throws Exception {
        ae r = client.a(rb).b();
		NetworkResponse response = new NetworkResponse(r);
		if (parser != null) {
			response.tag = parser.parse(r.f().c(), response);
		}
		return response;
	}

	/** {@inheritDoc} */
	@Override
	public CookieManager getCookieManager() {
		// The cast holds only while the default handler is the CookieManager set in Builder.
		return (CookieManager) CookieHandler.getDefault();
	}

	/** {@inheritDoc} */
	@Override
	public void cancelRequests() {
		// Both call lists are scanned for the current id before it is incremented, so later
		// requests get a new tag and are not cancelled.
		cancelCallsWithId(client.s().c(), requestId);
		cancelCallsWithId(client.s().b(), requestId);
		requestId++;
	}

	private void cancelCallsWithId(List<d.e_2> calls, int requestId) {
		for (d.e_2 call : calls) {
			Object tag = call.a().e();
			if (tag != null && tag.equals(requestId)) {
				call.c();
			}
		}
	}

    private static class HeaderInjector implements d.b_2 {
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
        public ac a(ag route, ae response) throws IOException {
            // Adds credentials only for listed hosts and only when the response has neither
            // X-Error nor X-Error-Code; returning null stops the retry.
            if (isHostAllowed(response)
                    // Only retry with credentials when the response carries no error headers
                    && response.a("X-Error", null) == null
                    && response.a("X-Error-Code", null) == null) {
                String credential = n.a(user, password);
                return response.a().f().a(header, credential).a();
            }
            return null;
        }

        /**
         * Matches the host or any subdomain, case-insensitively: with "example.com",
         * "api.example.com" matches but "badexample.com" does not.
         */
        private boolean isHostAllowed(ae response) {
            String host = response.a().a().a().getHost();
            if (host == null || hosts == null) {
                return false;
            }
            String h = host.toLowerCase(Locale.US);
            for (String allowed : hosts) {
                // Null or empty entries are skipped, since an empty entry would make every host
                // ending in "." match.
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

    private static class NetworkResponse implements Response {

		private final int statusCode;
		private final t headers;
		private Object tag;

		private NetworkResponse(ae r) {
			statusCode = r.b();
			headers = r.e();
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
			return headers.a(name);
		}

	}

    public static class Builder {

        private final z.a_2 client;

        /**
         * Replaces the process-wide default cookie handler, which this client then uses for its
         * cookies.
         */
        public Builder() {
            CookieHandler.setDefault(new CookieManager());
            client = new z.a_2()
                    .a(new w(CookieHandler.getDefault()));
        }

        public Builder setConnectTimeout(long timeout, TimeUnit unit) {
            client.a(timeout, unit);
            return this;
        }

        public Builder setReadTimeout(long timeout, TimeUnit unit) {
            client.b(timeout, unit);
            return this;
        }

        /**
         * The same credentials answer both server and proxy challenges, each under its own header.
         */
        public Builder addCredentials(String user, String password, String... hosts) {
            client.a(new HeaderInjector(user, password, "Authorization", hosts));
            client.b(new HeaderInjector(user, password, "Proxy-Authorization", hosts));
            return this;
        }

        public OkHttpNetworkClient build() {
            return new OkHttpNetworkClient(client.a());
        }
    }
}
