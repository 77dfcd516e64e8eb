package com.garlelio.sdk2.api.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.client.ClientInfo;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.generated.thing.GetItemForShortCode;
import com.garlelio.sdk2.api.model.spec.Spec;
import com.garlelio.sdk2.api.net.ApiException;
import com.garlelio.sdk2.network.client.NameValuePair;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiTransportTest {

	/** Answers every post with one status and body, and keeps what was posted. */
	private static class FakeNetwork extends NetworkClient {
		final int status;
		final String body;
		final Map<String, String> headers = new HashMap<>();
		String url;
		final Map<String, String> params = new HashMap<>();

		FakeNetwork(int status, String body) {
			this.status = status;
			this.body = body;
		}

		@Override
		public Response post(RequestBuilder rb, ResponseParser parser) throws Exception {
			for (NameValuePair p : rb.getQueryParams()) params.put(p.name, p.value);
			// The query is stripped, so url holds only the endpoint while the parameters go into
			// params.
			url = rb.build().buildUpon().clearQuery().build().toString();
			// This first response exists only so the parser can read the status and headers. Its
			// tag stays null because the parsed result is not known yet.
			Response response = new Response() {
				Object tag;

				@Override
				public int getStatusCode() {
					return status;
				}

				@Override
				public Object getTag() {
					return tag;
				}

				@Override
				public String getHeader(String name) {
					return headers.get(name);
				}
			};
			// The body is parsed before the returned response is built, so that response can carry
			// the parsed tag.
			Object tag = parser.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), response);
			return new Response() {
				@Override
				public int getStatusCode() {
					return status;
				}

				@Override
				public Object getTag() {
					return tag;
				}

				@Override
				public String getHeader(String name) {
					return headers.get(name);
				}
			};
		}

		@Override
		public CookieManager getCookieManager() {
			return null;
		}

		@Override
		public Response get(RequestBuilder rb, ResponseParser parser) throws Exception {
			// Gets are answered and recorded like posts, so the asserts hold whichever method the
			// transport uses.
			return post(rb, parser);
		}

		@Override
		public void cancelRequests() {
		}
	}

	private static final ClientInfo CLIENT = new ClientInfo("key", "App", "1.0", "1", "1.0", "1");

	@Test
	public void getsAThingFromItsEndpointWithItsFieldsAsParameters() throws Exception {
		FakeNetwork network = new FakeNetwork(200, "{\"status\":1,\"item\":{\"item_id\":\"9\",\"given_url\":\"http://x\"}}");
		// The trailing slash on the base does not double up, because the expected endpoint has a
		// single slash before v3.
		ApiTransport transport = new ApiTransport(network, "http://127.0.0.1:8787/", CLIENT, null, null);
		transport.setAccessToken("token");

		GetItemForShortCode result = transport.get(new Spec().things().getItemForShortCode().shortCode("abc").build());

		assertEquals("http://127.0.0.1:8787/v3/getItemForShortCode", network.url);
		// The shortCode field goes out as short_code, next to the client key and the token that
		// the transport adds.
		assertEquals("abc", network.params.get("short_code"));
		assertEquals("key", network.params.get("consumer_key"));
		assertEquals("token", network.params.get("access_token"));
		assertEquals("abc", result.shortCode);
		assertEquals("9", result.item.itemId);
	}

	@Test
	public void errorsCarryTheServersMessageAndCode() throws Exception {
		// The body is empty, so the error code can only come from the X-Error-Code header.
		FakeNetwork network = new FakeNetwork(401, "");
		network.headers.put("X-Error", "Invalid token");
		network.headers.put("X-Error-Code", "107");
		ApiTransport transport = new ApiTransport(network, "http://127.0.0.1:8787", CLIENT, null, null);
		try {
			transport.send(java.util.Collections.singletonList(new Spec().actions().listOpened().build()));
			fail();
		} catch (ApiException e) {
			assertEquals(ApiException.ErrorCode.SERVER, e.code);
			assertEquals("107", e.xErrorCode);
			assertEquals(401, e.httpStatus);
		}
		// Even a failed send has posted its actions as a JSON array in the actions parameter, and
		// listOpened goes out as opened_list.
		ObjectNode sent = (ObjectNode) JsonValues.parse(network.params.get("actions")).get(0);
		assertTrue(sent.get("action").asText().equals("opened_list"));
	}
}
