/*
 * Models an action that replaces an item's tags as an immutable value, built through
 * TagsReplaceBuilder and read from or written to a Jackson ObjectNode. fromJson removes each known
 * key from a deep copy of the input and passes it to the builder, and any keys left over become
 * extra. build freezes the builder's flags into PresentFields, and toJson and cacheKey consult
 * those flags so that only fields that were set are written. Equality and hashing cover every
 * field plus extra, with context and item compared through the given EqualityMode. Android
 * parceling travels as JSON text, so writeToParcel and CREATOR depend on toJson and fromJson
 * mirroring each other.
 */
package com.garlelio.sdk2.api.generated.action;

/**
 * Action that replaces the tags on an item.
 */
public class TagsReplace implements android.os.Parcelable, com.garlelio.sdk2.api.NodeAction  , com.garlelio.sdk2.api.Authenticated , com.garlelio.sdk2.api.model.Action {
    final public com.garlelio.sdk2.api.codec.Timestamp time;

    final public com.garlelio.sdk2.api.generated.thing.ActionContext context;

    /**
     * Defines the item to act on
     */
    final public java.lang.String itemId;

    /**
     * Defines the item to act on
     */
    final public com.garlelio.sdk2.api.codec.Url url;

    final public java.lang.String uniqueId;

    /**
     * Tags that replace the existing tags of the item
     */
    final public java.util.List<String> tags;

    /**
     * Set by the constructor to "tags_replace" for every instance; the builder has no setter for
     * it, and fromJson discards any incoming value.
     */
    final public java.lang.String action;

    final public com.garlelio.sdk2.api.generated.thing.Item item;

    /**
     * Holds the JSON keys fromJson did not recognise. toJson merges them in after the known
     * fields, so if a key appears in both, the extra value wins.
     */
    private final com.fasterxml.jackson.databind.node.ObjectNode extra;

    /**
     * Key names read from the "_unknownIds" entry; equalsWith and hashWith look up these keys in
     * extra.
     */
    private final java.util.List<String> unknownIds;

    /**
     * Snapshot of which fields were explicitly set, fixed when build runs.
     */
    public final TagsReplace.PresentFields declared;

    /**
     * The action is fixed here instead of taken from the builder; presence comes from build, which
     * creates a fresh PresentFields from the builder's flags.
     */
    private TagsReplace(com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder builder, TagsReplace.PresentFields presence) {
        this.action = "tags_replace";

        this.declared = presence;
        this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.time);
        this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.context);
        this.itemId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.itemId);
        this.url = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.url);
        this.uniqueId = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.uniqueId);
        this.tags = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.tags);
        this.item = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.item);
        this.extra = com.garlelio.sdk2.api.codec.JsonValues.copyNode(builder.extra, new String[0]);
        this.unknownIds = com.garlelio.sdk2.api.codec.JsonValues.copy(builder.unknownIds);
    }

    @Override
    public com.garlelio.sdk2.api.model.Model replaceReferences(com.garlelio.sdk2.api.model.Model node) {
        // Delegates to withItem, so the result is null when node does not equal the held item.
        return withItem(node);
    }

    @Override
    public com.garlelio.sdk2.api.model.Model copyNode() {
        return copyOrNull();
    }

    @Override
    public com.garlelio.sdk2.api.model.TimeField getTimeField() {
        return getTime();
    }

    public static com.garlelio.sdk2.api.generated.action.TagsReplace fromJson(com.fasterxml.jackson.databind.JsonNode json) {
        // Both a null reference and a JSON null yield null; any other non-object node fails the
        // cast to ObjectNode with a ClassCastException.
        if(json == null || json.isNull()) return null;

        com.fasterxml.jackson.databind.node.ObjectNode obj = (com.fasterxml.jackson.databind.node.ObjectNode) json;
        // Works on a deep copy so the removals below leave the caller's node unchanged; whatever
        // remains afterwards becomes extra.
        obj = obj.deepCopy();
        TagsReplace.TagsReplaceBuilder builder = new TagsReplace.TagsReplaceBuilder();
        // A setter is called only when its key exists, so absent keys stay undeclared. A key
        // present with JSON null is a non-null JsonNode, so its setter still runs and the field
        // counts as declared.
        com.fasterxml.jackson.databind.JsonNode value = obj.remove("time");
        if(value != null) {
            builder.setTime(com.garlelio.sdk2.api.codec.JsonValues.toTimestamp(value));
        }
        value = obj.remove("context");
        if(value != null) {
            builder.setContext(com.garlelio.sdk2.api.generated.thing.ActionContext.fromJson(value));
        }
        value = obj.remove("item_id");
        if(value != null) {
            builder.setItemId(com.garlelio.sdk2.api.codec.JsonValues.asString(value));
        }
        value = obj.remove("url");
        if(value != null) {
            builder.setUrl(com.garlelio.sdk2.api.codec.JsonValues.asUrl(value));
        }
        value = obj.remove("unique_id");
        if(value != null) {
            builder.setUniqueId(com.garlelio.sdk2.api.codec.JsonValues.asString(value));
        }
        value = obj.remove("tags");
        if(value != null) {
            builder.setTags(com.garlelio.sdk2.api.codec.JsonValues.readList(value, com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
        }
        // The stored action is a constant, so the incoming value is dropped without being checked;
        // removing it keeps it out of extra.
        obj.remove("action");  // Skip premade action name
        value = obj.remove("item");
        if(value != null) {
            builder.setItem(com.garlelio.sdk2.api.generated.thing.Item.fromJson(value));
        }
        // "_unknownIds" is removed before the leftover check, so it never lands in extra.
        builder.setUnknownIds(com.garlelio.sdk2.api.codec.JsonValues.readList(obj.remove("_unknownIds"), com.garlelio.sdk2.api.codec.JsonValues.STRING_PARSER));
        // If there's anything left, it's extra
        if(obj.size() > 0) {
            // Passes the working copy itself; the constructor then runs it through copyNode.
            builder.setExtra(obj);
        }
        return builder.build();
    }

    @Override
    public com.garlelio.sdk2.api.model.Parser getFactory() {
        return PARSER;
    }

    /**
     * Method reference to fromJson, also returned by getFactory.
     */
    public static final com.garlelio.sdk2.api.model.Parser<com.garlelio.sdk2.api.generated.action.TagsReplace> PARSER = com.garlelio.sdk2.api.generated.action.TagsReplace::fromJson;

    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode toJson() {
        // Keys are written in alphabetical order of their JSON names. The action key is always
        // written because declared.action is always true.
        com.fasterxml.jackson.databind.node.ObjectNode node = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
        if (this.declared.action) {
            node.put("action", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.action));
        }
        if (this.declared.context) {
            node.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.context));
        }
        if (this.declared.item) {
            node.put("item", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.item));
        }
        if (this.declared.itemId) {
            node.put("item_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.itemId));
        }
        if (this.declared.tags) {
            node.put("tags", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.tags));
        }
        if (this.declared.time) {
            node.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.time));
        }
        if (this.declared.uniqueId) {
            node.put("unique_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.uniqueId));
        }
        if (this.declared.url) {
            node.put("url", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.url));
        }
        // Extra goes in after the known fields, so putAll overwrites any known key of the same
        // name.
        if(this.extra != null) node.putAll(this.extra);
        // Writing "_unknownIds" back lets fromJson restore the list on a round trip.
        com.garlelio.sdk2.api.codec.JsonValues.put(node, "_unknownIds", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.unknownIds));
        return node;
    }

    /**
     * Describes the action by all its declared fields except "action" and "item".
     */
    @Override
    public String cacheKey() {
        // Leaves out action, item, extra and unknownIds, so two actions that differ only in item
        // share a key. Example: with only itemId "a" and tags ["x"] declared, the key is
        // Tags_replaceAction{"item_id":"a","tags":["x"]}.
        final com.fasterxml.jackson.databind.node.ObjectNode node = com.garlelio.sdk2.api.codec.JsonValues.OBJECT_MAPPER.createObjectNode();
        if (this.declared.context) {
            node.put("context", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.context));
        }
        if (this.declared.itemId) {
            node.put("item_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.itemId));
        }
        if (this.declared.tags) {
            node.put("tags", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.tags));
        }
        if (this.declared.time) {
            node.put("time", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.time));
        }
        if (this.declared.uniqueId) {
            node.put("unique_id", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.uniqueId));
        }
        if (this.declared.url) {
            node.put("url", com.garlelio.sdk2.api.codec.JsonValues.toJsonValue(this.url));
        }
        // The prefix matches getActionName.
        return "Tags_replaceAction"  + node.toString();
    }

    @Override
    public String toString() {
        // Uses the full toJson output, including action, item and extra, so it is longer than
        // cacheKey whenever those are present.
        return getActionName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // IDENTITY is mapped to STATE inside hashWith, so hashCode equals hashWith(STATE).
        return hashWith(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY);
    }

    @Override
    public int hashWith(com.garlelio.sdk2.api.model.Model.EqualityMode mode) {
        // A null mode and IDENTITY both collapse to STATE, matching equalsWith so that equal
        // objects hash alike.
        if (mode == null) mode = com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY;
        if (mode == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY) mode = com.garlelio.sdk2.api.model.Model.EqualityMode.STATE;
        int result = 0;
        // Standard multiply-by-31 chain. Plain fields use their own hashCode, while context and
        // item go through the mode-aware Equality.hash.
        result = result * 31 + (this.time != null ? this.time.hashCode() : 0); // hash property "time"
        result = result * 31 + com.garlelio.sdk2.api.model.Equality.hash(mode, this.context); // hash property "context"
        result = result * 31 + (this.itemId != null ? this.itemId.hashCode() : 0); // hash property "item_id"
        result = result * 31 + (this.url != null ? this.url.hashCode() : 0); // hash property "url"
        result = result * 31 + (this.uniqueId != null ? this.uniqueId.hashCode() : 0); // hash property "unique_id"
        result = result * 31 + (this.tags != null ? this.tags.hashCode() : 0); // hash property "tags"
        // Values of the unknown keys are folded in here, and then again as part of extra.hashCode
        // below; this only happens when both the list and extra exist.
        if(this.unknownIds != null && this.extra != null) {
            for(String key : this.unknownIds) {
                com.fasterxml.jackson.databind.JsonNode value = this.extra.get(key);
                result = result * 31 + (value != null ? value.hashCode() : 0);
            }
        }

        // This term is the same constant for every instance.
        result = result * 31 + ("tags_replace" != null ? "tags_replace".hashCode() : 0); // final "action"
        result = result * 31 + com.garlelio.sdk2.api.model.Equality.hash(mode, this.item); // hash property "item"
        result = result * 31 + (this.extra != null ? this.extra.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equalsWith(com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY, o);
    }

    @Override
    public boolean equalsWith(com.garlelio.sdk2.api.model.Model.EqualityMode mode, Object o) {
        // Same mode collapse as hashWith, so equals and equalsWith(STATE) agree.
        if (mode == null) mode = com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY;
        if (mode == com.garlelio.sdk2.api.model.Model.EqualityMode.IDENTITY) mode = com.garlelio.sdk2.api.model.Model.EqualityMode.STATE;
        if (this == o) return true;
        // Requires an exact class match, so instances of a subclass never compare equal to this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        com.garlelio.sdk2.api.generated.action.TagsReplace that = (com.garlelio.sdk2.api.generated.action.TagsReplace) o;

        // Check potential unknowns
        if(this.unknownIds != null || that.unknownIds != null) {
            // Collect all unique keys
            java.util.Set<String> keys = new java.util.HashSet<>();
            // The keys from both lists are merged, so a key listed on either side is checked. If
            // one side lacks the value, null is compared against the other side's node.
            if(this.unknownIds != null) keys.addAll(this.unknownIds);
            if(that.unknownIds != null) keys.addAll(that.unknownIds);

            for(String key : keys) {
                com.fasterxml.jackson.databind.JsonNode v1 = null;
                if(this.extra != null) v1 = this.extra.get(key);
                com.fasterxml.jackson.databind.JsonNode v2 = null;
                if(that.extra != null) v2 = that.extra.get(key);
                // Uses the same JsonComparator mode as the whole-extra comparison below.
                if(!com.garlelio.util.json.JsonComparator.areEqual(v1,v2, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }
        if (this.time != null ? !this.time.equals(that.time) : that.time != null) return false; // equals "time"
        if (!com.garlelio.sdk2.api.model.Equality.areEqual(mode, this.context, that.context)) return false; // equals "context"
        if (this.itemId != null ? !this.itemId.equals(that.itemId) : that.itemId != null) return false; // equals "item_id"
        if (this.url != null ? !this.url.equals(that.url) : that.url != null) return false; // equals "url"
        if (this.uniqueId != null ? !this.uniqueId.equals(that.uniqueId) : that.uniqueId != null) return false; // equals "unique_id"
        if (this.tags != null ? !this.tags.equals(that.tags) : that.tags != null) return false; // equals "tags"
        // Every instance holds "tags_replace", so once the class check passes, this comparison
        // always succeeds.
        if ("tags_replace" != null ? !"tags_replace".equals(that.action) : that.action != null) return false; // equals "action"
        if (!com.garlelio.sdk2.api.model.Equality.areEqual(mode, this.item, that.item)) return false; // equals "item"
        // Extra is compared as a whole after the unknown keys, so leftover keys not listed in
        // unknownIds also affect equality.
        if (!com.garlelio.util.json.JsonComparator.areEqual(this.extra, that.extra, com.garlelio.util.json.JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false; // Compare extra
        return true;
    }

    @Override
    public java.util.Map<String, Object> toMap() {
        // Holds only context and item; the other fields are left out.
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        map.put("context", this.context);
        map.put("item", this.item);
        return map;
    }

    @Override
    public com.fasterxml.jackson.databind.node.ObjectNode getNode() {
        // Returns a deep copy, so callers cannot change the stored extra; returns null when
        // parsing left no keys over.
        return (extra != null)? extra.deepCopy() : null;
    }

    @Override
    public String getActionKey() {
        return "tags_replace";
    }

    @Override
    public com.garlelio.sdk2.api.Authenticated.AuthType getAuthType() {
        // This action requires user-level authentication.
        return com.garlelio.sdk2.api.Authenticated.AuthType.USER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The parcel carries only the JSON text, which includes extra and "_unknownIds".
        dest.writeString(toJson().toString());
    }

    public static final android.os.Parcelable.Creator<TagsReplace> CREATOR = new android.os.Parcelable.Creator<TagsReplace>() {
        @Override
        public TagsReplace[] newArray(int size) { return new TagsReplace[size]; }
        @Override
        public TagsReplace createFromParcel(android.os.Parcel in) {
            // Presence flags are rebuilt from the keys found in the text; since toJson writes only
            // declared fields, the flags survive the round trip.
            return fromJson(com.garlelio.sdk2.api.codec.JsonValues.parse(in.readString()));
        }
    };

    public com.garlelio.sdk2.api.generated.action.TagsReplace copyOrNull() {
        return null;
    }

    @Override
    public java.util.List<String> getUnknowns() {
        // Returns the field itself, not a new list.
        return this.unknownIds;
    }

    @Override
    public void collectItems(com.garlelio.sdk2.api.model.Visitable.Visitor nv) {
        // Only the nested item is visited, and only when it is set.
        if(item != null) {
            nv.visit(item, true);
        }
    }

    /**
     * If this node contains a reference to the given item canonical,
     * return a node where the references to the item have been replaced with the new item.
     * If no references to the given item are found, it will return null.
     */
    public com.garlelio.sdk2.api.generated.action.TagsReplace withItem(com.garlelio.sdk2.api.model.Model item) {
        // The argument's equals is called, so a null argument throws a NullPointerException. A
        // match is rebuilt through the copying builder, and the cast fails if an equal Model is
        // not an Item.
        if(this.item != null && item.equals(this.item)) {
            return new com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder(this)
                .setItem((com.garlelio.sdk2.api.generated.thing.Item) item)
                .build();
        }else {
            return null;
        }
    }

    @Override
    public com.garlelio.sdk2.api.generated.thing.ActionContext getContext() {
        return context;
    }

    /**
     * The time of this action
     */
    public com.garlelio.sdk2.api.codec.Timestamp getTime() {
        return time;
    }

    @Override
    public java.lang.String getActionName() {
        // The same string is used as the cacheKey prefix.
        return "Tags_replaceAction";
    }

    @Override
    public boolean isInternal() {
        return false;
    }

    /**
     * Mutable builder. Each field setter also raises the matching presence flag, and there is no
     * setter for action.
     */
    public static class TagsReplaceBuilder implements com.garlelio.sdk2.api.model.ModelBuilder {
        protected com.garlelio.sdk2.api.codec.Timestamp time;
        protected com.garlelio.sdk2.api.generated.thing.ActionContext context;
        protected java.lang.String itemId;
        protected com.garlelio.sdk2.api.codec.Url url;
        protected java.lang.String uniqueId;
        protected java.util.List<String> tags;
        protected com.garlelio.sdk2.api.generated.thing.Item item;
        private com.fasterxml.jackson.databind.node.ObjectNode extra;
        private java.util.List<String> unknownIds;
        /**
         * Flags accumulate across setter calls. build copies them into a new PresentFields, so
         * later setter calls do not affect instances already built.
         */
        private TagsReplace.PresentFieldsBuilder flags = new TagsReplace.PresentFieldsBuilder();

        public TagsReplaceBuilder() {
        }

        /**
         * Starts from an empty builder, so the result carries exactly the source's declared
         * fields.
         */
        public TagsReplaceBuilder(com.garlelio.sdk2.api.generated.action.TagsReplace copyFrom) {
            this.copyFrom(copyFrom);
        }

        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder copyFrom(com.garlelio.sdk2.api.generated.action.TagsReplace node) {
            // Only declared fields are copied, so fields unset in the source stay unset here.
            if(node.declared.time) setTime(node.time);
            if(node.declared.context) setContext(node.context);
            if(node.declared.itemId) setItemId(node.itemId);
            if(node.declared.url) setUrl(node.url);
            if(node.declared.uniqueId) setUniqueId(node.uniqueId);
            if(node.declared.tags) setTags(node.tags);
            // Skipped premade action field "action"
            if(node.declared.item) setItem(node.item);
            // Extra and unknownIds are taken every time, without checking any flag.
            setExtra(node.extra);
            setUnknownIds(node.unknownIds);
            return this;
        }

        @Override
        public com.garlelio.sdk2.api.model.Model buildNode() {
            return build();
        }

        /**
         * The time of this action
         */
        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setTime(com.garlelio.sdk2.api.codec.Timestamp value) {

            // The flag is raised even for a null value, so toJson still writes the key, using
            // toJsonValue(null).
            this.flags.hasTime = true;
            this.time = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setContext(com.garlelio.sdk2.api.generated.thing.ActionContext value) {

            // Like every field setter, this marks the field present whatever the value.
            this.flags.hasContext = true;
            this.context = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        /**
         * Defines the item to act on
         */
        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setItemId(java.lang.String value) {

            this.flags.hasItemId = true;
            this.itemId = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        /**
         * Defines the item to act on
         */
        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setUrl(com.garlelio.sdk2.api.codec.Url value) {

            this.flags.hasUrl = true;
            this.url = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setUniqueId(java.lang.String value) {

            this.flags.hasUniqueId = true;
            this.uniqueId = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        /**
         * Tags that replace the existing tags of the item
         */
        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setTags(java.util.List<java.lang.String> value) {

            this.flags.hasTags = true;
            this.tags = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        public com.garlelio.sdk2.api.generated.action.TagsReplace.TagsReplaceBuilder setItem(com.garlelio.sdk2.api.generated.thing.Item value) {

            this.flags.hasItem = true;
            this.item = com.garlelio.sdk2.api.codec.JsonValues.copy(value);
            return this;
        }

        /**
         * Unlike the field setters, this raises no flag and stores the reference as given.
         */
        public TagsReplaceBuilder setExtra(com.fasterxml.jackson.databind.node.ObjectNode extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Stored as given; fromJson passes whatever readList returns for "_unknownIds".
         */
        public TagsReplaceBuilder setUnknownIds(java.util.List<String> unknownIds) {
            this.unknownIds = unknownIds;
            return this;
        }

        public com.garlelio.sdk2.api.generated.action.TagsReplace build() {
            // Each build creates a new PresentFields, so several builds from one builder never
            // share flag objects.
            return new com.garlelio.sdk2.api.generated.action.TagsReplace(this, new TagsReplace.PresentFields(flags));
        }
    }

    /**
     * For each property of the model, whether or not it was explicitly set
     */
    public static class PresentFields {
        /**
         * Read by toJson, cacheKey and the builder's copyFrom to decide which fields to carry.
         */
        public final boolean time;
        public final boolean context;
        public final boolean itemId;
        public final boolean url;
        public final boolean uniqueId;
        public final boolean tags;
        public final boolean action;
        public final boolean item;

        /**
         * Copies the builder's booleans once, so later flag changes do not reach this object.
         */
        private PresentFields(TagsReplace.PresentFieldsBuilder m) {
            this.time = m.hasTime;
            this.context = m.hasContext;
            this.itemId = m.hasItemId;
            this.url = m.hasUrl;
            this.uniqueId = m.hasUniqueId;
            this.tags = m.hasTags;
            // final property 'action' is always present
            this.action = true;
            this.item = m.hasItem;
        }
    }

    /**
     * Mutable counterpart of PresentFields, owned by one TagsReplaceBuilder and changed only by
     * its setters.
     */
    private static class PresentFieldsBuilder {
        private boolean hasTime;
        private boolean hasContext;
        private boolean hasItemId;
        private boolean hasUrl;
        private boolean hasUniqueId;
        private boolean hasTags;
        // final property 'hasAction' is always present
        private final boolean hasAction = true;
        private boolean hasItem;
    }
}
