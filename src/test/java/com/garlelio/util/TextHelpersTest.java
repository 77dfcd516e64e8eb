package com.garlelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlelio.util.android.sql.Args;
import com.garlelio.util.android.sql.WhereClause;
import com.garlelio.util.common.Strings;
import com.garlelio.util.common.UrlUtil;
import com.garlelio.util.java.UrlUtils;
import com.garlelio.util.lang.Interpolations;
import com.garlelio.util.lang.LocaleUtil;
import com.garlelio.util.text.UrlExtractor;

import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

public class TextHelpersTest {

	@Test
	public void findsUrlsInSharedText() {
		assertEquals(Arrays.asList("https://a.com/x?y=1", "http://www.b.org"),
				UrlExtractor.findUrls("Read https://a.com/x?y=1, and (www.b.org)."));
		assertTrue(UrlExtractor.findUrls(null).isEmpty());
		assertTrue(UrlExtractor.findUrls("no links here").isEmpty());
	}

	@Test
	public void cleansUrlsAndReadsHosts() {
		// Surrounding spaces and the fragment are dropped. Blank input gives null, not an empty
		// string.
		assertEquals("http://a.com/p", UrlUtils.clean("  http://a.com/p#top "));
		assertNull(UrlUtils.clean("   "));
		assertEquals("example.com", UrlUtil.getHost("https://WWW.Example.com/a"));
		assertNull(UrlUtil.getHost("not a url"));
		assertNull(UrlUtil.getHost(null));
	}

	@Test
	public void comparesStringsNullSafely() {
		assertTrue(Strings.equalsAny("/a", "a", "/a", "/a/"));
		// A null target never matches, not even a null candidate.
		assertFalse(Strings.equalsAny(null, "a", null));
	}

	@Test
	public void whereClauseKeepsValuesOutOfTheSql() {
		WhereClause clause = new WhereClause();
		// An empty clause prints as 1, a condition that is always true.
		assertEquals("1", clause.toString());
		// Values stay behind ? placeholders, so the quoted string shows up only in the argument
		// list. Booleans become "1" and "0".
		clause.add("a = ?", 1).add("b IS NULL OR b <= ?", "x'; DROP").add("c IN (?,?)", true, false);
		assertEquals("(a = ?) AND (b IS NULL OR b <= ?) AND (c IN (?,?))", clause.toString());
		assertArrayEquals(new String[]{"1", "x'; DROP", "1", "0"}, Args.toArray(clause.getArgs()));
		assertEquals(0, Args.toArray(null).length);
	}

	@Test
	public void interpolatesWithinTheAskedBounds() {
		assertEquals(15f, Interpolations.interpolate(10, 20, 0.5f, Interpolations.Clamp.BOTH), 0f);
		// BOTH caps the fraction to 0..1. START caps only the low end, so 1.5 gives 10 + 1.5 * 10
		// = 25.
		assertEquals(20f, Interpolations.interpolate(10, 20, 1.5f, Interpolations.Clamp.BOTH), 0f);
		assertEquals(25f, Interpolations.interpolate(10, 20, 1.5f, Interpolations.Clamp.START), 0f);
		assertEquals(5f, Interpolations.interpolate(10, 20, -0.5f, Interpolations.Clamp.NONE), 0f);
	}

	@Test
	public void matchesLocalesByTheAskedParts() {
		Locale gb = new Locale("en", "GB");
		Locale us = new Locale("en", "US");
		assertTrue(LocaleUtil.isBritish(gb) && LocaleUtil.isEnglish(us));
		// With only the first flag set, the two English locales match. Setting the second flag
		// makes their differing countries count.
		assertTrue(LocaleUtil.matches(gb, us, true, false, false));
		assertFalse(LocaleUtil.matches(gb, us, true, true, false));
		assertFalse(LocaleUtil.matches(null, us, false, false, false));
	}
}
