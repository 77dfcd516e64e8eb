/*
 * Holds an immutable search action with two icon URLs and three strings. Values are collected on a
 * Builder whose Flags record which setters were ever called, and build freezes those flags into a
 * Presence. fromJson copies the input object, moves each known key into the builder, and keeps the
 * leftover keys as extras and the "_unknownIds" list as unknown ids. toJson reverses this by
 * writing only present fields and then merging extras back in. Parcels carry the toJson text,
 * while Serializer writes the fields with their presence flags in alphabetical key order.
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
import com.garlelio.sdk2.api.codec.Url;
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

public class Search implements 
		Parcelable,
		NodeAction,
		Authenticated {

	/**
	 * Delegates to fromJson, so a null or JSON-null input yields null rather than a model.
	 */
	public static final Parser<Search> parser = Search::fromJson;

	/**
	 * Each of these five fields is null when it was never set and also when it was set to null;
	 * only presence tells the two cases apart.
	 */
	public final Url icon;
	public final Url fallbackIcon;
	public final String titleText;
	public final String searchTerm;
	public final String destinationUrl;

    /**
     * Frozen copy of the builder's Flags; toJson and Serializer read it, so a field set to null is
     * emitted as null while an unset field is left out.
     */
    public final Presence presence;

	/**
	 * Input keys that fromJson did not recognise; toJson merges them after the typed fields, so a
	 * key here replaces a typed key with the same name.
	 */
	private final ObjectNode extras;
	/**
	 * Names of keys inside extras that equals and hashCode look up one by one.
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
	private Search(Builder builder, Presence presence) {
		this.presence = presence;
		icon = JsonValues.copy(builder.icon);
		fallbackIcon = JsonValues.copy(builder.fallbackIcon);
		titleText = JsonValues.copy(builder.titleText);
		searchTerm = JsonValues.copy(builder.searchTerm);
		destinationUrl = JsonValues.copy(builder.destinationUrl);
		extras = JsonValues.copyNode(builder.extras, new String[0]);
		unknownIds = JsonValues.copy(builder.unknownIds);
	}


	public Search fromState(Model m) {
		return null;
	}

	/**
	 * Create a model from a sparse set of JSON data.
	 */
	public static Search fromJson(JsonNode json) {
		if (json == null || json.isNull()) return null;
		// The cast throws ClassCastException for a non-object node such as an array; the deep copy
		// keeps the remove calls below from altering the caller's node.
		ObjectNode node = ((ObjectNode) json).deepCopy();
		Search.Builder builder = new Search.Builder();

		// Each known key is removed as it is read, so whatever is left after the last one is
		// exactly the unrecognised set.
		JsonNode icon = node.remove("icon");
		// Jackson returns a NullNode for an explicit JSON null, so the setter still runs and the
		// field counts as present.
		if (icon != null) {
			builder.setIcon(JsonValues.asUrl(icon));
		}
		// This key is spelled in snake case, unlike the camelCase keys around it, and toJson
		// writes it the same way.
		JsonNode fallbackIcon = node.remove("fallback_icon");
		if (fallbackIcon != null) {
			builder.setFallbackIcon(JsonValues.asUrl(fallbackIcon));
		}
		JsonNode titleText = node.remove("titleText");
		if (titleText != null) {
			builder.setTitleText(JsonValues.asString(titleText));
		}
		JsonNode searchTerm = node.remove("searchTerm");
		if (searchTerm != null) {
			builder.setSearchTerm(JsonValues.asString(searchTerm));
		}
		JsonNode destinationUrl = node.remove("destinationUrl");
		if (destinationUrl != null) {
			builder.setDestinationUrl(JsonValues.asString(destinationUrl));
		}
		// "_unknownIds" is removed before the size check, so it never ends up inside extras.
		builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Extras stay null when nothing is left over; for example, {"titleText":"a"} yields no
		// extras, and getNode then returns null.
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
		private boolean icon;
		private boolean fallbackIcon;
		private boolean titleText;
		private boolean searchTerm;
		private boolean destinationUrl;
	}

	/**
	 * Presence of each field on the object.
	 */
	public static class Presence {
		public final boolean icon;
		public final boolean fallbackIcon;
		public final boolean titleText;
		public final boolean searchTerm;
		public final boolean destinationUrl;

		/**
		 * The booleans are copied, so setter calls made on the builder after build do not change
		 * the presence of a model that was already built.
		 */
		private Presence(Flags flags) {
			icon = flags.icon;
			fallbackIcon = flags.fallbackIcon;
			titleText = flags.titleText;
			searchTerm = flags.searchTerm;
			destinationUrl = flags.destinationUrl;
		}

	}

	/**
	 * Setters can be called in any order and repeated, and the last value wins. build can run
	 * again later, and each call takes a fresh Presence snapshot.
	 */
	public static class Builder implements ModelBuilder {

		protected Url icon;
		protected Url fallbackIcon;
		protected String titleText;
		protected String searchTerm;
		protected String destinationUrl;

		private ObjectNode extras;
		private List<String> unknownIds;

		private Flags flags = new Flags();

		@Override
		public Model buildModel() {
			return build();
		}

		public Builder setIcon(Url icon) {
			flags.icon = true;
			this.icon = JsonValues.copy(icon);
			return this;
		}

		public Builder setFallbackIcon(Url fallbackIcon) {
			flags.fallbackIcon = true;
			this.fallbackIcon = JsonValues.copy(fallbackIcon);
			return this;
		}

		public Builder setTitleText(String titleText) {
			flags.titleText = true;
			this.titleText = JsonValues.copy(titleText);
			return this;
		}

		public Builder setSearchTerm(String searchTerm) {
			flags.searchTerm = true;
			this.searchTerm = JsonValues.copy(searchTerm);
			return this;
		}

		public Builder setDestinationUrl(String destinationUrl) {
			flags.destinationUrl = true;
			this.destinationUrl = JsonValues.copy(destinationUrl);
			return this;
		}

		/**
		 * Properties that are currently unknown to the model.
		 */
		public Builder setExtras(ObjectNode extras) {
			// Unlike the typed setters, this setter and setUnknownIds set no flag; these values
			// are carried over whatever their presence.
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

		public Search build() {
			return new Search(this, new Presence(flags));
		}

	}


	public Search defaults() {
		return null;
	}

	@Override
	public ObjectNode toJson() {
		// Keys are emitted in alphabetical order, the same order Serializer.write uses for the
		// fields.
		ObjectNode json = JsonValues.OBJECT_MAPPER.createObjectNode();

		// For example, a builder with only setSearchTerm(null) produces "searchTerm":null and no
		// other typed key.
		if (presence.destinationUrl) {
			json.put("destinationUrl", JsonValues.toJsonValue(destinationUrl));
		}

		if (presence.fallbackIcon) {
			json.put("fallback_icon", JsonValues.toJsonValue(fallbackIcon));
		}

		if (presence.icon) {
			json.put("icon", JsonValues.toJsonValue(icon));
		}

		if (presence.searchTerm) {
			json.put("searchTerm", JsonValues.toJsonValue(searchTerm));
		}

		if (presence.titleText) {
			json.put("titleText", JsonValues.toJsonValue(titleText));
		}

		if (extras != null)
			json.putAll(extras);
		// Unknown ids are written after extras, so passing this output to fromJson restores both
		// the leftover keys and the id list.
		JsonValues.put(json, "_unknownIds", JsonValues.toJsonValue(unknownIds));

		return json;
	}

	@Override
	public String identityKey() {
		return "Search" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String type() {
		return "Search";
	}

	@Override
	public String toString() {
		// For example, a model with only a titleText of "Go" prints as Search{"titleText":"Go"}.
		return type() + toJson().toString();
	}

	@Override
	public int hashCode() {
		return hashCode(Model.EqualityMode.IDENTITY);
	}

	/**
	 * Starting from 0, the extras value for each unknown id is folded in list order, then the five
	 * typed fields, then the whole extras node, each step being result*31 plus the part's hash, or
	 * 0 for null. Example: with no unknown ids, only titleText "a" (hash 97) and null extras, the
	 * steps give 97, 3007, 93217 and finally 2889727.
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

		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		result = 31 * result + (fallbackIcon != null ? fallbackIcon.hashCode() : 0);
		result = 31 * result + (titleText != null ? titleText.hashCode() : 0);
		result = 31 * result + (searchTerm != null ? searchTerm.hashCode() : 0);
		result = 31 * result + (destinationUrl != null ? destinationUrl.hashCode() : 0);
		result = 31 * result + (extras != null ? extras.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return equals(Model.EqualityMode.IDENTITY, o);
	}

	/**
	 * Extras entries named by either side's unknown ids are compared first, with numbers matched
	 * across numeric types, then the typed fields, then the whole extras node; presence is not
	 * compared, so an unset field equals one set to null.
	 */
	@Override public boolean equals(Model.EqualityMode mode, Object obj) {

		if (mode == null) mode = Model.EqualityMode.IDENTITY;

		boolean compareSemantics = mode == Model.EqualityMode.IDENTITY;
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		Search that = (Search) obj;
		// The union of both id lists is used, so an id listed on only one side still has to match,
		// and an id missing from both extras compares null with null.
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

		if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
		if (fallbackIcon != null ? !fallbackIcon.equals(that.fallbackIcon) : that.fallbackIcon != null) return false;
		if (titleText != null ? !titleText.equals(that.titleText) : that.titleText != null) return false;
		if (searchTerm != null ? !searchTerm.equals(that.searchTerm) : that.searchTerm != null) return false;
		if (destinationUrl != null ? !destinationUrl.equals(that.destinationUrl) : that.destinationUrl != null) return false;
		if (!JsonComparator.areEqual(extras, that.extras, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {

		@Override
		public Search createFromParcel(Parcel source) {
			// Reads back the single string that writeToParcel wrote, so presence, extras and
			// unknown ids survive the parcel round trip through JSON.
			return fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public Search[] newArray(int size) {
			return new Search[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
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
		// Returns a deep copy, so callers cannot change this model's extras through it.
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

	public static class Serializer implements Codec<Search, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter writer, Search value) {
			write(writer, value, true);
		}

		public void write(FieldWriter writer, Search value, boolean present) {
			if (!present) {
				// Absent values emit no data and only skip 6 fields, one more than the five fields
				// written for a present one.
				writer.skip(6);
				return;
			}

			// A null value writes only its own marker, and no field entries follow it.
			if (value == null) {
				writer.write(value, true);
				return;
			}

			// The order here must match read: destinationUrl, fallbackIcon, icon, searchTerm,
			// titleText; each field is passed together with its presence flag.
			writer.write(value, true);
			writer.write(value.destinationUrl, value.presence.destinationUrl);
			writer.write(value.fallbackIcon, value.presence.fallbackIcon);
			writer.write(value.icon, value.presence.icon);
			writer.write(value.searchTerm, value.presence.searchTerm);
			writer.write(value.titleText, value.presence.titleText);
		}

		@Override
		public Search.Builder read(FieldReader reader, ObjectType type) {

			Search.Builder builder = new Search.Builder();

			// Each readBoolean consumes the presence flag written by write(). A field is set
			// only when its flag is true, which keeps an absent field distinct from a null one.
			if (reader.readBoolean()) builder.setDestinationUrl(reader.readString());
			if (reader.readBoolean()) builder.setFallbackIcon(reader.readUrl());
			if (reader.readBoolean()) builder.setIcon(reader.readUrl());
			if (reader.readBoolean()) builder.setSearchTerm(reader.readString());
			if (reader.readBoolean()) builder.setTitleText(reader.readString());
			// Returns the unbuilt builder, so the caller can set more values before calling build.
			return builder;
		}

	}

}
