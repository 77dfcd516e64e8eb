/*
 * Checks that generated model and action classes survive a JSON round trip and that their equality
 * ignores how the input was spelled. Each test builds its input from a JSON literal through
 * json(), parses it with a model's fromJson or an action parser, and compares the result with the
 * input, or with the tree that toJson writes back. Tests share no state and run under Robolectric
 * with a plain Application.
 */
package com.garlelio.sdk2.api.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.UnknownAction;
import com.garlelio.sdk2.api.codec.FieldReader;
import com.garlelio.sdk2.api.codec.FieldWriter;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.generated.action.Add;
import com.garlelio.sdk2.api.generated.action.Archive;
import com.garlelio.sdk2.api.generated.thing.Account;
import com.garlelio.sdk2.api.generated.thing.ContactHash;
import com.garlelio.sdk2.api.generated.thing.Filter;
import com.garlelio.sdk2.api.generated.thing.GetProfileFeed;
import com.garlelio.sdk2.api.generated.thing.HexColors;
import com.garlelio.sdk2.api.generated.thing.ImpressionInfoFormat;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.ItemPositions;
import com.garlelio.sdk2.api.generated.thing.PostCount;
import com.garlelio.sdk2.api.generated.thing.StfRecipient;
import com.garlelio.sdk2.api.model.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelJsonTest {

	/**
	 * The parsed tree is cast to ObjectNode, so a literal whose top level is not an object fails
	 * here with a ClassCastException.
	 */
	private static ObjectNode json(String text) {
		return (ObjectNode) JsonValues.parse(text);
	}

	@Test
	public void thingsWriteBackTheJsonTheyCameFrom() {
		// The key not_modeled is not a field of Account, so equality with toJson's output requires
		// unmapped keys to come back unchanged, including the 2.5 in a mixed array.
		ObjectNode account = json("{\"user_id\":\"7\",\"username\":\"bob\",\"premium_status\":true,"
				+ "\"aliases\":[{\"email\":\"a@x\",\"confirmed\":true}],\"not_modeled\":{\"k\":[1,2.5]}}");
		assertEquals(account, Account.fromJson(account).toJson());

		// The explicit "title":null must survive, so toJson has to write the key back rather than
		// drop it.
		ObjectNode item = json("{\"item_id\":\"1\",\"given_url\":\"http://g\",\"status\":\"0\",\"time_added\":100,"
				+ "\"tags\":[{\"tag\":\"a\"}],\"positions\":{\"1\":{\"view\":\"1\",\"percent\":40}},\"title\":null}");
		Item parsed = Item.fromJson(item);
		assertEquals(item, parsed.toJson());
		assertEquals("a", parsed.tags.get(0).tag);
		// The positions map is keyed by the string "1", and percent is read as an Integer.
		assertEquals(Integer.valueOf(40), parsed.positions.get("1").percent);
	}

	@Test
	public void actionsParseByNameAndWriteBackTheirJson() {
		ObjectNode add = json("{\"action\":\"add\",\"time\":1700000000,\"url\":\"http://a.b/c\",\"item_id\":\"12\","
				+ "\"tags\":[\"x\",\"y\"],\"context\":{\"cxt_view\":\"list\"}}");
		// A deep copy is parsed so that the original tree stays untouched for the comparison with
		// toJson below, even if parse changes its argument.
		Action parsed = new ActionParser().parse(add.deepCopy());
		assertTrue(parsed instanceof Add);
		assertEquals("12", ((Add) parsed).itemId);
		assertEquals(add, parsed.toJson());
	}

	@Test
	public void codecsReadBackWhatTheyWrote() {
		PostCount count = PostCount.fromJson(json("{\"count\":3,\"destination_url\":null}"));
		FieldWriter writer = new FieldWriter();
		PostCount.SERIALIZER.write(writer, count);

		// The reader sees exactly what the serializer wrote, and the test requires that stream to
		// begin with a flag that reads true before the fields.
		FieldReader reader = writer.toReader();
		assertTrue(reader.readFlag());
		// read returns a builder, so build() is needed before the model can be compared with the
		// original.
		PostCount read = PostCount.SERIALIZER.read(reader, null).build();
		assertEquals(count, read);
		assertEquals(count.toJson(), read.toJson());
	}

	@Test
	public void unknownActionsAreKeptWholeOrDropped() {
		ObjectNode unknown = json("{\"action\":\"something_new\",\"time\":5,\"x\":1}");
		// ActionFactory keeps an unrecognised action name as an UnknownAction holding the whole
		// tree, while ActionParser returns null for the same input. Each call gets its own copy so
		// neither can affect the other.
		Action kept = new ActionFactory().parseAction(unknown.deepCopy());
		assertTrue(kept instanceof UnknownAction);
		assertEquals("something_new", kept.getActionName());
		assertEquals(unknown, kept.toJson());
		assertNull(new ActionParser().parse(unknown.deepCopy()));
	}

	@Test
	public void modelsThatAreEqualHashAlike() {
		// Each pair differs only in whether "_unknownIds" lists the extra key or whether a number
		// is written as 1 or 1.0. Both forms must compare equal.
		assertEqualAndHashAlike(Archive.fromJson(json("{\"item_id\":\"1\",\"n\":1,\"_unknownIds\":[\"n\"]}")),
				Archive.fromJson(json("{\"item_id\":\"1\",\"n\":1.0}")));
		assertEqualAndHashAlike(Archive.fromJson(json("{\"item\":{\"given_url\":\"http://g\",\"n\":1},\"context\":{\"cxt_n\":1}}")),
				Archive.fromJson(json("{\"item\":{\"given_url\":\"http://g\",\"n\":1.0},\"context\":{\"cxt_n\":1.0}}")));
		assertEqualAndHashAlike(ContactHash.fromJson(json("{\"hash\":\"h\",\"n\":1,\"_unknownIds\":[\"n\"]}")),
				ContactHash.fromJson(json("{\"hash\":\"h\",\"n\":1}")));
		// The order of the names inside "_unknownIds" must not affect equality.
		assertEqualAndHashAlike(Filter.fromJson(json("{\"filter\":\"f\",\"a\":1,\"b\":2,\"_unknownIds\":[\"a\",\"b\"]}")),
				Filter.fromJson(json("{\"filter\":\"f\",\"a\":1,\"b\":2,\"_unknownIds\":[\"b\",\"a\"]}")));
		assertEqualAndHashAlike(StfRecipient.fromJson(json("{\"email\":\"a@x\",\"n\":1}")),
				StfRecipient.fromJson(json("{\"email\":\"a@x\",\"n\":1.0}")));
		assertEqualAndHashAlike(ItemPositions.fromJson(json("{\"n\":1,\"_unknownIds\":[\"n\"]}")),
				ItemPositions.fromJson(json("{\"n\":1}")));
		assertEqualAndHashAlike(HexColors.fromJson(json("{\"darkTheme\":\"#000\",\"n\":1,\"_unknownIds\":[\"n\"]}")),
				HexColors.fromJson(json("{\"darkTheme\":\"#000\",\"n\":1}")));
		assertEqualAndHashAlike(GetProfileFeed.fromJson(json("{\"profile_key\":\"p\",\"n\":1,\"_unknownIds\":[\"n\"]}")),
				GetProfileFeed.fromJson(json("{\"profile_key\":\"p\",\"n\":1}")));
		assertEqualAndHashAlike(ImpressionInfoFormat.fromJson(json("{\"n\":1,\"_unknownIds\":[\"n\"]}")),
				ImpressionInfoFormat.fromJson(json("{\"n\":1}")));
	}

	/**
	 * Equal objects must also have equal hash codes, or they would misbehave as keys in hash-based
	 * collections.
	 */
	private static void assertEqualAndHashAlike(Object a, Object b) {
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}

	@Test
	public void recipientsKeepEmailAndFriendIdApart() {
		ObjectNode node = json("{\"email\":\"a@x\",\"friend_id\":\"5\"}");
		StfRecipient recipient = StfRecipient.fromJson(node);
		assertEquals("a@x", recipient.email);
		// friendId is a wrapper whose value holds the string, while email stays a plain String.
		assertEquals("5", recipient.friendId.value);
		assertEquals(node, recipient.toJson());
	}
}
