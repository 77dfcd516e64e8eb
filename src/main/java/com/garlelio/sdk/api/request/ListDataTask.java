/*
 * Sends a list_data string, built by ApiRequest.getListData from a path chosen by list type,
 * together with that type to the list-info update endpoint.
 */
package com.garlelio.sdk.api.request;

import com.garlelio.app.App;
import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;

public class ListDataTask extends ApiTask {

	private int listType;

	public ListDataTask(int listType) {
		super(2);

		this.listType = listType;
	}

	@Override
	protected ApiRequest buildRequest() {
		String path = null;
		
		// Type 1 uses the app's source directory from its ApplicationInfo, and type 2 uses the
		// fixed name "list_info"; any other type passes a null path.
		switch (listType) {
		case 1: {
			path = App.getApp().getContext().getApplicationInfo().sourceDir;
			break;
		}
		case 2: {
			path = "list_info";
			break;
		}
		}
		
		String listData = ApiRequest.getListData(path);
		
		ApiRequest updateListRequest = new ApiRequest(ApiEndpoints.ApiUrls.listInfoUpdateUrl, true);
		updateListRequest.addParam("list_data", listData);
		updateListRequest.addParam("list_type", listType);

		return updateListRequest;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return null;
	}

}
