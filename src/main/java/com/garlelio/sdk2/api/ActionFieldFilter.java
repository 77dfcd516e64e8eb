package com.garlelio.sdk2.api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.generated.ThingParser;
import com.garlelio.sdk2.api.helper.UnknownIdsUtil;
import com.garlelio.sdk2.api.model.Model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Parser that, for a parsed {@link NodeAction} without unknowns, marks the filter fields present in its node
 * as unknown ids and parses it again.
 */
public class ActionFieldFilter extends ThingParser implements com.garlelio.sdk2.api.model.ActionApi.ActionFilter {

    @Override
    public Model parse(String schemaName, ObjectNode json, Set<String> filter) {
        NodeAction parsed = (NodeAction) super.parse(schemaName, json, filter);

        if (parsed != null) {
            ObjectNode node = parsed.getNode();
            List<String> unknowns = parsed.getUnknowns();
            // Only actions with no unknowns yet and a nonempty node are rewritten; a null filter
            // skips it.
            if (unknowns == null && node != null && node.size() > 0 && filter != null) {
                // Collect the filter fields present in the node
                Set<String> filteredUnknowns = new HashSet<>();
                Iterator<String> it = filter.iterator();
                while (it.hasNext()) {
                    String field = it.next();
                    if (node.has(field)) {
                        filteredUnknowns.add(field);
                    }
                }
                if (!filteredUnknowns.isEmpty()) {
                    // Rewrites a json copy with the matched fields marked as unknown ids, then
                    // reparses it with the model's own parser.
                    ObjectNode copy = parsed.toJson();
                    UnknownIdsUtil.addUnknownIds(copy, filteredUnknowns);
                    parsed = (NodeAction) parsed.getParser().parse(copy);
                }
            }
        }
        return parsed != null ? parsed : null;
    }
}
