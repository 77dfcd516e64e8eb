package com.garlelio.sdk2.network.client;

import java.io.InputStream;
import java.net.CookieManager;

/**
 * Makes simple HTTP calls.
 */
public abstract class NetworkClient {

    /**
     * Make a POST request.
     *
     * @param rb         the url, headers, parameters and files of the request
     * @param parser     parses the response body, may be null
     */
    public abstract Response post(RequestBuilder rb, ResponseParser parser) throws Exception;

    /**
     * @return CookieManager.
     */
    public abstract CookieManager getCookieManager();

    /**
     * Make a GET request.
     *
     * @param rb         the url and headers of the request
     * @param parser     parses the response body, may be null
     */
    public abstract Response get(RequestBuilder rb, ResponseParser parser) throws Exception;

    /**
     * Cancel the requests made so far.
     */
    public abstract void cancelRequests();

    /**
     * Provides Status Code and other response data.
     */
    public interface Response {

		/** @return status code */
        int getStatusCode();

        /**
         * @return the value returned by the {@link ResponseParser}, or null
         */
        Object getTag();

        /**
         * @param name header name
         * @return string value
         */
        String getHeader(String name);

    }

    /**
     * Handle response
     */
    public interface ResponseParser {

		/**
		 * @param response the response body
		 * @param networkResponse {@code Response}
		 * @return Tag value
		 * @throws Exception if parsing fails
		 */
        Object parse(InputStream response, Response networkResponse) throws Exception;

    }

}
