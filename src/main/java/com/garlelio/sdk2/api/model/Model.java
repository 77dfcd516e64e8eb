/*
 * Defines the api model contract as an interface made wholly of default methods, so an implementor
 * overrides only what it needs. Almost every default forwards to one of a few base operations:
 * toJson for text forms, getTypeName for names and keys, toMap for field maps, getParser for
 * parser lookups, getTimeField for times, and Equality for mode-aware equals and hash.
 * Transformations return this unchanged, visitor hooks do nothing and flags give fixed answers, so
 * overriding one base operation changes every name that forwards to it.
 */
package com.garlelio.sdk2.api.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.Authenticated;

import java.util.HashMap;
import java.util.Map;

/**
 * A thing or action of the api: an immutable value with a json form.
 * The generated implementors name the same operations in several ways; every name is declared
 * here with a default that hands on to the one operation it stands for.
 */
public interface Model {

	/**
	 * Callers pass a mode to Equality, which carries it unchanged through nested lists, maps and
	 * models, so one comparison uses a single mode throughout.
	 */
	enum EqualityMode {
		/** All fields, identity fields included, compare by value. */
		STATE,
		/** Only the identifying fields compare. */
		IDENTITY,
		/** Fields compare by value, but nested models and lists only by their size/presence. */
		FLAT_SIZED
	}

	/** The json form. */
	default ObjectNode toJson() {
		// Null by default; the string forms wrap it in String.valueOf, so a model without json
		// yields the text "null" instead of throwing.
		return null;
	}

	default String getTypeName() {
		// Read by reflection from the runtime class, so a subclass gets its own simple name
		// without overriding this.
		return getClass().getSimpleName();
	}

	/** The "action" field of the json form, for actions. */
	default String getActionName() {
		ObjectNode json = toJson();
		JsonNode action = json != null ? json.get("action") : null;
		// Null when there is no json, no "action" field, or an explicit json null; any other node,
		// a number included, comes back as text through asText.
		return action != null && !action.isNull() ? action.asText() : null;
	}

	/** The parser that makes models of this type from json. */
	default Parser getParser() {
		// Null by default, and getFactory, getJsonFactory, getMapper, getReader, getSpec,
		// getTypeInfo and parser all forward here, so they are null too unless this is overridden.
		return null;
	}

	/**
	 * Null by default, while toContext returns this.
	 */
	default Model getContext() {
		return null;
	}

	default TimeField getTimeField() {
		return null;
	}

	default Map<String, Object> toMap() {
		// Builds a new empty HashMap on each call, so a caller may fill the result without
		// changing later results from asMap, getFields or the other map aliases.
		return new HashMap<>();
	}

	/**
	 * The accept overloads differ only in visitor type; all of them do nothing, so a model that
	 * does not override them adds nothing to a traversal.
	 */
	default void accept(com.garlelio.sdk2.api.model.ModelGraph.Visitor visitor) {
	}

	default void accept(com.garlelio.sdk2.api.model.ModelTraversal.Visitor visitor) {
	}

	default void accept(com.garlelio.sdk2.api.model.Traversal.Visitor visitor) {
	}

	default void accept(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * Unlike getActionName, which reads the json "action" field, this method, action and getAction
	 * return the type name.
	 */
	default String actionName() {
		return getTypeName();
	}

	default TimeField actionTime() {
		return getTimeField();
	}

	default String action() {
		return getTypeName();
	}

	default void addItemTo(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void addReferencedItems(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void addReferences(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * Transformations ignore their argument and return this, so applyChange(other) on a model
	 * without an override gives back the same instance.
	 */
	default Model applyChange(Model model) {
		return this;
	}

	default Model applyContext(Model model) {
		return this;
	}

	default Model applyItem(Model model) {
		return this;
	}

	default Model applyState(Model model) {
		return this;
	}

	default Model applyTo(Model model) {
		return this;
	}

	default Model applyUpdates(Model model) {
		return this;
	}

	default Model apply(Model model) {
		return this;
	}

	default Model asDraft() {
		return this;
	}

	default Map<String, Object> asMap() {
		return toMap();
	}

	default Model asModel() {
		return this;
	}

	default Model asNode() {
		return this;
	}

	default Model asStruct() {
		return this;
	}

	default Model asTrimmed() {
		return this;
	}

	/**
	 * Returns a TimeField by forwarding to getTimeField, like the other time aliases.
	 */
	default TimeField asValue() {
		return getTimeField();
	}

	default Model attach(Model model) {
		return this;
	}

	default void attach(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * No auth type by default, and auth below is null as well.
	 */
	default Authenticated.AuthType authType() {
		return null;
	}

	default Object auth() {
		return null;
	}

	default Model base() {
		return this;
	}

	/**
	 * The text of the json form through String.valueOf; describe, describeJson and the to...String
	 * forms give the same text.
	 */
	default String basicToString() {
		return String.valueOf(toJson());
	}

	default void bindRefs(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * cacheKey, getCacheKey and toCacheKey all give the type name, so every instance of a class
	 * shares one key unless this is overridden.
	 */
	default String cacheKey() {
		return getTypeName();
	}

	default Map<String, Object> children() {
		return toMap();
	}

	default void collectChildren(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void collectDependencies(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void collectFields(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void collectItems(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void collectObjects(com.garlelio.sdk2.api.model.ModelTraversal.Visitor visitor) {
	}

	default void collectReferences(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void collectRefs(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * Equality only searches methods declared along the implementing class chain, never these
	 * interface defaults, so a model that overrides none of the equality names is compared with
	 * equals(Object).
	 */
	default boolean computeEquals(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	/**
	 * Hashing follows the same lookup rule: with no override in the class, the result is
	 * hashCode().
	 */
	default int computeHash(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default Model convertModel(Model model) {
		return this;
	}

	default Model convert(Model model) {
		return this;
	}

	default Model copyAsData() {
		return this;
	}

	default Model copyAsNode() {
		return this;
	}

	default Model copyFrom(Model model) {
		return this;
	}

	default Model copyModel() {
		return this;
	}

	default Model copyNode() {
		return this;
	}

	default Model copyTo(Model model) {
		return this;
	}

	default Model copyWithParams(Model model) {
		return this;
	}

	default Model copyWith(Model model) {
		return this;
	}

	/**
	 * copy and duplicate return the same instance instead of a clone, so original == copy is true
	 * by default.
	 */
	default Model copy() {
		return this;
	}

	default Model copy(Model model) {
		return this;
	}

	/**
	 * Returns this instead of a new empty model, like the other empty and default-model methods.
	 */
	default Model createEmpty() {
		return this;
	}

	default Model defaultModel() {
		return this;
	}

	default Model defaults() {
		return this;
	}

	default void describeFields(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default String describeJson() {
		return String.valueOf(toJson());
	}

	default String describe() {
		return String.valueOf(toJson());
	}

	default Model duplicateWith(Model model) {
		return this;
	}

	default Model duplicate() {
		return this;
	}

	default Model emptyModel() {
		return this;
	}

	default Model empty() {
		return this;
	}

	default boolean equalsFor(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default boolean equalsWithMode(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default boolean equalsWith(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	/**
	 * Overloads Object.equals with a mode parameter; equals(Object) itself is left as it is, so
	 * hash-based collections still use the plain form.
	 */
	default boolean equals(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default Model fallbackModel() {
		return this;
	}

	default Map<String, Object> fieldMap() {
		return toMap();
	}

	default Model filter(Model model) {
		return this;
	}

	default Model fromModel(Model model) {
		return this;
	}

	default String getActionKey() {
		return getTypeName();
	}

	default String getActionType() {
		return getTypeName();
	}

	default String getAction() {
		return getTypeName();
	}

	default String getApiName() {
		return getTypeName();
	}

	default Map<String, Object> getAttributes() {
		return toMap();
	}

	default Model getBaseline() {
		return this;
	}

	default Model getBase() {
		return this;
	}

	default String getCacheKey() {
		return getTypeName();
	}

	default Map<String, Object> getChildren() {
		return toMap();
	}

	default Model getCopy() {
		return this;
	}

	default Model getDefaultModel() {
		return this;
	}

	default Model getDefault() {
		return this;
	}

	/**
	 * Null rather than an empty container, as getExtras is.
	 */
	default Object getExtraFields() {
		return null;
	}

	default Object getExtras() {
		return null;
	}

	default Object getFactory() {
		// Typed as Object, but holds whatever getParser returns.
		return getParser();
	}

	default Model getFallbackModel() {
		return this;
	}

	default Map<String, Object> getFields() {
		return toMap();
	}

	/**
	 * Returns this, so a model serves as its own identity, while hasIdentity still reports false.
	 */
	default Model getIdentity() {
		return this;
	}

	default Map<String, Object> getImplicits() {
		return toMap();
	}

	default Map<String, Object> getInlines() {
		return toMap();
	}

	default Parser getJsonFactory() {
		return getParser();
	}

	default String getKey() {
		return getTypeName();
	}

	default String getLogName() {
		return getTypeName();
	}

	default Parser getMapper() {
		return getParser();
	}

	default String getMethodName() {
		return getTypeName();
	}

	default String getModelName() {
		return getTypeName();
	}

	default String getName() {
		return getTypeName();
	}

	default Map<String, Object> getNested() {
		return toMap();
	}

	default Map<String, Object> getObjectFields() {
		return toMap();
	}

	default String getOperationName() {
		return getTypeName();
	}

	default Map<String, Object> getParams() {
		return toMap();
	}

	/**
	 * Returns this instead of null, so a model without an override reports itself as its own
	 * parent.
	 */
	default Model getParent() {
		return this;
	}

	default Model getProjection() {
		return this;
	}

	default Map<String, Object> getProperties() {
		return toMap();
	}

	default Map<String, Object> getPropertyMap() {
		return toMap();
	}

	default Parser getReader() {
		return getParser();
	}

	default Map<String, Object> getReferencedModels() {
		return toMap();
	}

	default Map<String, Object> getReferences() {
		return toMap();
	}

	default Model getReplacement() {
		return this;
	}

	default Model getSanitized() {
		return this;
	}

	default String getSource() {
		return getTypeName();
	}

	default Parser getSpec() {
		return getParser();
	}

	default TimeField getTimeRef() {
		return getTimeField();
	}

	default TimeField getTimeSource() {
		return getTimeField();
	}

	default TimeField getTimeValue() {
		return getTimeField();
	}

	default TimeField getTimestamp() {
		return getTimeField();
	}

	default TimeField getTime() {
		return getTimeField();
	}

	default Parser getTypeInfo() {
		return getParser();
	}

	default String getTypeKey() {
		return getTypeName();
	}

	/**
	 * Null by default rather than an empty list.
	 */
	default java.util.List<String> getUnknownIds() {
		return null;
	}

	default ObjectNode getUnknownJson() {
		return null;
	}

	default Model getUpdate() {
		return this;
	}

	default Map<String, Object> getValues() {
		return toMap();
	}

	/**
	 * Reports no changes by default, which fits the apply and merge defaults that return this
	 * unchanged.
	 */
	default boolean hasChanges() {
		return false;
	}

	default boolean hasIdentity() {
		return false;
	}

	default int hashCodeFor(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default int hashCodeWithMode(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default int hashCodeWith(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default int hashCode(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default int hashFor(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default int hashWithMode(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default int hashWith(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	/**
	 * Forwards to modelHash, which falls back to hashCode() when the class declares no mode-aware
	 * hash of its own.
	 */
	default int hash(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default String idKey() {
		return getTypeName();
	}

	default String idString() {
		return getTypeName();
	}

	default Model identityCopy() {
		return this;
	}

	default boolean identityEquals(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default int identityHash(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default String identityKey() {
		// identityKey, idKey and idString give the type name as well, so these keys do not tell
		// two instances of one class apart.
		return getTypeName();
	}

	default String identityString() {
		return getTypeName();
	}

	default Model identity() {
		return this;
	}

	default String idkey() {
		return getTypeName();
	}

	/**
	 * False by default; the only flags answering true are isCacheable, isComplete, isPersistable,
	 * isSavable, isSaveable, isSupported, isSyncable and isValid.
	 */
	default boolean isAction() {
		return false;
	}

	default boolean isAnonymous() {
		return false;
	}

	default boolean isAuthRequired() {
		return false;
	}

	default boolean isBlankSafe() {
		return false;
	}

	/**
	 * One of the defaults answering true, so every model without an override reports itself as
	 * cacheable.
	 */
	default boolean isCacheable() {
		return true;
	}

	default boolean isCoalescable() {
		return false;
	}

	default boolean isComplete() {
		return true;
	}

	default boolean isContainer() {
		return false;
	}

	default boolean isDerived() {
		return false;
	}

	default boolean isDirty() {
		return false;
	}

	default boolean isDiscardable() {
		return false;
	}

	/**
	 * False even when toMap is empty, since these flags do not look at the data.
	 */
	default boolean isEmpty() {
		return false;
	}

	default boolean isEqualTo(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default boolean isEqual(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default boolean isFresh() {
		return false;
	}

	default boolean isIdentifiable() {
		return false;
	}

	default boolean isInternal() {
		return false;
	}

	default boolean isLocalOnly() {
		return false;
	}

	default boolean isLocal() {
		return false;
	}

	default boolean isNullable() {
		return false;
	}

	default boolean isPartial() {
		return false;
	}

	default boolean isPending() {
		return false;
	}

	/**
	 * Answers true while isPersisted answers false, and isSyncable answers true while isSynced
	 * answers false.
	 */
	default boolean isPersistable() {
		return true;
	}

	default boolean isPersisted() {
		return false;
	}

	default boolean isPlaceholder() {
		return false;
	}

	default boolean isRoot() {
		return false;
	}

	default boolean isSavable() {
		return true;
	}

	default boolean isSaveable() {
		return true;
	}

	default boolean isSensitive() {
		return false;
	}

	default boolean isSimple() {
		return false;
	}

	default boolean isSponsored() {
		return false;
	}

	default boolean isSupported() {
		return true;
	}

	default boolean isSyncable() {
		return true;
	}

	default boolean isSynced() {
		return false;
	}

	default boolean isSynthetic() {
		return false;
	}

	default boolean isTransient() {
		return false;
	}

	default boolean isUnchanged() {
		return false;
	}

	default boolean isUndoable() {
		return false;
	}

	default boolean isUserRequired() {
		return false;
	}

	default boolean isValid() {
		return true;
	}

	default String keyString() {
		return getTypeName();
	}

	default String key() {
		return getTypeName();
	}

	default Model mapTo(Model model) {
		return this;
	}

	/**
	 * Equality finds matches only when a class declares it; this default is reached only by direct
	 * calls.
	 */
	default boolean matches(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default Model mergeDefault() {
		return this;
	}

	/**
	 * Returns this, so the delta passed in is dropped unless this is overridden.
	 */
	default Model mergeDelta(Model model) {
		return this;
	}

	default Model mergeFrom(Model model) {
		return this;
	}

	default Model mergeWith(Model model) {
		return this;
	}

	default Model merge(Model model) {
		// Returns this whatever the argument; it does not use Equality.merge.
		return this;
	}

	default boolean modeEquals(EqualityMode mode, Object o) {
		return Equality.modelEquals(mode, this, o);
	}

	default int modeHashCode(EqualityMode mode) {
		return Equality.modelHash(mode, this);
	}

	default Map<String, Object> modelFields() {
		return toMap();
	}

	default Model modelNoChanges() {
		return this;
	}

	/**
	 * Returns the same instance; no mutable copy is made by default.
	 */
	default Model mutable() {
		return this;
	}

	default String name() {
		return getTypeName();
	}

	default Map<String, Object> nestedModels() {
		return toMap();
	}

	default Map<String, Object> nestedThings() {
		return toMap();
	}

	default Model newEmpty() {
		return this;
	}

	default Map<String, Object> params() {
		return toMap();
	}

	default Parser parser() {
		return getParser();
	}

	default Model projectTo(Model model) {
		return this;
	}

	default Model rebaseOnto(Model model) {
		return this;
	}

	/**
	 * rebuild and the resolve family return this, so resolving a model without overrides changes
	 * nothing.
	 */
	default Model rebuild() {
		return this;
	}

	default Model reconcile(Model model) {
		return this;
	}

	default Map<String, Object> references() {
		return toMap();
	}

	default void registerItems(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void registerRefs(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * The replace variants return this, so the argument is never swapped in by default.
	 */
	default Model replaceChildren(Model model) {
		return this;
	}

	default Model replaceChild(Model model) {
		return this;
	}

	default Model replaceItem(Model model) {
		return this;
	}

	default Model replaceNested(Model model) {
		return this;
	}

	default Model replaceNode(Model model) {
		return this;
	}

	default Model replaceReferences(Model model) {
		return this;
	}

	default Model replaceReference(Model model) {
		return this;
	}

	default Model replaceWith(Model model) {
		return this;
	}

	default Model replace(Model model) {
		return this;
	}

	default Model resolveModelWith(Model model) {
		return this;
	}

	default Model resolveModel() {
		return this;
	}

	default Model resolveModel(Model model) {
		return this;
	}

	default Model resolveSelf() {
		return this;
	}

	default Model resolvedModel() {
		return this;
	}

	default Model resolved() {
		return this;
	}

	default Model resolve(Model model) {
		return this;
	}

	default Model simplified() {
		return this;
	}

	default Model simplify() {
		return this;
	}

	default Model state() {
		return this;
	}

	/**
	 * Time aliases, null whenever getTimeField is not overridden.
	 */
	default TimeField timeField() {
		return getTimeField();
	}

	default TimeField timeValue() {
		return getTimeField();
	}

	/**
	 * The to...String variants give the json text, while the to...Key variants further on give the
	 * type name.
	 */
	default String toActionString() {
		return String.valueOf(toJson());
	}

	default Model toBase() {
		return this;
	}

	default Model toBuilder() {
		return this;
	}

	default String toCacheKey() {
		return getTypeName();
	}

	default Model toContext() {
		return this;
	}

	default String toDebugString() {
		return String.valueOf(toJson());
	}

	default Map<String, Object> toFieldMap() {
		return toMap();
	}

	default String toJsonKey() {
		return String.valueOf(toJson());
	}

	default String toJsonString() {
		return String.valueOf(toJson());
	}

	default String toKeyString() {
		return getTypeName();
	}

	default String toKey() {
		return getTypeName();
	}

	default String toLogString() {
		return String.valueOf(toJson());
	}

	default Model toMinimalModel() {
		return this;
	}

	default Model toModel() {
		return this;
	}

	default Model toMutable() {
		return this;
	}

	default Model toNullCopy() {
		return this;
	}

	default Model toPlainModel() {
		return this;
	}

	/**
	 * The request key is only the type name, so two requests for the same model class share one
	 * key by default.
	 */
	default String toRequestKey() {
		return getTypeName();
	}

	default Model toRequest() {
		return this;
	}

	default Model toSnapshot() {
		return this;
	}

	default String toSummaryString() {
		return String.valueOf(toJson());
	}

	default Model toSyncable() {
		return this;
	}

	default String toTrackingKey() {
		return getTypeName();
	}

	default Model toTransformWith(Model model) {
		return this;
	}

	default Model toTransform() {
		return this;
	}

	default Model toTree() {
		return this;
	}

	default String toUniqueString() {
		return String.valueOf(toJson());
	}

	default Model transform(Model model) {
		return this;
	}

	/**
	 * Does nothing; traverse, visit and the visitChildren overloads all ignore the visitor unless
	 * overridden.
	 */
	default void traverse(com.garlelio.sdk2.api.model.Traversal.Visitor visitor) {
	}

	default String typeKey() {
		return getTypeName();
	}

	default String typeName() {
		return getTypeName();
	}

	default String type() {
		return getTypeName();
	}

	/**
	 * Returns this, so unwrapping a model without an override gives the model itself.
	 */
	default Model unwrap() {
		return this;
	}

	default Model updateProfile(Model model) {
		return this;
	}

	default Model updateWith(Model model) {
		return this;
	}

	/**
	 * These overloads take unrelated visitor types, so a call with a bare null literal fails to
	 * compile as ambiguous.
	 */
	default void visitChildren(com.garlelio.sdk2.api.model.Children.Visitor visitor) {
	}

	default void visitChildren(com.garlelio.sdk2.api.model.ModelTraversal.Visitor visitor) {
	}

	default void visitChildren(com.garlelio.sdk2.api.model.Traversal.Visitor visitor) {
	}

	default void visitChildren(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void visitFields(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void visitItems(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void visitProfiles(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void visitReferences(com.garlelio.sdk2.api.model.References.Visitor visitor) {
	}

	default void visitReferences(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void visit(com.garlelio.sdk2.api.model.Traversal.Visitor visitor) {
	}

	default void visit(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default Model withChildFrom(Model model) {
		return this;
	}

	default Model withChild(Model model) {
		return this;
	}

	/**
	 * getContext stays null even after withContext, because the default keeps this and drops the
	 * argument.
	 */
	default Model withContext(Model model) {
		return this;
	}

	default Model withDefaults(Model model) {
		return this;
	}

	default Model withItem(Model model) {
		return this;
	}

	default Model withNode(Model model) {
		return this;
	}

	default Model withPrevious(Model model) {
		return this;
	}

	default Model withReplacement(Model model) {
		return this;
	}

	default Model withState(Model model) {
		return this;
	}

	/**
	 * Ignores the argument and returns this, like withChild, withState and the other with...
	 * defaults.
	 */
	default Model with(Model model) {
		return this;
	}

	default void writeFields(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	default void writeProfiles(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}

	/**
	 * Writes nothing, and writeFields and writeProfiles are empty too, so all output comes from
	 * overrides.
	 */
	default void writeTo(com.garlelio.sdk2.api.model.Visitable.Visitor visitor) {
	}
}
