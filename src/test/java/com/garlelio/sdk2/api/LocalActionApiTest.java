/*
 * Checks that actions built through Spec and applied by LocalActionApi change the items held in an
 * ActionContext2. Archiving a stored item sets its status and read time, and adding a new item
 * stores it next to the first. Items are looked up with a freshly built Item that carries only a
 * given URL.
 */
package com.garlelio.sdk2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.action.Archive;
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.model.ActionContext2;
import com.garlelio.sdk2.api.model.spec.Spec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalActionApiTest {

	@Test
	public void actionsChangeTheStoredItems() {
		Item saved = Item.fromJson(JsonValues.parse("{\"item_id\":\"1\",\"given_url\":\"http://a\",\"status\":\"0\"}"));
		ActionContext2 store = new ActionContext2(Collections.singletonList(saved));
		LocalActionApi api = new LocalActionApi();
		Spec spec = new Spec();

		// The builder copies section and view into archive.context, which the next two asserts
		// read back; time 50 is what applyAll later writes to the item's timeRead.
		Archive archive = spec.actions().archive().item(saved).section("list").view("my_list").time(new Timestamp(50)).build();
		assertEquals("my_list", archive.context.view);
		assertEquals("list", archive.context.section);
		api.applyAll(store, archive);
		Item archived = store.load(new Item.Builder().setGivenUrl(new Url("http://a")).build());
		assertEquals(Rating.ONE, archived.status);
		assertEquals(new Timestamp(50), archived.timeRead);

		api.applyAll(store, spec.actions().add().item(new Item.Builder().setGivenUrl(new Url("http://b")).build()).time(new Timestamp(60)).build());
		Item added = store.load(new Item.Builder().setGivenUrl(new Url("http://b")).build());
		assertNotNull(added);
		assertEquals(Rating.ZERO, added.status);
		assertEquals(2, store.all("Item").size());
		assertTrue(store.load(saved).status == Rating.ONE);
	}
}
