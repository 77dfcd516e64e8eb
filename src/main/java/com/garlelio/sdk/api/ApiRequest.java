/*
 * Builds and runs one POST call to the sync API and records how it ended. The constructor resolves
 * the endpoint and adds locale_lang. Callers then add params, files, flags and an optional
 * ResponseHandler before calling execute. execute checks the user session, adds consumer_key, the
 * signed-call fields and a guid when required, posts with fixed headers, and turns the outcome
 * into a result code plus the status, error report and X-Error header fields that the getters read
 * back. All instances share a capped static log of recent request URLs and a User-Agent string
 * built once at class load.
 */
package com.garlelio.sdk.api;

import android.os.Build;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.app.AppInfo;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.event.EventBus;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk2.api.value.Privacy;
import com.garlelio.sdk2.network.client.NameValuePair;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;
import com.garlelio.sdk2.network.client.UrlUtils;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.json.StringBuilderPool;

import java.io.File;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ApiRequest {

    public final String apiName;

    /**
     * Taken from EventBus when each request is constructed, and passed to the app's HTTP post in
     * execute.
     */
    private final NetworkClient httpClient = EventBus.getNetworkClient();

    /** The max number of recent API calls that we'll keep around */
    private static final int MAX_REQUEST_LOG_LENGTH = 25;
    /**
     * Shared by all instances; only logRequest fills it, and only in internal mode, while
     * getRecentRequestsLog reads it oldest entry first.
     */
    private static final List<String> recentRequests = new ArrayList();

    private static final String userAgent;
    static {
        AppInfo appInfo = App.getAppInfo();
        StringBuilder sb = StringBuilderPool.obtain();
        // Ten fields joined by semicolons in a fixed order: the literal Pocket, version name,
        // version code, Android, OS release, manufacturer, model, mobile or tablet according to
        // DensityUtils.isPhone, then the store name for true and for false. It is built once at
        // class load and sent on every execute.
        sb.append("Pocket").append(";")
                .append(appInfo.getVersionName()).append(";")
                .append(appInfo.getVersionCode()).append(";")
                .append("Android").append(";")
                .append(Build.VERSION.RELEASE).append(";")
                .append(Build.MANUFACTURER).append(";")
                .append(Build.MODEL).append(";")
                .append(DensityUtils.isPhone()
                        ? "mobile"
                        : "tablet").append(";")
                .append(appInfo.getStoreName(true)).append(";")
                .append(appInfo.getStoreName(false));
        userAgent = sb.toString();
        // The pooled builder goes back to the pool only after toString has copied its content.
        StringBuilderPool.release(sb);
    }

    public static String getString(String key) {
        return App.getStringResource(key);
    }

    /**
     * When true, an HTTP 401 makes execute return 4 instead of the usual failure code.
     */
    private boolean retryOnUnauthorized = true;

    private final RequestBuilder request;
    private int resultCode;
    private int httpStatus;
    private ErrorReport error;
    private String errorData;
    private String errorCode;
    private boolean guidRequired = false;
    private boolean hasServerError = false;
    /**
     * When set, this takes the place of the session token as the signing key, but the token itself
     * is still sent as access_token.
     */
    private String tokenSecret;
    /**
     * Decides whether execute adds access_token, oauth_timestamp, oauth_nonce and sig_hash.
     */
    private boolean signed = false;
    /** Set when the server could not be reached at all. */
    private boolean offline;

    /**
     * Used only for a 200 response, and cleared at the end of every execute, so it must be set
     * again before each run.
     */
    private ResponseHandler responseHandler;

    /**
     * The raw url is kept as apiName for the endpoint checks in execute, and only its resolved
     * form through ApiEndpoints is requested.
     */
    public ApiRequest(String url, boolean signed) {
        this.apiName = url;
        this.request = new RequestBuilder(ApiEndpoints.ApiUrls.resolve(url));
        this.signed = signed;

        addParam("locale_lang", App.getLocaleLang());
    }

    public interface ResponseHandler {
        int handle(InputStream is, boolean gzipped) throws Exception;
    }

    public ApiRequest setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    /**
     * Flags are sent with the query value 1.
     */
    public void addFlag(String key) {
        request.getUriBuilder().appendQueryParameter(key, "1");
    }

    public void addParam(String key, String value) {
        request.getUriBuilder().appendQueryParameter(key, value);
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, long value) {
        addParam(key, String.valueOf(value));
    }

    public void addIntParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addLongParam(String key, long value) {
        addParam(key, String.valueOf(value));
    }

    /**
     * Parses the whole string first and then adds each pair in order, so a=1&b=2 adds a, then b;
     * if parsing throws, no pair is added.
     */
    public void addQueryString(String query) throws URISyntaxException {
        List<NameValuePair> params = UrlUtils.parseQueryString(query);
        for (NameValuePair p : params) {
            addParam(p.name, p.value);
        }
    }

    public void addFile(String key, File file) {
        request.addFile(key, file);
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setRetryOnUnauthorized(boolean retryOnUnauthorized) {
        this.retryOnUnauthorized = retryOnUnauthorized;
    }

    public void requireGuid() {
        this.guidRequired = true;
    }

    /**
     * Builds the request to read its current query, so the result holds only params added so far;
     * execute adds more when it runs.
     */
    public String getQueryString() {
        return request.build().getQuery();
    }

    /**
     * Builds the URL once for the debug log and again for the internal-mode history. The history
     * is capped by adding first and then dropping the oldest entry once the size exceeds 25, so it
     * never holds more than 25 and the 26th entry pushes out the first.
     */
    public void logRequest(RequestBuilder request) {
        if (Log2.DEBUG_REQUESTS) {
            Log2.verbose("Syncing", "API REQUEST: " + request.build());
        }
        if (AppMode.isInternal()) {
            String entry = Privacy.fromMillis(System.currentTimeMillis()).toString() + " : " + request.build().toString();
            recentRequests.add(entry);
            if (recentRequests.size() > MAX_REQUEST_LOG_LENGTH) {
                recentRequests.remove(0);
            }
        }
    }

    /**
     * Returns 2 on failure, with error set; 4 when a 401 arrives and retryOnUnauthorized is true;
     * otherwise, for a 200, the Integer that the response callback produced. The value is also
     * kept for getResultCode.
     */
    public int execute()  {
        // 0 means no failure so far, it becomes 1 at the end
        int returnCode = 0;

        // make sure the user is synced
        if (!UserSession.isPocketUser() && !apiName.equals(ApiEndpoints.ApiUrls.oauthAuthorizeUrl) && !Api.ensureUserSynced(true)) {
            // Reached when the session is not a Pocket user, the endpoint is not OAuth authorize
            // and ensureUserSynced fails. The request is then never sent, and no report is made
            // here, so the generic one is filled in at the end.
            returnCode = 2;
        }

        if (returnCode == 0) {
            String token = UserSession.getToken();
            String consumerKey = App.getAppInfo().getConsumerKey();

            // The text base URL is the one endpoint sent without consumer_key.
            if (!apiName.equals(ApiEndpoints.ApiUrls.getTextBaseUrl())) {
                addParam("consumer_key", consumerKey);
            }

            if (signed) {
                addParam("access_token", token);

                // The timestamp is in milliseconds and the nonce is 16 random letters and digits.
                // Both go out as params and into the hash, so the hash can be recomputed from the
                // sent values.
                String timestamp = String.valueOf(System.currentTimeMillis());
                String nonce = org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(16);
                addParam("oauth_timestamp", timestamp);
                addParam("oauth_nonce", nonce);

                // A tokenSecret set by the caller wins over the session token as the signing key.
                if (tokenSecret != null) {
                    addParam("sig_hash", computeSignature(timestamp, nonce, tokenSecret));
                } else {
                    addParam("sig_hash", computeSignature(timestamp, nonce, token));
                }
            }

            // get guid
            if (guidRequired) {
                // A cancelled lookup, and a lookup that yields neither a guid nor an error, both
                // end the call with code 2 and distinct error summaries; an error from GuidManager
                // is kept as given.
                GuidManager.GuidResult result = GuidManager.getGuid();
                if (result.isCancelled()) {
                    error = new ErrorReport(1, null, "G.r");
                    returnCode = 2;
                } else if (result.getGuid() != null) {
                    addParam("guid", result.getGuid());
                } else {
                    error = result.getError();
                    if (error == null) {
                        error = new ErrorReport(1, null, "G.f");
                    }
                    returnCode = 2;
                }
            }
        }

        if (returnCode == 0) {
            // stays a failure unless a successful response provides a code
            returnCode = 2;

            // Headers are added only once the request is really going out; Accept-Encoding asks
            // for gzip and X-Accept asks for JSON.
            request.addHeader("User-Agent", userAgent);
            request.addHeader("X-Device-User-Agent", App.getHttp().getUserAgents().getDevice());
            request.addHeader("Accept-Encoding", "gzip");
            request.addHeader("X-Accept", "application/json");

            if (Log2.enabled) Log2.debug("Syncing", apiName + " | " + request.toString());

            try {
                logRequest(request);
                // execute request
                if (Log2.enabled) Log2.verbose("Syncing", "api before execute " + this.toString());
                // The handler runs only for a 200. Without a handler, a 200 counts as 1 only when
                // X-Source is "Pocket". The flag passed as gzipped is that same X-Source
                // check.
                NetworkClient.Response response = App.getHttp().post(httpClient, request, (is, response1) -> {
                    boolean gzipped = hasPocketSource(response1);
                    if (response1.getStatusCode() == 200) {
                        if (responseHandler != null) {
                            return responseHandler.handle(is, gzipped);
                        } else if (gzipped) {
                            return 1;
                        }
                    }
                    return 2;
                });
                if (Log2.enabled) Log2.verbose("Syncing", "api post execute " + this.toString());

                // The status comes from the response itself, while the callback's result counts
                // only through the tag, and only for a 200.
                httpStatus = response.getStatusCode();

                // handle error code
                if (httpStatus != 200) {
                    // X-Error-Code and X-Error-Data are read only when an X-Error header is
                    // present, and each has its own header-name prefix stripped and is trimmed;
                    // only a non-empty X-Error marks the request as a server error.
                    String header = response.getHeader("X-Error");
                    String httpStatusString = String.valueOf(httpStatus);
                    if (header != null) {
                        String headerString = header.toString();
                        if (headerString != null && headerString.length() > 0) {
                            error = new ErrorReport(toErrorCode(httpStatus), org.apache.commons.lang3.StringUtils.replace(headerString, "X-Error:", "").trim(), httpStatusString);
                            hasServerError = true;
                        }

                        header = response.getHeader("X-Error-Code");
                        errorCode = header != null ? header.toString() : null;
                        if (errorCode != null) {
                            errorCode = org.apache.commons.lang3.StringUtils.replace(errorCode, "X-Error-Code:", "").trim();
                        }

                        header = response.getHeader("X-Error-Data");
                        errorData = header != null ? header.toString() : null;
                        if (errorData != null) {
                            errorData = org.apache.commons.lang3.StringUtils.replace(errorData, "X-Error-Data:", "").trim();
                        }
                    }

                    // Without a usable X-Error, the report carries toErrorCode of the status and
                    // the status as text, so a 500 gives -1 and "500".
                    if (error == null) {
                        error = new ErrorReport(toErrorCode(httpStatus), null, httpStatusString);
                    }

                    if (Log2.enabled) Log2.error("Syncing", "Warning: ApiRequest failed " + error.getMessageOrEmpty() + " " + error.getSummary());
                } else {
                    // The response callback's return value comes back as the tag: a handler
                    // returning 1 makes execute return 1, while a 200 with no handler and no
                    // matching X-Source keeps the callback's 2.
                    Object tag = response.getTag();
                    if (tag instanceof Integer) {
                        returnCode = (int) tag;
                    }
                }

            } catch (UnknownHostException e) {
                // Only an unknown host marks the request as offline; socket errors and timeouts
                // get the generic message instead of the no-connection one.
                offline = true;
                error = new ErrorReport(e, 1);
                error.setMessage(App.getStringResource(R.string.dg_api_no_connection));
                Log2.logException(e);
            } catch (SocketException e) {
                error = new ErrorReport(e, 1);
                error.setMessage(App.getStringResource(R.string.dg_api_generic_error));
                Log2.logException(e);
            } catch (SocketTimeoutException e) {
                error = new ErrorReport(e, 1);
                error.setMessage(App.getStringResource(R.string.dg_api_generic_error));
                Log2.logException(e);
            } catch (Throwable t) {
                // Any other Throwable is reported with -1 and the generic message.
                error = new ErrorReport(t, -1);
                error.setMessage(App.getStringResource(R.string.dg_api_generic_error));
                Log2.logException(t);
            }
        }

        // This runs after the error report is filled in, so a 401 returns 4 with its report kept,
        // and the switch below leaves 4 untouched.
        if (httpStatus == 401 && retryOnUnauthorized) {
            returnCode = 4;
        }

        switch (returnCode) {
            case 0:
                returnCode = 1;
                break;
            // Every failure leaves with a report that has a message: a missing report becomes a
            // generic one with summary Unknown, and a report without a message gets the generic
            // text.
            case 2:
                if (error == null) {
                    error = new ErrorReport(-1, App.getStringResource(R.string.dg_api_generic_error), "Unknown");
                }
                if (!error.hasMessage()) {
                    error.setMessage(App.getStringResource(R.string.dg_api_generic_error));
                }
                break;
        }

        if (error != null) {
            Log2.warn("Syncing", "Warning: ApiRequest error " + error.getMessageOrEmpty() + " " + error.getSummary());
        }

        resultCode = returnCode;
        // Cleared so the handler is not held after the call.
        responseHandler = null;

        return returnCode;
    }

    /**
     * Only an exact, case-sensitive match with "Pocket" counts, and a missing header gives false.
     */
    private static boolean hasPocketSource(NetworkClient.Response response) {
        String source = response.getHeader("X-Source");
        if (source == null) return false;
        return org.apache.commons.lang3.StringUtils.equals((CharSequence) source, (CharSequence) "Pocket");
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public int getHttpStatus() {
        return this.httpStatus;
    }

    /** True when the last execute failed because there was no connection. */
    /**
     * A digest (md5, hex) of the file at the path, or of the app's file of that name when the path
     * is not absolute; empty when there is no such file.
     */
    public static String getListData(String path) {
        // A relative path is resolved inside the app's files directory, so "a.json" reads
        // filesDir/a.json. A directory also gives an empty string, as does a read error, which is
        // logged.
        if (path == null) return "";
        java.io.File file = new java.io.File(path);
        if (!file.isAbsolute()) file = new java.io.File(App.getApp().getContext().getFilesDir(), path);
        if (!file.isFile()) return "";
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            return org.apache.commons.codec.digest.DigestUtils.md5Hex(in);
        } catch (java.io.IOException e) {
            Log2.logException(e);
            return "";
        }
    }

    public boolean isOffline() {
        return offline;
    }

    public String getErrorData() {
        return this.errorData;
    }

    /**
     * NumberUtils.toInt turns a null or non-numeric X-Error-Code into 0, so "12" gives 12 and a
     * missing header gives 0.
     */
    public int getErrorCode() {
        return org.apache.commons.lang3.math.NumberUtils.toInt(this.errorCode);
    }

    public ErrorReport getError() {
        return error;
    }

    public boolean isServerError() {
        return this.hasServerError;
    }

    /**
     * The hash is the lowercase hex MD5 of timestamp, nonce, signing secret and the app's consumer
     * secret, joined in that order; for the values T, N, S and C it is the MD5 of "TNSC".
     */
    private static String computeSignature(String timestamp, String nonce, String tokenSecret) {
        StringBuilder s = StringBuilderPool.obtain();
        s.append(timestamp);
        s.append(nonce);
        s.append(tokenSecret);
        s.append(com.garlelio.sdk.config.AppConfig.consumerSecret(App.getApp().getContext()));
        s.toString();
        String hash = new String(org.apache.commons.codec.binary.Hex.encodeHex(org.apache.commons.codec.digest.DigestUtils.md5(s.toString().getBytes())));
        StringBuilderPool.release(s);
        return hash;
    }

    /**
     * @return A string log of the ~25 most recent api request urls
     */
    public static String getRecentRequestsLog() {
        // Outside internal mode this returns null rather than an empty log; in internal mode the
        // log starts with a heading and each entry is set off by newlines.
        if (!AppMode.isInternal()) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("Latest Requests\n");
        for (String s : recentRequests) {
            sb.append("\n").append(s).append("\n");
        }
        return sb.toString();
    }

    /**
     * Keeps 400, 401, 403 and 503 as they are and maps every other status to -1, so 404 gives -1.
     */
    private static int toErrorCode(int httpStatus) {
        switch (httpStatus) {
            case 401:
                return 401;
            case 400:
                return 400;
            case 403:
                return 403;
            case 503:
                return 503;
            default:
                return -1;
        }
    }

}
