/*
 * Wraps one product-details JSON record as a Product, keeping the raw JSON along with the parsed
 * product id, type and price fields. A purchase JSON string can be attached to it later. Instances
 * are built by fromJson or rebuilt from a Parcel. The parcel constructor and writeToParcel must
 * keep the same field order so the object survives being passed between Android components.
 */
package com.garlelio.sdk.premium.billing.google;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlelio.sdk.premium.billing.Product;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play product to buy.
 */
public class GooglePlayProduct extends Product implements Parcelable {

	private final String priceMicros;
	private final String priceCurrencyCode;
	private final String json;
	private final String productId;
	private final String type;
	/**
	 * Null until setPurchaseData is called; hasPurchaseData reports whether it is still null.
	 */
	private String purchaseData;


	protected static GooglePlayProduct fromJson(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		// optString yields an empty string for missing keys, so absent fields become "" rather
		// than null, and only malformed JSON makes this method throw.
		return new GooglePlayProduct(json, data.optString("productId"), data.optString("type"), data.optString("price"),
			data.optString("price_amount_micros"), data.optString("price_currency_code"),
			data.optString("title"), data.optString("description"));
	}

	private GooglePlayProduct(String json, String productId, String type, String id, String priceMicros, String priceCurrencyCode, String name, String desc) {
		super(id, name, desc);
		this.priceMicros = priceMicros;
		this.priceCurrencyCode = priceCurrencyCode;
		this.json = json;
		this.productId = productId;
		this.type = type;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	public boolean hasPurchaseData() {
		return purchaseData != null;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getProductId() {
		return productId;
	}

	public String getType() {
		return type;
	}

	public String getPriceMicros() {
		return priceMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getJson() {
		return json;
	}

	@Override
	public String toString() {
		// Returns the raw JSON given to fromJson, not a formatted summary of the fields.
		return json;
	}


	/*
	Parcelable
	 */

	public GooglePlayProduct(Parcel in) {
		// Reads the eight strings in exactly the order writeToParcel writes them; any mismatch
		// would shift every later field into the wrong slot.
		this(
			in.readString(), // json
			in.readString(), // productId
			in.readString(), // type
			in.readString(), // price
			in.readString(), // priceMicros
			in.readString(), // priceCurrencyCode
			in.readString(), // title
			in.readString()  // description
		);
		// Read last because writeToParcel writes it last; it comes back null when no purchase was
		// attached.
		setPurchaseData(in.readString()); // purchaseData
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(json);
		out.writeString(productId);
		out.writeString(type);
		out.writeString(getId());
		out.writeString(priceMicros);
		out.writeString(priceCurrencyCode);
		out.writeString(getName());
		out.writeString(getDescription());
		out.writeString(purchaseData);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GooglePlayProduct> CREATOR = new Creator<GooglePlayProduct>() {
		@Override
		public GooglePlayProduct createFromParcel(Parcel in) {
			return new GooglePlayProduct(in);
		}

		@Override
		public GooglePlayProduct[] newArray(int size) {
			return new GooglePlayProduct[size];
		}
	};

}
