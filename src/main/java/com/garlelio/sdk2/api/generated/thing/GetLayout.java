/*
 * Holds a layout query (screen location, query text, force follow type and a fixed version "5")
 * together with the layouts and default layout returned for it, and converts it to and from JSON,
 * a Parcel and a field-stream schema. Instances come only from GetLayoutBuilder, whose setters
 * flag each property in a presence record; toJson, getKey, write and the copy builders read those
 * flags so that only properties that were set are emitted or copied. fromJson strips known keys
 * from a deep copy of the input and keeps the leftovers as extra nodes, and the names listed under
 * _unknownIds decide which of those leftovers count in identity equality and hashing.
 * GetLayoutSchema describes the flattened field layout and merges an old instance with a fresh
 * one, recording the changes in a MergeContext.
 */
package com.garlelio.sdk2.api.generated.thing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.generated.enums.ScreenLocation;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.sdk2.api.model.spec.ModelMapper;
import com.garlelio.sdk2.api.model.spec.Schema;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;
import com.garlelio.sdk2.api.model.spec.objecttype.ObjectType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The getLayout request and the layouts it returns.
 */
public class GetLayout implements Parcelable,NodeAction,com.garlelio.sdk2.api.Authenticated {


    /**
     * The screen location the layouts are requested for
     */
    public final com.garlelio.sdk2.api.generated.enums.ScreenLocation type;

    /**
     * The search query
     */
    public final String query;

    /**
     * The force follow type
     */
    public final String forceFollowType;

    /**
     * The version of the API being requested: 5
     */
    public final String version;

    /**
     * Read from the JSON key "layouts" and left out of the identity key, so two instances with the
     * same query but different results still match in IDENTITY mode.
     */
    public final List<Layout> layouts;

    /**
     * Read from and written to the JSON key "default", not "defaultLayout"; its presence flag is
     * hasDefault.
     */
    public final Layout defaultLayout;

    /**
     * Properties left over after fromJson removed every known key, or null when nothing was left.
     * toJson writes them back, so unrecognised server data survives a JSON or Parcel round trip.
     */
    private final ObjectNode extraNodes;

    /**
     * Names taken from the "_unknownIds" array. Only the extra nodes with these names take part in
     * identity hashing and equality; any other extras count only in the non-identity modes.
     */
    private final List<String> unknownIds;

    /**
     * Schema and merge support for GetLayout.
     */
    public final static GetLayoutSchema SCHEMA = new GetLayoutSchema();

    /**
     * Parser for GetLayout instances.
     */
    public final static Parser<GetLayout> FACTORY = (n) -> {
        // Delegates to fromJson, so a null or JSON-null node yields null rather than an instance.
        return GetLayout.fromJson(n);
    };

    /**
     * Parses a JSON node into a GetLayout, keeping any remaining properties as extra nodes.
     * 
     * @param node  A JSON node containing the definition of a GetLayout, or null
     * @return      The parsed instance or null if node was null
     */
    public static GetLayout fromJson(JsonNode node) {
        // Both a missing node and an explicit JSON null give null, so callers can pass an absent
        // property straight through.
        if ((node == null)||node.isNull()) {
            return null;
        }
        // The cast throws ClassCastException for a non-object node such as an array. The deep copy
        // matters because every known key is removed from n below, and whatever remains becomes
        // the extra nodes; without the copy the caller's node would be emptied.
        final ObjectNode n = ((ObjectNode) node).deepCopy();
        // Each builder setter marks its property as present, so a key absent from the JSON stays
        // absent on the built instance and is not written by toJson.
        final GetLayoutBuilder builder = new GetLayoutBuilder();
        // Every returned field is optional, so we check for missing fields
        // by checking for the JsonNode value
        JsonNode x;
        // Version omitted
        n.remove("version");

        // String forceFollowType
        x = n.remove("forceFollowType");
        if (x != null) {
            // A key present with any value, including JSON null, reaches the setter and is
            // therefore flagged as present.
            builder.setForceFollowType(com.garlelio.sdk2.api.codec.JsonValues.asString(x));
        }


        // String query
        x = n.remove("query");
        if (x != null) {
            builder.setQuery(com.garlelio.sdk2.api.codec.JsonValues.asString(x));
        }


        // ScreenLocation type
        x = n.remove("type");
        if (x != null) {
            // The enum value is decoded by ScreenLocation.fromJson rather than by a string parser.
            builder.setType(com.garlelio.sdk2.api.generated.enums.ScreenLocation.fromJson(x));
        }


        // List<Layout> layouts
        x = n.remove("layouts");
        if (x != null) {
            // Each element is decoded with Layout.PARSER, while the single default layout below
            // uses Layout.fromJson directly.
            builder.setLayouts(com.garlelio.sdk2.api.codec.JsonValues.readList(x, com.garlelio.sdk2.api.generated.thing.Layout.PARSER));
        }


        // Layout defaultLayout
        x = n.remove("default");
        if (x != null) {
            // The JSON key here is "default", which maps to the defaultLayout field.
            builder.setDefaultLayout(com.garlelio.sdk2.api.generated.thing.Layout.fromJson(x));
        }


        // Extract the extra properties 
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(n.remove("_unknownIds"),com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
        // When every key was recognised the extra nodes stay null rather than an empty object,
        // which matters to getNode and to the null checks in hashing and equality.
        if (n.size() > 0) {
            builder.setExtraNodes(n);
        }

        return builder.build();
    }

    /**
     * The Parcel carries only the JSON text written by writeToParcel, so parcelling is a toJson
     * followed by a re-parse through fromJson, and the extra nodes and unknown ids are carried
     * along.
     */
    public final static Parcelable.Creator<GetLayout> CREATOR = new Parcelable.Creator() {
        public GetLayout readFromParcel(Parcel in) {
            return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(in.readString()));
        }

        public GetLayout[] createArray(int size) {
            return new GetLayout[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            // The raw Creator interface requires an Object return; the typed readFromParcel does
            // the actual decoding.
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public ObjectNode toJson() {
        // Keys are added in the order default, forceFollowType, layouts, query, type, version.
        // Jackson's ObjectNode keeps insertion order, so this is also the order in the output
        // text.
        final ObjectNode node = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();

        // Only properties flagged as set are written; a property set to null is still flagged and
        // still gets a key.
        if (presence.hasDefault) {
            node.put("default", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(defaultLayout));
        }
        if (presence.hasForceFollowType) {
            node.put("forceFollowType", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(forceFollowType));
        }
        if (presence.hasLayouts) {
            node.put("layouts", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(layouts));
        }
        if (presence.hasQuery) {
            node.put("query", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(query));
        }
        if (presence.hasType) {
            node.put("type", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(type));
        }
        if (presence.hasVersion) {
            node.put("version", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(version));
        }
        // Extra nodes are added after the known keys. Because fromJson removed every known key
        // before storing the extras, a parsed instance has no overlap between the two.
        if (extraNodes != null) {
            node.putAll(extraNodes);
        }
        // The unknown-id list is written under "_unknownIds", the same key fromJson reads, so a
        // toJson/fromJson round trip keeps the identity rules for the extras.
        com.garlelio.sdk2.api.codec.JsonValues.put(node, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(unknownIds));
        return node;
    }
    @Override
    public String getKey() {
        // The key is built only from the identifying properties (forceFollowType, query, type,
        // version) and never from layouts or default. Two requests that differ only in their
        // results therefore share a key; for example, two instances with only query "cats" set
        // both give "getLayout" followed by an object holding query and version.
        final ObjectNode node = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();

        if (presence.hasForceFollowType) {
            node.put("forceFollowType", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(forceFollowType));
        }
        if (presence.hasQuery) {
            node.put("query", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(query));
        }
        if (presence.hasType) {
            node.put("type", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(type));
        }
        if (presence.hasVersion) {
            node.put("version", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(version));
        }
        // Since version is always "5" and always present, every key contains the version entry.
        return "getLayout"+node.toString();
    }

    @Override
    public String toString() {
        // Used for debugging; it serialises the whole instance, including layouts and extras, so
        // its cost grows with the size of the response.
        return getTypeName()+toJson().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also uses IDENTITY, so hashed collections key on the identifying
        // properties and the unknown-id extras only.
        return computeHash(EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(EqualityMode equalityMode) {
        // A null mode is treated as IDENTITY, the same default isEqualTo applies, so the hash and
        // equality stay consistent for the same argument.
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        int hash = 0;
        // Each step folds in one field as 31*hash plus that field's hash, with null counting as 0;
        // for instance, if every field is null the identity result stays 0.
        hash = 31*hash + ((version!= null)?version.hashCode():0);
        hash = 31*hash + ((forceFollowType!= null)?forceFollowType.hashCode():0);
        hash = 31*hash + ((query!= null)?query.hashCode():0);
        hash = 31*hash + ((type!= null)?type.hashCode():0);
        // Only the extras named in this instance's unknownIds are hashed, in list order; names
        // missing from extraNodes contribute 0. Nothing is added when either the list or the
        // extras are null.
        if ((unknownIds != null)&&(extraNodes != null)) {
            for (String fieldName: unknownIds) {
                JsonNode j = extraNodes.get(fieldName);
                hash = 31 * hash + ((j != null) ? j.hashCode() : 0);
            }
        }
        // IDENTITY stops here, so layouts, the default layout and the remaining extras never
        // affect the identity hash, matching the early return in isEqualTo.
        if (equalityMode == EqualityMode.IDENTITY) {
            return hash;
        }
        // The result lists are hashed through Equality.hash with the same mode, so nested layouts
        // follow the caller's equality rules.
        hash = 31*hash + ((layouts!= null)?com.garlelio.sdk2.api.model.Equality.hash(equalityMode, layouts):0);
        hash = 31*hash + com.garlelio.sdk2.api.model.Equality.hash(equalityMode, defaultLayout);
        // In the non-identity modes the whole extras object is hashed, not only the entries named
        // in unknownIds.
        hash = 31*hash + ((extraNodes!= null)?extraNodes.hashCode():0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        // Uses IDENTITY, so equals ignores layouts and the default layout.
        return isEqualTo(EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean isEqualTo(EqualityMode equalityMode, Object other) {
        if (equalityMode == null) equalityMode = EqualityMode.IDENTITY;
        if (this == other) {
            return true;
        }
        // Exact class equality rather than instanceof, so a subclass instance never equals a
        // GetLayout.
        if ((other == null)||(getClass() != other.getClass())) {
            return false;
        }
        GetLayout o = ((GetLayout) other);
        // The names come from both sides' unknown ids, so an extra listed only by the other
        // instance still has to match; a name present on one side and absent on the other compares
        // a node against null.
        final Set<String> fieldNames = new HashSet<String>();
        if ((unknownIds != null)||(o.unknownIds != null)) {
            if (unknownIds != null) {
                fieldNames.addAll(unknownIds);
            }
            if (o.unknownIds != null) {
                fieldNames.addAll(o.unknownIds);
            }
            for (String fieldName: fieldNames) {
                JsonNode j = null;
                if (extraNodes != null) {
                    j = extraNodes.get(fieldName);
                }
                JsonNode k = null;
                if (o.extraNodes != null) {
                    k = o.extraNodes.get(fieldName);
                }
                // ANY_NUMERICAL mode is passed for every extra-node comparison, here and for the
                // full extras below.
                if (!com.garlelio.util.json.JsonComparator.areEqual(j, k, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
                    return false;
                }
            }
        }
        // Each identifying string and the type are compared with null-aware equals: both null
        // matches, while exactly one null does not.
        if (version!= null) {
            if (!version.equals(o.version)) {
                return false;
            }
        } else {
            if (o.version!= null) {
                return false;
            }
        }
        if (forceFollowType!= null) {
            if (!forceFollowType.equals(o.forceFollowType)) {
                return false;
            }
        } else {
            if (o.forceFollowType!= null) {
                return false;
            }
        }
        if (query!= null) {
            if (!query.equals(o.query)) {
                return false;
            }
        } else {
            if (o.query!= null) {
                return false;
            }
        }
        if (type!= null) {
            if (!type.equals(o.type)) {
                return false;
            }
        } else {
            if (o.type!= null) {
                return false;
            }
        }
        // IDENTITY returns before the results are compared, mirroring computeHash, so equal
        // objects here always have equal identity hashes.
        if (equalityMode == EqualityMode.IDENTITY) {
            return true;
        }
        // Result comparison is delegated to Equality with the same mode, so nested layouts follow
        // the caller's rules.
        if (!com.garlelio.sdk2.api.model.Equality.areEqual(equalityMode, layouts, o.layouts)) {
            return false;
        }
        if (!com.garlelio.sdk2.api.model.Equality.areEqual(equalityMode, defaultLayout, o.defaultLayout)) {
            return false;
        }
        // The full extras objects are compared in non-identity modes, including entries not named
        // in unknownIds.
        if (!com.garlelio.util.json.JsonComparator.areEqual(extraNodes, o.extraNodes, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) {
            return false;
        }
        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    /**
     * Returns a copy of the properties that were not parsed into instance fields, or null
     */
    @Override
    public ObjectNode getNode() {
        // A deep copy is returned so callers cannot alter this instance's extras; null when
        // fromJson found no leftover properties.
        return ((extraNodes != null)?extraNodes.deepCopy(): null);
    }

    @Override
    public List<String> getUnknowns() {
        // The stored list itself is returned, not a copy.
        return unknownIds;
    }

    /**
     * Returns a new GetLayout holding only the identifying properties and unknown fields of this one.
     */
    public GetLayout copy() {
        // The copy keeps forceFollowType, query, type, the unknown ids and only the extras named
        // by those ids; layouts and the default layout are dropped, so copy().equals(this) holds
        // under IDENTITY but generally not in the other modes.
        return new GetLayout.GetLayoutCopyBuilder(this).build();
    }

    @Override
    public Map<String, Object> toMap() {
        // Only the two result properties are exposed, under the same names toJson uses; HashMap
        // accepts the null values that absent results leave.
        Map<String, Object> map = new HashMap<>();
        map.put("layouts", layouts);
        map.put("default", defaultLayout);
        return map;
    }

    /**
     * This request is performed with the user's auth.
     */
    @Override
    public com.garlelio.sdk2.api.Authenticated.AuthType getAuthType() {
        // Always USER, whatever properties are set.
        return com.garlelio.sdk2.api.Authenticated.AuthType.USER;
    }

    private GetLayout(GetLayout.GetLayoutBuilder builder, GetLayout.GetLayoutPresence presence) {
        // The version is assigned unconditionally and not taken from the builder, so every
        // instance carries "5" no matter what was parsed or set.
        this.version = "5";
        // The presence snapshot is passed in from build, so later setter calls on the same builder
        // do not change this instance's flags.
        this.presence = presence;
        this.forceFollowType = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.forceFollowType);
        this.query = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.query);
        this.type = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.type);
        this.layouts = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.layouts);
        this.defaultLayout = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.defaultLayout);
        // The extras pass through copyNode with an empty array of names, and the other fields
        // through JsonValues.copy, so the instance holds its own values rather than the builder's
        // references where those helpers copy.
        this.extraNodes = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extraNodes, new String[0]);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel holds only the JSON text, which CREATOR parses back through fromJson.
        parcel.writeString(toJson().toString());
    }

    /**
     * Passes the direct children of this object to the visitor
     */
    @Override
    public void collectChildren(Visitable.Visitor v) {
        // The layouts list is passed whole as a single child, while the default layout is visited
        // with a false flag; null children are skipped.
        if (layouts!= null) {
            v.visit(layouts);
        }
        if (defaultLayout!= null) {
            v.visit(defaultLayout, false);
        }
    }

    /**
     * Finds the child to replace by asking each layout whether withData accepts the given model;
     * the first layout that returns non-null is swapped for childToReplace, and later layouts and
     * the default layout are not checked. The default layout is tried only when no list entry
     * matched, and null comes back when nothing matched. The cast to Layout throws
     * ClassCastException if the model is not a Layout.
     */
    public GetLayout replaceLayout(Model childToReplace) {
        if (layouts!= null) {
            for (int i = 0, layoutsSize = layouts.size(); i < layoutsSize; i++) {
                Layout x = layouts.get(i);
                if (((x != null)?x.withData(childToReplace): null) != null) {
                    // The new instance is built from a builder seeded with this one, so the other
                    // properties, their presence flags and the extras carry over unchanged; only
                    // the list is replaced at index i.
                    return new GetLayout.GetLayoutBuilder(this).setLayouts(com.garlelio.sdk2.api.codec.JsonValues.replaceAt(layouts, i, ((Layout) childToReplace))).build();
                }
            }
        }
        if ((defaultLayout!= null)&&(defaultLayout.withData(childToReplace)!= null)) {
            // Only reached when no list entry accepted the model.
            return new GetLayout.GetLayoutBuilder(this).setDefaultLayout(((Layout) childToReplace)).build();
        }
        return null;
    }

    @Override
    public Model copyAsNode() {
        // Returns the identity-only copy, so a node copy never carries layouts or a default
        // layout.
        return copy();
    }

    @Override
    public Model withChild(Model model) {
        return replaceLayout(model);
    }

    @Override
    public String getTypeName() {
        return "getLayout";
    }

    @Override
    public boolean isTransient() {
        // Always true for this type.
        return true;
    }

    public static class GetLayoutSchema implements ModelMapper<GetLayout, com.garlelio.sdk2.api.codec.FieldWriter, com.garlelio.sdk2.api.codec.FieldReader, GetLayout.GetLayoutSchema.GetLayoutSchemaFields>
    {


        /**
         * Lists every field path under the root, with nested properties flattened into one name
         * joined by double underscores, for example "_default__data__titleText" for titleText
         * inside data inside default. rootSpec is what merge records the whole instance against
         * and what schema returns.
         */
        public final Schema rootSpec = Schema.builder("_getLayout")
            .field("_default")
            .field("_default__data")
            .field("_default__data__actions")
            .field("_default__data__analytics")
            .field("_default__data__analytics__actionData")
            .field("_default__data__analytics__contextData")
            .field("_default__data__analytics__contextData__cxt_section_name")
            .field("_default__data__analytics__contextData__dataCount")
            .field("_default__data__bodyText")
            .field("_default__data__connectionType")
            .field("_default__data__contentType")
            .field("_default__data__feedItem")
            .field("_default__data__flags")
            .field("_default__data__item")
            .field("_default__data__list")
            .field("_default__data__model")
            .field("_default__data__params")
            .field("_default__data__profile")
            .field("_default__data__refreshType")
            .field("_default__data__refreshType__interval")
            .field("_default__data__refreshType__type")
            .field("_default__data__titleText")
            .field("_default__displayAttributes")
            .field("_default__displayAttributes__backgroundColor")
            .field("_default__displayAttributes__backgroundColor__darkTheme")
            .field("_default__displayAttributes__backgroundColor__lightTheme")
            .field("_default__displayAttributes__fontColor")
            .field("_default__displayAttributes__fontColor__darkTheme")
            .field("_default__displayAttributes__fontColor__lightTheme")
            .field("_default__displayAttributes__item")
            .field("_default__displayAttributes__item__height")
            .field("_default__displayAttributes__item__layout")
            .field("_default__displayAttributes__item__width")
            .field("_default__displayType")
            .field("_default__emptyState")
            .field("_default__emptyState__actions")
            .field("_default__emptyState__analytics")
            .field("_default__emptyState__analytics__actionData")
            .field("_default__emptyState__analytics__contextData")
            .field("_default__emptyState__analytics__contextData__cxt_section_name")
            .field("_default__emptyState__analytics__contextData__dataCount")
            .field("_default__emptyState__bodyText")
            .field("_default__emptyState__titleText")
            .field("_default__footer")
            .field("_default__footer__displayAttributes")
            .field("_default__footer__displayAttributes__backgroundColor")
            .field("_default__footer__displayAttributes__backgroundColor__darkTheme")
            .field("_default__footer__displayAttributes__backgroundColor__lightTheme")
            .field("_default__footer__displayAttributes__fontColor")
            .field("_default__footer__displayAttributes__fontColor__darkTheme")
            .field("_default__footer__displayAttributes__fontColor__lightTheme")
            .field("_default__footer__displayAttributes__item")
            .field("_default__footer__displayAttributes__item__height")
            .field("_default__footer__displayAttributes__item__layout")
            .field("_default__footer__displayAttributes__item__width")
            .field("_default__footer__layout")
            .field("_default__footer__subTitleText")
            .field("_default__footer__titleText")
            .field("_default__header")
            .field("_default__header__displayAttributes")
            .field("_default__header__displayAttributes__backgroundColor")
            .field("_default__header__displayAttributes__backgroundColor__darkTheme")
            .field("_default__header__displayAttributes__backgroundColor__lightTheme")
            .field("_default__header__displayAttributes__fontColor")
            .field("_default__header__displayAttributes__fontColor__darkTheme")
            .field("_default__header__displayAttributes__fontColor__lightTheme")
            .field("_default__header__displayAttributes__item")
            .field("_default__header__displayAttributes__item__height")
            .field("_default__header__displayAttributes__item__layout")
            .field("_default__header__displayAttributes__item__width")
            .field("_default__header__layout")
            .field("_default__header__subTitleText")
            .field("_default__header__titleText")
            .field("_forceFollowType")
            .field("_layouts")
            .field("_query")
            .field("_type")
            .field("_version")
             .build();

        /**
         * The nested-list schemas come in two groups: those named "_getLayout__default__..." cover
         * lists inside the default layout, and those named "_getLayout__layouts__..." cover the
         * same lists inside each entry of the layouts list. merge walks both groups with the
         * matching schema.
         */
        public final Schema defaultDataActionSpec = Schema.builder("_getLayout__default__data__actions", false, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter)
            .field("_actionData")
            .field("_actionText")
            .field("_actionType")
            .field("_destinationUrl")
             .build();
        public final Schema defaultDataActionDataSpec = Schema.builder("_getLayout__default__data__actions__actionData", true, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        public final Schema defaultAnalyticsActionDataSpec = Schema.builder("_getLayout__default__data__analytics__actionData", false, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        public final Schema defaultFeedItemSpec = Schema.builder("_getLayout__default__data__feedItem", false, "FeedItem", com.garlelio.sdk2.api.generated.thing.FeedItem.class)
             .build();
        public final Schema defaultFlagsSpec = Schema.builder("_getLayout__default__data__flags", false, com.garlelio.sdk2.api.generated.enums.ReadingFeature.converter)
             .build();
        public final Schema defaultItemSpec = Schema.builder("_getLayout__default__data__item", false, "Item", com.garlelio.sdk2.api.generated.thing.Item.class)
             .build();
        public final Schema defaultListSpec = Schema.builder("_getLayout__default__data__list", false, com.garlelio.sdk2.api.generated.thing.Search.serializer)
            .field("_destinationUrl")
            .field("_fallback_icon")
            .field("_icon")
            .field("_searchTerm")
            .field("_titleText")
             .build();
        public final Schema defaultParamsSpec = Schema.builder("_getLayout__default__data__params", false, com.garlelio.sdk2.api.codec.JsonValues.MAP_PARSER)
             .build();
        public final Schema defaultProfileSpec = Schema.builder("_getLayout__default__data__profile", false, "Profile", com.garlelio.sdk2.api.generated.thing.Profile.class)
             .build();
        public final Schema defaultEmptyStateActionsSpec = Schema.builder("_getLayout__default__emptyState__actions", false, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter)
            .field("_actionData")
            .field("_actionText")
            .field("_actionType")
            .field("_destinationUrl")
             .build();
        public final Schema defaultEmptyStateActionDataSpec = Schema.builder("_getLayout__default__emptyState__actions__actionData", true, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        public final Schema defaultEmptyStateAnalyticsActionDataSpec = Schema.builder("_getLayout__default__emptyState__analytics__actionData", false, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        /**
         * Describes each element of the layouts list with Layout.CODEC. Its field list repeats the
         * nested part of rootSpec's "_default__" entries without that prefix, because each element
         * has the same shape as the default layout.
         */
        public final Schema layoutsSpec = Schema.builder("_getLayout__layouts", false, com.garlelio.sdk2.api.generated.thing.Layout.CODEC)
            .field("_data")
            .field("_data__actions")
            .field("_data__analytics")
            .field("_data__analytics__actionData")
            .field("_data__analytics__contextData")
            .field("_data__analytics__contextData__cxt_section_name")
            .field("_data__analytics__contextData__dataCount")
            .field("_data__bodyText")
            .field("_data__connectionType")
            .field("_data__contentType")
            .field("_data__feedItem")
            .field("_data__flags")
            .field("_data__item")
            .field("_data__list")
            .field("_data__model")
            .field("_data__params")
            .field("_data__profile")
            .field("_data__refreshType")
            .field("_data__refreshType__interval")
            .field("_data__refreshType__type")
            .field("_data__titleText")
            .field("_displayAttributes")
            .field("_displayAttributes__backgroundColor")
            .field("_displayAttributes__backgroundColor__darkTheme")
            .field("_displayAttributes__backgroundColor__lightTheme")
            .field("_displayAttributes__fontColor")
            .field("_displayAttributes__fontColor__darkTheme")
            .field("_displayAttributes__fontColor__lightTheme")
            .field("_displayAttributes__item")
            .field("_displayAttributes__item__height")
            .field("_displayAttributes__item__layout")
            .field("_displayAttributes__item__width")
            .field("_displayType")
            .field("_emptyState")
            .field("_emptyState__actions")
            .field("_emptyState__analytics")
            .field("_emptyState__analytics__actionData")
            .field("_emptyState__analytics__contextData")
            .field("_emptyState__analytics__contextData__cxt_section_name")
            .field("_emptyState__analytics__contextData__dataCount")
            .field("_emptyState__bodyText")
            .field("_emptyState__titleText")
            .field("_footer")
            .field("_footer__displayAttributes")
            .field("_footer__displayAttributes__backgroundColor")
            .field("_footer__displayAttributes__backgroundColor__darkTheme")
            .field("_footer__displayAttributes__backgroundColor__lightTheme")
            .field("_footer__displayAttributes__fontColor")
            .field("_footer__displayAttributes__fontColor__darkTheme")
            .field("_footer__displayAttributes__fontColor__lightTheme")
            .field("_footer__displayAttributes__item")
            .field("_footer__displayAttributes__item__height")
            .field("_footer__displayAttributes__item__layout")
            .field("_footer__displayAttributes__item__width")
            .field("_footer__layout")
            .field("_footer__subTitleText")
            .field("_footer__titleText")
            .field("_header")
            .field("_header__displayAttributes")
            .field("_header__displayAttributes__backgroundColor")
            .field("_header__displayAttributes__backgroundColor__darkTheme")
            .field("_header__displayAttributes__backgroundColor__lightTheme")
            .field("_header__displayAttributes__fontColor")
            .field("_header__displayAttributes__fontColor__darkTheme")
            .field("_header__displayAttributes__fontColor__lightTheme")
            .field("_header__displayAttributes__item")
            .field("_header__displayAttributes__item__height")
            .field("_header__displayAttributes__item__layout")
            .field("_header__displayAttributes__item__width")
            .field("_header__layout")
            .field("_header__subTitleText")
            .field("_header__titleText")
             .build();
        public final Schema layoutsDataActionsSpec = Schema.builder("_getLayout__layouts__data__actions", true, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter)
            .field("_actionData")
            .field("_actionText")
            .field("_actionType")
            .field("_destinationUrl")
             .build();
        public final Schema layoutsDataActionDataSpec = Schema.builder("_getLayout__layouts__data__actions__actionData", true, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        public final Schema layoutsDataAnalyticsActionDataSpec = Schema.builder("_getLayout__layouts__data__analytics__actionData", true, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        public final Schema layoutsDataFeedItemSpec = Schema.builder("_getLayout__layouts__data__feedItem", true, "FeedItem", com.garlelio.sdk2.api.generated.thing.FeedItem.class)
             .build();
        public final Schema layoutsDataFlagsSpec = Schema.builder("_getLayout__layouts__data__flags", true, com.garlelio.sdk2.api.generated.enums.ReadingFeature.converter)
             .build();
        public final Schema layoutsDataItemSpec = Schema.builder("_getLayout__layouts__data__item", true, "Item", com.garlelio.sdk2.api.generated.thing.Item.class)
             .build();
        public final Schema layoutsDataListSpec = Schema.builder("_getLayout__layouts__data__list", true, com.garlelio.sdk2.api.generated.thing.Search.serializer)
            .field("_destinationUrl")
            .field("_fallback_icon")
            .field("_icon")
            .field("_searchTerm")
            .field("_titleText")
             .build();
        public final Schema layoutsDataParamsSpec = Schema.builder("_getLayout__layouts__data__params", true, com.garlelio.sdk2.api.codec.JsonValues.MAP_PARSER)
             .build();
        public final Schema layoutsDataProfileSpec = Schema.builder("_getLayout__layouts__data__profile", true, "Profile", com.garlelio.sdk2.api.generated.thing.Profile.class)
             .build();
        public final Schema layoutsEmptyStateActionsSpec = Schema.builder("_getLayout__layouts__emptyState__actions", true, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter)
            .field("_actionData")
            .field("_actionText")
            .field("_actionType")
            .field("_destinationUrl")
             .build();
        public final Schema layoutsEmptyStateActionDataSpec = Schema.builder("_getLayout__layouts__emptyState__actions__actionData", true, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        public final Schema layoutsEmptyStateAnalyticsActionDataSpec = Schema.builder("_getLayout__layouts__emptyState__analytics__actionData", true, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER)
            .field("_action")
            .field("_event")
            .field("_event_type")
            .field("_section")
            .field("_version")
            .field("_view")
             .build();
        /**
         * The argument order must match the GetLayoutSchemaFields constructor: the first twelve
         * schemas become the default layout's parse state, layoutsSpec is kept on its own, and the
         * last twelve become the parse state for each listed layout. Swapping entries would make
         * read decode one list with another list's schema.
         */
        final GetLayout.GetLayoutSchema.GetLayoutSchemaFields fieldSet = new GetLayout.GetLayoutSchema.GetLayoutSchemaFields(defaultDataActionSpec, defaultDataActionDataSpec, defaultAnalyticsActionDataSpec, defaultFeedItemSpec, defaultFlagsSpec, defaultItemSpec, defaultListSpec, defaultParamsSpec, defaultProfileSpec, defaultEmptyStateActionsSpec, defaultEmptyStateActionDataSpec, defaultEmptyStateAnalyticsActionDataSpec, layoutsSpec, layoutsDataActionsSpec, layoutsDataActionDataSpec, layoutsDataAnalyticsActionDataSpec, layoutsDataFeedItemSpec, layoutsDataFlagsSpec, layoutsDataItemSpec, layoutsDataListSpec, layoutsDataParamsSpec, layoutsDataProfileSpec, layoutsEmptyStateActionsSpec, layoutsEmptyStateActionDataSpec, layoutsEmptyStateAnalyticsActionDataSpec);

        @Override
        public Schema schema() {
            // Returns the flattened root schema rather than the nested-list schemas, which are
            // reached through objectType.
            return rootSpec;
        }

        @Override
        public GetLayout merge(GetLayout old, GetLayout fresh, MergeContext ctx) {
            final GetLayout.GetLayoutPresence oldPresence;
            if (old!= null) {
                oldPresence = old.presence;
            } else {
                oldPresence = null;
            }
            final GetLayout.GetLayoutPresence freshPresence = fresh.presence;
            GetLayout mergeResult = null;
            // The root record is skipped only when an old instance exists and isUnchanged reports
            // both result properties unchanged. A difference in the identifying properties alone
            // does not trigger the root record here.
            if ((oldPresence!= null)&&(com.garlelio.sdk2.api.codec.JsonValues.isUnchanged(oldPresence.hasLayouts, freshPresence.hasLayouts, old.layouts, fresh.layouts))&&(com.garlelio.sdk2.api.codec.JsonValues.isUnchanged(oldPresence.hasDefault, freshPresence.hasDefault, old.defaultLayout, fresh.defaultLayout))) {
            } else {
                final GetLayout toWrite;
                if (old!= null) {
                    // Seeding a builder with old and then applying fresh means every property
                    // fresh has set overrides old's, while properties fresh lacks keep old's
                    // values. The extras and unknown ids are always taken from fresh, even when
                    // null, because copyFrom sets them without checking presence.
                    mergeResult = new GetLayout.GetLayoutBuilder(old).copyFrom(fresh).build();
                } else {
                    mergeResult = fresh;
                }
                toWrite = mergeResult;
                // The writer lambda captures the merged instance through a final local so the
                // context can serialise it later with this schema's write.
                ctx.record(mergeResult, rootSpec, ((FieldWriter z) -> {
                    write(z, toWrite);
                }));
            }
            // Each nested list under the default layout is merged on its own: the list is taken
            // from old and from fresh through a null-guarded chain, and any null step yields null.
            // The callback's second and third arguments are used in the old and fresh positions of
            // the inner call, so the action data of each matched action is merged as well.
            ctx.mergeList(defaultDataActionSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.actions!= null))?old.defaultLayout.data.actions: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.actions!= null))?fresh.defaultLayout.data.actions: null, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter, ((z, y, x) -> {
                ctx.mergeList(defaultDataActionDataSpec, fresh, z, ((y!= null)&&(y.actionData!= null))?y.actionData: null, ((x!= null)&&(x.actionData!= null))?x.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
            }));
            ctx.mergeList(defaultAnalyticsActionDataSpec, fresh, null, (((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.analytics!= null))&&(old.defaultLayout.data.analytics.actionData!= null))?old.defaultLayout.data.analytics.actionData: null, (((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.analytics!= null))&&(fresh.defaultLayout.data.analytics.actionData!= null))?fresh.defaultLayout.data.analytics.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
            ctx.mergeList(defaultFeedItemSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.feedItems!= null))?old.defaultLayout.data.feedItems: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.feedItems!= null))?fresh.defaultLayout.data.feedItems: null);
            ctx.mergeList(defaultFlagsSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.flags!= null))?old.defaultLayout.data.flags: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.flags!= null))?fresh.defaultLayout.data.flags: null, com.garlelio.sdk2.api.codec.JsonValues.MAP_PARSER);
            ctx.mergeList(defaultItemSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.items!= null))?old.defaultLayout.data.items: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.items!= null))?fresh.defaultLayout.data.items: null);
            ctx.mergeList(defaultListSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.lists!= null))?old.defaultLayout.data.lists: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.lists!= null))?fresh.defaultLayout.data.lists: null, com.garlelio.sdk2.api.generated.thing.Search.serializer, null);
            ctx.mergeList(defaultParamsSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.params!= null))?old.defaultLayout.data.params: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.params!= null))?fresh.defaultLayout.data.params: null, com.garlelio.sdk2.api.codec.JsonValues.MAP_PARSER);
            ctx.mergeList(defaultProfileSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.data!= null))&&(old.defaultLayout.data.profiles!= null))?old.defaultLayout.data.profiles: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.data!= null))&&(fresh.defaultLayout.data.profiles!= null))?fresh.defaultLayout.data.profiles: null);
            ctx.mergeList(defaultEmptyStateActionsSpec, fresh, null, ((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.emptyState!= null))&&(old.defaultLayout.emptyState.actions!= null))?old.defaultLayout.emptyState.actions: null, ((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.emptyState!= null))&&(fresh.defaultLayout.emptyState.actions!= null))?fresh.defaultLayout.emptyState.actions: null, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter, ((z, y, x) -> {
                ctx.mergeList(defaultEmptyStateActionDataSpec, fresh, z, ((y!= null)&&(y.actionData!= null))?y.actionData: null, ((x!= null)&&(x.actionData!= null))?x.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
            }));
            ctx.mergeList(defaultEmptyStateAnalyticsActionDataSpec, fresh, null, (((((old!= null)&&(old.defaultLayout!= null))&&(old.defaultLayout.emptyState!= null))&&(old.defaultLayout.emptyState.analytics!= null))&&(old.defaultLayout.emptyState.analytics.actionData!= null))?old.defaultLayout.emptyState.analytics.actionData: null, (((((fresh!= null)&&(fresh.defaultLayout!= null))&&(fresh.defaultLayout.emptyState!= null))&&(fresh.defaultLayout.emptyState.analytics!= null))&&(fresh.defaultLayout.emptyState.analytics.actionData!= null))?fresh.defaultLayout.emptyState.analytics.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
            // The layouts list is merged element by element with Layout.CODEC. For each element
            // the callback repeats every nested-list merge done for the default layout, using the
            // per-element layouts schemas and passing the element context z as parent.
            ctx.mergeList(layoutsSpec, fresh, null, (((old!= null)&&(old.layouts!= null)))?old.layouts: null, (((fresh!= null)&&(fresh.layouts!= null)))?fresh.layouts: null, com.garlelio.sdk2.api.generated.thing.Layout.CODEC, ((z, y, x) -> {
                ctx.mergeList(layoutsDataActionsSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.actions!= null))?y.data.actions: null, (((x!= null)&&(x.data!= null))&&(x.data.actions!= null))?x.data.actions: null, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter, ((w, v, u) -> {
                    ctx.mergeList(layoutsDataActionDataSpec, fresh, w, ((v!= null)&&(v.actionData!= null))?v.actionData: null, ((u!= null)&&(u.actionData!= null))?u.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
                }));
                ctx.mergeList(layoutsDataAnalyticsActionDataSpec, fresh, z, ((((y!= null)&&(y.data!= null))&&(y.data.analytics!= null))&&(y.data.analytics.actionData!= null))?y.data.analytics.actionData: null, ((((x!= null)&&(x.data!= null))&&(x.data.analytics!= null))&&(x.data.analytics.actionData!= null))?x.data.analytics.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
                ctx.mergeList(layoutsDataFeedItemSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.feedItems!= null))?y.data.feedItems: null, (((x!= null)&&(x.data!= null))&&(x.data.feedItems!= null))?x.data.feedItems: null);
                ctx.mergeList(layoutsDataFlagsSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.flags!= null))?y.data.flags: null, (((x!= null)&&(x.data!= null))&&(x.data.flags!= null))?x.data.flags: null, com.garlelio.sdk2.api.codec.JsonValues.MAP_PARSER);
                ctx.mergeList(layoutsDataItemSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.items!= null))?y.data.items: null, (((x!= null)&&(x.data!= null))&&(x.data.items!= null))?x.data.items: null);
                ctx.mergeList(layoutsDataListSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.lists!= null))?y.data.lists: null, (((x!= null)&&(x.data!= null))&&(x.data.lists!= null))?x.data.lists: null, com.garlelio.sdk2.api.generated.thing.Search.serializer, null);
                ctx.mergeList(layoutsDataParamsSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.params!= null))?y.data.params: null, (((x!= null)&&(x.data!= null))&&(x.data.params!= null))?x.data.params: null, com.garlelio.sdk2.api.codec.JsonValues.MAP_PARSER);
                ctx.mergeList(layoutsDataProfileSpec, fresh, z, (((y!= null)&&(y.data!= null))&&(y.data.profiles!= null))?y.data.profiles: null, (((x!= null)&&(x.data!= null))&&(x.data.profiles!= null))?x.data.profiles: null);
                ctx.mergeList(layoutsEmptyStateActionsSpec, fresh, z, (((y!= null)&&(y.emptyState!= null))&&(y.emptyState.actions!= null))?y.emptyState.actions: null, (((x!= null)&&(x.emptyState!= null))&&(x.emptyState.actions!= null))?x.emptyState.actions: null, com.garlelio.sdk2.api.generated.thing.LayoutButton.converter, ((w, v, u) -> {
                    ctx.mergeList(layoutsEmptyStateActionDataSpec, fresh, w, ((v!= null)&&(v.actionData!= null))?v.actionData: null, ((u!= null)&&(u.actionData!= null))?u.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
                }));
                ctx.mergeList(layoutsEmptyStateAnalyticsActionDataSpec, fresh, z, ((((y!= null)&&(y.emptyState!= null))&&(y.emptyState.analytics!= null))&&(y.emptyState.analytics.actionData!= null))?y.emptyState.analytics.actionData: null, ((((x!= null)&&(x.emptyState!= null))&&(x.emptyState.analytics!= null))&&(x.emptyState.analytics.actionData!= null))?x.emptyState.analytics.actionData: null, com.garlelio.sdk2.api.generated.thing.LayoutActionData.MAPPER, null);
            }));
            // A result is returned only when the context recorded fresh as changed, whether that
            // came from the root record or from a nested list. If the root step was skipped but a
            // nested list changed, the merged instance is built here on demand; otherwise null
            // means nothing changed.
            if (ctx.changed().contains(fresh)) {
                if (mergeResult == null) {
                    if (old!= null) {
                        mergeResult = new GetLayout.GetLayoutBuilder(old).copyFrom(fresh).build();
                    } else {
                        mergeResult = fresh;
                    }
                }
                return mergeResult;
            }
            return null;
        }

        @Override
        public ObjectType objectType() {
            // Returns the field set built once per schema instance, which carries the parse states
            // read uses.
            return fieldSet;
        }

        @Override
        public void write(FieldWriter out, GetLayout model) {
            // The write order (default, forceFollowType, layouts, query, type, version) must match
            // the order read consumes flags, and each value is paired with its presence flag, so
            // an unset property still takes a slot in the stream.
            com.garlelio.sdk2.api.generated.thing.Layout.CODEC.write(out, model.defaultLayout, model.presence.hasDefault);
            out.write(model.forceFollowType, model.presence.hasForceFollowType);
            out.write(model.layouts, model.presence.hasLayouts);
            out.write(model.query, model.presence.hasQuery);
            out.write(model.type, model.presence.hasType);
            out.write(model.version, model.presence.hasVersion);
        }

        @Override
        public GetLayout.GetLayoutBuilder read(FieldReader in, GetLayout.GetLayoutSchema.GetLayoutSchemaFields fields) {
            final GetLayout.GetLayoutBuilder builder = new GetLayout.GetLayoutBuilder();
            // Flags are read in the same order write emits them. The default layout is decoded
            // with the default-layout parse state and handed over through a callback rather than
            // returned.
            if (in.readFlag(72)) {
                in.readValue(com.garlelio.sdk2.api.generated.thing.Layout.CODEC, fields.defaultFields, ((future) -> {
                    builder.setDefaultLayout(future);
                }));
            }
            if (in.readFlag()) {
                builder.setForceFollowType(in.readValue());
            }
            if (in.readFlag()) {
                // The layouts list is decoded with layoutsSpec and the per-element parse state;
                // the value arrives through the callback as a raw List and is passed to the
                // builder as is.
                in.readValue(fields.layoutsSpec, fields.layoutsFields, ((future) -> {
                    builder.setLayouts((List) future);
                }));
            }
            if (in.readFlag()) {
                builder.setQuery(in.readValue());
            }
            if (in.readFlag()) {
                // The stored value is mapped back to an enum constant through
                // ScreenLocation.intern.
                builder.setType(ScreenLocation.intern(in.readValue()));
            }
            // The builder is returned unbuilt, so the caller decides when to build; version is not
            // set here and is fixed by the constructor anyway.
            return builder;
        }

        @Override
        public String getTypeName() {
            return "getLayout";
        }

        /**
         * The nested schemas of GetLayout, grouped for the default layout and for the layouts list.
         */
        public static class GetLayoutSchemaFields extends ObjectType
        {

            /**
             * Kept separately because read needs the layouts list schema itself, while the other
             * twenty-four schemas reach it only through the two parse states and the ObjectType
             * base.
             */
            public final Schema layoutsSpec;
            public final com.garlelio.sdk2.api.generated.thing.Layout.Codec.ParseState defaultFields;
            public final com.garlelio.sdk2.api.generated.thing.Layout.Codec.ParseState layoutsFields;

            public GetLayoutSchemaFields(Schema defaultDataActionSpec, Schema defaultDataActionDataSpec, Schema defaultAnalyticsActionDataSpec, Schema defaultFeedItemSpec, Schema defaultFlagsSpec, Schema defaultItemSpec, Schema defaultListSpec, Schema defaultParamsSpec, Schema defaultProfileSpec, Schema defaultEmptyStateActionsSpec, Schema defaultEmptyStateActionDataSpec, Schema defaultEmptyStateAnalyticsActionDataSpec, Schema layoutsSpec, Schema layoutsDataActionsSpec, Schema layoutsDataActionDataSpec, Schema layoutsDataAnalyticsActionDataSpec, Schema layoutsDataFeedItemSpec, Schema layoutsDataFlagsSpec, Schema layoutsDataItemSpec, Schema layoutsDataListSpec, Schema layoutsDataParamsSpec, Schema layoutsDataProfileSpec, Schema layoutsEmptyStateActionsSpec, Schema layoutsEmptyStateActionDataSpec, Schema layoutsEmptyStateAnalyticsActionDataSpec) {
                super(defaultDataActionSpec, defaultDataActionDataSpec, defaultAnalyticsActionDataSpec, defaultFeedItemSpec, defaultFlagsSpec, defaultItemSpec, defaultListSpec, defaultParamsSpec, defaultProfileSpec, defaultEmptyStateActionsSpec, defaultEmptyStateActionDataSpec, defaultEmptyStateAnalyticsActionDataSpec, layoutsSpec, layoutsDataActionsSpec, layoutsDataActionDataSpec, layoutsDataAnalyticsActionDataSpec, layoutsDataFeedItemSpec, layoutsDataFlagsSpec, layoutsDataItemSpec, layoutsDataListSpec, layoutsDataParamsSpec, layoutsDataProfileSpec, layoutsEmptyStateActionsSpec, layoutsEmptyStateActionDataSpec, layoutsEmptyStateAnalyticsActionDataSpec);
                this.layoutsSpec = layoutsSpec;
                // The twelve default-layout schemas are grouped in the order
                // Layout.Codec.ParseState takes them; read passes this group when decoding the
                // default layout.
                defaultFields = new com.garlelio.sdk2.api.generated.thing.Layout.Codec.ParseState(defaultDataActionSpec, defaultDataActionDataSpec, defaultAnalyticsActionDataSpec, defaultFeedItemSpec, defaultFlagsSpec, defaultItemSpec, defaultListSpec, defaultParamsSpec, defaultProfileSpec, defaultEmptyStateActionsSpec, defaultEmptyStateActionDataSpec, defaultEmptyStateAnalyticsActionDataSpec);
                // The same twelve-slot grouping for the schemas used inside each element of the
                // layouts list.
                layoutsFields = new com.garlelio.sdk2.api.generated.thing.Layout.Codec.ParseState(layoutsDataActionsSpec, layoutsDataActionDataSpec, layoutsDataAnalyticsActionDataSpec, layoutsDataFeedItemSpec, layoutsDataFlagsSpec, layoutsDataItemSpec, layoutsDataListSpec, layoutsDataParamsSpec, layoutsDataProfileSpec, layoutsEmptyStateActionsSpec, layoutsEmptyStateActionDataSpec, layoutsEmptyStateAnalyticsActionDataSpec);
            }

        }

    }

    /**
     * Tracks which properties were set when this instance was created
     */
    public final GetLayout.GetLayoutPresence presence;

    /**
     * The mutable flags a GetLayoutBuilder raises as its setters run; build copies them into an
     * immutable GetLayoutPresence.
     */
    private static class GetLayoutPresenceBuilder
    {

        private boolean hasForceFollowType;
        private boolean hasQuery;
        private boolean hasType;
        private boolean hasLayouts;
        private boolean hasDefault;
        /**
         * Final and set to true in the constructor, because version has no setter and is always
         * present.
         */
        private final boolean hasVersion;

        private GetLayoutPresenceBuilder() {
            hasVersion = true;
        }

    }

    /**
     * Tracks which properties are available in this instance.
     */
    public static class GetLayoutPresence
    {

        /**
         * Always true, matching the fixed version value, so toJson, getKey and write always emit
         * the version.
         */
        public final boolean hasVersion;
        public final boolean hasForceFollowType;
        public final boolean hasQuery;
        public final boolean hasType;
        public final boolean hasLayouts;
        public final boolean hasDefault;

        /**
         * Copies the builder's flags at build time, so each built instance has its own snapshot
         * that later builder changes cannot alter.
         */
        private GetLayoutPresence(GetLayout.GetLayoutPresenceBuilder builder) {
            hasVersion = true;
            this.hasForceFollowType = builder.hasForceFollowType;
            this.hasQuery = builder.hasQuery;
            this.hasType = builder.hasType;
            this.hasLayouts = builder.hasLayouts;
            this.hasDefault = builder.hasDefault;
        }

    }

    /**
     * Builds a GetLayout that holds only the identifying properties and unknown fields of another one.
     */
    public static class GetLayoutCopyBuilder implements ModelBuilder
    {

        /**
         * Wraps a full builder and exposes only the identifying setters and the extras, so nothing
         * built here can carry layouts or a default layout.
         */
        private final GetLayout.GetLayoutBuilder builder = new GetLayout.GetLayoutBuilder();

        public GetLayoutCopyBuilder() {
        }

        public GetLayoutCopyBuilder(GetLayout sourceInstance) {
            copyFrom(sourceInstance);
        }

        public GetLayoutCopyBuilder copyFrom(GetLayout sourceInstance) {
            // Identifying properties are copied only when flagged as present, so an unset property
            // stays unset in the copy.
            if (sourceInstance.presence.hasForceFollowType) {
                setForceFollowType(sourceInstance.forceFollowType);
            }
            if (sourceInstance.presence.hasQuery) {
                setQuery(sourceInstance.query);
            }
            if (sourceInstance.presence.hasType) {
                setType(sourceInstance.type);
            }
            setUnknownIds(sourceInstance.unknownIds);
            // Extras are kept only when unknown ids exist. The source's extras are deep-copied and
            // then trimmed with retain to the named properties, leaving the source untouched. For
            // example, with unknown ids ["a"] and extras {"a":1,"b":2} the copy keeps only
            // {"a":1}.
            if ((builder.unknownIds != null)&&(!builder.unknownIds.isEmpty())&&(sourceInstance.extraNodes!= null)) {
                setExtraNodes(sourceInstance.extraNodes.deepCopy().retain(builder.unknownIds));
            }
            return this;
        }

        /**
         * @param forceFollowType
         *     The value to assign.
         */
        public GetLayout.GetLayoutCopyBuilder setForceFollowType(String forceFollowType) {
            builder.setForceFollowType(forceFollowType);
            return this;
        }

        /**
         * @param query
         *     The value to assign.
         */
        public GetLayout.GetLayoutCopyBuilder setQuery(String query) {
            builder.setQuery(query);
            return this;
        }

        /**
         * @param type
         *     The value to assign.
         */
        public GetLayout.GetLayoutCopyBuilder setType(ScreenLocation type) {
            builder.setType(type);
            return this;
        }

        /**
         * Sets the properties that couldn't be parsed into known instance fields.
         * 
         * @param extraNodes
         *     The extra properties that couldn't be parsed, or null.
         * @return
         *     This builder.
         */
        public GetLayout.GetLayoutCopyBuilder setExtraNodes(ObjectNode extraNodes) {
            // The node is stored as given, with no copy at this point.
            builder.setExtraNodes(extraNodes);
            return this;
        }

        /**
         * Sets the names of the fields that were unknown when parsing a server payload.
         * 
         * @param unknownIds
         *     The list of property names for the fields that were not known.
         * @return
         *     This builder.
         */
        public GetLayout.GetLayoutCopyBuilder setUnknownIds(List<String> unknownIds) {
            // The list is stored as given; the constructor later passes it through
            // JsonValues.copy.
            builder.setUnknownIds(unknownIds);
            return this;
        }

        /**
         * Builds a new GetLayout from the current state of this builder.
         */
        public GetLayout build() {
            return builder.build();
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

    /**
     * Builds new GetLayout instances, either empty or seeded with the values of another GetLayout.
     * Setting a field's value flags that property as present on the built instance.
     */
    public static class GetLayoutBuilder implements ModelBuilder
    {

        protected String forceFollowType;
        protected String query;
        protected ScreenLocation type;
        protected List<Layout> layouts;
        protected Layout defaultLayout;
        private ObjectNode extraNodes;
        private List<String> unknownIds;
        /**
         * Starts with only hasVersion set. Every setter below raises its own flag, and build turns
         * the flags into a fresh GetLayoutPresence.
         */
        private GetLayout.GetLayoutPresenceBuilder presence = new GetLayout.GetLayoutPresenceBuilder();

        public GetLayoutBuilder() {
        }

        /**
         * Seeding from an instance keeps its presence pattern, so properties the source lacks stay
         * unset until set explicitly.
         */
        public GetLayoutBuilder(GetLayout sourceInstance) {
            copyFrom(sourceInstance);
        }

        public GetLayoutBuilder copyFrom(GetLayout sourceInstance) {
            // Properties are copied only when present on the source, so copyFrom layers a source
            // over what the builder already holds; merge relies on this to let fresh override old
            // only where fresh has values.
            if (sourceInstance.presence.hasForceFollowType) {
                setForceFollowType(sourceInstance.forceFollowType);
            }
            if (sourceInstance.presence.hasQuery) {
                setQuery(sourceInstance.query);
            }
            if (sourceInstance.presence.hasType) {
                setType(sourceInstance.type);
            }
            if (sourceInstance.presence.hasLayouts) {
                setLayouts(sourceInstance.layouts);
            }
            if (sourceInstance.presence.hasDefault) {
                setDefaultLayout(sourceInstance.defaultLayout);
            }
            // The extras and unknown ids are replaced unconditionally, even with null, so after
            // copyFrom they always come from the latest source.
            setExtraNodes(sourceInstance.extraNodes);
            setUnknownIds(sourceInstance.unknownIds);
            return this;
        }

        /**
         * @param forceFollowType
         *     The value to assign.
         */
        public GetLayout.GetLayoutBuilder setForceFollowType(String forceFollowType) {
            // The flag is raised even when the value is null, so an explicit null counts as set
            // and is written by toJson and write.
            this.presence.hasForceFollowType = true;
            this.forceFollowType = com.garlelio.sdk2.api.codec.JsonValues.copy(forceFollowType);
            return this;
        }

        /**
         * @param query
         *     The value to assign.
         */
        public GetLayout.GetLayoutBuilder setQuery(String query) {
            this.presence.hasQuery = true;
            this.query = com.garlelio.sdk2.api.codec.JsonValues.copy(query);
            return this;
        }

        /**
         * @param type
         *     The value to assign.
         */
        public GetLayout.GetLayoutBuilder setType(ScreenLocation type) {
            this.presence.hasType = true;
            this.type = com.garlelio.sdk2.api.codec.JsonValues.copy(type);
            return this;
        }

        /**
         * @param layouts
         *     The value to assign.
         */
        public GetLayout.GetLayoutBuilder setLayouts(List<Layout> layouts) {
            // Marks layouts as present; the list passes through JsonValues.copy before it is
            // stored, as each value setter's argument does.
            this.presence.hasLayouts = true;
            this.layouts = com.garlelio.sdk2.api.codec.JsonValues.copy(layouts);
            return this;
        }

        /**
         * @param defaultLayout
         *     The value to assign.
         */
        public GetLayout.GetLayoutBuilder setDefaultLayout(Layout defaultLayout) {
            // Sets the hasDefault flag, which controls the "default" key in toJson and the first
            // slot in write.
            this.presence.hasDefault = true;
            this.defaultLayout = com.garlelio.sdk2.api.codec.JsonValues.copy(defaultLayout);
            return this;
        }

        /**
         * Sets the properties that couldn't be parsed into known instance fields.
         * 
         * @param extraNodes
         *     The extra properties that couldn't be parsed, or null.
         * @return
         *     This builder.
         */
        public GetLayout.GetLayoutBuilder setExtraNodes(ObjectNode extraNodes) {
            // No presence flag is involved; the extras are emitted whenever they are non-null.
            this.extraNodes = extraNodes;
            return this;
        }

        /**
         * Sets the names of the fields that were unknown when parsing a server payload.
         * 
         * @param unknownIds
         *     The list of property names for the fields that were not known.
         * @return
         *     This builder.
         */
        public GetLayout.GetLayoutBuilder setUnknownIds(List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        /**
         * Builds a new GetLayout from the current state of this builder.
         */
        public GetLayout build() {
            // A new presence snapshot on each call lets one builder produce several instances, and
            // later setter calls do not change the flags of instances already built.
            final GetLayout.GetLayoutPresence currentPresence = new GetLayout.GetLayoutPresence(presence);
            return new GetLayout(this, currentPresence);
        }

        @Override
        public Model buildModel() {
            return build();
        }

    }

}
