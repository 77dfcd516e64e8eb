/*
 * Holds one immutable record of sixteen optional values plus any JSON keys it does not model, and
 * converts it between JSON, a positional field stream and an Android parcel. Values enter only
 * through Builder, whose setters mark each field as explicitly set; build() freezes those marks
 * into a FieldSet that toJson, Spec.write and Builder.copyFrom consult, so an unset field stays
 * distinct from one set to null. fromJson strips the known keys from a deep copy and keeps the
 * rest as unknown JSON, and parceling writes the toJson text and reads it back through fromJson.
 * In IDENTITY mode, equality, hashing and cacheKey rest on the thirteen fields promptSubs through
 * fallbackUrl. Article, item and resources count only in other modes, and they decide whether
 * Spec.merge records a change.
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
import com.garlelio.sdk2.api.generated.enums.DeviceType;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests for this view use USER authentication and the view always reports an identity; the type
 * name "articleView" also prefixes cacheKey and toString.
 */
public class ArticleView implements Parcelable, NodeAction, Authenticated {
	/**
	 * Records which fields were explicitly set, so a field that was never set is distinct from one
	 * set to null. toJson, cacheKey, write() and copyFrom all skip fields whose flag is false.
	 */
	public final FieldSet flags;

	/**
	 * The thirteen fields from here through fallbackUrl are compared in every equality mode and
	 * are the only ones that build cacheKey.
	 */
	public final Boolean promptSubs;

	public final Boolean msg;

	public final Boolean getItem;

	public final DeviceType formfactor;

	public final Boolean refresh;

	public final String source;

	public final String u;

	public final String plI;

	public final String plGu;

	public final String plH;

	public final String plU;

	public final String plT;

	public final Url fallbackUrl;

	/**
	 * Article, item and resources are compared only in modes other than IDENTITY, and they are the
	 * only fields whose change makes Spec.merge record a write.
	 */
	public final String article;

	/**
	 * The one nested model: toMap exposes it, collectItems visits it, and filterItem swaps it for
	 * a matching response.
	 */
	public final Item item;

	public final String resources;

	/**
	 * Keys from the source JSON that fromJson did not consume; null when none were left.
	 * getUnknownJson hands out a deep copy, so callers cannot alter this node through it.
	 */
	private final ObjectNode unknownJson;
	/**
	 * Names read from the "_unknownIds" key; only unknown keys listed here take part in IDENTITY
	 * equality and hashing, and ViewBuilder.copyFrom keeps only these keys.
	 */
	private final List<String> unknownIds;

	// region Class Public API

	public ArticleView copyBuilt() {
		// Goes through ViewBuilder, which copies only the thirteen identity fields and the listed
		// unknown keys, so the copy drops article, item and resources even when they are set;
		// copy() returns the same result.
		return new ViewBuilder(this).build();
	}

	@Override
	public ObjectNode getUnknownJson() {
		return unknownJson != null ? unknownJson.deepCopy() : null;
	}

	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	@Override
	public Map<String, Object> toMap() {
		// Only item is exposed; HashMap accepts null values, so the "item" key is present even
		// when item is null.
		Map<String, Object> m = new HashMap<>();
		m.put("item", item);
		return m;
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.USER;
	}

	@Override
	public String getTypeName() {
		return "articleView";
	}

	@Override
	public boolean hasIdentity() {
		return true;
	}

	// endregion Class Public API

	private ArticleView(Builder builder, FieldSet flags) {
		this.flags = flags;
		this.promptSubs = JsonValues.copy(builder.promptSubs);
		this.msg = JsonValues.copy(builder.msg);
		this.getItem = JsonValues.copy(builder.getItem);
		this.formfactor = (DeviceType) JsonValues.copy(builder.formfactor);
		this.refresh = JsonValues.copy(builder.refresh);
		this.source = JsonValues.copy(builder.source);
		this.u = JsonValues.copy(builder.u);
		this.plI = JsonValues.copy(builder.plI);
		this.plGu = JsonValues.copy(builder.plGu);
		this.plH = JsonValues.copy(builder.plH);
		this.plU = JsonValues.copy(builder.plU);
		this.plT = JsonValues.copy(builder.plT);
		this.fallbackUrl = JsonValues.copy(builder.fallbackUrl);
		this.article = JsonValues.copy(builder.article);
		this.item = JsonValues.copy(builder.item);
		this.resources = JsonValues.copy(builder.resources);
		this.unknownJson = JsonValues.copyNode(builder.unknownJson);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}


	/**
	 * {@link Parser} for creating {@link ArticleView}s from json.
	 */
	public static final Parser<ArticleView> jsonParser = ArticleView::fromJson;


	/**
	 * Creates a {@link ArticleView} from a json object.
	 */
	public static ArticleView fromJson(JsonNode data) {
		// A Java null or JSON null input yields null rather than an instance; any other non-object
		// node fails the ObjectNode cast below with ClassCastException.
		if (data == null || data.isNull()) {
			return null;
		}
		// Copying first means the remove() calls below strip keys from a private tree, leaving the
		// caller's node intact.
		data = data.deepCopy();
		ObjectNode unknownJson = (ObjectNode) data;
		Builder builder = new Builder();
		JsonNode field;

		// Each known key is removed as it is read, so only unknown keys remain afterwards. A key
		// present with a JSON null value still calls the setter and marks the field as set; an
		// absent key leaves the field unset.
		field = unknownJson.remove("promptSubs");
		if (field != null) builder.setPromptSubs(JsonValues.asBoolean(field));

		field = unknownJson.remove("msg");
		if (field != null) builder.setMsg(JsonValues.asBoolean(field));

		field = unknownJson.remove("getItem");
		if (field != null) builder.setGetItem(JsonValues.asBoolean(field));

		field = unknownJson.remove("formfactor");
		if (field != null) builder.setFormfactor(DeviceType.fromJson(field));

		field = unknownJson.remove("refresh");
		if (field != null) builder.setRefresh(JsonValues.asBoolean(field));

		field = unknownJson.remove("source");
		if (field != null) builder.setSource(JsonValues.asString(field));

		field = unknownJson.remove("u");
		if (field != null) builder.setU(JsonValues.asString(field));

		field = unknownJson.remove("pl_i");
		if (field != null) builder.setPlI(JsonValues.asString(field));

		field = unknownJson.remove("pl_gu");
		if (field != null) builder.setPlGu(JsonValues.asString(field));

		field = unknownJson.remove("pl_h");
		if (field != null) builder.setPlH(JsonValues.asString(field));

		field = unknownJson.remove("pl_u");
		if (field != null) builder.setPlU(JsonValues.asString(field));

		field = unknownJson.remove("pl_t");
		if (field != null) builder.setPlT(JsonValues.asString(field));

		field = unknownJson.remove("fallback_url");
		if (field != null) builder.setFallbackUrl(JsonValues.asUrl(field));

		field = unknownJson.remove("article");
		if (field != null) builder.setArticle(JsonValues.asString(field));

		field = unknownJson.remove("item");
		if (field != null) builder.setItem(Item.fromJson(field));

		field = unknownJson.remove("resources");
		if (field != null) builder.setResources(JsonValues.asString(field));

		// "_unknownIds" is removed before the size check so it never lands in unknownJson;
		// readList is called even when the key is absent, with a null argument.
		field = unknownJson.remove("_unknownIds");
		builder.setUnknownIds(JsonValues.readList(field, JsonValues.STRING_PARSER));

		// Unknown JSON is stored only when at least one key remains, otherwise the field stays
		// null. Example: input {"source":"s","x":1} yields source "s" and unknownJson {"x":1}.
		if (unknownJson.size() > 0) {
			builder.setUnknownJson(unknownJson);
		}
		return builder.build();
	}

	/**
	 * Known fields are written in alphabetical key order and only when flagged as set, so an unset
	 * field is omitted while one set to null is still written through toJsonValue. Unknown keys
	 * are merged afterwards with putAll, so one that shares a name with a known key replaces that
	 * key's value.
	 */
	@Override
	public ObjectNode toJson() {
		ObjectNode data = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.articleSet) {
			data.put("article", JsonValues.toJsonValue(article));
		}
		if (flags.fallbackUrlSet) {
			data.put("fallback_url", JsonValues.toJsonValue(fallbackUrl));
		}
		if (flags.formfactorSet) {
			data.put("formfactor", JsonValues.toJsonValue(formfactor));
		}
		if (flags.getItemSet) {
			data.put("getItem", JsonValues.toJsonValue(getItem));
		}
		if (flags.itemSet) {
			data.put("item", JsonValues.toJsonValue(item));
		}
		if (flags.msgSet) {
			data.put("msg", JsonValues.toJsonValue(msg));
		}
		if (flags.plGuSet) {
			data.put("pl_gu", JsonValues.toJsonValue(plGu));
		}
		if (flags.plHSet) {
			data.put("pl_h", JsonValues.toJsonValue(plH));
		}
		if (flags.plISet) {
			data.put("pl_i", JsonValues.toJsonValue(plI));
		}
		if (flags.plTSet) {
			data.put("pl_t", JsonValues.toJsonValue(plT));
		}
		if (flags.plUSet) {
			data.put("pl_u", JsonValues.toJsonValue(plU));
		}
		if (flags.promptSubsSet) {
			data.put("promptSubs", JsonValues.toJsonValue(promptSubs));
		}
		if (flags.refreshSet) {
			data.put("refresh", JsonValues.toJsonValue(refresh));
		}
		if (flags.resourcesSet) {
			data.put("resources", JsonValues.toJsonValue(resources));
		}
		if (flags.sourceSet) {
			data.put("source", JsonValues.toJsonValue(source));
		}
		if (flags.uSet) {
			data.put("u", JsonValues.toJsonValue(u));
		}
		if (unknownJson != null) {
			data.putAll(this.unknownJson);
		}
		// "_unknownIds" is always passed to JsonValues.put, which lets fromJson restore the list
		// when this output is parsed again, as the parcel round trip does.
		JsonValues.put(data, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return data;
	}

	/**
	 * Built from the thirteen identity fields only, in alphabetical key order and each only when
	 * set; article, item, resources and unknown JSON never affect it. Example: a view with only
	 * source set to "s" gives articleView{"source":"s"}.
	 */
	@Override
	public String cacheKey() {
		ObjectNode data = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.fallbackUrlSet) {
			data.put("fallback_url", JsonValues.toJsonValue(fallbackUrl));
		}
		if (flags.formfactorSet) {
			data.put("formfactor", JsonValues.toJsonValue(formfactor));
		}
		if (flags.getItemSet) {
			data.put("getItem", JsonValues.toJsonValue(getItem));
		}
		if (flags.msgSet) {
			data.put("msg", JsonValues.toJsonValue(msg));
		}
		if (flags.plGuSet) {
			data.put("pl_gu", JsonValues.toJsonValue(plGu));
		}
		if (flags.plHSet) {
			data.put("pl_h", JsonValues.toJsonValue(plH));
		}
		if (flags.plISet) {
			data.put("pl_i", JsonValues.toJsonValue(plI));
		}
		if (flags.plTSet) {
			data.put("pl_t", JsonValues.toJsonValue(plT));
		}
		if (flags.plUSet) {
			data.put("pl_u", JsonValues.toJsonValue(plU));
		}
		if (flags.promptSubsSet) {
			data.put("promptSubs", JsonValues.toJsonValue(promptSubs));
		}
		if (flags.refreshSet) {
			data.put("refresh", JsonValues.toJsonValue(refresh));
		}
		if (flags.sourceSet) {
			data.put("source", JsonValues.toJsonValue(source));
		}
		if (flags.uSet) {
			data.put("u", JsonValues.toJsonValue(u));
		}
		return "articleView" + data.toString();
	}

	/**
	 * Only item is handed to the visitor, with true as the second argument, and nothing is visited
	 * when item is null.
	 */
	@Override
	public void collectItems(Visitable.Visitor visitor) {
		if (item != null) {
			visitor.visit(item, true);
		}
	}

	@Override
	public Model filter(Model response) {
		return filterItem(response);
	}

	/**
	 * Returns a copy whose item is replaced by response when response equals the current item by
	 * response's own equals, and null otherwise, including when item is null. Response must be
	 * non-null when item is set, because equals is called on it.
	 */
	public ArticleView filterItem(Model response) {
		if (item != null && response.equals(item)) {
			return new Builder(this)
				.setItem((Item) response)
				.build();
		} else {
			return null;
		}
	}

	@Override
	public Model copy() {
		return copyBuilt();
	}

  /**
   * A null mode is treated as IDENTITY. Unknown JSON is checked first, but only for keys named in
   * either side's unknownIds, using JsonComparator in ANY_NUMERICAL mode.
   */
  @Override
	@SuppressWarnings({"RedundantIfStatement", "ConstantConditions"})
	public boolean equalsWith(EqualityMode equalityMode, Object other) {
		if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		ArticleView that = (ArticleView) other;

		// Taking the union of both id lists means a key listed by only one side still counts; a
		// key absent from one side's unknownJson is compared as null against the other side's
		// value.
		if (this.unknownIds != null || that.unknownIds != null) {
			Set<String> ids = new HashSet<>();
			if (this.unknownIds != null) ids.addAll(this.unknownIds);
			if (that.unknownIds != null) ids.addAll(that.unknownIds);
			for (String id : ids) {
				JsonNode field1 = this.unknownJson != null ? this.unknownJson.get(id) : null;
				JsonNode field2 = that.unknownJson != null ? that.unknownJson.get(id) : null;
				if (!JsonComparator.areEqual(field1, field2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
					return false;
				}
			}
		}

		if (this.promptSubs != null ? !this.promptSubs.equals(that.promptSubs) : that.promptSubs != null) return false;
		if (this.msg != null ? !this.msg.equals(that.msg) : that.msg != null) return false;
		if (this.getItem != null ? !this.getItem.equals(that.getItem) : that.getItem != null) return false;
		if (this.formfactor != null ? !this.formfactor.equals(that.formfactor) : that.formfactor != null) return false;
		if (this.refresh != null ? !this.refresh.equals(that.refresh) : that.refresh != null) return false;
		if (this.source != null ? !this.source.equals(that.source) : that.source != null) return false;
		if (this.u != null ? !this.u.equals(that.u) : that.u != null) return false;
		if (this.plI != null ? !this.plI.equals(that.plI) : that.plI != null) return false;
		if (this.plGu != null ? !this.plGu.equals(that.plGu) : that.plGu != null) return false;
		if (this.plH != null ? !this.plH.equals(that.plH) : that.plH != null) return false;
		if (this.plU != null ? !this.plU.equals(that.plU) : that.plU != null) return false;
		if (this.plT != null ? !this.plT.equals(that.plT) : that.plT != null) return false;
		if (this.fallbackUrl != null ? !this.fallbackUrl.equals(that.fallbackUrl) : that.fallbackUrl != null) return false;
		// IDENTITY stops here, so two views that differ only in article, item, resources or
		// unlisted unknown keys are equal under equals().
		if (equalityMode == EqualityMode.IDENTITY) return true;
		if (this.article != null ? !this.article.equals(that.article) : that.article != null) return false;
		// Item goes through Equality.areEqual with the same mode instead of equals, so the chosen
		// mode carries into the nested model.
		if (!Equality.areEqual(equalityMode, this.item, that.item)) return false;
		if (this.resources != null ? !this.resources.equals(that.resources) : that.resources != null) return false;
		// Outside IDENTITY the whole unknown JSON is compared, including keys not named in
		// unknownIds.
		if (!JsonComparator.areEqual(this.unknownJson, that.unknownJson, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

		return true;
	}

	/**
	 * Follows equalsWith's split between IDENTITY and other modes, using the 31 * result + h
	 * scheme with silent int overflow. Example: with every field null and no unknown ids, result
	 * stays 0 through all thirteen steps and IDENTITY returns 0.
	 */
	@Override
	public int hashWith(EqualityMode equalityMode) {
		if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
		int result = 0;
		result = 31 * result + (promptSubs != null ? promptSubs.hashCode() : 0);
		result = 31 * result + (msg != null ? msg.hashCode() : 0);
		result = 31 * result + (getItem != null ? getItem.hashCode() : 0);
		result = 31 * result + (formfactor != null ? formfactor.hashCode() : 0);
		result = 31 * result + (refresh != null ? refresh.hashCode() : 0);
		result = 31 * result + (source != null ? source.hashCode() : 0);
		result = 31 * result + (u != null ? u.hashCode() : 0);
		result = 31 * result + (plI != null ? plI.hashCode() : 0);
		result = 31 * result + (plGu != null ? plGu.hashCode() : 0);
		result = 31 * result + (plH != null ? plH.hashCode() : 0);
		result = 31 * result + (plU != null ? plU.hashCode() : 0);
		result = 31 * result + (plT != null ? plT.hashCode() : 0);
		result = 31 * result + (fallbackUrl != null ? fallbackUrl.hashCode() : 0);
		// Unknown keys contribute only when both the id list and the unknown JSON exist; a listed
		// key absent from unknownJson adds 0.
		if (unknownIds != null && unknownJson != null) {
			for (String key : this.unknownIds) {
				JsonNode field = this.unknownJson.get(key);
				result = 31 * result + (field != null ? field.hashCode() : 0);
			}
		}
		if (equalityMode == EqualityMode.IDENTITY) return result;
		result = 31 * result + (article != null ? article.hashCode() : 0);
		result = 31 * result + Equality.hash(equalityMode, item);
		result = 31 * result + (resources != null ? resources.hashCode() : 0);
		result = 31 * result + (unknownJson != null ? unknownJson.hashCode() : 0);
		return result;
	}

	/**
	 * Both equals and hashCode use IDENTITY, so hash-based collections key views on the thirteen
	 * identity fields and the listed unknown keys.
	 */
	@Override
	public boolean equals(Object other) {
		return equalsWith(EqualityMode.IDENTITY, other);
	}

	@Override
	public int hashCode() {
		return hashWith(EqualityMode.IDENTITY);
	}

	/**
	 * Uses the full toJson output, so the text includes fields and unknown keys that equals()
	 * ignores.
	 */
	@Override
	public String toString() {
		return getTypeName() + toJson().toString();
	}

	/**
	 * A parcel carries the view as its toJson text; reading parses that text and rebuilds through
	 * fromJson, so fields marked as set come back marked as set and unknown keys are kept.
	 */
	public static final Creator<ArticleView> CREATOR = new Creator<ArticleView>() {
		@Override
		public ArticleView createFromParcel(Parcel source) {
			return fromJson(JsonValues.parse(source.readString()));
		}

		@Override
		public ArticleView[] newArray(int size) {
			return new ArticleView[size];
		}
	};

	@Override
	public Parser getSpec() {
		return jsonParser;
	}

	public static final Spec spec = new Spec();

	/**
	 * Maps views to and from the positional field stream described by schema, and folds an
	 * incoming view into an existing one in merge.
	 */
	public static class Spec implements ModelMapper<ArticleView, FieldWriter, FieldReader, ObjectType> {
		final ObjectType objectType = ObjectType.ARTICLE_VIEW;

		/**
		 * Field names are listed alphabetically. read() and write() must visit the fields
		 * in exactly this order, because the reader and writer are positional.
		 */
		public final Schema schema = Schema.builder("_articleView")
			.field("_article")
			.field("_fallback_url")
			.field("_formfactor")
			.field("_getItem")
			.field("_item", "Item")
			.field("_msg")
			.field("_pl_gu")
			.field("_pl_h")
			.field("_pl_i")
			.field("_pl_t")
			.field("_pl_u")
			.field("_promptSubs")
			.field("_refresh")
			.field("_resources")
			.field("_source")
			.field("_u")
		.build();

		@Override
		public String getTypeName() {
			return "articleView";
		}

		@Override
		public Schema getSchema() {
			return schema;
		}

		@Override
		public ObjectType getObjectType() {
			return objectType;
		}

		/**
		 * Returns the builder rather than a built view, leaving the build step to the caller. When
		 * readFlag returns false the setter is not called, so that field stays unset.
		 */
		@Override
		public Builder read(FieldReader reader, ObjectType type) {
			Builder builder = new Builder();
			// Each readFlag call corresponds to the next schema field in order. Reordering these
			// lines would assign values to the wrong fields.
			if (reader.readFlag()) builder.setArticle(reader.readString());
			if (reader.readFlag()) builder.setFallbackUrl(reader.readUrl());
			// Formfactor travels as its string form in this stream and is parsed by
			// DeviceType.fromString, whereas fromJson uses DeviceType.fromJson.
			if (reader.readFlag()) builder.setFormfactor(DeviceType.fromString(reader.readString()));
			if (reader.readFlag()) builder.setGetItem(reader.readBoolean());
			// The item arrives through a callback rather than a return value, so the setter, and
			// with it the item's set flag, is applied only when the reader invokes the callback.
			if (reader.readFlag()) reader.readValue(it -> builder.setItem((Item) it));
			if (reader.readFlag()) builder.setMsg(reader.readBoolean());
			if (reader.readFlag()) builder.setPlGu(reader.readString());
			if (reader.readFlag()) builder.setPlH(reader.readString());
			if (reader.readFlag()) builder.setPlI(reader.readString());
			if (reader.readFlag()) builder.setPlT(reader.readString());
			if (reader.readFlag()) builder.setPlU(reader.readString());
			if (reader.readFlag()) builder.setPromptSubs(reader.readBoolean());
			if (reader.readFlag()) builder.setRefresh(reader.readBoolean());
			if (reader.readFlag()) builder.setResources(reader.readString());
			if (reader.readFlag()) builder.setSource(reader.readString());
			if (reader.readFlag()) builder.setU(reader.readString());
			return builder;
		}

		@Override
		public void write(FieldWriter writer, ArticleView object) {
			// The second argument tells the writer whether the field was explicitly set. It must
			// follow the same order as the schema and read().
			writer.write(object.article, object.flags.articleSet);
			writer.write(object.fallbackUrl, object.flags.fallbackUrlSet);
			writer.write(object.formfactor, object.flags.formfactorSet);
			writer.write(object.getItem, object.flags.getItemSet);
			writer.write(object.item, object.flags.itemSet);
			writer.write(object.msg, object.flags.msgSet);
			writer.write(object.plGu, object.flags.plGuSet);
			writer.write(object.plH, object.flags.plHSet);
			writer.write(object.plI, object.flags.plISet);
			writer.write(object.plT, object.flags.plTSet);
			writer.write(object.plU, object.flags.plUSet);
			writer.write(object.promptSubs, object.flags.promptSubsSet);
			writer.write(object.refresh, object.flags.refreshSet);
			writer.write(object.resources, object.flags.resourcesSet);
			writer.write(object.source, object.flags.sourceSet);
			writer.write(object.u, object.flags.uSet);
		}

		/**
		 * Extension must be non-null, since its flags are read unconditionally; base may be null
		 * for a view not seen before.
		 */
		@Override
		public ArticleView merge(ArticleView base, ArticleView extension, MergeContext context) {
			final FieldSet baseFields = base != null ? base.flags : null;
			final FieldSet extensionFields = extension.flags;

			ArticleView merged = null;

			// The merge happens for a new instance, or when any non-identity field passes
			// JsonValues.isChanged for the two sides. Identity fields are not checked here, as
			// both sides are expected to share them.
			if (baseFields == null // writing a brand new instance
				|| JsonValues.isChanged(
					baseFields.articleSet, extensionFields.articleSet,
					base.article, extension.article
				)
				|| JsonValues.isChanged(
					baseFields.itemSet, extensionFields.itemSet,
					base.item, extension.item
				)
				|| JsonValues.isChanged(
					baseFields.resourcesSet, extensionFields.resourcesSet,
					base.resources, extension.resources
				)
			) {
				if (base != null) {
					// Builder(base).copyFrom(extension) overlays only the fields extension marked
					// as set, while unknown JSON and ids are taken from extension even when null.
					// Example: base with source "x" and article "a", extension with only article
					// "b" set, gives source "x" and article "b".
					merged = new Builder(base).copyFrom(extension).build();
				} else {
					// With no base, the extension itself is the merged value and is recorded
					// as-is.
					merged = extension;
				}
				final ArticleView finalMerged = merged;
				// The context receives a writer callback rather than written output; finalMerged
				// exists because the lambda needs an effectively final variable.
				context.record(merged, getSchema(), writer -> write(writer, finalMerged));
			}

			// A view is returned only when the context lists extension as changed; if nothing was
			// merged above, the same overlay rule is applied here, and otherwise the method
			// returns null.
			if (context.changed().contains(extension)) {
				if (merged != null) return merged;
				if (base != null) return new Builder(base).copyFrom(extension).build();
				return extension;
			}

			return null;
		}
	}

	/**
	 * Wraps an inner Builder but exposes setters only for the thirteen identity fields and the
	 * unknown data, so views it builds never have article, item or resources set.
	 */
	public static class ViewBuilder implements ModelBuilder {
		private final Builder builder = new Builder();

		public ViewBuilder() {}

		public ViewBuilder(ArticleView copyFrom) {
			copyFrom(copyFrom);
		}

		/**
		 * Unlike Builder.copyFrom, this keeps only the listed unknown keys: retain() runs on a
		 * deep copy, dropping every other key without touching the source's node. If unknownIds is
		 * null or empty, no unknown JSON is copied at all.
		 */
		public ViewBuilder copyFrom(ArticleView copyFrom) {
			if (copyFrom.flags.promptSubsSet) {
				setPromptSubs(copyFrom.promptSubs);
			}
			if (copyFrom.flags.msgSet) {
				setMsg(copyFrom.msg);
			}
			if (copyFrom.flags.getItemSet) {
				setGetItem(copyFrom.getItem);
			}
			if (copyFrom.flags.formfactorSet) {
				setFormfactor(copyFrom.formfactor);
			}
			if (copyFrom.flags.refreshSet) {
				setRefresh(copyFrom.refresh);
			}
			if (copyFrom.flags.sourceSet) {
				setSource(copyFrom.source);
			}
			if (copyFrom.flags.uSet) {
				setU(copyFrom.u);
			}
			if (copyFrom.flags.plISet) {
				setPlI(copyFrom.plI);
			}
			if (copyFrom.flags.plGuSet) {
				setPlGu(copyFrom.plGu);
			}
			if (copyFrom.flags.plHSet) {
				setPlH(copyFrom.plH);
			}
			if (copyFrom.flags.plUSet) {
				setPlU(copyFrom.plU);
			}
			if (copyFrom.flags.plTSet) {
				setPlT(copyFrom.plT);
			}
			if (copyFrom.flags.fallbackUrlSet) {
				setFallbackUrl(copyFrom.fallbackUrl);
			}
			setUnknownIds(copyFrom.unknownIds);
			if (builder.unknownIds != null && !builder.unknownIds.isEmpty() && copyFrom.unknownJson != null) {
				setUnknownJson(
					copyFrom.unknownJson.deepCopy().retain(builder.unknownIds));
			}
			return this;
		}

		public ViewBuilder setPromptSubs(Boolean promptSubs) {
			builder.setPromptSubs(promptSubs);
			return this;
		}

		public ViewBuilder setMsg(Boolean msg) {
			builder.setMsg(msg);
			return this;
		}

		public ViewBuilder setGetItem(Boolean getItem) {
			builder.setGetItem(getItem);
			return this;
		}

		public ViewBuilder setFormfactor(DeviceType formfactor) {
			builder.setFormfactor(formfactor);
			return this;
		}

		public ViewBuilder setRefresh(Boolean refresh) {
			builder.setRefresh(refresh);
			return this;
		}

		public ViewBuilder setSource(String source) {
			builder.setSource(source);
			return this;
		}

		public ViewBuilder setU(String u) {
			builder.setU(u);
			return this;
		}

		public ViewBuilder setPlI(String plI) {
			builder.setPlI(plI);
			return this;
		}

		public ViewBuilder setPlGu(String plGu) {
			builder.setPlGu(plGu);
			return this;
		}

		public ViewBuilder setPlH(String plH) {
			builder.setPlH(plH);
			return this;
		}

		public ViewBuilder setPlU(String plU) {
			builder.setPlU(plU);
			return this;
		}

		public ViewBuilder setPlT(String plT) {
			builder.setPlT(plT);
			return this;
		}

		public ViewBuilder setFallbackUrl(Url fallbackUrl) {
			builder.setFallbackUrl(fallbackUrl);
			return this;
		}

		public ViewBuilder setUnknownJson(ObjectNode unknownJson) {
			builder.setUnknownJson(unknownJson);
			return this;
		}

		public ViewBuilder setUnknownIds(List<String> unknownIds) {
			builder.setUnknownIds(unknownIds);
			return this;
		}

		public ArticleView build() {
			return builder.build();
		}

		@Override
		public Model buildAsNode() {
			return build();
		}
	}

	/**
	 * Mutable and reusable: each setter records its flag in a FieldSetBuilder, and build() may be
	 * called repeatedly, each call capturing the flags set so far.
	 */
	public static class Builder implements ModelBuilder {
		private FieldSetBuilder flags = new FieldSetBuilder();

		protected Boolean promptSubs;
		protected Boolean msg;
		protected Boolean getItem;
		protected DeviceType formfactor;
		protected Boolean refresh;
		protected String source;
		protected String u;
		protected String plI;
		protected String plGu;
		protected String plH;
		protected String plU;
		protected String plT;
		protected Url fallbackUrl;
		protected String article;
		protected Item item;
		protected String resources;
		private ObjectNode unknownJson;
		private List<String> unknownIds;

		public Builder() {}

		public Builder(ArticleView copyFrom) {
			copyFrom(copyFrom);
		}

		/**
		 * Copies only fields marked as set on the source, so calling it on a builder that already
		 * holds values overlays them. UnknownJson and unknownIds are always replaced, with null if
		 * the source has none.
		 */
		public Builder copyFrom(ArticleView copyFrom) {
			if (copyFrom.flags.promptSubsSet) {
				setPromptSubs(copyFrom.promptSubs);
			}
			if (copyFrom.flags.msgSet) {
				setMsg(copyFrom.msg);
			}
			if (copyFrom.flags.getItemSet) {
				setGetItem(copyFrom.getItem);
			}
			if (copyFrom.flags.formfactorSet) {
				setFormfactor(copyFrom.formfactor);
			}
			if (copyFrom.flags.refreshSet) {
				setRefresh(copyFrom.refresh);
			}
			if (copyFrom.flags.sourceSet) {
				setSource(copyFrom.source);
			}
			if (copyFrom.flags.uSet) {
				setU(copyFrom.u);
			}
			if (copyFrom.flags.plISet) {
				setPlI(copyFrom.plI);
			}
			if (copyFrom.flags.plGuSet) {
				setPlGu(copyFrom.plGu);
			}
			if (copyFrom.flags.plHSet) {
				setPlH(copyFrom.plH);
			}
			if (copyFrom.flags.plUSet) {
				setPlU(copyFrom.plU);
			}
			if (copyFrom.flags.plTSet) {
				setPlT(copyFrom.plT);
			}
			if (copyFrom.flags.fallbackUrlSet) {
				setFallbackUrl(copyFrom.fallbackUrl);
			}
			if (copyFrom.flags.articleSet) {
				setArticle(copyFrom.article);
			}
			if (copyFrom.flags.itemSet) {
				setItem(copyFrom.item);
			}
			if (copyFrom.flags.resourcesSet) {
				setResources(copyFrom.resources);
			}
			setUnknownJson(copyFrom.unknownJson);
			setUnknownIds(copyFrom.unknownIds);
			return this;
		}

		/**
		 * Every setter marks its field as set even for a null argument, which is how a field
		 * explicitly set to null differs from one never touched.
		 */
		public Builder setPromptSubs(Boolean promptSubs) {
			this.flags.promptSubsSet = true;
			this.promptSubs = JsonValues.copy(promptSubs);
			return this;
		}

		public Builder setMsg(Boolean msg) {
			this.flags.msgSet = true;
			this.msg = JsonValues.copy(msg);
			return this;
		}

		public Builder setGetItem(Boolean getItem) {
			this.flags.getItemSet = true;
			this.getItem = JsonValues.copy(getItem);
			return this;
		}

		public Builder setFormfactor(DeviceType formfactor) {
			this.flags.formfactorSet = true;
			this.formfactor = (DeviceType) JsonValues.copy(formfactor);
			return this;
		}

		public Builder setRefresh(Boolean refresh) {
			this.flags.refreshSet = true;
			this.refresh = JsonValues.copy(refresh);
			return this;
		}

		public Builder setSource(String source) {
			this.flags.sourceSet = true;
			this.source = JsonValues.copy(source);
			return this;
		}

		public Builder setU(String u) {
			this.flags.uSet = true;
			this.u = JsonValues.copy(u);
			return this;
		}

		public Builder setPlI(String plI) {
			this.flags.plISet = true;
			this.plI = JsonValues.copy(plI);
			return this;
		}

		public Builder setPlGu(String plGu) {
			this.flags.plGuSet = true;
			this.plGu = JsonValues.copy(plGu);
			return this;
		}

		public Builder setPlH(String plH) {
			this.flags.plHSet = true;
			this.plH = JsonValues.copy(plH);
			return this;
		}

		public Builder setPlU(String plU) {
			this.flags.plUSet = true;
			this.plU = JsonValues.copy(plU);
			return this;
		}

		public Builder setPlT(String plT) {
			this.flags.plTSet = true;
			this.plT = JsonValues.copy(plT);
			return this;
		}

		public Builder setFallbackUrl(Url fallbackUrl) {
			this.flags.fallbackUrlSet = true;
			this.fallbackUrl = JsonValues.copy(fallbackUrl);
			return this;
		}

		public Builder setArticle(String article) {
			this.flags.articleSet = true;
			this.article = JsonValues.copy(article);
			return this;
		}

		public Builder setItem(Item item) {
			this.flags.itemSet = true;
			this.item = JsonValues.copy(item);
			return this;
		}

		public Builder setResources(String resources) {
			this.flags.resourcesSet = true;
			this.resources = JsonValues.copy(resources);
			return this;
		}

		/**
		 * Unlike the field setters, the two unknown-data setters change no flag and store the
		 * reference they are given; the constructor then passes them through JsonValues.copyNode
		 * and JsonValues.copy.
		 */
		public Builder setUnknownJson(ObjectNode unknownJson) {
			this.unknownJson = unknownJson;
			return this;
		}

		public Builder setUnknownIds(List<String> unknownIds) {
			this.unknownIds = unknownIds;
			return this;
		}

		/**
		 * new FieldSet(flags) snapshots the current booleans, so later setter calls on this
		 * builder do not change the flags of a view already built.
		 */
		public ArticleView build() {
			return new ArticleView(this, new FieldSet(flags));
		}

		@Override
		public Model buildAsNode() {
			return build();
		}
	}

	/** Fields that the caller explicitly set. */
	public static class FieldSet {
		/**
		 * Fixed at build time; each is true only if the matching Builder setter was called,
		 * whatever value was passed.
		 */
		public final boolean promptSubsSet;
		public final boolean msgSet;
		public final boolean getItemSet;
		public final boolean formfactorSet;
		public final boolean refreshSet;
		public final boolean sourceSet;
		public final boolean uSet;
		public final boolean plISet;
		public final boolean plGuSet;
		public final boolean plHSet;
		public final boolean plUSet;
		public final boolean plTSet;
		public final boolean fallbackUrlSet;
		public final boolean articleSet;
		public final boolean itemSet;
		public final boolean resourcesSet;

		/**
		 * Private, so in the shown code FieldSet instances are created only by Builder.build.
		 */
		private FieldSet(FieldSetBuilder builder) {
			promptSubsSet = builder.promptSubsSet;
			msgSet = builder.msgSet;
			getItemSet = builder.getItemSet;
			formfactorSet = builder.formfactorSet;
			refreshSet = builder.refreshSet;
			sourceSet = builder.sourceSet;
			uSet = builder.uSet;
			plISet = builder.plISet;
			plGuSet = builder.plGuSet;
			plHSet = builder.plHSet;
			plUSet = builder.plUSet;
			plTSet = builder.plTSet;
			fallbackUrlSet = builder.fallbackUrlSet;
			articleSet = builder.articleSet;
			itemSet = builder.itemSet;
			resourcesSet = builder.resourcesSet;
		}
	}

	/** Collects which fields were set while building. */
	private static class FieldSetBuilder {
		/**
		 * All start false, the Java default, so a fresh Builder has no fields set.
		 */
		private boolean promptSubsSet;
		private boolean msgSet;
		private boolean getItemSet;
		private boolean formfactorSet;
		private boolean refreshSet;
		private boolean sourceSet;
		private boolean uSet;
		private boolean plISet;
		private boolean plGuSet;
		private boolean plHSet;
		private boolean plUSet;
		private boolean plTSet;
		private boolean fallbackUrlSet;
		private boolean articleSet;
		private boolean itemSet;
		private boolean resourcesSet;
	}

	/**
	 * Returns 0, meaning no special objects such as file descriptors; the parcel holds only a
	 * string.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is not consulted; the whole view goes out as its toJson text, which
		// CREATOR reads back.
		dest.writeString(toJson().toString());
	}
}
