/*
 * Models one text value held in up to sixteen locales and converts it between a JSON object keyed
 * by locale tag, an Android Parcel and a field-level codec. Instances are immutable and are built
 * only through the nested builder, whose setters record in a pending-flags object which locales
 * were explicitly set; build() freezes those flags into the public flags object. fromJson removes
 * each known locale key and "_unknownIds" from a deep copy and keeps any leftover keys as extra;
 * toJson writes back only the flagged locales, then extra and the unknown-id list. Equality and
 * hashing use locale values, extra, and the extra entries named by unknown ids, but not the flags.
 * The converter writes and reads locales in alphabetical tag order, so its two methods must stay
 * in step.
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
import com.garlelio.sdk2.api.model.Model.EqualityMode;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.ModelTraversal;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.spec.Codec;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the NodeAction and Authenticated contracts with fixed values: no identity, an auth type
 * of NONE, no implicit values and no visitor callbacks.
 */
public class LocalizedString implements Parcelable, NodeAction, Authenticated {

	/**
	 * Parser returned by getParser; it is fromJson itself, so a Java null or JSON null node yields
	 * null rather than an instance.
	 */
	public static final Parser<LocalizedString> factory = LocalizedString::fromJson;

    /**
     * Rebuilds instances from a Parcel filled by writeToParcel, which stores the whole object as
     * one JSON string, so reading it back goes through the same fromJson path as any other JSON
     * input.
     */
    public static final Creator<LocalizedString> CREATOR = new Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return arrayOf(size);
        }

        private LocalizedString[] arrayOf(int size) {
            return new LocalizedString[size];
        }

        private LocalizedString fromParcel(Parcel in) {
            return LocalizedString.fromJson(JsonValues.parse(in.readString()));
        }
    };

    /**
     * Shared codec instance; the converter class has no fields, so one instance serves all
     * callers.
     */
    public static final LocalizedStringConverter converter = new LocalizedStringConverter();

	/**
	 * Per-locale record of whether the builder's setter was called; toJson and the converter use
	 * it to decide whether a locale is emitted, whether or not its value is null.
	 */
	public final LocalizedStringFlags flags;
	public final String enUs;
	public final String frFr;
	public final String itIt;
	public final String ruRu;
	public final String esEs;
	public final String frCa;
	public final String deDe;
	public final String jaJp;
	public final String esLa;
	public final String zhCn;
	public final String zhTw;
	public final String ptPt;
	public final String ptBr;
	public final String plPl;
	public final String koKr;
	public final String nlNl;

	/**
	 * JSON keys that fromJson did not recognise, or a node set directly on the builder; fromJson
	 * leaves it null when nothing was left over, never an empty object.
	 */
	private final ObjectNode extra;
	/**
	 * Keys read from the "_unknownIds" entry; equality and hashing use them to select entries of
	 * extra.
	 */
	private final List<String> unknownIds;

	/**
	 * Called only by the builder, with flags already frozen from its pending state, so later
	 * builder changes never reach this instance's flags.
	 */
	private LocalizedString(LocalizedString.LocalizedStringBuilder builder, LocalizedStringFlags flags) {
		this.flags = flags;
		this.enUs = JsonValues.copy(builder.enUs);
		this.frFr = JsonValues.copy(builder.frFr);
		this.itIt = JsonValues.copy(builder.itIt);
		this.ruRu = JsonValues.copy(builder.ruRu);
		this.esEs = JsonValues.copy(builder.esEs);
		this.frCa = JsonValues.copy(builder.frCa);
		this.deDe = JsonValues.copy(builder.deDe);
		this.jaJp = JsonValues.copy(builder.jaJp);
		this.esLa = JsonValues.copy(builder.esLa);
		this.zhCn = JsonValues.copy(builder.zhCn);
		this.zhTw = JsonValues.copy(builder.zhTw);
		this.ptPt = JsonValues.copy(builder.ptPt);
		this.ptBr = JsonValues.copy(builder.ptBr);
		this.plPl = JsonValues.copy(builder.plPl);
		this.koKr = JsonValues.copy(builder.koKr);
		this.nlNl = JsonValues.copy(builder.nlNl);
		this.extra = JsonValues.copyNode(builder.extra, new String[0]);
		this.unknownIds = JsonValues.copy(builder.unknownIds);
	}

	/**
	 * Works on a deep copy because each recognised key is removed as it is read, which leaves the
	 * caller's node unchanged. A node that is not an ObjectNode fails the cast with
	 * ClassCastException. Example: {"en-US":"Hi","x":1} sets enUs and its flag, and {"x":1} is
	 * left over as extra.
	 */
	public static LocalizedString fromJson(JsonNode __node) {
		if (__node == null || __node.isNull()) return null;
		ObjectNode __objectNode = ((ObjectNode) __node).deepCopy();
		LocalizedString.LocalizedStringBuilder builder = new LocalizedString.LocalizedStringBuilder();
		// remove returns the stored value node, so a key that is present with a JSON null value
		// still calls the setter and sets the flag; only an absent key leaves the locale
		// unflagged.
		__node = __objectNode.remove("en-US");
		if (__node != null) {
			builder.setEnUs(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("fr-FR");
		if (__node != null) {
			builder.setFrFr(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("it-IT");
		if (__node != null) {
			builder.setItIt(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("ru-RU");
		if (__node != null) {
			builder.setRuRu(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("es-ES");
		if (__node != null) {
			builder.setEsEs(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("fr-CA");
		if (__node != null) {
			builder.setFrCa(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("de-DE");
		if (__node != null) {
			builder.setDeDe(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("ja-JP");
		if (__node != null) {
			builder.setJaJp(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("es-LA");
		if (__node != null) {
			builder.setEsLa(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("zh-CN");
		if (__node != null) {
			builder.setZhCn(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("zh-TW");
		if (__node != null) {
			builder.setZhTw(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("pt-PT");
		if (__node != null) {
			builder.setPtPt(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("pt-BR");
		if (__node != null) {
			builder.setPtBr(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("pl-PL");
		if (__node != null) {
			builder.setPlPl(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("ko-KR");
		if (__node != null) {
			builder.setKoKr(JsonValues.asString(__node));
		}
		__node = __objectNode.remove("nl-NL");
		if (__node != null) {
			builder.setNlNl(JsonValues.asString(__node));
		}
        // Removed before the leftover check, so the unknown-id list itself never ends up in extra.
        builder.setUnknownIds(JsonValues.readList(__objectNode.remove("_unknownIds"), JsonValues.STRING_PARSER));
		// Whatever keys remain unrecognized are kept as extra
		if (__objectNode.size() > 0) {
			builder.setExtra(__objectNode);
		}
		return builder.build();
	}


	/**
	 * Locales are written in alphabetical tag order and only when flagged, so a locale set to null
	 * on the builder still produces its key. extra is merged afterwards, so an extra key equal to
	 * a locale tag replaces that locale's value; fromJson never produces that overlap, because it
	 * removes those tags first.
	 */
	@Override
	public ObjectNode toJson() {
		ObjectNode __node = JsonValues.OBJECT_MAPPER.createObjectNode();
		if (flags.deDe) __node.put("de-DE", JsonValues.toJsonValue(deDe));
		if (flags.enUs) __node.put("en-US", JsonValues.toJsonValue(enUs));
		if (flags.esEs) __node.put("es-ES", JsonValues.toJsonValue(esEs));
		if (flags.esLa) __node.put("es-LA", JsonValues.toJsonValue(esLa));
		if (flags.frCa) __node.put("fr-CA", JsonValues.toJsonValue(frCa));
		if (flags.frFr) __node.put("fr-FR", JsonValues.toJsonValue(frFr));
		if (flags.itIt) __node.put("it-IT", JsonValues.toJsonValue(itIt));
		if (flags.jaJp) __node.put("ja-JP", JsonValues.toJsonValue(jaJp));
		if (flags.koKr) __node.put("ko-KR", JsonValues.toJsonValue(koKr));
		if (flags.nlNl) __node.put("nl-NL", JsonValues.toJsonValue(nlNl));
		if (flags.plPl) __node.put("pl-PL", JsonValues.toJsonValue(plPl));
		if (flags.ptBr) __node.put("pt-BR", JsonValues.toJsonValue(ptBr));
		if (flags.ptPt) __node.put("pt-PT", JsonValues.toJsonValue(ptPt));
		if (flags.ruRu) __node.put("ru-RU", JsonValues.toJsonValue(ruRu));
		if (flags.zhCn) __node.put("zh-CN", JsonValues.toJsonValue(zhCn));
		if (flags.zhTw) __node.put("zh-TW", JsonValues.toJsonValue(zhTw));
		if (extra != null) {
			__node.putAll(extra);
		}
        // Written after extra, so the list reaches the output and the next fromJson can read it
        // back.
        JsonValues.put(__node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
		return __node;
	}

	@Override
	public String idString() {
		return "LocalizedString" + JsonValues.OBJECT_MAPPER.createObjectNode().toString();
	}

	@Override
	public String typeName() {
		return "LocalizedString";
	}

	/**
	 * Serialises through toJson on every call, so the cost grows with the number of flagged
	 * locales and extra entries.
	 */
	@Override
	public String toString() {
		return typeName() + this.toJson().toString();
	}

	@Override
	public int hashCode() {
		return hash(EqualityMode.IDENTITY);
	}

	/**
	 * Folds values with the usual 31 * result step: first the extra entries named by unknownIds,
	 * in list order, then the sixteen locales in declaration order, then extra as a whole. Flags
	 * are not included, so an unset locale and one set to null hash alike. Example: with every
	 * field null, the result stays 0.
	 */
	@Override
	public int hash(EqualityMode mode) {
		// A null mode is treated as IDENTITY, the same mode hashCode passes in.
		if (mode == null) {
			mode = EqualityMode.IDENTITY;
		}

		int result = 0;
		EqualityMode underlyingMode = mode == EqualityMode.IDENTITY ? EqualityMode.STATE : mode;

        // Runs only when both the id list and extra exist; a listed id with no entry in extra adds
        // 0, so the result is still multiplied by 31.
        if (unknownIds != null && extra != null) {
            for (String key : unknownIds) {
                JsonNode node = extra.get(key);
                result = 31 * result + (node != null ? node.hashCode() : 0);
            }
        }

		result = 31 * result + (enUs != null ? enUs.hashCode() : 0);
		result = 31 * result + (frFr != null ? frFr.hashCode() : 0);
		result = 31 * result + (itIt != null ? itIt.hashCode() : 0);
		result = 31 * result + (ruRu != null ? ruRu.hashCode() : 0);
		result = 31 * result + (esEs != null ? esEs.hashCode() : 0);
		result = 31 * result + (frCa != null ? frCa.hashCode() : 0);
		result = 31 * result + (deDe != null ? deDe.hashCode() : 0);
		result = 31 * result + (jaJp != null ? jaJp.hashCode() : 0);
		result = 31 * result + (esLa != null ? esLa.hashCode() : 0);
		result = 31 * result + (zhCn != null ? zhCn.hashCode() : 0);
		result = 31 * result + (zhTw != null ? zhTw.hashCode() : 0);
		result = 31 * result + (ptPt != null ? ptPt.hashCode() : 0);
		result = 31 * result + (ptBr != null ? ptBr.hashCode() : 0);
		result = 31 * result + (plPl != null ? plPl.hashCode() : 0);
		result = 31 * result + (koKr != null ? koKr.hashCode() : 0);
		result = 31 * result + (nlNl != null ? nlNl.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		return isEqual(EqualityMode.IDENTITY, obj);
	}
	
	/**
	 * Uses getClass, so an instance of a subclass never equals a LocalizedString. Flags are not
	 * compared, which matches hash.
	 */
	@Override
	public boolean isEqual(EqualityMode mode, Object obj) {
		if (mode == null) {
			mode = EqualityMode.IDENTITY;
		}

		EqualityMode underlyingMode = mode == EqualityMode.IDENTITY ? EqualityMode.STATE : mode;
			
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		
		LocalizedString o = (LocalizedString) obj;

        // Values of unknown ids are compared by their entries in extra
        if (unknownIds != null || o.unknownIds != null) {
            // The union of both lists, so an id that only one side knows is still checked.
            // Example: ["a"] and ["b"] give {"a","b"}, and each key is looked up in both extras; a
            // side without that entry, or without any extra, supplies null.
            final Set<String> allUnknownIds = new HashSet<>();
            if (unknownIds != null) {
                allUnknownIds.addAll(unknownIds);
            }
            if (o.unknownIds != null) {
                allUnknownIds.addAll(o.unknownIds);
            }

            for (String key : allUnknownIds) {
                JsonNode node = this.extra != null ? this.extra.get(key) : null;
                JsonNode oNode = o.extra != null ? o.extra.get(key) : null;
                if (!JsonComparator.areEqual(node, oNode, JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }

		// Locales are compared in declaration order with null-safe String.equals, and the first
		// mismatch returns false.
		if (enUs != null ? !enUs.equals(o.enUs) : o.enUs != null) return false;
		if (frFr != null ? !frFr.equals(o.frFr) : o.frFr != null) return false;
		if (itIt != null ? !itIt.equals(o.itIt) : o.itIt != null) return false;
		if (ruRu != null ? !ruRu.equals(o.ruRu) : o.ruRu != null) return false;
		if (esEs != null ? !esEs.equals(o.esEs) : o.esEs != null) return false;
		if (frCa != null ? !frCa.equals(o.frCa) : o.frCa != null) return false;
		if (deDe != null ? !deDe.equals(o.deDe) : o.deDe != null) return false;
		if (jaJp != null ? !jaJp.equals(o.jaJp) : o.jaJp != null) return false;
		if (esLa != null ? !esLa.equals(o.esLa) : o.esLa != null) return false;
		if (zhCn != null ? !zhCn.equals(o.zhCn) : o.zhCn != null) return false;
		if (zhTw != null ? !zhTw.equals(o.zhTw) : o.zhTw != null) return false;
		if (ptPt != null ? !ptPt.equals(o.ptPt) : o.ptPt != null) return false;
		if (ptBr != null ? !ptBr.equals(o.ptBr) : o.ptBr != null) return false;
		if (plPl != null ? !plPl.equals(o.plPl) : o.plPl != null) return false;
		if (koKr != null ? !koKr.equals(o.koKr) : o.koKr != null) return false;
		if (nlNl != null ? !nlNl.equals(o.nlNl) : o.nlNl != null) return false;
		// The whole extra object is compared last, with the same comparison mode used for the
		// unknown-id entries.
		if (!JsonComparator.areEqual(extra, o.extra, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
		return true;
	}

	@Override
	public Parser getParser() {
		return factory;
	}

	/**
	 * Returns a deep copy, so callers cannot alter this instance's extra; null when fromJson found
	 * no leftover keys.
	 */
	@Override
	public ObjectNode getNode() {
		return extra != null ? extra.deepCopy() : null;
	}

	public LocalizedString resolve(Model context) {
		return null;
	}

	public LocalizedString resolved() {
		return null;
	}

	@Override
	public Model resolveModel(Model context) {
		return resolve(context);
	}

	@Override
	public Model resolvedModel() {
		return resolved();
	}

	@Override
	public boolean hasIdentity() {
		return false;
	}

	@Override
	public Authenticated.AuthType getAuthType() {
		return Authenticated.AuthType.NONE;
	}

	/**
	 * Returns the stored list itself; no copy is made here.
	 */
	@Override
	public List<String> getUnknowns() {
		return unknownIds;
	}

	/**
	 * Builds a new empty map on each call; nothing in this type supplies implicit values.
	 */
	@Override
	public Map<String, Object> getImplicits() {
		final Map<String, Object> implicits = new HashMap<>();
		return implicits;
	}

	@Override
	public void accept(ModelTraversal.Visitor visitor) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is not used. The whole object travels as its JSON text, so flagged
	 * locales, extra and unknown ids all come back through CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toString());
	}

	/**
	 * Field-level codec. read returns a builder rather than a finished instance, so the caller
	 * decides when to call build.
	 */
	public static class LocalizedStringConverter implements Codec<LocalizedString, FieldWriter, FieldReader, ObjectType> {

		@Override
		public void write(FieldWriter writer, LocalizedString object) {
			write(writer, object, true);
		}

		/**
		 * For a non-null object, each locale is written with its flag in alphabetical locale
		 * order. This order is not the order the fields are declared in. read() reads the values
		 * back in this exact order, so any change to either method must be made to both.
		 */
		public void write(FieldWriter writer, LocalizedString object, boolean present) {
			// When present is false, a single int is written and no locale data follows.
			if (!present) {
				writer.writeInt(17);
			} else if (object == null) {
				// A null object is passed to the writer with true, and nothing else follows, so no
				// locale fields are written.
				writer.write(object, true);
			} else {
				// Every locale is handed to the writer with its flag, unflagged ones included;
				// read() consumes one flag per locale and reads a string only when that flag is
				// true.
				writer.write(object, true);
				writer.write(object.deDe, object.flags.deDe);
				writer.write(object.enUs, object.flags.enUs);
				writer.write(object.esEs, object.flags.esEs);
				writer.write(object.esLa, object.flags.esLa);
				writer.write(object.frCa, object.flags.frCa);
				writer.write(object.frFr, object.flags.frFr);
				writer.write(object.itIt, object.flags.itIt);
				writer.write(object.jaJp, object.flags.jaJp);
				writer.write(object.koKr, object.flags.koKr);
				writer.write(object.nlNl, object.flags.nlNl);
				writer.write(object.plPl, object.flags.plPl);
				writer.write(object.ptBr, object.flags.ptBr);
				writer.write(object.ptPt, object.flags.ptPt);
				writer.write(object.ruRu, object.flags.ruRu);
				writer.write(object.zhCn, object.flags.zhCn);
				writer.write(object.zhTw, object.flags.zhTw);
			}
		}

		/**
		 * Sets only the locales whose flag is true, so the builder's pending flags match the
		 * written ones. extra and unknownIds are never set here and stay null in the built object.
		 */
		@Override
		public LocalizedString.LocalizedStringBuilder read(FieldReader reader, ObjectType type) {
			LocalizedString.LocalizedStringBuilder builder = new LocalizedString.LocalizedStringBuilder();
			if (reader.readFlag()) {
				builder.setDeDe(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setEnUs(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setEsEs(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setEsLa(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setFrCa(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setFrFr(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setItIt(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setJaJp(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setKoKr(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setNlNl(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setPlPl(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setPtBr(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setPtPt(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setRuRu(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setZhCn(reader.readString());
			}
			if (reader.readFlag()) {
				builder.setZhTw(reader.readString());
			}
			return builder;
		}

	}
	
	/**
	 * Mutable and reusable: each build() copies the current pending flags into a new immutable
	 * flags object, so setter calls made after a build never change instances already built.
	 */
	public static class LocalizedStringBuilder implements ModelBuilder {
		/**
		 * Tracks which setters have been called. This builder never clears a flag, so calling a
		 * setter again only replaces the value.
		 */
		private LocalizedStringPendingFlags pendingFlags = new LocalizedStringPendingFlags();
		protected String enUs;
		protected String frFr;
		protected String itIt;
		protected String ruRu;
		protected String esEs;
		protected String frCa;
		protected String deDe;
		protected String jaJp;
		protected String esLa;
		protected String zhCn;
		protected String zhTw;
		protected String ptPt;
		protected String ptBr;
		protected String plPl;
		protected String koKr;
		protected String nlNl;
		private ObjectNode extra;
		private List<String> unknownIds;
		/**
		 * Like every locale setter, this marks the locale as present even when the value is null,
		 * which makes toJson and the converter emit it.
		 */
		public LocalizedString.LocalizedStringBuilder setEnUs(String enUs) {
			pendingFlags.enUs = true;
			this.enUs = JsonValues.copy(enUs);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setFrFr(String frFr) {
			pendingFlags.frFr = true;
			this.frFr = JsonValues.copy(frFr);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setItIt(String itIt) {
			pendingFlags.itIt = true;
			this.itIt = JsonValues.copy(itIt);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setRuRu(String ruRu) {
			pendingFlags.ruRu = true;
			this.ruRu = JsonValues.copy(ruRu);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setEsEs(String esEs) {
			pendingFlags.esEs = true;
			this.esEs = JsonValues.copy(esEs);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setFrCa(String frCa) {
			pendingFlags.frCa = true;
			this.frCa = JsonValues.copy(frCa);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setDeDe(String deDe) {
			pendingFlags.deDe = true;
			this.deDe = JsonValues.copy(deDe);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setJaJp(String jaJp) {
			pendingFlags.jaJp = true;
			this.jaJp = JsonValues.copy(jaJp);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setEsLa(String esLa) {
			pendingFlags.esLa = true;
			this.esLa = JsonValues.copy(esLa);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setZhCn(String zhCn) {
			pendingFlags.zhCn = true;
			this.zhCn = JsonValues.copy(zhCn);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setZhTw(String zhTw) {
			pendingFlags.zhTw = true;
			this.zhTw = JsonValues.copy(zhTw);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setPtPt(String ptPt) {
			pendingFlags.ptPt = true;
			this.ptPt = JsonValues.copy(ptPt);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setPtBr(String ptBr) {
			pendingFlags.ptBr = true;
			this.ptBr = JsonValues.copy(ptBr);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setPlPl(String plPl) {
			pendingFlags.plPl = true;
			this.plPl = JsonValues.copy(plPl);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setKoKr(String koKr) {
			pendingFlags.koKr = true;
			this.koKr = JsonValues.copy(koKr);
			return this;
		}

		public LocalizedString.LocalizedStringBuilder setNlNl(String nlNl) {
			pendingFlags.nlNl = true;
			this.nlNl = JsonValues.copy(nlNl);
			return this;
		}

		/**
		 * Stores the reference as given. The copy is taken only when build() runs, so changes made
		 * to the node before then are seen by the built object.
		 */
		public LocalizedString.LocalizedStringBuilder setExtra(ObjectNode node) {
			this.extra = node;
			return this;
		}

        /**
         * Stores the reference as given, like setExtra; the constructor copies it only when
         * build() runs.
         */
        public LocalizedString.LocalizedStringBuilder setUnknownIds(List<String> ids) {
            this.unknownIds = ids;
            return this;
        }

		public LocalizedString build() {
			return new LocalizedString(this, new LocalizedStringFlags(pendingFlags));
		}

		@Override
		public Model buildModel() {
			return build();
		}

	}
	
	/**
	 * Private mutable counterpart of LocalizedStringFlags, written only by the builder's setters;
	 * every flag starts false.
	 */
	private static class LocalizedStringPendingFlags  {
		private boolean enUs;
		private boolean frFr;
		private boolean itIt;
		private boolean ruRu;
		private boolean esEs;
		private boolean frCa;
		private boolean deDe;
		private boolean jaJp;
		private boolean esLa;
		private boolean zhCn;
		private boolean zhTw;
		private boolean ptPt;
		private boolean ptBr;
		private boolean plPl;
		private boolean koKr;
		private boolean nlNl;
	}
	
	/**
	 * Immutable snapshot of the pending flags with public read access. Its constructor is private,
	 * so instances come only from LocalizedStringBuilder.build.
	 */
	public static class LocalizedStringFlags  {
		public final boolean enUs;
		public final boolean frFr;
		public final boolean itIt;
		public final boolean ruRu;
		public final boolean esEs;
		public final boolean frCa;
		public final boolean deDe;
		public final boolean jaJp;
		public final boolean esLa;
		public final boolean zhCn;
		public final boolean zhTw;
		public final boolean ptPt;
		public final boolean ptBr;
		public final boolean plPl;
		public final boolean koKr;
		public final boolean nlNl;

		private LocalizedStringFlags(LocalizedString.LocalizedStringPendingFlags pending) {
			this.enUs = pending.enUs;
			this.frFr = pending.frFr;
			this.itIt = pending.itIt;
			this.ruRu = pending.ruRu;
			this.esEs = pending.esEs;
			this.frCa = pending.frCa;
			this.deDe = pending.deDe;
			this.jaJp = pending.jaJp;
			this.esLa = pending.esLa;
			this.zhCn = pending.zhCn;
			this.zhTw = pending.zhTw;
			this.ptPt = pending.ptPt;
			this.ptBr = pending.ptBr;
			this.plPl = pending.plPl;
			this.koKr = pending.koKr;
			this.nlNl = pending.nlNl;
		}
	}
}
