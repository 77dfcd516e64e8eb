/*
 * Asks the API to shorten a URL for a named service and keeps the result in shortUrl. The handler
 * streams the root JSON object, reads "shortUrl" and skips every other field.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.util.json.JsonComparator;

import java.io.InputStream;

/**
 * Shortens a url via the Api
 */
public class ShortUrlTask extends ApiTask {
    private final String url;
    private final String service;
    private String shortUrl;

    public ShortUrlTask(String url, String service) {
        super(2);
        this.url = url;
        this.service = service;
    }
    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.shortenUrl, true);
        request.addParam("url", url);
        request.addParam("service", service);
        return request;
    }

    @Override
    protected ApiRequest.ResponseHandler createResponseHandler() {
        return new ApiRequest.ResponseHandler() {
            @Override
            public int handle(InputStream inputStream, boolean api)
                    throws Exception
            {
                JsonParser jp = JsonComparator.getJsonFactory().createJsonParser(inputStream);
                // Moves onto the root object's opening token.
                jp.nextToken();

                // Each pass steps from a field name to its value and either reads or skips it; the
                // loop stops at the root END_OBJECT or a closed parser.
                while(jp.nextToken() != JsonToken.END_OBJECT && !jp.isClosed())
                {
                    String fieldname = jp.getCurrentName();
                    jp.nextToken();
                    if("shortUrl".equals(fieldname))
                    {
                        shortUrl = JsonComparator.readString(jp);
                    }
                    else
                    {
                        // Passes over a nested object or array whole, so the next token is the
                        // following field name; for a scalar it does nothing.
                        jp.skipChildren();
                    }
                }
                jp.close();

                // Returns 1 even without a shortUrl field, leaving getShortUrl null.
                return 1;
            }
        };
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public static interface ShortUrlCallback {
        public void onShortUrl(String shortUrl);
    }
}
