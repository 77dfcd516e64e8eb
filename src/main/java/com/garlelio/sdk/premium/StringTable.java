/*
 * Builds the static string text once at class load by joining a prefix, literals and chosen
 * entries of two fragment arrays.
 */
package com.garlelio.sdk.premium;

/**
 * A table of strings.
 */
public class StringTable {

    private static String prefix = "P";

    /**
     * Declared as Object, so every use casts it back to String[]; reordering the entries changes
     * the assembled text.
     */
    protected static Object parts = new String[] {"er", "ok", "pi", "t", ".", " ", "e", "s ", "bo", "of", "e", "d", "R", "si", "Android", " u", "es", "e", ":", "h"};

    protected static String text;

    static {
        String[] subparts = new String[] {"b", "b"};

        text = prefix + "iles" + ((String[]) parts)[5] + ((String[]) parts)[9] + ((String[]) parts)[5] + ((String[]) parts)[8] + ((String[]) parts)[1] + ((String[]) parts)[7] + subparts[0] + "y " + ((String[]) parts)[3] + ((String[]) parts)[19] + ((String[]) parts)[6] + ((String[]) parts)[5] + subparts[1] + ((String[]) parts)[17] + ((String[]) parts)[11] + ((String[]) parts)[13] + ((String[]) parts)[11] + ((String[]) parts)[17];
    }
}
