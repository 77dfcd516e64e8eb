/*
 * Returns a copy of a JSON object with one int or object value set at a key path; booleans are
 * written as 1 or 0.
 */
package com.garlelio.sdk.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.util.json.JsonComparator;

public class JsonNodes {

    /**
     * Given an ObjectNode and a navigation path to the desired value, returns a copy of the
     * ObjectNode with the new value.
     */
    public static ObjectNode withInt(int i, ObjectNode node, String... path) {
        return withValue(i, node, path);
    }

    public static ObjectNode withBoolean(boolean b, ObjectNode node, String... path) {
        return withValue(b ? 1 : 0, node, path);
    }

    public static ObjectNode withObject(ObjectNode o, ObjectNode n, String... path) {
        return withValue(o, n, path);
    }

    /**
     * The last path element is the key that is written, and earlier elements are descended into. A
     * value other than Integer, String or ObjectNode is not written, and the copy comes back as it
     * was.
     */
    private static ObjectNode withValue(Object value, ObjectNode source, String... path) {
        ObjectNode copy = copyNode(source); // Do not destroy the original value
        ObjectNode parent = (ObjectNode) navigate(copy, path);
        if (value instanceof Integer) {
            parent.put(path[path.length - 1], (Integer) value);
        }
        else if (value instanceof String) {
            parent.put(path[path.length - 1], (String) value);
        }
        else if (value instanceof ObjectNode) {
            parent.put(path[path.length - 1], (ObjectNode) value);
        }
        return copy;
    }

    private static ObjectNode copyNode(ObjectNode node) {
        ObjectNode copy = JsonComparator.newObjectNode();
        copy.putAll(node);
        return copy;
    }

    /**
     * Stops one short of the end: for path [a, b, c] it returns the node under a then b, where key
     * c is set. A single-element path returns the root itself.
     */
    private static JsonNode navigate(JsonNode root, String[] path) {
        JsonNode parent = root;
        int s = path.length;
        for (int i = 0; i < s - 1; i++) {
            parent = parent.get(path[i]);
        }
        return parent;
    }

}
