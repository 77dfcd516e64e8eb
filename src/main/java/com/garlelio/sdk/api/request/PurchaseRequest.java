package com.garlelio.sdk.api.request;

import com.garlelio.sdk.api.ApiEndpoints;
import com.garlelio.sdk.api.ApiRequest;
import com.garlelio.sdk.premium.billing.google.GooglePlayProduct;

import java.io.InputStream;

/**
 * Sends a store receipt to the server, which checks it and grants what was bought. Nothing here
 * grants anything: only the server's answer does.
 */
public class PurchaseRequest extends ApiTask {

	public enum Type {
		NEW_PURCHASE,
		RESTORE
	}

	private final GooglePlayProduct product;
	private final String data;
	private final String signature;
	private final Type type;

	public PurchaseRequest(GooglePlayProduct product, String data, String signature, Type type) {
		super(1);
		this.product = product;
		this.data = data;
		this.signature = signature;
		this.type = type;
	}

	@Override
	protected ApiRequest buildRequest() {
		ApiRequest r = new ApiRequest(ApiEndpoints.ApiUrls.purchaseUrl, true);
		r.addParam("source", "googleplay");
		r.addParam("product_id", product.getProductId());
		// The price in micros, as the store reports it: a price of 1.99 is sent as 1990000.
		r.addParam("amount", product.getPriceMicros());
		r.addParam("currency", product.getPriceCurrencyCode());
		// The receipt and its signature go exactly as the store gave them, for the server to
		// check.
		r.addParam("transaction_info", data);
		r.addParam("transaction_signature", signature);
		// Any type but RESTORE is sent as a purchase.
		r.addParam("transaction_type", type == Type.RESTORE ? "restore" : "purchase");
		return r;
	}

	@Override
	protected ApiRequest.ResponseHandler createResponseHandler() {
		return new ApiRequest.ResponseHandler() {
			@Override
			public int handle(InputStream in, boolean gzipped) {
				// The body is not read; only whether the call succeeded is reported.
				return 1;
			}
		};
	}
}
