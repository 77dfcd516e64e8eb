/*
 * Wraps a JSON object of action context fields, keeping all of them in a private ObjectNode and
 * reading view, ui and section out as text at construction. fromJson and build store deep copies,
 * and toJson and getNode hand out deep copies, so outside code never reaches the held object.
 * Equality compares the whole object, with numbers matched by value. A Parcel carries the object
 * as its JSON text, which is read back through fromJson. The Builder sets or removes cxt_ keys on
 * its own object, then copies it into each new instance.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.EnumValue;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.util.json.JsonComparator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Where in the ui an action happened: flat "cxt_*" fields (view, ui, section, index, item...)
 * that an action carries under "context" and that Action.create merges into the action's json.
 * Every field is kept as given, so the json it was parsed from is what toJson gives back.
 */
public class ActionContext implements Parcelable, NodeAction, Authenticated, com.garlelio.sdk2.api.Thing {

	/**
	 * Lets generic parsing code create this type from a node. A null node or a JSON null gives
	 * null rather than an instance.
	 */
	public static final Parser<ActionContext> PARSER = ActionContext::fromJson;

	/** The view ("cxt_view"), ui ("cxt_ui") and section ("cxt_section_name") it names, or null. */
	public final String view;
	public final String ui;
	public final String section;

	private final ObjectNode fields;

	/**
	 * view, ui and section are read once, here. They stay in step with fields because nothing in
	 * this class changes fields afterwards.
	 */
	private ActionContext(ObjectNode fields) {
		this.fields = fields;
		this.view = text(fields, "cxt_view");
		this.ui = text(fields, "cxt_ui");
		this.section = text(fields, "cxt_section_name");
	}

	/**
	 * A missing key and a JSON null both give null. Any other node is turned into text, so the
	 * number 3 gives "3".
	 */
	private static String text(ObjectNode fields, String key) {
		JsonNode v = fields.get(key);
		return v == null || v.isNull() ? null : v.asText();
	}

	public static ActionContext fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// The cast fails with a ClassCastException when the node is not an object, for example an
		// array. The deep copy keeps later changes to the caller's node out of this instance.
		return new ActionContext(((ObjectNode) json).deepCopy());
	}

	/** A field as text, or null when it is not set. */
	public String get(String key) {
		return text(fields, key);
	}

	@Override
	public ObjectNode toJson() {
		return fields.deepCopy();
	}

	@Override
	public Parser getParser() {
		return PARSER;
	}

	@Override
	public String getTypeName() {
		return "ActionContext";
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.NONE;
	}

	@Override
	public ObjectNode getNode() {
		return fields.deepCopy();
	}

	@Override
	public List<String> getUnknowns() {
		// Every field name is listed, the known cxt_ keys included, in the object's own field
		// order.
		List<String> names = new ArrayList<>();
		Iterator<String> it = fields.fieldNames();
		while (it.hasNext()) names.add(it.next());
		return names;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass is used rather than instanceof, so an object of a subclass never equals an
		// object of this class.
		if (o == null || getClass() != o.getClass()) return false;
		return JsonComparator.areEqual(fields, ((ActionContext) o).fields, JsonComparator.ComparisonMode.ANY_NUMERICAL);
	}

	/**
	 * Contexts with the same number of fields share a hash, so many contexts of one shape land in
	 * one bucket. Equal objects still always get equal hashes.
	 */
	@Override
	public int hashCode() {
		// equals compares numbers by value (1 equals 1.0), so only the field count is hashed.
		return fields.size();
	}

	@Override
	public String toString() {
		// Prints the type name followed by the JSON, e.g. ActionContext{"cxt_view":"list"}.
		return getTypeName() + fields;
	}

	public static final Parcelable.Creator<ActionContext> CREATOR = new Parcelable.Creator<ActionContext>() {
		@Override
		public ActionContext createFromParcel(Parcel in) {
			// Reverses writeToParcel: the JSON text is parsed and then copied in through fromJson.
			return fromJson(JsonValues.parse(in.readString()));
		}

		@Override
		public ActionContext[] newArray(int size) {
			return new ActionContext[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The whole object goes across as one JSON string, so every field, known or not, survives
		// the trip.
		out.writeString(fields.toString());
	}

	public static class Builder implements ModelBuilder {

		private final ObjectNode fields;

		public Builder() {
			fields = JsonValues.OBJECT_MAPPER.createObjectNode();
		}

		public Builder(ActionContext base) {
			// A null base starts empty. Otherwise the base's fields are copied, so setting fields
			// here leaves the base unchanged.
			fields = base != null ? base.fields.deepCopy() : JsonValues.OBJECT_MAPPER.createObjectNode();
		}

		/** Sets a field; null removes it. */
		public Builder set(String key, Object value) {
			// A null value removes the key instead of storing a JSON null, so get returns null
			// either way and toJson leaves the key out.
			if (value == null) {
				fields.remove(key);
			} else {
				// A key that is already set is overwritten; JsonValues.toJsonValue decides how the
				// value is turned into JSON.
				fields.set(key, JsonValues.toJsonValue(value));
			}
			return this;
		}

		public Builder view(String view) {
			return set("cxt_view", view);
		}

		public Builder view(EnumValue view) {
			// A null enum removes the field, through set.
			return set("cxt_view", view != null ? view.value : null);
		}

		public Builder ui(String ui) {
			return set("cxt_ui", ui);
		}

		public Builder section(String section) {
			return set("cxt_section_name", section);
		}

		/**
		 * The index is stored under cxt_index as the text given; nothing converts it to a number
		 * here.
		 */
		public Builder position(String position) {
			return set("cxt_index", position);
		}

		public Builder itemId(String itemId) {
			return set("cxt_item_id", itemId);
		}

		public Builder source(String source) {
			return set("cxt_source", source);
		}

		public Builder shortCode(String shortCode) {
			return set("cxt_short_code", shortCode);
		}

		public Builder recItem1(String itemId) {
			return set("cxt_rec_item_1", itemId);
		}

		public Builder recItem2(String itemId) {
			return set("cxt_rec_item_2", itemId);
		}

		public Builder recItem3(String itemId) {
			return set("cxt_rec_item_3", itemId);
		}

		@Override
		public Model buildModel() {
			// Returns the same kind of instance as build, typed as Model for ModelBuilder callers.
			return build();
		}

		@Override
		public ActionContext build() {
			// The builder's object is copied, so build can be called again after more set calls
			// without changing instances already built.
			return new ActionContext(fields.deepCopy());
		}
	}
}
