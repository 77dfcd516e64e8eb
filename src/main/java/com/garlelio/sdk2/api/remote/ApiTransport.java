package com.garlelio.sdk2.api.remote;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.client.ClientInfo;
import com.garlelio.sdk2.api.client.DeviceInfo;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.net.ApiException;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Talks to the api at the base url: a thing is got from /v3/&lt;its type&gt; with its fields as
 * parameters, and the answer's fields are read into a copy of it; actions are sent to /v3/send.
 * Every call carries the consumer key, and the access token when there is one.
 */
public class ApiTransport {

	private final NetworkClient network;
	private final String baseUrl;
	private final ClientInfo client;
	private final DeviceInfo device;
	private final NetworkClient.ResponseParser handler;
	/**
	 * These are volatile so that a value set on one thread is used by the next post on another.
	 */
	private volatile String accessToken;
	private volatile String guid;

	public ApiTransport(NetworkClient network, String baseUrl, ClientInfo client, DeviceInfo device, NetworkClient.ResponseParser handler) {
		this.network = network;
		// Only one trailing slash is dropped, so joining with "/v3/" gives no double slash. A base
		// ending in "//" still keeps one.
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		this.client = client;
		this.device = device;
		this.handler = handler != null ? handler : new DefaultHandler();
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/** "GetItemForShortCode" is got from /v3/getItemForShortCode. */
	public static String endpointOf(Model thing) {
		// An empty type name throws here. "Item" gives "item".
		String type = thing.getTypeName();
		return Character.toLowerCase(type.charAt(0)) + type.substring(1);
	}

	/** Posts the parameters to the endpoint and returns the json answer. */
	public ObjectNode post(String endpoint, ObjectNode params) throws ApiException {
		RequestBuilder rb = new RequestBuilder(baseUrl + "/v3/" + endpoint);
		if (client != null) rb.addHeader("User-Agent", client.userAgent());
		android.net.Uri.Builder query = rb.getUriBuilder();
		// The fixed parameters come first. A request field with the same name is appended as a
		// second value and does not replace them.
		if (client != null && client.consumerKey != null) query.appendQueryParameter("consumer_key", client.consumerKey);
		if (accessToken != null) query.appendQueryParameter("access_token", accessToken);
		if (guid != null) query.appendQueryParameter("guid", guid);
		if (device != null && device.locale != null) query.appendQueryParameter("locale_lang", device.locale);
		Iterator<Map.Entry<String, JsonNode>> it = params.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			JsonNode v = e.getValue();
			// Null fields are left out rather than sent as "null".
			if (v == null || v.isNull()) continue;
			// Scalars go as their text, so 5 is sent as "5". Objects and arrays go as their json
			// text.
			query.appendQueryParameter(e.getKey(), v.isValueNode() ? v.asText() : v.toString());
		}
		NetworkClient.Response response;
		try {
			response = network.post(rb, handler);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(ApiException.ErrorCode.CONNECTION, e, "No connection to the api", 0, null, null, null);
		}
		// DefaultHandler only returns an ObjectNode. Any other handler's tag must be one too, or
		// this cast fails.
		return (ObjectNode) response.getTag();
	}

	/** Gets the thing: its json with the answer's fields over it, read as its own type. */
	@SuppressWarnings("unchecked")
	public <T extends Model> T get(T thing) throws ApiException {
		ObjectNode request = thing.toJson();
		// A thing with no json is sent with no parameters of its own.
		ObjectNode answer = post(endpointOf(thing), request != null ? request : JsonValues.OBJECT_MAPPER.createObjectNode());
		ObjectNode merged = request != null ? request.deepCopy() : JsonValues.OBJECT_MAPPER.createObjectNode();
		// The answer's fields win: a request of {id:1,a:2} and an answer of {a:3} merge to
		// {id:1,a:3}.
		merged.setAll(answer);
		// The status and error fields are removed so they are not read as fields of the thing.
		merged.remove("status");
		merged.remove("error");
		try {
			return (T) parserOf(thing).parse(merged);
		} catch (RuntimeException e) {
			throw new ApiException(ApiException.ErrorCode.PARSE, e, "Invalid " + thing.getTypeName(), 200, null, null, answer);
		}
	}

	/** Sends the actions; an action the server refused fails the call with its error. */
	public ObjectNode send(List<? extends Action> actions) throws ApiException {
		ArrayNode array = JsonValues.OBJECT_MAPPER.createArrayNode();
		for (Action a : actions) array.add(a.toJson());
		ObjectNode params = JsonValues.OBJECT_MAPPER.createObjectNode();
		// All the actions go as one json string parameter.
		params.put("actions", array.toString());
		ObjectNode answer = post("send", params);
		JsonNode errors = answer.get("action_errors");
		if (errors != null && errors.isArray()) {
			// Null entries are skipped, and only the first non-null error is reported.
			for (JsonNode err : errors) {
				if (err != null && !err.isNull()) {
					throw new ApiException(ApiException.ErrorCode.SERVER, null, JsonValues.asString(err.get("message")), 200,
							JsonValues.asString(err.get("message")), JsonValues.asString(err.get("code")), answer);
				}
			}
		}
		return answer;
	}

	/**
	 * The parser of the thing's type: the one it gives, else its static fromJson or parse.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Model> Parser<T> parserOf(T thing) {
		Parser<T> parser = thing.getParser();
		// The factory is used only when the thing gives no parser and the factory is itself a
		// Parser.
		if (parser == null && thing.getFactory() instanceof Parser) parser = (Parser<T>) thing.getFactory();
		if (parser != null) return parser;
		// fromJson is tried before parse. The method must be public and take a JsonNode, and it
		// must be static because it is invoked with no target.
		for (String name : new String[]{"fromJson", "parse"}) {
			try {
				Method m = thing.getClass().getMethod(name, JsonNode.class);
				return json -> {
					try {
						return (T) m.invoke(null, json);
					} catch (ReflectiveOperationException e) {
						// A failure inside the parse method arrives wrapped and is rethrown as a
						// RuntimeException, which get turns into PARSE.
						throw new IllegalStateException(e);
					}
				};
			} catch (NoSuchMethodException ignored) {
			}
		}
		throw new IllegalStateException("No parser for " + thing.getTypeName());
	}
}
