/*
 * Holds an immutable search result made of four strings: full text, tags, title and URL. A Builder
 * marks each setter call in Flags, and build copies those flags into a Presence. fromJson moves
 * known keys into the builder and keeps the remaining keys as extras, along with the "_unknownIds"
 * list. toJson writes only present fields and merges extras back in, and parcels carry that JSON
 * text. Serializer writes the four fields with their presence flags in the same order that read
 * consumes them.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchMatch implements 
		Parcelable,
		NodeAction,
		Authenticated {

	/**
	 * Delegates to fromJson, so a null or JSON-null node yields null.
	 */
	public static final Parser<SearchMatch> parser = SearchMatch::fromJson;

	public final String fullText;
	public final String tags;
	public final String title;
	public final String url;

    /**
     * Presence marks a field as present once its setter has run, even if the value is null; toJson
     * and Serializer check it before emitting a field.
     */
    public final Presence presence;

	/**
	 * Leftover keys from fromJson, merged into toJson output after the typed fields, so a key here
	 * with a typed field's name wins.
	 */
	private final ObjectNode extras;
	/**
	 * Keys inside extras that equals and hashCode compare individually.
	 */
	private final List<String> unknownIds;


	@Override
	public Model withState(Model base) {
		return fromState(base);
	}

	@Override
	public Model defaultModel() {
		return defaults();
	}

	/**
	 * Create a new immutable model using the builder.
	 */
	private SearchMatch(Builder builder, Presence presence) {
		this.presence = presence;
		fullText = JsonValues.copy(builder.fullText);
		tags = JsonValues.copy(builder.tags);
		title = JsonValues.copy(builder.title);
		url = JsonValues.copy(builder.url);
		extras = JsonValues.copyNode(builder.extras, new String[0]);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}


	public SearchMatch fromState(Model m) {
		return null;
	}

	/**
	 * Create a model from a sparse set of JSON data.
	 */
	public static SearchMatch fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// A non-object node makes this cast throw ClassCastException; the deep copy keeps the
		// removals below off the caller's node.
		ObjectNode node = ((ObjectNode) json).deepCopy();
		SearchMatch.Builder builder = new SearchMatch.Builder();

		// fullText is read from the snake-case key "full_text", the same key toJson writes back.
		JsonNode fullText = node.remove("full_text");
		if (fullText != null) {
			builder.setFullText(JsonValues.asString(fullText));
		}
		// An explicit JSON null is returned as a NullNode, so the field is still marked present.
		JsonNode tags = node.remove("tags");
		if (tags != null) {
			builder.setTags(JsonValues.asString(tags));
		}
		JsonNode title = node.remove("title");
		if (title != null) {
			builder.setTitle(JsonValues.asString(title));
		}
		JsonNode url = node.remove("url");
		if (url != null) {
			builder.setUrl(JsonValues.asString(url));
		}
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// When only known keys were given, for example {"title":"x","url":"y"}, extras stays null.
		if (node.size() > 0) {
			builder.setExtras(node);
		}

		return builder.build();
	}

	/**
	 * Tracks which fields have been set on the builder.
	 * Presence is simply whether they have ever
	 * been set, not whether they are currently set - so it stays true
	 * after the field is set to null.
	 */
	private static class Flags {
		private boolean fullText;
		private boolean tags;
		private boolean title;
		private boolean url;
	}

	/**
	 * Presence of each field on the object.
	 */
	public static class Presence {
		public final boolean fullText;
		public final boolean tags;
		public final boolean title;
		public final boolean url;

		/**
		 * Copying the booleans means later setter calls on the builder leave already built models
		 * unchanged.
		 */
		private Presence(Flags flags) {
			fullText = flags.fullText;
			tags = flags.tags;
			title = flags.title;
			url = flags.url;
		}

	}

	/**
	 * The last call to each setter wins, and the flag stays true once set; every build takes a new
	 * Presence snapshot.
	 */
	public static class Builder implements ModelBuilder {

		protected String fullText;
		protected String tags;
		protected String title;
		protected String url;

		private ObjectNode extras;
		private List<String> unknownIds;

		private Flags flags = new Flags();

		@Override
		public Model buildModel() {
			return build();
		}

		public Builder setFullText(String fullText) {
			flags.fullText = true;
			this.fullText = JsonValues.copy(fullText);
			return this;
		}

		public Builder setTags(String tags) {
			flags.tags = true;
			this.tags = JsonValues.copy(tags);
			return this;
		}

		public Builder setTitle(String title) {
			flags.title = true;
			this.title = JsonValues.copy(title);
			return this;
		}

		public Builder setUrl(String url) {
			flags.url = true;
			this.url = JsonValues.copy(url);
			return this;
		}

		/**
		 * Properties that are currently unknown to the model.
		 */
		public Builder setExtras(ObjectNode extras) {
			// Neither this setter nor setUnknownIds touches Flags; extras and unknown ids are
			// carried whether or not any field is present.
			this.extras = extras;
			return this;
		}

		/**
		 * IDs that are currently unknown to the model.
		 */
		public Builder setUnknownIds(List<String> unknowns) {
			this.unknownIds = unknowns;
			return this;
		}

		public SearchMatch build() {
			return new SearchMatch(this, new Presence(flags));
		}

	}


	public SearchMatch defaults() {
		return null;
	}

	@Override
	public ObjectNode toJson() {
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

		// For example, a builder where only setTags(null) was called yields "tags":null and no
		// other typed key.
		if (presence.fullText) {
			json.put("full_text", JsonValues.toJsonValue(fullText));
		}

		if (presence.tags) {
			json.put("tags", JsonValues.toJsonValue(tags));
		}

		if (presence.title) {
			json.put("title", JsonValues.toJsonValue(title));
		}

		if (presence.url) {
			json.put("url", JsonValues.toJsonValue(url));
		}

		if (extras != null)
			json.putAll(extras);
		// Written after extras, so fromJson on this output recovers the same id list and leftover
		// keys.
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return json;
	}

	@Override
	public String identityKey() {
		return "SearchMatch" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String type() {
		return "SearchMatch";
	}

	@Override
	public String toString() {
		return type() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashCode(Model.EqualityMode.IDENTITY);
	}

	/**
	 * The extras values for the unknown ids are folded first in list order, then fullText, tags,
	 * title, url and extras, each step being result*31 plus the part's hash, or 0 for null.
	 * Example: with only title "a" (97) set, the steps give 97, 3007 and finally 93217.
	 */
	@Override public int hashCode(Model.EqualityMode mode) {

		if (mode == null) mode = Model.EqualityMode.IDENTITY;

		boolean compareSemantics = mode == Model.EqualityMode.IDENTITY;
		int result = 0;
		if (unknownIds != null && extras != null) {
			for (String unknownId : unknownIds) {
				JsonNode node = extras.get(unknownId);
				result = 31 * result + (node != null ? node.hashCode() : 0);
			}
		}

		result = 31 * result + (fullText != null ? fullText.hashCode() : 0);
		result = 31 * result + (tags != null ? tags.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equals(Model.EqualityMode.IDENTITY, o);
	}

	/**
	 * Extras entries named by either side's unknown ids are compared first, with numeric values
	 * matched across types, then the four strings, then the whole extras node; presence plays no
	 * part.
	 */
	@Override public boolean equals(Model.EqualityMode mode, Object obj) {

		if (mode == null) mode = Model.EqualityMode.IDENTITY;

		boolean compareSemantics = mode == Model.EqualityMode.IDENTITY;
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		SearchMatch that = (SearchMatch) obj;
		// Uses the union of both id lists, so an id on only one side must still have equal
		// entries.
		if (unknownIds != null || that.unknownIds != null) {
			Set<String> combined = new HashSet<>();
			if (unknownIds != null) combined.addAll(unknownIds);
			if (that.unknownIds != null) combined.addAll(that.unknownIds);
			for (String unknownId : combined) {
				JsonNode thisUnknown = extras != null ? extras.get(unknownId) : null;
				JsonNode thatUnknown = that.extras != null ? that.extras.get(unknownId) : null;
				if (!JsonComparator.areEqual(thisUnknown, thatUnknown, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
			}
		}

		if (fullText != null ? !fullText.equals(that.fullText) : that.fullText != null) return false;
		if (tags != null ? !tags.equals(that.tags) : that.tags != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (url != null ? !url.equals(that.url) : that.url != null) return false;
		if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	public static final Parcelable.Creator<SearchMatch> CREATOR = new Parcelable.Creator<SearchMatch>() {

		@Override
		public SearchMatch createFromParcel(Parcel source) {
			// Parses the single string that writeToParcel stored, rebuilding the model through
			// fromJson.
			return fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public SearchMatch[] newArray(int size) {
			return new SearchMatch[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// One string holds the whole model, so createFromParcel reads exactly one string back.
		dest.writeString(toJson().toString());
	}

	public static final Serializer serializer = new Serializer();

	@Override
	public boolean isIdentifiable() {
		return false;
	}

	@Override
	public void accept(Visitable.Visitor visitor) {
		
	}

	@Override
	public Parser getParser() {
		return parser;
	}

	@Override
	public ObjectNode getNode() {
		return extras != null ? extras.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Map<String, Object> toMap() {
		return new HashMap<>();
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.NONE;
	}

	public static class Serializer implements Codec<SearchMatch, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter writer, SearchMatch value) {
			write(writer, value, true);
		}

		public void write(FieldWriter writer, SearchMatch value, boolean present) {
			if (!present) {
				// Absent values only skip 5 fields, one more than the four fields written for a
				// present one.
				writer.skip(5);
				return;
			}

			// A null value writes only its marker and no field entries.
			if (value == null) {
				writer.write(value, true);
				return;
			}

			// The order fullText, tags, title, url must stay in step with read below.
			writer.write(value, true);
			writer.write(value.fullText, value.presence.fullText);
			writer.write(value.tags, value.presence.tags);
			writer.write(value.title, value.presence.title);
			writer.write(value.url, value.presence.url);
		}

		@Override
		public SearchMatch.Builder read(FieldReader reader, ObjectType type) {

			SearchMatch.Builder builder = new SearchMatch.Builder();

			// Each readBoolean consumes a field's presence flag, and the value is read only when
			// that flag is true.
			if (reader.readBoolean()) builder.setFullText(reader.readString());
			if (reader.readBoolean()) builder.setTags(reader.readString());
			if (reader.readBoolean()) builder.setTitle(reader.readString());
			if (reader.readBoolean()) builder.setUrl(reader.readString());
			return builder;
		}

	}

}
