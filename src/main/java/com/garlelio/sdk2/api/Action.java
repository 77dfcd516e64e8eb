/*
 * Wraps a json ObjectNode as an action model, reading its name from the "action" field and its
 * time from the "time" field. The constructor keeps a private deep copy and rejects a blank name.
 * create builds that node from a copy of the caller's node, adding the time and any context
 * fields. Equality and hash use only the node's contents, and the remaining model methods return
 * fixed empty values.
 */
package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.Parser;
import com.garlelio.sdk2.api.model.TimeField;
import com.garlelio.sdk2.api.model.Visitable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * An action backed directly by its json node.
 */
public class Action implements com.garlelio.sdk2.api.model.Action {

    /**
     * Private deep copy of the json; toJson also hands out copies, so neither the caller's node
     * nor a returned node can change this action.
     */
    private final ObjectNode node;

    @Override
    public TimeField getTime() {
        // Re-reads the "time" field on every call through getTimestamp.
        return getTimestamp();
    }

    /**
     * Create a new action instance from a copy of the node, with the given time and context fields added.
     */
    public static Action create(ObjectNode node, Timestamp time, ActionContext context) {
        // Copied first so the added fields never land in the caller's node; the constructor then
        // copies this copy again.
        ObjectNode copy = node.deepCopy();
        copy.put("time", time.value);
        if (context != null) {
            // Context fields overwrite any same-named fields of the node, and any "unknowns" entry
            // is then dropped, whether it came from the node or the context. Neither step runs
            // without a context.
            copy.putAll(context.toJson());
            copy.remove("unknowns");
        }

        return new Action(copy);
    }

    public Action(ObjectNode node) {
        this.node = node.deepCopy();

        // An empty or whitespace-only name such as "  " throws, so every constructed Action has a
        // usable name.
        if (StringUtils.isBlank(node.get("action").asText())) {
            throw new RuntimeException("invalid action, missing name");
        }
    }

    @Override
    public String getName() {
        return getActionName();
    }

    @Override
    public ObjectNode toJson() {
        return node.deepCopy();
    }

    @Override
    public String getSource() {
        return "";
    }

    @Override
    public ActionContext getContext() {
        return null;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public Map<String, Object> getExtras() {
        return null;
    }

    @Override
    public Parser getParser() {
        // The cast means a node that is not an ObjectNode fails with ClassCastException.
        return node -> new Action((ObjectNode) node);
    }

    @Override
    public String getActionName() {
        return node.get("action").asText();
    }

    public Timestamp getTimestamp() {
        return new Timestamp(node.get("time").asLong());
    }

    @Override
    public Model getParent() {
        return null;
    }

    @Override
    public Model merge(Model remote) {
        return null;
    }

    @Override
    public void attach(Visitable.Visitor l) {
        // noop
    }

    @Override
    public boolean equals(Object o) {
        return matches(Model.EqualityMode.STATE, o);
    }

    @Override
    public boolean matches(Model.EqualityMode mode, Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Action action = (Action) o;

        // Compares node contents for every EqualityMode, since the mode is ignored.
        return node.equals(action.node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    @Override
    public int hashFor(Model.EqualityMode mode) {
        // Ignores the mode, matching matches() so equal actions hash alike.
        return hashCode();
    }
}
