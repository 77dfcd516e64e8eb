/*
 * Offers fluent builders for actions and requested things. Each call to actions(), events() or
 * things() returns a new factory, and each factory method a new builder, so the factories never
 * share a builder between calls. Action builders extend ActionSpec, which holds an optional time,
 * a base context and section or view overrides; build() merges these into one ActionContext and
 * uses the current time when none was set. Actions with no generated type are collected as a json
 * object instead.
 */
package com.garlelio.sdk2.api.model.spec;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garlelio.sdk2.api.codec.JsonValues;
import com.garlelio.sdk2.api.codec.Timestamp;
import com.garlelio.sdk2.api.generated.action.Add;
import com.garlelio.sdk2.api.generated.action.AndroidHeartbeat;
import com.garlelio.sdk2.api.generated.action.Archive;
import com.garlelio.sdk2.api.generated.action.Delete;
import com.garlelio.sdk2.api.generated.action.DeleteAnnotation;
import com.garlelio.sdk2.api.generated.action.Favorite;
import com.garlelio.sdk2.api.generated.action.OpenedList;
import com.garlelio.sdk2.api.generated.action.Readd;
import com.garlelio.sdk2.api.generated.action.ReportFeedItem;
import com.garlelio.sdk2.api.generated.action.Scrolled;
import com.garlelio.sdk2.api.generated.action.Unfavorite;
import com.garlelio.sdk2.api.generated.enums.ChoiceIndex;
import com.garlelio.sdk2.api.generated.enums.Stage;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.generated.thing.ExtendedAttributionSaveInfo;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.GetAnnotations;
import com.garlelio.sdk2.api.generated.thing.GetItemForShortCode;
import com.garlelio.sdk2.api.generated.thing.Guid;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.ItemFeed;
import com.garlelio.sdk2.api.generated.thing.Position;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.model.Action;

import java.util.List;

/**
 * Where new actions and things are made. actions() and events() give builders that take the
 * models an action is about plus where in the ui it happened (section, location/view), stamp it
 * with the time and build the generated action; things() gives builders of the things that can be
 * requested.
 */
public class Spec {

	public Actions actions() {
		return new Actions();
	}

	public Things things() {
		return new Things();
	}

	public Events events() {
		return new Events();
	}

	/** The part every action builder shares: the time and the ui context. */
	public abstract static class ActionSpec<B extends ActionSpec<B>> {
		/**
		 * Time and base context stay null until set; both are resolved only at build.
		 */
		protected Timestamp time;
		protected ActionContext context;
		/**
		 * Collects section and view as they are set; it becomes a context only inside
		 * contextOrNull.
		 */
		protected final ActionContext.Builder contextFields = new ActionContext.Builder();
		/**
		 * True once any non-null context field has been set; while false, contextOrNull hands back
		 * the base context untouched.
		 */
		private boolean hasContextFields;

		/**
		 * The self type B lets shared setters return the concrete builder, so a chain keeps the
		 * subclass's methods after calling view or time.
		 */
		@SuppressWarnings("unchecked")
		private B self() {
			return (B) this;
		}

		public B time(Timestamp time) {
			this.time = time;
			return self();
		}

		/** A context to start from; section and view set here are added to it. */
		public B context(ActionContext context) {
			this.context = context;
			return self();
		}

		public B section(String section) {
			return contextField("cxt_section_name", section);
		}

		/** Where in the ui the action was taken. */
		public B view(String view) {
			return contextField("cxt_view", view);
		}

		/**
		 * A null value is ignored rather than clearing an earlier one: view("list") followed by
		 * view(null) keeps "list".
		 */
		protected B contextField(String key, Object value) {
			if (value != null) {
				contextFields.set(key, value);
				hasContextFields = true;
			}
			return self();
		}

		/**
		 * Evaluated when build runs, so an unset time is the moment of build, not of builder
		 * creation.
		 */
		protected Timestamp timeOrNow() {
			return time != null ? time : Timestamp.now();
		}

		/** The given context with the fields set on this builder over it. */
		protected ActionContext contextOrNull() {
			// With nothing set here the base context, possibly null, is returned as it is.
			if (!hasContextFields) return context;
			// Otherwise a new context is made from the base's json, or from an empty object when
			// there is no base, with the fields set here laid over it.
			ObjectNode json = context != null ? context.toJson() : JsonValues.OBJECT_MAPPER.createObjectNode();
			// setAll replaces keys already present, so the builder wins: a base with cxt_view list
			// plus view("reader") gives cxt_view reader, other base fields kept.
			json.setAll(contextFields.build().toJson());
			return ActionContext.fromJson(json);
		}
	}

	/** Builds an action the generated api has no type for, as its json. */
	public static class NodeActionSpec extends ActionSpec<NodeActionSpec> {
		/**
		 * The action's json; the name given to the constructor sits under the action key.
		 */
		private final ObjectNode node = JsonValues.OBJECT_MAPPER.createObjectNode();

		NodeActionSpec(String name) {
			node.put("action", name);
		}

		public NodeActionSpec set(String key, Object value) {
			// Null values are skipped, so a field can be set or replaced but never removed.
			if (value != null) node.set(key, JsonValues.toJsonValue(value));
			return this;
		}

		public NodeActionSpec identifier(String identifier) {
			return set("identifier", identifier);
		}

		public NodeActionSpec version(String version) {
			return set("version", version);
		}

		public NodeActionSpec type(int type) {
			return set("type", type);
		}

		public NodeActionSpec page(int page) {
			return set("page", page);
		}

		public NodeActionSpec action(int action) {
			// Stored under action_identifier, leaving the action key holding the action's name.
			return set("action_identifier", action);
		}

		public NodeActionSpec position(int position) {
			return set("position", position);
		}

		public NodeActionSpec label(String label) {
			return set("label", label);
		}

		public NodeActionSpec value(String value) {
			return set("value", value);
		}

		/**
		 * View and section go both into the action json under their plain names and, through
		 * super, into the context's cxt_ keys.
		 */
		@Override
		public NodeActionSpec view(String view) {
			set("view", view);
			return super.view(view);
		}

		@Override
		public NodeActionSpec section(String section) {
			set("section", section);
			return super.section(section);
		}

		public Action build() {
			// Time and context are resolved here, as in every other action builder.
			return com.garlelio.sdk2.api.Action.create(node, timeOrNow(), contextOrNull());
		}
	}

	/** An action about one item. */
	public abstract static class ItemActionSpec<B extends ItemActionSpec<B>> extends ActionSpec<B> {
		/**
		 * The item supplies the id and url of the built action.
		 */
		protected Item item;

		/**
		 * Unchecked cast is the self type B, as in ActionSpec.
		 */
		@SuppressWarnings("unchecked")
		public B item(Item item) {
			this.item = item;
			return (B) this;
		}

		/**
		 * Null when no item was given, so an action built without an item carries null id and url.
		 */
		protected String itemId() {
			return item != null ? item.itemId : null;
		}

		protected com.garlelio.sdk2.api.codec.Url url() {
			return item != null ? item.givenUrl : null;
		}
	}

	public static class AddSpec extends ItemActionSpec<AddSpec> {
		private List<ExtendedAttributionSaveInfo> attributions;
		private Post post;

		public AddSpec attributions(List<ExtendedAttributionSaveInfo> attributions) {
			this.attributions = attributions;
			return this;
		}

		public AddSpec post(Post post) {
			this.post = post;
			return this;
		}

		public Add build() {
			// Item, its id and url are always set, possibly to null.
			Add.AddBuilder b = new Add.AddBuilder().setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url());
			// Attributions and post are passed on only when given, so unset ones leave the
			// generated builder's defaults.
			if (attributions != null) b.setAttributionDetail(attributions);
			if (post != null) b.setPost(post);
			return b.build();
		}
	}

	public static class ReaddSpec extends ItemActionSpec<ReaddSpec> {
		public Readd build() {
			return new Readd.ReaddBuilder().setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url()).build();
		}
	}

	public static class ArchiveSpec extends ItemActionSpec<ArchiveSpec> {
		public Archive build() {
			return new Archive.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url()).build();
		}
	}

	public static class DeleteSpec extends ItemActionSpec<DeleteSpec> {
		public Delete build() {
			return new Delete.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url()).build();
		}
	}

	public static class FavoriteSpec extends ItemActionSpec<FavoriteSpec> {
		public Favorite build() {
			return new Favorite.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url()).build();
		}
	}

	public static class UnfavoriteSpec extends ItemActionSpec<UnfavoriteSpec> {
		public Unfavorite build() {
			return new Unfavorite.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url()).build();
		}
	}

	public static class DeleteAnnotationSpec extends ItemActionSpec<DeleteAnnotationSpec> {
		private Annotation annotation;

		public DeleteAnnotationSpec annotation(Annotation annotation) {
			this.annotation = annotation;
			return this;
		}

		public DeleteAnnotation build() {
			// The annotation id is read from the annotation, null when none was set.
			return new DeleteAnnotation.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setAnnotation(annotation).setAnnotationId(annotation != null ? annotation.annotationId : null)
					.setItem(item).setItemId(itemId()).setUrl(url()).build();
		}
	}

	public static class ScrolledSpec extends ItemActionSpec<ScrolledSpec> {
		/**
		 * Scroll-specific fields go straight into the generated builder as they are set; item,
		 * url, time and context are added at build.
		 */
		private final Scrolled.Builder b = new Scrolled.Builder();

		public ScrolledSpec position(Position position) {
			b.setPosition(position);
			return this;
		}

		public ScrolledSpec view(Stage view) {
			// Takes a Stage, so this overloads rather than overrides view(String): this sets the
			// action's own view field, while view(String) still sets the context's cxt_view.
			b.setView(view);
			return this;
		}

		public ScrolledSpec nodeIndex(Integer nodeIndex) {
			b.setNodeIndex(nodeIndex);
			return this;
		}

		public ScrolledSpec page(Integer page) {
			b.setPage(page);
			return this;
		}

		public ScrolledSpec percent(Integer percent) {
			b.setPercent(percent);
			return this;
		}

		public ScrolledSpec section(Integer section) {
			// Likewise section(Integer) sets the action's field, and the inherited section(String)
			// sets the context.
			b.setSection(section);
			return this;
		}

		public ScrolledSpec timeUpdated(Timestamp timeUpdated) {
			b.setTimeUpdated(timeUpdated);
			return this;
		}

		public ScrolledSpec timeSpent(Integer timeSpent) {
			b.setTimeSpent(timeSpent);
			return this;
		}

		/**
		 * Fallback urls, consulted only when the item gives no url.
		 */
		private com.garlelio.sdk2.api.codec.Url givenUrl;
		private com.garlelio.sdk2.api.codec.Url idUrl;

		/** The url of the item, when no item is given. */
		public ScrolledSpec givenUrl(com.garlelio.sdk2.api.codec.Url url) {
			this.givenUrl = url;
			return this;
		}

		/** The url the item is known by, used when there is no given url. */
		public ScrolledSpec idUrl(com.garlelio.sdk2.api.codec.Url url) {
			this.idUrl = url;
			return this;
		}

		public Scrolled build() {
			// Url precedence: the item's given url, then givenUrl, then idUrl. With no item,
			// givenUrl unset and idUrl set, idUrl is used; an item whose givenUrl is null also
			// falls through.
			com.garlelio.sdk2.api.codec.Url url = url() != null ? url() : givenUrl != null ? givenUrl : idUrl;
			return b.setTime(timeOrNow()).setContext(contextOrNull())
					.setItem(item).setItemId(itemId()).setUrl(url).build();
		}
	}

	public static class ReportFeedItemSpec extends ActionSpec<ReportFeedItemSpec> {
		private FeedItem feedItem;
		private ChoiceIndex reason;

		public ReportFeedItemSpec feedItem(FeedItem feedItem) {
			this.feedItem = feedItem;
			return this;
		}

		public ReportFeedItemSpec reason(ChoiceIndex reason) {
			this.reason = reason;
			return this;
		}

		public ReportFeedItem build() {
			ReportFeedItem.Builder b = new ReportFeedItem.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setFeedItem(feedItem).setFeedItemId(feedItem != null ? feedItem.feedItemId : null);
			// The reason is passed on only when given.
			if (reason != null) b.setReason(reason);
			return b.build();
		}
	}

	public static class OpenedListSpec extends ActionSpec<OpenedListSpec> {
		public OpenedList build() {
			return new OpenedList.Builder().setTime(timeOrNow()).setContext(contextOrNull()).build();
		}
	}

	/** The times of the app's last use; sent with the heartbeat's other fields. */
	public static class HeartbeatSpec extends ActionSpec<HeartbeatSpec> {
		/**
		 * Last-use times, keyed by their json names; they are sent as the action's unknowns rather
		 * than as named fields.
		 */
		private final ObjectNode times = JsonValues.OBJECT_MAPPER.createObjectNode();

		public HeartbeatSpec lastActive(Timestamp t) {
			JsonValues.put(times, "last_active", t);
			return this;
		}

		public HeartbeatSpec lastSeen(Timestamp t) {
			JsonValues.put(times, "last_seen", t);
			return this;
		}

		public HeartbeatSpec lastSaved(Timestamp t) {
			JsonValues.put(times, "last_saved", t);
			return this;
		}

		public AndroidHeartbeat build() {
			return new AndroidHeartbeat.Builder().setTime(timeOrNow()).setContext(contextOrNull())
					.setUnknowns(times.size() > 0 ? times.deepCopy() : null).build();
		}
	}

	/**
	 * analytics and uiEngagement have no generated action type, so they return untyped json
	 * builders named after the action.
	 */
	public static class Actions {
		public AddSpec add() {
			return new AddSpec();
		}

		public ReaddSpec readd() {
			return new ReaddSpec();
		}

		public ArchiveSpec archive() {
			return new ArchiveSpec();
		}

		public DeleteSpec delete() {
			return new DeleteSpec();
		}

		public FavoriteSpec favorite() {
			return new FavoriteSpec();
		}

		public UnfavoriteSpec unfavorite() {
			return new UnfavoriteSpec();
		}

		public DeleteAnnotationSpec deleteAnnotation() {
			return new DeleteAnnotationSpec();
		}

		public ScrolledSpec itemScrolled() {
			return new ScrolledSpec();
		}

		public ReportFeedItemSpec reportFeedItem() {
			return new ReportFeedItemSpec();
		}

		public OpenedListSpec listOpened() {
			return new OpenedListSpec();
		}

		public HeartbeatSpec heartbeat() {
			return new HeartbeatSpec();
		}

		public NodeActionSpec analytics() {
			return new NodeActionSpec("analytics");
		}

		public NodeActionSpec uiEngagement() {
			return new NodeActionSpec("ui_engagement");
		}
	}

	/**
	 * Engagement events are also built as untyped json actions.
	 */
	public static class Events {
		public NodeActionSpec engagement() {
			return new NodeActionSpec("engagement");
		}
	}

	public static class GetItemForShortCodeSpec {
		/**
		 * Fields are written straight into the generated request builder as they are set.
		 */
		private final GetItemForShortCode.Builder b = new GetItemForShortCode.Builder();

		public GetItemForShortCodeSpec shortCode(String code) {
			b.setShortCode(code);
			return this;
		}

		public GetItemForShortCode build() {
			return b.build();
		}
	}

	public static class GuidSpec {
		public Guid build() {
			// No fields to set; each build returns a new bare Guid request.
			return new Guid.Builder().build();
		}
	}

	public static class ItemFeedSpec {
		private final ItemFeed.ItemFeedBuilder b = new ItemFeed.ItemFeedBuilder();

		public ItemFeedSpec url(String url) {
			// Takes the url as a plain string, unlike the Url type the action builders use.
			b.setUrl(url);
			return this;
		}

		public ItemFeedSpec count(Integer count) {
			b.setCount(count);
			return this;
		}

		public ItemFeed build() {
			return b.build();
		}
	}

	public static class GetAnnotationsSpec {
		private final GetAnnotations.Builder b = new GetAnnotations.Builder();

		public GetAnnotationsSpec offset(Integer offset) {
			b.setOffset(offset);
			return this;
		}

		public GetAnnotationsSpec count(Integer count) {
			b.setCount(count);
			return this;
		}

		public GetAnnotations build() {
			return b.build();
		}
	}

	/**
	 * Each call returns a new request builder.
	 */
	public static class Things {
		public GetItemForShortCodeSpec getItemForShortCode() {
			return new GetItemForShortCodeSpec();
		}

		public GuidSpec guid() {
			return new GuidSpec();
		}

		public ItemFeedSpec itemFeed() {
			return new ItemFeedSpec();
		}

		public GetAnnotationsSpec getAnnotations() {
			return new GetAnnotationsSpec();
		}
	}
}
