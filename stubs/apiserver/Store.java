/*
 * Stand-in: the in-memory state of the app's server (the /v3 API), kept for the local replacement
 * in ApiServer. It holds what the app sends: accounts and their access tokens, each user's list of
 * saved items with tags, favourites and archive state, profiles, follows, posts, likes, reposts,
 * notifications and user settings. Nothing is persisted; every account is a free account.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Store {

	static final ObjectMapper JSON = new ObjectMapper();
	private static final SecureRandom RANDOM = new SecureRandom();

	static class Account {
		String uid, username, email, firstName, lastName, passwordHash, salt, token, webToken;
		String profileType, description, avatarUrl;
		long birth;
		final Map<String, Item> items = new LinkedHashMap<>();
		final Set<String> following = new LinkedHashSet<>();
		final Map<String, String> settings = new LinkedHashMap<>();
		final Map<String, Boolean> aliases = new LinkedHashMap<>();
		final Map<String, String> socialTokens = new LinkedHashMap<>();
		final Set<String> hiddenFeedItems = new LinkedHashSet<>();
		final List<ObjectNode> notifications = new ArrayList<>();
	}

	static class Item {
		String id, givenUrl, resolvedUrl, givenTitle, resolvedTitle, excerpt, topImage;
		int status, wordCount;
		boolean favorite, article;
		long timeAdded, timeUpdated, timeRead, timeFavorited;
		final Set<String> tags = new LinkedHashSet<>();
		final List<ObjectNode> annotations = new ArrayList<>();
		ObjectNode position;
	}

	static class Post {
		int id;
		String uid, itemId, itemUrl, title, comment, quote;
		Integer originalId;
		long timeShared;
		boolean deleted;
		final Set<String> likes = new LinkedHashSet<>();
		final Set<String> reposts = new LinkedHashSet<>();
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final Map<String, String> shortUrls = new LinkedHashMap<>();
	final Map<String, byte[]> avatars = new LinkedHashMap<>();
	final Set<String> guids = new LinkedHashSet<>();
	/** Feature toggles the server has switched on; none by default, as for a free account. */
	final ObjectNode features = JSON.createObjectNode();
	/** The server's own address, for the links its answers carry. */
	String baseUrl = "";
	private long nextItemId = 1, nextUid = 1, nextNotificationId = 1;
	private int nextPostId = 1;

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- accounts ----

	synchronized Account signUp(String email, String password, String firstName, String lastName, String profileType) {
		if (findByLogin(email) != null) return null;
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.email = email;
		a.username = uniqueUsername(email.substring(0, email.indexOf('@')));
		a.firstName = firstName;
		a.lastName = lastName;
		a.salt = randomHex(8);
		a.passwordHash = hash(a.salt, password);
		a.token = randomHex(16);
		a.webToken = randomHex(16);
		a.birth = now();
		a.profileType = profileType;
		a.aliases.put(email, true);
		accounts.put(a.uid, a);
		return a;
	}

	private String uniqueUsername(String base) {
		String clean = base.replaceAll("[^A-Za-z0-9_]", "");
		if (clean.isEmpty()) clean = "user";
		String name = clean;
		for (int n = 2; findByLogin(name) != null; n++) name = clean + n;
		return name;
	}

	synchronized Account logIn(String login, String password) {
		Account a = findByLogin(login);
		if (a == null || password == null || !a.passwordHash.equals(hash(a.salt, password))) return null;
		return a;
	}

	/** Finds an account by email (or alias) or username, ignoring case. */
	synchronized Account findByLogin(String login) {
		if (login == null) return null;
		for (Account a : accounts.values()) {
			if (login.equalsIgnoreCase(a.username) || login.equalsIgnoreCase(a.email)) return a;
			for (String alias : a.aliases.keySet()) if (login.equalsIgnoreCase(alias)) return a;
		}
		return null;
	}

	synchronized Account byToken(String token) {
		if (token == null) return null;
		for (Account a : accounts.values()) if (token.equals(a.token)) return a;
		return null;
	}

	/** A profile key may be a uid or a username; an empty key means the viewer. */
	synchronized Account byProfileKey(String key, Account viewer) {
		if (key == null || key.isEmpty()) return viewer;
		Account a = accounts.get(key);
		return a != null ? a : findByLogin(key);
	}

	ObjectNode accountJson(Account a) {
		ObjectNode o = JSON.createObjectNode();
		o.put("user_id", a.uid);
		o.put("username", a.username);
		o.put("email", a.email);
		o.put("first_name", a.firstName);
		o.put("last_name", a.lastName);
		o.put("birth", String.valueOf(a.birth));
		// free account: nothing here or anywhere else in the stand-in grants premium
		o.put("premium_status", "0");
		o.put("premium_alltime_status", "0");
		o.put("premium_on_trial", "0");
		o.putArray("premium_features");
		ObjectNode aliases = o.putObject("aliases");
		for (Map.Entry<String, Boolean> e : a.aliases.entrySet()) {
			aliases.putObject(e.getKey()).put("email", e.getKey()).put("confirmed", e.getValue() ? "1" : "0");
		}
		o.set("profile", profileJson(a, a, 0));
		return o;
	}

	synchronized ObjectNode profileJson(Account a, Account viewer, int sortId) {
		ObjectNode o = JSON.createObjectNode();
		o.put("uid", a.uid);
		o.put("username", a.username);
		String name = ((a.firstName != null ? a.firstName : "") + " " + (a.lastName != null ? a.lastName : "")).trim();
		o.put("name", name.isEmpty() ? a.username : name);
		o.put("description", a.description != null ? a.description : "");
		if (a.avatarUrl != null) o.put("avatar_url", a.avatarUrl);
		o.put("type", a.profileType);
		o.put("sort_id", sortId);
		o.put("follow_count", a.following.size());
		o.put("follower_count", followers(a).size());
		o.put("is_following", viewer != null && viewer.following.contains(a.uid));
		return o;
	}

	synchronized List<Account> followers(Account a) {
		List<Account> out = new ArrayList<>();
		for (Account x : accounts.values()) if (x.following.contains(a.uid)) out.add(x);
		return out;
	}

	synchronized List<Account> following(Account a) {
		List<Account> out = new ArrayList<>();
		for (String uid : a.following) if (accounts.containsKey(uid)) out.add(accounts.get(uid));
		return out;
	}

	synchronized List<Account> suggestedFollows(Account a) {
		List<Account> out = new ArrayList<>();
		for (Account x : accounts.values()) if (x != a && !a.following.contains(x.uid)) out.add(x);
		return out;
	}

	synchronized ArrayNode profilesJson(List<Account> list, Account viewer, int offset, int count) {
		ArrayNode arr = JSON.createArrayNode();
		for (int i = offset; i < list.size() && (count <= 0 || i < offset + count); i++) {
			arr.add(profileJson(list.get(i), viewer, i + 1));
		}
		return arr;
	}

	// ---- the list ----

	synchronized Item findByUrl(Account a, String url) {
		for (Item i : a.items.values()) if (url.equals(i.givenUrl) || url.equals(i.resolvedUrl)) return i;
		return null;
	}

	/** Saves a url, or re-adds it when it is already in the list. */
	synchronized Item add(Account a, String url, String title, Articles.Page page, long time) {
		Item i = findByUrl(a, url);
		if (i == null) {
			i = new Item();
			i.id = String.valueOf(nextItemId++);
			i.givenUrl = url;
			i.givenTitle = title;
			i.timeAdded = time;
			a.items.put(i.id, i);
		}
		resolve(i, page);
		i.status = 0;
		touch(i, time);
		return i;
	}

	/** Takes what the item's page gives: its resolved url, title, excerpt, size and image. */
	synchronized void resolve(Item i, Articles.Page page) {
		if (page == null) return;
		i.resolvedUrl = page.url;
		i.resolvedTitle = page.title;
		i.excerpt = page.excerpt;
		i.wordCount = page.wordCount;
		i.topImage = page.topImage;
		i.article = page.isArticle;
		touch(i, now());
	}

	static void touch(Item i, long time) {
		i.timeUpdated = Math.max(time, now());
	}

	synchronized ObjectNode itemJson(Item i, int sortId) {
		ObjectNode o = JSON.createObjectNode();
		o.put("item_id", i.id);
		o.put("resolved_id", i.id);
		o.put("given_url", i.givenUrl);
		o.put("resolved_url", i.resolvedUrl != null ? i.resolvedUrl : i.givenUrl);
		o.put("given_title", i.givenTitle != null ? i.givenTitle : "");
		o.put("resolved_title", i.resolvedTitle != null ? i.resolvedTitle : "");
		o.put("title", i.resolvedTitle != null ? i.resolvedTitle : i.givenTitle != null ? i.givenTitle : i.givenUrl);
		o.put("favorite", i.favorite ? "1" : "0");
		o.put("status", String.valueOf(i.status));
		o.put("time_added", String.valueOf(i.timeAdded));
		o.put("time_updated", String.valueOf(i.timeUpdated));
		o.put("time_read", String.valueOf(i.timeRead));
		o.put("time_favorited", String.valueOf(i.timeFavorited));
		o.put("sort_id", sortId);
		o.put("excerpt", i.excerpt != null ? i.excerpt : "");
		o.put("is_article", i.article ? "1" : "0");
		o.put("has_image", i.topImage != null ? "1" : "0");
		o.put("has_video", "0");
		o.put("word_count", String.valueOf(i.wordCount));
		if (i.topImage != null) {
			o.put("top_image_url", i.topImage);
			o.putObject("images").putObject("1").put("item_id", i.id).put("image_id", "1").put("src", i.topImage);
		}
		if (!i.tags.isEmpty()) {
			ObjectNode tags = o.putObject("tags");
			for (String t : i.tags) tags.putObject(t).put("item_id", i.id).put("tag", t);
		}
		if (!i.annotations.isEmpty()) o.putArray("annotations").addAll(i.annotations);
		if (i.position != null) o.putObject("positions").set("1", i.position);
		return o;
	}

	/** A page as an item in no one's list: its urls and what its page gives. */
	static ObjectNode pageJson(String url, Articles.Page page) {
		ObjectNode o = JSON.createObjectNode().put("given_url", url).put("resolved_url", page != null ? page.url : url);
		if (page == null) return o;
		o.put("title", page.title).put("resolved_title", page.title).put("excerpt", page.excerpt);
		o.put("word_count", String.valueOf(page.wordCount)).put("is_article", page.isArticle ? "1" : "0");
		if (page.topImage != null) o.put("top_image_url", page.topImage);
		return o;
	}

	/** A saved page as a recommendation: what it is, without its reader's tags, marks or state. */
	synchronized ObjectNode recJson(Item i) {
		ObjectNode o = JSON.createObjectNode().put("item_id", i.id).put("given_url", i.givenUrl);
		o.put("resolved_url", page(i)).put("title", title(i)).put("resolved_title", title(i));
		o.put("excerpt", i.excerpt != null ? i.excerpt : "").put("is_article", i.article ? "1" : "0");
		if (i.topImage != null) o.put("top_image_url", i.topImage);
		return o;
	}

	private static String page(Item i) {
		return i.resolvedUrl != null ? i.resolvedUrl : i.givenUrl;
	}

	/**
	 * The pages saved in anyone's list, one item each, but for the url itself and those the viewer
	 * saved: the url's site first, then the most saved, then the newest.
	 */
	synchronized List<Item> related(String url, Account viewer) {
		String site = host(url);
		Map<String, Item> byPage = new LinkedHashMap<>();
		Map<String, Integer> savers = new java.util.HashMap<>();
		for (Account a : accounts.values()) {
			for (Item i : a.items.values()) {
				if (i.status == 2 || url.equals(i.givenUrl) || url.equals(page(i))) continue;
				if (viewer != null && findByUrl(viewer, page(i)) != null) continue;
				byPage.putIfAbsent(page(i), i);
				savers.merge(page(i), 1, Integer::sum);
			}
		}
		List<Item> out = new ArrayList<>(byPage.values());
		out.sort(Comparator.comparing((Item i) -> !host(i.givenUrl).equals(site))
				.thenComparing(i -> -savers.get(page(i))).thenComparing(i -> -i.timeAdded));
		return out;
	}

	/** Items of the list matching the query parameters of /v3/get and /v3/fetch. */
	synchronized List<Item> query(Account a, Map<String, String> p) {
		long since = parseLong(p.get("since"), 0);
		String state = p.get("state"), tag = p.get("tag"), search = p.get("search"), favorite = p.get("favorite");
		String itemId = p.get("item"), contentType = p.get("contentType");
		List<Item> out = new ArrayList<>();
		for (Item i : a.items.values()) {
			if (since > 0) {
				// a sync since a time also returns what was deleted since then
				if (i.timeUpdated < since) continue;
			} else if (i.status == 2) continue;
			if (itemId != null && !itemId.equals(i.id)) continue;
			if ("unread".equals(state) || "queue".equals(state)) { if (i.status != 0) continue; }
			else if ("archive".equals(state)) { if (i.status != 1) continue; }
			if (favorite != null && i.favorite != "1".equals(favorite)) continue;
			if (tag != null) {
				if ("_untagged_".equals(tag) ? !i.tags.isEmpty() : !i.tags.contains(tag)) continue;
			}
			if ("article".equals(contentType) && !i.article) continue;
			if (search != null && !matches(i, search)) continue;
			out.add(i);
		}
		String sort = p.get("sort");
		Comparator<Item> c = Comparator.comparingLong(i -> -i.timeAdded);
		if ("oldest".equals(sort)) c = Comparator.comparingLong(i -> i.timeAdded);
		else if ("title".equals(sort)) c = Comparator.comparing(i -> title(i).toLowerCase(Locale.ROOT));
		else if ("site".equals(sort)) c = Comparator.comparing(i -> host(i.givenUrl));
		out.sort(c.thenComparing(i -> Long.parseLong(i.id)));
		int offset = (int) parseLong(p.get("offset"), 0), count = (int) parseLong(p.get("count"), 0);
		if (offset > 0) out = out.subList(Math.min(offset, out.size()), out.size());
		if (count > 0 && out.size() > count) out = out.subList(0, count);
		return new ArrayList<>(out);
	}

	private static boolean matches(Item i, String search) {
		String s = search.toLowerCase(Locale.ROOT);
		if (title(i).toLowerCase(Locale.ROOT).contains(s) || i.givenUrl.toLowerCase(Locale.ROOT).contains(s)) return true;
		for (String t : i.tags) if (t.toLowerCase(Locale.ROOT).contains(s)) return true;
		return false;
	}

	static String title(Item i) {
		return i.resolvedTitle != null ? i.resolvedTitle : i.givenTitle != null ? i.givenTitle : i.givenUrl;
	}

	static String host(String url) {
		try {
			String h = new java.net.URI(url).getHost();
			return h != null ? h.replaceFirst("^www\\.", "") : "";
		} catch (Exception e) {
			return "";
		}
	}

	static long parseLong(String s, long def) {
		try {
			return s != null ? Long.parseLong(s.trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- social ----

	synchronized Post newPost(Account author, Item item, String comment, String quote, Integer originalId, long time) {
		Post p = new Post();
		p.id = nextPostId++;
		p.uid = author.uid;
		p.comment = comment;
		p.quote = quote;
		p.originalId = originalId;
		p.timeShared = time;
		Post original = originalId != null ? posts.get(originalId) : null;
		if (original != null) {
			p.itemId = original.itemId;
			p.itemUrl = original.itemUrl;
			p.title = original.title;
			original.reposts.add(author.uid);
		} else if (item != null) {
			p.itemId = item.id;
			p.itemUrl = item.givenUrl;
			p.title = title(item);
		}
		posts.put(p.id, p);
		return p;
	}

	synchronized List<Post> feed(Account viewer, Account onlyAuthor) {
		List<Post> out = new ArrayList<>();
		for (Post p : posts.values()) {
			if (p.deleted || viewer.hiddenFeedItems.contains(String.valueOf(p.id))) continue;
			if (onlyAuthor != null ? p.uid.equals(onlyAuthor.uid) : p.uid.equals(viewer.uid) || viewer.following.contains(p.uid)) out.add(p);
		}
		out.sort(Comparator.comparingLong((Post p) -> -p.timeShared).thenComparing(p -> -p.id));
		return out;
	}

	synchronized ObjectNode postJson(Post p, Account viewer) {
		ObjectNode o = JSON.createObjectNode();
		o.put("post_id", p.id);
		o.set("profile", profileJson(accounts.get(p.uid), viewer, 0));
		if (p.comment != null) o.put("comment", p.comment);
		if (p.quote != null) o.put("quote", p.quote);
		o.put("time_shared", p.timeShared);
		o.put("deleted", p.deleted);
		o.putObject("like_count").put("count", p.likes.size()).put("destination_url", baseUrl + "/post/" + p.id + "/likes");
		o.put("like_status", viewer != null && p.likes.contains(viewer.uid));
		o.putObject("repost_count").put("count", p.reposts.size()).put("destination_url", baseUrl + "/post/" + p.id + "/reposts");
		o.put("repost_status", viewer != null && p.reposts.contains(viewer.uid));
		Post original = p.originalId != null ? posts.get(p.originalId) : null;
		if (original != null) o.set("original_post", postJson(original, viewer));
		return o;
	}

	/** A post as a feed item: the shared url's item, the post, its sort position. */
	synchronized ObjectNode feedItemJson(Post p, Account viewer, int sortId) {
		ObjectNode o = JSON.createObjectNode();
		o.put("feed_item_id", String.valueOf(p.id));
		o.put("sort_id", sortId);
		o.put("open_as", "article");
		Item saved = viewer != null ? findByUrl(viewer, p.itemUrl) : null;
		ObjectNode item;
		if (saved != null && saved.status != 2) {
			item = itemJson(saved, sortId);
			item.remove("status");
		} else {
			item = JSON.createObjectNode();
			// a true status flag tells the app the item is not in the viewer's list
			item.put("status", "1");
			item.put("item_id", p.itemId);
			item.put("given_url", p.itemUrl);
			item.put("resolved_url", p.itemUrl);
			item.put("title", p.title);
			item.put("resolved_title", p.title);
		}
		o.set("item", item);
		o.set("post", postJson(p, viewer));
		return o;
	}

	synchronized void notify(Account to, Account from, String text, Post post) {
		if (to == null || to == from || "0".equals(to.settings.get(notificationSetting(text)))) return;
		ObjectNode n = JSON.createObjectNode();
		long id = nextNotificationId++;
		n.put("user_notification_id", String.valueOf(id));
		n.put("time_added", now());
		n.put("status", 1);
		String name = from.firstName != null && !from.firstName.isEmpty() ? from.firstName : from.username;
		ObjectNode t = n.putObject("notification_text");
		t.put("text", name + " " + text);
		t.putArray("text_urls");
		n.set("profile", profileJson(from, to, 0));
		if (post != null) n.set("post", postJson(post, to));
		n.put("destination_url", baseUrl + "/@" + from.username);
		n.putArray("notification_actions");
		n.putArray("display_locs").add("in-app").add("device");
		to.notifications.add(0, n);
	}

	/** The user setting (USER_SETTINGS) that lets this kind of notification through. */
	private static String notificationSetting(String text) {
		return text.startsWith("started following") ? "notify_follow" : text.startsWith("liked") ? "notify_like"
				: text.startsWith("reposted") ? "notify_repost" : "notify_share";
	}

	synchronized ArrayNode notificationsJson(Account a) {
		ArrayNode arr = JSON.createArrayNode();
		int sort = 1;
		for (ObjectNode n : a.notifications) arr.add(n.deepCopy().put("sort_id", sort++));
		return arr;
	}

	/** The settings the server offers, by category: category, key, type (header or switch), title, default value. */
	static final String[][] USER_SETTINGS = {
			{"notifications", "notify_header", "header", "Notify me when someone", null},
			{"notifications", "notify_follow", "switch", "follows me", "1"},
			{"notifications", "notify_like", "switch", "likes my post", "1"},
			{"notifications", "notify_repost", "switch", "reposts my post", "1"},
			{"notifications", "notify_share", "switch", "shares an item with me", "1"},
	};

	/** A category's settings with the user's values: a switch's is what the user last set, else its default. */
	synchronized ArrayNode settingsJson(Account a, String categoryId) {
		ArrayNode arr = JSON.createArrayNode();
		for (String[] setting : USER_SETTINGS) {
			if (categoryId != null && !categoryId.equals(setting[0])) continue;
			ObjectNode s = arr.addObject().put("key", setting[1]).put("type", setting[2]).put("title", setting[3]);
			if (setting[4] != null) s.put("value", a.settings.getOrDefault(setting[1], setting[4]));
			s.put("category_id", setting[0]);
		}
		return arr;
	}

	static String text(JsonNode n, String field) {
		JsonNode v = n != null ? n.get(field) : null;
		return v == null || v.isNull() ? null : v.asText();
	}
}
