/*
 * Read-only accessors over a sponsored item's "display" JSON object: the right header label, the
 * domain and the image url. It is parcelable through its base class, like Spoc.
 */
package com.garlelio.sdk.api.sponsor;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.json.JsonComparator;
import com.garlelio.util.android.AbsObjectNodeParcelable;

import org.apache.commons.lang3.StringUtils;

public class SpocDisplayInfo extends AbsObjectNodeParcelable {

	public SpocDisplayInfo(ObjectNode node) {
		super(node);
	}

	public SpocDisplayInfo(Parcel in) {
		super(in);
	}
	
	public String getRightLabel() {
		JsonNode header = getHeaderNode();
		// Follows format, then header, then right_label; when format or header is missing the
		// result is null without calling getString.
		return header != null ? JsonComparator.getString(header, "right_label", null) : null;
	}
	
	private JsonNode getHeaderNode() {
		JsonNode format = getFormatNode();
		return format != null ? format.get("header") : null;
	}

	private JsonNode getFormatNode() {
		return data.get("format");
	}

	public boolean hasDomain() {
		// True only for a non-empty string, so a null or empty domain both count as absent.
		return !StringUtils.isEmpty((CharSequence) getDomain());
	}

	public String getDomain() {
		return JsonComparator.getString(data, "domain", null);
	}

	public boolean hasImage() {
		// Same rule as hasDomain, applied to image.src.
		return !StringUtils.isEmpty((CharSequence) getImageUrl());
	}

	public String getImageUrl() {
		// The url lives one level down, under image.src; without an "image" node the result is
		// null.
		if (data.has("image")) {
			return JsonComparator.getString(data.get("image"), "src", null);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<SpocDisplayInfo> CREATOR = new Parcelable.Creator() {
		public SpocDisplayInfo readSpocDisplayInfo(Parcel in) {
			return new SpocDisplayInfo(in);
		}

		public SpocDisplayInfo[] newSpocDisplayInfoArray(int size) {
			return new SpocDisplayInfo[size];
		}

		public Object createFromParcel(Parcel in) {
			return readSpocDisplayInfo(in);
		}

		public Object[] newArray(int size) {
			return newSpocDisplayInfoArray(size);
		}
	};
}
