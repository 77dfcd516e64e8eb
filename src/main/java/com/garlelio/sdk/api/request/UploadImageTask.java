/*
 * Uploads an image file as the "image" part of a set-avatar request and checks the JSON reply. The
 * handler streams the root object, keeps "status" and "url", and skips other fields. onResultCode
 * passes every non-success state to Api.handleError.
 */
package com.garlelio.sdk.api.request;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiEndpoints.ApiUrls;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.util.json.JsonComparator;

import java.io.File;
import java.io.InputStream;

/**
 * Uploads an image to the api
 */
public class UploadImageTask extends ApiTask {
    private final File imageFile;

    public UploadImageTask(File imageFile) {
        super(1);
        this.imageFile = imageFile;
    }

    @Override
    protected ApiRequest buildRequest() {
        ApiRequest request = new ApiRequest(ApiUrls.setAvatarUrl, true);
        request.addFile("image", imageFile);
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
                jp.nextToken();

                // These defaults make a reply that is missing either field count as a failure
                // below.
                int status = 0;
                String url = null;

                while(jp.nextToken() != JsonToken.END_OBJECT && !jp.isClosed())
                {
                    String fieldname = jp.getCurrentName();
                        // Steps from the field name to its value before the checks below.
                        jp.nextToken();
                    if("status".equals(fieldname))
                    {
                        // getIntValue needs a numeric token; any other value throws out of the
                        // handler.
                        status = jp.getIntValue();
                    }
                    else if("url".equals(fieldname))
                    {
                        url = JsonComparator.readString(jp);
                    }
                    else
                    {
                        jp.skipChildren();
                    }
                }

                jp.close();

                // Example: {"status":1,"url":"x"} returns 1, while {"status":1} or
                // {"status":0,"url":"x"} returns 2. The url is not stored.
                if(status == 1 && url != null)
                {
                        return 1;
                }
                else
                {
                        return 2;
                }
            }
        };
    }

    @Override
    protected void onResultCode(int result)
    {
        // Every state other than 3, including cancellation (-3), goes to Api.handleError.
        if(result != 3)
        {
            Api.handleError(result, error, type, offline, true);
        }
    }
}
