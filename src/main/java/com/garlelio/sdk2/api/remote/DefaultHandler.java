package com.garlelio.sdk2.api.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.net.ApiException;
import com.garlelio.sdk2.network.client.NetworkClient;

import java.io.InputStream;

/**
 * Reads the server's answers: a 200 answer is a json object; any other status is an error whose
 * message and code come from the X-Error and X-Error-Code headers.
 */
public class DefaultHandler implements NetworkClient.ResponseParser {

	@Override
	public Object parse(InputStream body, NetworkClient.Response response) throws Exception {
		int status = response.getStatusCode();
		// Only exactly 200 counts as success, so 201 or 204 is an error as well.
		if (status != 200) {
			String error = response.getHeader("X-Error");
			String code = response.getHeader("X-Error-Code");
			throw new ApiException(ApiException.ErrorCode.SERVER, null,
					error != null ? error : "HTTP " + status, status, error, code, null);
		}
		JsonNode json;
		try {
			json = JsonValues.OBJECT_MAPPER.readTree(body);
		} catch (Exception e) {
			throw new ApiException(ApiException.ErrorCode.PARSE, e, "Invalid response", status, null, null, null);
		}
		// A top-level array or scalar is valid json but is still refused, since callers cast the
		// result to ObjectNode.
		if (!(json instanceof ObjectNode)) {
			throw new ApiException(ApiException.ErrorCode.PARSE, null, "Invalid response", status, null, null, json);
		}
		return json;
	}
}
