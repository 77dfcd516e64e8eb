package com.garlelio.util.json;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonComparatorTest {

	private static boolean same(String a, String b) {
		return JsonComparator.areEqual(JsonComparator.parse(a), JsonComparator.parse(b), JsonComparator.ComparisonMode.ANY_NUMERICAL);
	}

	@Test
	public void comparesStructureWithNumbersByValue() {
		assertTrue(same("{\"a\":1,\"b\":[1,2]}", "{\"b\":[1.0,2],\"a\":1.00}"));
		assertTrue(same("{\"a\":5000000000}", "{\"a\":5000000000.0}"));
		assertFalse(same("{\"a\":[1,2]}", "{\"a\":[2,1]}"));
		assertFalse(same("{\"a\":1}", "{\"a\":1,\"b\":null}"));
		assertFalse(same("{\"a\":\"1\"}", "{\"a\":1}"));
		assertTrue(JsonComparator.areEqual(null, JsonComparator.parse("null"), JsonComparator.Mode.ANY_NUMERICAL));
	}
}
