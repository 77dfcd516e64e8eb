/*
 * Holds translations of one string keyed by locale code and picks the one for a Context's current
 * locale. Keys from the JSON object are stored with '-' turned into '_'. addToIndex maps lowercase
 * language and language_country forms back to the stored key. resolve finds the code through
 * findCode and caches it together with the locale it was found for.
 */
package com.garlelio.sdk.api;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LocalizedString2 {

    private final HashMap<String, String> strings;
    private final HashMap<String, String> index = new HashMap<>();
    private Locale locale;
    private String code;

    public LocalizedString2(ObjectNode json) {
        HashMap<String, String> strings = new HashMap<>(json.size());
        Iterator<Map.Entry<String, JsonNode>> fields = json.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> e = fields.next();
            // For example, "pt-BR" is stored as "pt_BR".
            String code = e.getKey().replace('-', '_');
            strings.put(code, e.getValue().asText());
            addToIndex(code);
        }
        this.strings = strings;
    }

    @Override
    public String toString() {
        return "LocalizedString{" +
                "mStrings=" + strings +
                ", mIndex=" + index +
                ", mLocale=" + locale +
                ", mCode='" + code + '\'' +
                '}';
    }

    /**
     * Indexes "pt_BR" under "pt_br" and "pt". A later key of the same language replaces the "pt"
     * entry, so the last field read wins for language-only lookups. Three-part codes are also
     * indexed under the code as stored.
     */
    private void addToIndex(String code) {
        String[] parts = org.apache.commons.lang3.StringUtils.split(code, '_');
        String l = parts[0].toLowerCase();
        String c = null;
        String v = null;
        if (parts.length > 1) {
            c = parts[1].toLowerCase();
            if (parts.length > 2)
                v = parts[2].toLowerCase();
        }
        if (c != null && v != null)
            index.put(code, code);

        if (c != null)
            index.put(l + "_" + c, code);

        index.put(l, code);
    }

    public String resolve(Context c) {

        Locale locale = c.getResources().getConfiguration().locale;

        // Compares by reference, so an equal but distinct Locale object repeats the lookup.
        if (this.locale != null && this.locale == locale) {
            return strings.get(code);
        }

        this.locale = normalizeLocale(locale);
        code = findCode(this.locale);

        return strings.get(code);
    }

    public String resolveOrEmpty(Context c) {
        String s = resolve(c);
        return s != null ? s : "";
    }

    public String getDefault(Context c) {
        return strings.get("en_US");
    }


    private Locale normalizeLocale(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
        }
        return locale;
    }

    /**
     * Tries language_country_variant, then language_country, then the language alone, then
     * "en_US". With a pt_PT locale and only "pt-BR" present, "pt_pt" misses and "pt" finds
     * "pt_BR". If "en_US" was never given, resolve returns null and resolveOrEmpty returns an
     * empty string.
     */
    private String findCode(Locale locale) {
        String l = org.apache.commons.lang3.StringUtils.defaultIfEmpty(locale.getLanguage(), null);
        String c = org.apache.commons.lang3.StringUtils.defaultIfEmpty(locale.getCountry(), null);
        String v = org.apache.commons.lang3.StringUtils.defaultIfEmpty(locale.getVariant(), null);

        if (l == null) return "en_US";

        String code = null;
        if (c != null && v != null) {
            code = index.get(l + "_" + c + "_" + v);
        }

        if (code == null && c != null) {
            code = index.get(l + "_" + c.toLowerCase());
        }

        if (code == null) {
            code = index.get(l);
        }

        if (code == null) {
            code = "en_US";
        }

        return code;
    }

}
