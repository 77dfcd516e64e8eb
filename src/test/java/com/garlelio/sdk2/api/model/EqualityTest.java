package com.garlelio.sdk2.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.generated.thing.Account;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.spec.merge.MergeContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EqualityTest {

	@Test
	public void modesCompareIdentityStateOrSizes() {
		Item item = Item.fromJson(JsonValues.parse("{\"item_id\":\"1\",\"given_url\":\"http://g\",\"title\":\"A\"}"));
		Item retitled = new Item.Builder(item).setTitle("B").build();

		// IDENTITY ignores the title, so the two items count as the same thing and must hash
		// alike, while STATE sees the changed title.
		assertTrue(Equality.areEqual(Model.EqualityMode.IDENTITY, item, retitled));
		assertFalse(Equality.areEqual(Model.EqualityMode.STATE, item, retitled));
		assertEquals(Equality.hash(Model.EqualityMode.IDENTITY, item), Equality.hash(Model.EqualityMode.IDENTITY, retitled));

		// FLAT_SIZED matches lists of equal size even when their items differ, but never lists of
		// different sizes.
		assertTrue(Equality.areEqual(Model.EqualityMode.FLAT_SIZED, Arrays.asList(item), Arrays.asList(retitled)));
		assertFalse(Equality.areEqual(Model.EqualityMode.STATE, Arrays.asList(item), Arrays.asList(retitled)));
		assertFalse(Equality.areEqual(Model.EqualityMode.FLAT_SIZED, Arrays.asList(item), Collections.emptyList()));
	}

	@Test
	public void mergeRecordsChangesAndSkipsNoOps() {
		Account base = Account.fromJson(JsonValues.parse("{\"user_id\":\"7\",\"username\":\"bob\",\"email\":\"b@x\"}"));

		MergeContext changed = new MergeContext();
		// The incoming account has no email, so the merge keeps the base email and records only
		// the username change as one entry.
		Account merged = Account.mapper.merge(base, Account.fromJson(JsonValues.parse("{\"user_id\":\"7\",\"username\":\"bobby\"}")), changed);
		assertNotNull(merged);
		assertEquals("bobby", merged.username);
		assertEquals("b@x", merged.email);
		assertEquals(1, changed.changed().size());

		MergeContext same = new MergeContext();
		// When nothing differs, merge returns null and records no change, which lets callers tell
		// a no-op apart.
		assertNull(Account.mapper.merge(base, Account.fromJson(JsonValues.parse("{\"user_id\":\"7\",\"username\":\"bob\"}")), same));
		assertTrue(same.changed().isEmpty());
	}
}
