/*
 * An immutable action model that is read from and written to Jackson JSON and carried across
 * Android parcels as a JSON string. Values arrive either through fromJson or through the Builder
 * setters. Each setter records a presence flag, and build freezes those flags into PresenceFlags.
 * toJson and toKey emit only the flagged fields. Keys the class does not declare stay in
 * extraFields, and the optional "_unknownIds" list names which of them count specially in equality
 * and hashing. equals and hashCode both map the IDENTITY mode to STATE before comparing, so the
 * two stay consistent with each other.
 */
package com.garlelio.sdk2.api.generated.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;
import com.garlelio.sdk2.api.NodeAction;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.ModelBuilder;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;
import com.garlelio.util.json.JsonComparator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides serialization, the class answers the NodeAction, Authenticated and Action contracts with
 * constant values: the auth type, the action name and type, and a fixed non-partial status.
 */
public class PvWt implements android.os.Parcelable, NodeAction, Authenticated, Action {

    /**
     * The constructor always assigns the constant "pv_wt", yet equals and computeHash still
     * compare and hash it like any other field.
     */
    public final String actionName;

    public final ActionContext context;

    public final Timestamp time;

    public final String view;

    public final Integer typeId;

    public final String section;

    public final String page;

    public final String actionIdentifier;

    public final String pageParams;

    public final String source;

    /**
     * Flags indicating which fields have been set.
     */
    public final PresenceFlags flags;

    /**
     * JSON fields that this model does not declare.
     */
    private final ObjectNode extraFields;

    /**
     * Names of the extra fields that take part in equality and hashing.
     */
    private final List<String> unknownIds;

    /**
     * This constructor is private and is reached only through Builder.build. That call pairs the
     * builder's current values with a PresenceFlags snapshot taken at the same moment, so values
     * and flags cannot drift apart.
     */
    private PvWt(Builder builder, PresenceFlags flags) {
        this.actionName = "pv_wt";
        this.flags = flags;
        this.time = JsonValues.copy(builder.time);
        this.context = JsonValues.copy(builder.context);
        this.view = JsonValues.copy(builder.view);
        this.typeId = JsonValues.copy(builder.typeId);
        this.section = JsonValues.copy(builder.section);
        this.page = JsonValues.copy(builder.page);
        this.actionIdentifier = JsonValues.copy(builder.actionIdentifier);
        this.pageParams = JsonValues.copy(builder.pageParams);
        this.source = JsonValues.copy(builder.source);
        this.extraFields = JsonValues.copyNode(builder.extraFields, new String[0]);
        this.unknownIds = JsonValues.copy(builder.unknownIds);
    }

    public PvWt copyBase() {
        return null;
    }

    public PvWt copyWith(Model entity) {
        return null;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("context", this.context);
        return map;
    }

    /**
     * The flags separate a field that was never set from one set to null. toJson and toKey test
     * them, not the field values, so a field set to null is still written as an explicit key.
     * initialized is true for every instance the constructor creates.
     */
    public static class PresenceFlags {
        public final boolean initialized;

        public final boolean hasTime;

        public final boolean hasContext;

        public final boolean hasView;

        public final boolean hasTypeId;

        public final boolean hasSection;

        public final boolean hasPage;

        public final boolean hasActionIdentifier;

        public final boolean hasPageParams;

        public final boolean hasSource;

        private PresenceFlags(PresenceFlagsBuilder builder) {
            this.initialized = true;
            this.hasTime = builder.hasTime;
            this.hasContext = builder.hasContext;
            this.hasView = builder.hasView;
            this.hasTypeId = builder.hasTypeId;
            this.hasSection = builder.hasSection;
            this.hasPage = builder.hasPage;
            this.hasActionIdentifier = builder.hasActionIdentifier;
            this.hasPageParams = builder.hasPageParams;
            this.hasSource = builder.hasSource;
        }
    }

    /**
     * This is the mutable side that the Builder flips in each setter. No code path clears a flag,
     * so once set it stays set for all later build calls.
     */
    private static class PresenceFlagsBuilder {
        private final boolean initialized = true;

        private boolean hasTime;

        private boolean hasContext;

        private boolean hasView;

        private boolean hasTypeId;

        private boolean hasSection;

        private boolean hasPage;

        private boolean hasActionIdentifier;

        private boolean hasPageParams;

        private boolean hasSource;
    }

    /**
     * getFactory hands out this parser, so generic code can rebuild the model from JSON without
     * naming the class.
     */
    public static final Parser<PvWt> FACTORY = PvWt::fromJson;

    /**
     * Java null and JSON null both yield null. Any other non-object node fails at the ObjectNode
     * cast with a ClassCastException.
     */
    public static PvWt fromJson(JsonNode json) {
        if (json == null || json.isNull()) return null;
        // Work on a copy; whatever is left after removing known fields becomes the extras
        ObjectNode node = ((ObjectNode) json).deepCopy();
        Builder builder = new Builder();
        JsonNode temp;
        // Each known key is removed from the copy so that only undeclared keys remain at the end.
        // A key that is present, even with a JSON null value, still calls its setter and so sets
        // its presence flag.
        temp = node.remove("time");
        if (temp != null) builder.setTime(JsonValues.toTimestamp(temp));
        temp = node.remove("context");
        if (temp != null) builder.setContext(ActionContext.fromJson(temp));
        temp = node.remove("view");
        if (temp != null) builder.setView(JsonValues.asString(temp));
        temp = node.remove("type_id");
        if (temp != null) builder.setTypeId(JsonValues.asInteger(temp));
        temp = node.remove("section");
        if (temp != null) builder.setSection(JsonValues.asString(temp));
        temp = node.remove("page");
        if (temp != null) builder.setPage(JsonValues.asString(temp));
        temp = node.remove("action_identifier");
        if (temp != null) builder.setActionIdentifier(JsonValues.asString(temp));
        temp = node.remove("page_params");
        if (temp != null) builder.setPageParams(JsonValues.asString(temp));
        temp = node.remove("source");
        if (temp != null) builder.setSource(JsonValues.asString(temp));
        // The "action" discriminator is dropped so it never lands in the extras; toJson writes it
        // again on output.
        node.remove("action");
        // "_unknownIds" is removed before the size check, so the list itself is never counted as
        // an extra field.
        builder.setUnknownIds(JsonValues.readList(node.remove("_unknownIds"), JsonValues.STRING_PARSER));
        // Extras are attached only when keys remain. For example, {"view":"a","x":1} leaves
        // {"x":1}, while {"view":"a"} leaves extraFields null, which toJson, equals and hashing
        // check for.
        if (node.size() > 0) builder.setExtraFields(node);
        return builder.build();
    }

    @Override
    public ObjectNode toJson() {
        // Declared keys are written in a fixed alphabetical order, and the discriminator is always
        // present.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        PresenceFlags f = this.flags;
        node.put("action", JsonValues.toJsonValue("pv_wt"));
        if (f.hasActionIdentifier) node.put("action_identifier", JsonValues.toJsonValue(this.actionIdentifier));
        if (f.hasContext) node.put("context", JsonValues.toJsonValue(this.context));
        if (f.hasPage) node.put("page", JsonValues.toJsonValue(this.page));
        if (f.hasPageParams) node.put("page_params", JsonValues.toJsonValue(this.pageParams));
        if (f.hasSection) node.put("section", JsonValues.toJsonValue(this.section));
        if (f.hasSource) node.put("source", JsonValues.toJsonValue(this.source));
        if (f.hasTime) node.put("time", JsonValues.toJsonValue(this.time));
        if (f.hasTypeId) node.put("type_id", JsonValues.toJsonValue(this.typeId));
        if (f.hasView) node.put("view", JsonValues.toJsonValue(this.view));
        // putAll runs after the declared fields, so an extras node set directly through the
        // Builder that holds a declared key would replace that key's value.
        if (extraFields != null) node.putAll(extraFields);
        // Writing the list back lets fromJson restore it, so a parcel round trip keeps the same
        // equality and hash behaviour.
        JsonValues.put(node, "_unknownIds", JsonValues.toJsonValue(unknownIds));
        return node;
    }

    @Override
    public String toKey() {
        // The key holds the same flagged fields as toJson but leaves out the discriminator, the
        // extras and "_unknownIds". Two models that differ only in extras therefore share a key.
        // The fixed put order keeps the string stable for equal field values.
        ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();
        PresenceFlags f = this.flags;
        if (f.hasActionIdentifier) node.put("action_identifier", JsonValues.toJsonValue(this.actionIdentifier));
        if (f.hasContext) node.put("context", JsonValues.toJsonValue(this.context));
        if (f.hasPage) node.put("page", JsonValues.toJsonValue(this.page));
        if (f.hasPageParams) node.put("page_params", JsonValues.toJsonValue(this.pageParams));
        if (f.hasSection) node.put("section", JsonValues.toJsonValue(this.section));
        if (f.hasSource) node.put("source", JsonValues.toJsonValue(this.source));
        if (f.hasTime) node.put("time", JsonValues.toJsonValue(this.time));
        if (f.hasTypeId) node.put("type_id", JsonValues.toJsonValue(this.typeId));
        if (f.hasView) node.put("view", JsonValues.toJsonValue(this.view));
        return "Pv_wtAction" + node.toString();
    }

    @Override
    public String toString() {
        // A new JSON tree is built on every call, so the cost grows with the size of context and
        // the extras.
        return getActionName() + toJson().toString();
    }

    @Override
    public int hashCode() {
        // Using IDENTITY here matches equals, which also passes IDENTITY. Both are turned into
        // STATE, so equal objects hash alike.
        return computeHash(Model.EqualityMode.IDENTITY);
    }

    @Override
    public int computeHash(Model.EqualityMode mode) {
        // Normalize to a defined equality mode
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        // Only context is handled through the mode, via Equality.hash. All other fields use their
        // own hashCode with 0 for null.
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }
        int result = 0;
        result = 31 * result + (this.time != null ? this.time.hashCode() : 0);
        result = 31 * result + Equality.hash(mode, this.context);
        result = 31 * result + (this.view != null ? this.view.hashCode() : 0);
        result = 31 * result + (this.typeId != null ? this.typeId.hashCode() : 0);
        result = 31 * result + (this.section != null ? this.section.hashCode() : 0);
        result = 31 * result + (this.page != null ? this.page.hashCode() : 0);
        result = 31 * result + (this.actionIdentifier != null ? this.actionIdentifier.hashCode() : 0);
        result = 31 * result + (this.pageParams != null ? this.pageParams.hashCode() : 0);
        result = 31 * result + (this.source != null ? this.source.hashCode() : 0);
        // Each id in unknownIds adds its extras value, or 0 if the id is missing, so the order of
        // the ids changes the hash. The whole extras object is then hashed again further down.
        if (unknownIds != null && extraFields != null) {
            for (String id: unknownIds) {
                JsonNode exfield = extraFields.get(id);
                result = 31 * result + (exfield != null ? exfield.hashCode() : 0);
            }
        }
        result = 31 * result + (this.actionName != null ? this.actionName.hashCode() : 0);
        result = 31 * result + (this.extraFields != null ? this.extraFields.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object object) {
        return isEqual(Model.EqualityMode.IDENTITY, object);
    }

    @Override
    public boolean isEqual(Model.EqualityMode mode, Object object) {
        // Normalize to a defined equality mode
        if (mode == null) mode = Model.EqualityMode.IDENTITY;
        if (mode == Model.EqualityMode.IDENTITY) {
            mode = Model.EqualityMode.STATE;
        }

        // An exact class match is required, so a subclass instance never equals a PvWt.
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        PvWt action = (PvWt) object;

        // Compare the extra fields named by either model's unknown ids
        if (unknownIds != null || action.unknownIds != null) {
            Set<String> both = new HashSet<String>();
            if (unknownIds != null) both.addAll(unknownIds);
            if (action.unknownIds != null) both.addAll(action.unknownIds);
            for (String name : both) {
                JsonNode value1 = extraFields == null? null: extraFields.get(name);
                JsonNode value2 = action.extraFields == null? null: action.extraFields.get(name);
                if (!JsonComparator.areEqual(value1, value2, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;
            }
        }

        // Plain fields use a null-safe equals. Only context goes through Equality with the
        // normalized mode, matching how computeHash treats it.
        if (time != null ? !time.equals(action.time) : action.time != null) return false;
        if (!Equality.areEqual(mode, this.context, action.context)) return false;
        if (view != null ? !view.equals(action.view) : action.view != null) return false;
        if (typeId != null ? !typeId.equals(action.typeId) : action.typeId != null) return false;
        if (section != null ? !section.equals(action.section) : action.section != null) return false;
        if (page != null ? !page.equals(action.page) : action.page != null) return false;
        if (actionIdentifier != null ? !actionIdentifier.equals(action.actionIdentifier) : action.actionIdentifier != null) return false;
        if (pageParams != null ? !pageParams.equals(action.pageParams) : action.pageParams != null) return false;
        if (source != null ? !source.equals(action.source) : action.source != null) return false;
        if (actionName != null) {
            if (!actionName.equals(action.actionName)) return false;
        } else {
            if (action.actionName != null) return false;
        }
        // The full extras objects are compared last, so extras not named in unknownIds still
        // affect equality, using the same ANY_NUMERICAL mode as the per-id check.
        if (!JsonComparator.areEqual(extraFields, action.extraFields, JsonComparator.ComparisonMode.ANY_NUMERICAL)) return false;

        return true;
    }

    @Override
    public Parser getFactory() {
        return FACTORY;
    }

    @Override
    public ObjectNode getNode() {
        // The deep copy stops callers from changing this model's extras through the returned node.
        return extraFields == null? null: extraFields.deepCopy();
    }

    @Override
    public List<String> getUnknowns() {
        // The stored list is returned directly, not a copy.
        return unknownIds;
    }

    @Override
    public Authenticated.AuthType getAuthType() {
        return Authenticated.AuthType.GUID;
    }

    @Override
    public TimeField asValue() {
        // The time field serves as this action's TimeField value.
        return getTime();
    }

    @Override
    public Model applyTo(Model model) {
        return copyWith(model);
    }

    @Override
    public Model toBuilder() {
        return copyBase();
    }

    @Override
    public void visitFields(Visitable.Visitor visitor) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole model goes into the parcel as one JSON string, which CREATOR parses back.
        dest.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Because toJson writes only flagged keys and fromJson sets a flag for each key it finds, the
     * presence flags come out of the round trip the same as they went in.
     */
    public static final Creator<PvWt> CREATOR = new Creator<PvWt>() {
        @Override
        public PvWt createFromParcel(Parcel parcel) {
            return fromJson(JsonValues.parse(parcel.readString()));
        }

        @Override
        public PvWt[] newArray(int size) {
            return new PvWt[size];
        }
    };

    /**
     * This is the only way to create instances. Setters can be chained, and each build call
     * produces a separate immutable model.
     */
    public static class Builder implements ModelBuilder {

        protected ActionContext context;

        protected Timestamp time;

        protected String view;

        protected Integer typeId;

        protected String section;

        protected String page;

        protected String actionIdentifier;

        protected String pageParams;

        protected String source;

        private PresenceFlagsBuilder flags = new PresenceFlagsBuilder();

        private ObjectNode extraFields;

        private List<String> unknownIds;

        /**
         * These two setters touch no presence flag. fromJson calls setExtraFields only when keys
         * remain and always calls setUnknownIds.
         */
        public Builder setExtraFields(ObjectNode json) {
            extraFields = json;
            return this;
        }

        public Builder setUnknownIds(List<String> list) {
            unknownIds = list;
            return this;
        }

        /**
         * The flag is set before the value is stored and regardless of val, so setTime(null) still
         * emits "time": null.
         */
        public Builder setTime(Timestamp val) {
            this.flags.hasTime = true;
            this.time = JsonValues.copy(val);
            return this;
        }

        public Builder setContext(ActionContext val) {
            this.flags.hasContext = true;
            this.context = JsonValues.copy(val);
            return this;
        }

        public Builder setView(String val) {
            this.flags.hasView = true;
            this.view = JsonValues.copy(val);
            return this;
        }

        public Builder setTypeId(Integer val) {
            this.flags.hasTypeId = true;
            this.typeId = JsonValues.copy(val);
            return this;
        }

        public Builder setSection(String val) {
            this.flags.hasSection = true;
            this.section = JsonValues.copy(val);
            return this;
        }

        public Builder setPage(String val) {
            this.flags.hasPage = true;
            this.page = JsonValues.copy(val);
            return this;
        }

        public Builder setActionIdentifier(String val) {
            this.flags.hasActionIdentifier = true;
            this.actionIdentifier = JsonValues.copy(val);
            return this;
        }

        public Builder setPageParams(String val) {
            this.flags.hasPageParams = true;
            this.pageParams = JsonValues.copy(val);
            return this;
        }

        public Builder setSource(String val) {
            this.flags.hasSource = true;
            this.source = JsonValues.copy(val);
            return this;
        }

        /**
         * The PresenceFlags constructor copies the current builder flags, so setters called later
         * do not affect models already built.
         */
        public PvWt build() {
            return new PvWt(this, new PresenceFlags(flags));
        }

        @Override
        public Model buildInterface() {
            return build();
        }
    }

    @Override
    public ActionContext getContext() {
        return this.context;
    }

    public Timestamp getTime() {
        return this.time;
    }

    @Override
    public String getActionName() {
        // This label prefixes both toString and toKey output. It differs from getActionType, which
        // returns the value written under "action".
        return "Pv_wtAction";
    }

    @Override
    public boolean isPartial() {
        // This model always reports itself as complete.
        return false;
    }

    @Override
    public String getActionType() {
        return "pv_wt";
    }

}
