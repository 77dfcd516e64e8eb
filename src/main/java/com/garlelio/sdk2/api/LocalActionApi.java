/*
 * Applies client actions to locally stored models and adjusts server responses against that local
 * state. Every action passes through apply to the inner ActionHandler. Its per-type handler
 * resolves the target Item, Post, FeedItem, Profile or SharedItem through the ActionContext2,
 * builds an updated copy with that model's builder, and returns it wrapped as an ActionResult.
 * Missing targets yield an empty result. ResponseFilter, reached through collectIds and transform,
 * drops reported feed items and deleted posts from responses and answers GetAnnotations and
 * GetItems with SQL run through the transform callback. The username set by setUsername is the one
 * piece of shared state; it drives own-profile follow counts and repost removal.
 */
package com.garlelio.sdk2.api;

import com.garlelio.sdk2.api.value.FieldWriter;
import com.garlelio.sdk2.api.codec.Privacy;
import com.garlelio.sdk2.api.codec.Url;
import com.garlelio.sdk2.api.generated.ActionDispatcher;
import com.garlelio.sdk2.api.generated.ApiFactory;
import com.garlelio.sdk2.api.generated.ResponseTransformer;
import com.garlelio.sdk2.api.generated.action.Add;
import com.garlelio.sdk2.api.generated.action.AddAnnotation;
import com.garlelio.sdk2.api.generated.action.AndroidHeartbeat;
import com.garlelio.sdk2.api.generated.action.Archive;
import com.garlelio.sdk2.api.generated.action.Delete;
import com.garlelio.sdk2.api.generated.action.DeleteAnnotation;
import com.garlelio.sdk2.api.generated.action.Favorite;
import com.garlelio.sdk2.api.generated.action.FeedItemImpression;
import com.garlelio.sdk2.api.generated.action.FollowAllUsers;
import com.garlelio.sdk2.api.generated.action.FollowUser;
import com.garlelio.sdk2.api.generated.action.ItemSessionContinue;
import com.garlelio.sdk2.api.generated.action.ItemSessionEnd;
import com.garlelio.sdk2.api.generated.action.ItemSessionPause;
import com.garlelio.sdk2.api.generated.action.ItemSessionStart;
import com.garlelio.sdk2.api.generated.action.LayoutImpression;
import com.garlelio.sdk2.api.generated.action.OpenedList;
import com.garlelio.sdk2.api.generated.action.PostDelete;
import com.garlelio.sdk2.api.generated.action.PostLike;
import com.garlelio.sdk2.api.generated.action.PostRemoveLike;
import com.garlelio.sdk2.api.generated.action.PostRemoveRepost;
import com.garlelio.sdk2.api.generated.action.Pv;
import com.garlelio.sdk2.api.generated.action.PvWt;
import com.garlelio.sdk2.api.generated.action.Readd;
import com.garlelio.sdk2.api.generated.action.RecentSearch;
import com.garlelio.sdk2.api.generated.action.ReportFeedItem;
import com.garlelio.sdk2.api.generated.action.Scrolled;
import com.garlelio.sdk2.api.generated.action.Search;
import com.garlelio.sdk2.api.generated.action.SearchSuggestionImpression;
import com.garlelio.sdk2.api.generated.action.ShareAdded;
import com.garlelio.sdk2.api.generated.action.ShareIgnored;
import com.garlelio.sdk2.api.generated.action.SharePost;
import com.garlelio.sdk2.api.generated.action.SharedTo;
import com.garlelio.sdk2.api.generated.action.TagDelete;
import com.garlelio.sdk2.api.generated.action.TagRename;
import com.garlelio.sdk2.api.generated.action.TagsAdd;
import com.garlelio.sdk2.api.generated.action.TagsClear;
import com.garlelio.sdk2.api.generated.action.TagsRemove;
import com.garlelio.sdk2.api.generated.action.TagsReplace;
import com.garlelio.sdk2.api.generated.action.UndoArchive;
import com.garlelio.sdk2.api.generated.action.UndoDelete;
import com.garlelio.sdk2.api.generated.action.Unfavorite;
import com.garlelio.sdk2.api.generated.action.UnfollowUser;
import com.garlelio.sdk2.api.generated.action.UpdateUserSetting;
import com.garlelio.sdk2.api.generated.enums.ContentType;
import com.garlelio.sdk2.api.generated.enums.Level;
import com.garlelio.sdk2.api.generated.enums.ListFilter;
import com.garlelio.sdk2.api.generated.enums.Mode;
import com.garlelio.sdk2.api.generated.enums.Rating;
import com.garlelio.sdk2.api.generated.enums.Stage;
import com.garlelio.sdk2.api.generated.enums.StatusCode;
import com.garlelio.sdk2.api.generated.thing.Annotation;
import com.garlelio.sdk2.api.generated.thing.Feed;
import com.garlelio.sdk2.api.generated.thing.FeedItem;
import com.garlelio.sdk2.api.generated.thing.GetAnnotations;
import com.garlelio.sdk2.api.generated.thing.GetExploreFeed;
import com.garlelio.sdk2.api.generated.thing.GetItems;
import com.garlelio.sdk2.api.generated.thing.GetProfileFeed;
import com.garlelio.sdk2.api.generated.thing.GetRecommendations;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.generated.thing.ItemFeed;
import com.garlelio.sdk2.api.generated.thing.ItemMeta;
import com.garlelio.sdk2.api.generated.thing.LayoutData;
import com.garlelio.sdk2.api.generated.thing.MysteryFeed;
import com.garlelio.sdk2.api.generated.thing.MysteryItems;
import com.garlelio.sdk2.api.generated.thing.Position;
import com.garlelio.sdk2.api.generated.thing.Post;
import com.garlelio.sdk2.api.generated.thing.PostCount;
import com.garlelio.sdk2.api.generated.thing.Profile;
import com.garlelio.sdk2.api.generated.thing.SharedItem;
import com.garlelio.sdk2.api.generated.thing.Tag;
import com.garlelio.sdk2.api.helper.Optionals;
import com.garlelio.sdk2.api.model.Action;
import com.garlelio.sdk2.api.model.ActionApi;
import com.garlelio.sdk2.api.model.ActionContext2;
import com.garlelio.sdk2.api.model.Equality;
import com.garlelio.sdk2.api.model.Model;
import com.garlelio.sdk2.api.model.spec.Spec;
import com.garlelio.sdk2.api.model.spec.objecttype.ModelTransform;
import com.garlelio.util.android.sql.Args;
import com.garlelio.util.android.sql.WhereClause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Action api that applies the changes of actions to the locally stored models.
 */
public class LocalActionApi implements ActionApi {

	/**
	 * Every action passed to apply or applyAll is routed through this dispatcher, which picks the
	 * handler for the action's type.
	 */
	private final ActionHandler actionHandler = new ActionHandler();
	/**
	 * Returned both by getItemStore and by getFilter, so both callers see the same instance;
	 * actionStore is shared by getSource and getActionStore in the same way.
	 */
	private final ActionFieldFilter itemStore = new ActionFieldFilter();
	private final ActionFactory actionStore = new ActionFactory();
	/**
	 * Both collectIds and transform delegate here, so response filtering and local list queries
	 * live in ResponseFilter.
	 */
	private final ResponseTransformer responseFilter = new ResponseFilter();
	/**
	 * Stays null until setUsername is called. While it is null, currentProfile returns null, so
	 * the follow handlers skip the own-profile follow count update.
	 */
	private String username;

	@Override
	public Spec getSpec() {
		// Each call creates a new ApiFactory through createGeneratedApi rather than returning a
		// cached instance.
		return createGeneratedApi();
	}

	@Override
	public ActionSource getSource() {
		return getActionStore();
	}

	@Override
	public ActionFilter getFilter() {
		return getItemStore();
	}

	public ActionFieldFilter getItemStore() {
		return itemStore;
	}

	public ActionFactory getActionStore() {
		return actionStore;
	}

	@Override
	public ActionContext2.ActionResult applyAll(ActionContext2 context, Action... actions) {
		// Actions are applied in array order, and each per-action result is merged into this one.
		// An empty array returns an empty result.
		ActionContext2.ActionResult result = new ActionContext2.ActionResult();
		for (Action action : actions) result.add(apply(context, action));
		return result;
	}

	public ActionContext2.ActionResult apply(ActionContext2 context, Action action) {
		return actionHandler.dispatch(context, action);
	}

	@Deprecated
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Receives the model as loaded from the context and returns the version to be wrapped. The
	 * handlers build a new instance with the model's builder instead of changing the loaded one.
	 */
	interface Updater<T extends Model> {
		T apply(T t);
	}

	/**
	 * Each handle method returns an ActionResult holding whatever models it changed. Action types
	 * with no local effect return an empty result.
	 */
	private class ActionHandler extends ActionDispatcher {

		@Override
		protected ActionContext2.ActionResult handleAdd(ActionContext2 context, Add action) {
			// Four cases follow. A stored item plus an item in the action are merged. Only an
			// action item uses that item as is. Only a stored item uses the stored item. Neither
			// builds a fresh item from the action's url, id and title.
			Item item = resolveItem(context, action.item, action.itemId, action.url);
			if (item != null) {
				if (action.item != null) {
					// Combine the provided item with the stored one
					item = Equality.merge(action.item, item);
				}
			} else if (action.item != null) {
				item = action.item;
			}

			Item.Builder builder;
			if (item != null) {
				builder = new Item.Builder(item);

				// The action's title only fills a blank stored title. For example, a stored ""
				// with an action title "Foo" becomes "Foo", while a stored "Bar" is kept.
				if (org.apache.commons.lang3.StringUtils.isBlank(item.title) && !org.apache.commons.lang3.StringUtils.isBlank(action.title)) {
					builder.setTitle(action.title);
				}

				// Items that are not in the list have their time_added updated
				if (item.status != Rating.ZERO) {
					builder.setTimeAdded(action.getTime());
				}

				// An identifier is only written when none exists. refId wins over tweetId when
				// both are non-blank.
				if (item.meta == null || org.apache.commons.lang3.StringUtils.isBlank(item.meta.identifier)) {
					if (!org.apache.commons.lang3.StringUtils.isBlank(action.refId)) {
						builder.setMeta(new ItemMeta.Builder().setIdentifier(action.refId).build());
					} else if (!org.apache.commons.lang3.StringUtils.isBlank(action.tweetId)) {
						builder.setMeta(new ItemMeta.Builder().setIdentifier(action.tweetId).build());
					}
				}

				// The action's tags are appended to a copy of the item's tags, so the loaded
				// item's list is left as it was.
				if (action.tags != null) {
					List<Tag> tags;
					if (item.tags != null) {
						tags = new ArrayList<>(item.tags);
					} else {
						tags = new ArrayList<>();
					}
					tags.addAll(tagsFromNames(action.tags));
					builder.setTags(tags);
				}

				if (action.post != null) {
					List<Post> posts;
					if (item.posts != null) {
						posts = new ArrayList<>(item.posts);
					} else {
						posts = new ArrayList<>();
					}
					posts.add(action.post);
					builder.setPosts(posts);
				}
			} else {
				// No stored or provided item exists, so the item is built only from the action's
				// fields.
				builder = new Item.Builder()
						.setGivenUrl(action.url)
						.setItemId(action.itemId)
						.setTitle(action.title)
						.setTimeAdded(action.time);

				if (action.tags != null) {
					builder.setTags(tagsFromNames(action.tags));
				}

				if (!org.apache.commons.lang3.StringUtils.isBlank(action.refId)) {
					builder.setMeta(new ItemMeta.Builder().setIdentifier(action.refId).build());
				} else if (!org.apache.commons.lang3.StringUtils.isBlank(action.tweetId)) {
					builder.setMeta(new ItemMeta.Builder().setIdentifier(action.tweetId).build());
				}

				if (action.post != null) {
					ArrayList<Post> posts = new ArrayList<>();
					posts.add(action.post);
					builder.setPosts(posts);
				}
			}

			// Every path ends here, so after any add the item has status Rating.ZERO and its
			// timeUpdated equals the action time.
			builder.setStatus(Rating.ZERO)
					.setTimeUpdated(action.time);

			return context.wrap(builder.build());
		}

		@Override
		protected ActionContext2.ActionResult handleReadd(ActionContext2 context, Readd action) {
			// Only context, time, url, item and itemId carry over to the Add. Title, tags, refId,
			// tweetId and post are not set, so handleAdd takes their absent branches.
			Add add = new Add.AddBuilder()
					.setContext(action.context)
					.setTime(action.time)
					.setUrl(action.url)
					.setItem(action.item)
					.setItemId(action.itemId)
					.build();
			return handleAdd(context, add);
		}

		@Override
		protected ActionContext2.ActionResult handleArchive(ActionContext2 context, Archive action) {
			// The status becomes Rating.ONE, and timeRead and timeUpdated both take the action
			// time. An unresolvable item leaves nothing changed.
			return applyToItem(context, action.item, action.itemId, action.url, item -> new Item.Builder(item)
					.setStatus(Rating.ONE)
					.setTimeRead(action.time)
					.setTimeUpdated(action.time)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleDelete(ActionContext2 context, Delete action) {
			// Only the status and timeUpdated change. The item stays stored with status
			// Rating.TWO.
			return applyToItem(context, action.item, action.itemId, action.url, item -> new Item.Builder(item)
					.setStatus(Rating.TWO)
					.setTimeUpdated(action.time)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleFavorite(ActionContext2 context, Favorite action) {
			return applyToItem(context, action.item, action.itemId, action.url, item -> new Item.Builder(item)
					.setFavorite(true)
					.setTimeUpdated(action.time)
					.setTimeFavorited(action.time)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleUnfavorite(ActionContext2 context, Unfavorite action) {
			// timeFavorited is not cleared, so it keeps the time of the last favorite.
			return applyToItem(context, action.item, action.itemId, action.url, item -> new Item.Builder(item)
					.setFavorite(false)
					.setTimeUpdated(action.time)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleReportFeedItem(ActionContext2 context, ReportFeedItem action) {
			// The reported flag set here is what ResponseFilter.removeHiddenFeedItems checks to
			// drop this feed item from later feed responses.
			return applyToFeedItem(context, action.feedItem, action.feedItemId, feedItem -> new FeedItem.Builder(feedItem)
					.setReported(true)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleUndoArchive(ActionContext2 context, UndoArchive action) {
			// Handled exactly like Readd: the item is rebuilt as an Add, so the result ends with
			// status Rating.ZERO and a new timeUpdated.
			Add add = new Add.AddBuilder()
					.setContext(action.context)
					.setTime(action.time)
					.setUrl(action.url)
					.setItem(action.item)
					.setItemId(action.itemId)
					.build();
			return handleAdd(context, add);
		}

		@Override
		protected ActionContext2.ActionResult handleUndoDelete(ActionContext2 context, UndoDelete action) {
			// The status returns to action.oldStatus. timeUpdated is not touched here.
			return applyToItem(context, action.item, action.itemId, action.url, i -> new Item.Builder(i)
					.setStatus(action.oldStatus)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleAddAnnotation(ActionContext2 context, AddAnnotation action) {
			// The annotation is appended to a copy of the list, and its createdAt is formatted
			// from the action time by Privacy.format.
			return applyToItem(context, action.item, action.itemId, action.url, item -> {
				List<Annotation> annotations;
				if (item.annotations != null) {
					annotations = new ArrayList<>(item.annotations);
				} else {
					annotations = new ArrayList<>();
				}
				annotations.add(new Annotation.Builder(action.annotation)
						.setCreatedAt(Privacy.format(action.time.getValue()))
						.build());
				return new Item.Builder(item)
						.setAnnotations(annotations)
						.setTimeUpdated(action.getTime())
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleDeleteAnnotation(ActionContext2 context, DeleteAnnotation action) {
			// List.remove(Object) drops only the first annotation equal to action.annotation. If
			// none is equal, the list and the item keep their content.
			return applyToItem(context, action.item, action.itemId, action.url, item -> {
				List<Annotation> annotations;
				if (item.annotations != null) {
					annotations = new ArrayList<>(item.annotations);
				} else {
					annotations = new ArrayList<>();
				}
				annotations.remove(action.annotation);
				return new Item.Builder(item)
						.setAnnotations(annotations)
						.setTimeUpdated(action.getTime())
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleTagsAdd(ActionContext2 context, TagsAdd action) {
			// Matching ignores case. For example, existing ["News"] plus the names "news" and
			// "tech" gives ["News", "tech"]. Since the list grows during the loop, duplicate names
			// within one action are added once.
			return applyToItem(context, action.item, action.itemId, action.url, item -> {
				List<Tag> tags;
				if (item.tags != null) {
					tags = new ArrayList<>(item.tags);
				} else {
					tags = new ArrayList<>();
				}
				for (Tag tag : tagsFromNames(action.tags)) {
					if (indexOfTag(tags, tag) < 0) {
						tags.add(tag);
					}
				}
				return new Item.Builder(item)
						.setTags(tags)
						.setTimeUpdated(action.getTime())
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleTagsReplace(ActionContext2 context, TagsReplace action) {
			return applyToItem(context, action.item, action.itemId, action.url, item -> {
				// The previous tags are discarded outright. Names are normalized, and any name
				// rejected by tagFromName is dropped.
				List<Tag> replace = tagsFromNames(action.tags);
				return new Item.Builder(item)
						.setTags(replace)
						.setTimeUpdated(action.getTime())
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleTagsRemove(ActionContext2 context, TagsRemove action) {
			return applyToItem(context, action.item, action.itemId, action.url, item -> {
				List<Tag> tags;
				if (item.tags != null) {
					tags = new ArrayList<>(item.tags);
				} else {
					tags = new ArrayList<>();
				}
				// Each name removes at most its first case-insensitive match.
				for (Tag tag : tagsFromNames(action.tags)) {
					int index = indexOfTag(tags, tag);
					if (index >= 0) tags.remove(index);
				}
				return new Item.Builder(item)
						.setTags(tags)
						.setTimeUpdated(action.getTime())
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleTagsClear(ActionContext2 context, TagsClear action) {
			// Unlike the other tag handlers, this one leaves timeUpdated as it was.
			return applyToItem(context, action.item, action.itemId, action.url, item -> new Item.Builder(item)
					.setTags(new ArrayList<>())
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleScrolled(ActionContext2 context, Scrolled s) {
			// Positions are kept per view under view.value. A scroll only replaces the entry for
			// its own view.
			return applyToItem(context, s.item, s.itemId, s.url, item -> {
				Stage view = s.view;
				Map<String, Position> positions;
				if (item.positions != null) {
					positions = new HashMap<>(item.positions);
				} else {
					positions = new HashMap<>();
				}

				// Time spent adds up per view. An old value of 30 plus a new 12 gives 42, and a
				// null on either side counts as zero. With no old position, s.timeSpent is stored
				// as given.
				Position oldPosition = positions.get(view.value);
				Position position = new Position.Builder()
						.setView(view)
						.setPercent(s.percent)
						.setNodeIndex(s.nodeIndex)
						.setPage(s.page)
						.setSection(s.section)
						.setTimeSpent(oldPosition != null
								? Optionals.orZero(oldPosition.timeSpent) + Optionals.orZero(s.timeSpent)
								: s.timeSpent)
						.setTimeUpdated(s.time)
						.build();
				positions.put(view.value, position);

				return new Item.Builder(item)
						.setPositions(positions)
						.setTimeUpdated(s.time)
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleTagRename(ActionContext2 context, TagRename action) {
			Tag oldTag = tagFromName(action.oldTag);
			Tag newTag = tagFromName(action.newTag);

			if (oldTag == null || newTag == null) return new ActionContext2.ActionResult(); // Bad tag

			// updateWhere changes every stored Item whose tags hold oldTag, ignoring case, rather
			// than a single item.
			return context.updateWhere("Item", Item.class,
					i -> indexOfTag(i.tags, oldTag) >= 0,
					i -> {
						List<Tag> tags = new ArrayList<>(i.tags);
						// Two cases. Renaming "a" to "b" on ["a", "b"] removes "a" and leaves
						// ["b"]. Renaming "work" to "Work" on ["work"] finds "Work" already
						// present but equal ignoring case, so it replaces in place and gives
						// ["Work"].
						if (indexOfTag(tags, newTag) >= 0 && !newTag.tag.equalsIgnoreCase(oldTag.tag)) {
							// Tag already exists, just remove old tag
							tags.remove(indexOfTag(tags, oldTag));
						} else {
							tags.set(indexOfTag(tags, oldTag), newTag);
						}
						return new Item.Builder(i).setTags(tags).setTimeUpdated(action.getTime()).build();
					});
		}

		@Override
		protected ActionContext2.ActionResult handleTagDelete(ActionContext2 context, TagDelete action) {
			Tag tag = tagFromName(action.tag);
			if (tag == null) return new ActionContext2.ActionResult(); // Bad tag

			// Applies to every stored Item carrying the tag, matched regardless of case.
			return context.updateWhere("Item", Item.class,
					i -> indexOfTag(i.tags, tag) >= 0,
					i -> {
						List<Tag> tags = new ArrayList<>(i.tags);
						// Removal by index takes out only the first case-insensitive match.
						tags.remove(indexOfTag(tags, tag));
						return new Item.Builder(i).setTags(tags).setTimeUpdated(action.getTime()).build();
					});
		}

		/**
		 * A null name gives null. Any other name goes through normalizeTag, which can also return
		 * null.
		 */
		private Tag tagFromName(String name) {
			if (name == null) return null;
			return normalizeTag(new Tag.Builder().setTag(name).build());
		}

		private Tag normalizeTag(Tag tag) {
			// The name is trimmed before the checks below, so the 25-character limit applies to
			// the trimmed length.
			String name = tag != null? org.apache.commons.lang3.StringUtils.trim(tag.tag) : null;

			if (name == null) return null; // Bad tag

			if (name.equals("_untagged_")) return null; // Untagged is a magic tag not a real tag.

			// Tag names are cut to 25 chars
			if (name.length() > 25) return new Tag.Builder().setTag(org.apache.commons.lang3.StringUtils.substring(name, 0, 25)).build();

			return tag;
		}

		/**
		 * names must not be null, or the loop throws. Entries for which tagFromName returns null
		 * are skipped.
		 */
		private List<Tag> tagsFromNames(List<String> names) {
			List<Tag> tags = new ArrayList<>();
			for (String name : names) {
				Tag tag = tagFromName(name);
				if (tag != null) tags.add(tag);
			}
			return tags;
		}

		/**
		 * Both names are lowercased before comparing. The result is the first matching index, or
		 * -1 when tags is null or nothing matches; tag and its name must be non-null.
		 */
		private int indexOfTag(List<Tag> tags, Tag tag) {
			int index = -1;
			if (tags != null) {
				String name = tag.tag.toLowerCase();
				for (int i = 0; i < tags.size(); i++) {
					if (name.equals(tags.get(i).tag.toLowerCase())) {
						index = i;
						break;
					}
				}
			}
			return index;
		}

		@Override
		protected ActionContext2.ActionResult handlePostLike(ActionContext2 context, PostLike action) {
			// The count only rises when the post was not already liked. For example, a count of 4
			// becomes 5, and liking again leaves 5. likeCount must be non-null, since its count is
			// read.
			return applyToPost(context, action.post, action.postId, post -> {
				PostCount oldLikeCount = post.likeCount;
				PostCount newLikeCount;
				if (post.likeStatus == null || !post.likeStatus) {
					newLikeCount = new PostCount.Builder(oldLikeCount)
							.setCount(Math.max(oldLikeCount.count + 1, 0)).build();
				} else {
					newLikeCount = oldLikeCount;
				}

				return new Post.PostBuilder(post)
						.setLikeStatus(true)
						.setLikeCount(newLikeCount)
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handlePostRemoveLike(ActionContext2 context, PostRemoveLike action) {
			// The count only drops when likeStatus was true, so unliking twice decrements once.
			return applyToPost(context, action.post, action.postId, post -> {
				PostCount oldLikeCount = post.likeCount;
				PostCount newLikeCount;
				if (post.likeStatus != null && post.likeStatus) {
					newLikeCount = new PostCount.Builder(oldLikeCount)
							.setCount(oldLikeCount.count - 1).build();
				} else {
					newLikeCount = oldLikeCount;
				}

				return new Post.PostBuilder(post)
						.setLikeStatus(false)
						.setLikeCount(newLikeCount)
						.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handleSharePost(ActionContext2 context, SharePost action) {
			// Only the original post is updated, found by its id. Without originalPostId the
			// action has no local effect.
			if (action.originalPostId != null) {
				return applyToPost(context, (Post) null, action.originalPostId, post -> {

					PostCount repostCount;
					PostCount oldRepostCount = post.repostCount;
					if (post.repostStatus == null || !post.repostStatus) {
						repostCount = new PostCount.Builder(oldRepostCount)
								.setCount(oldRepostCount.count + 1).build();
					} else {
						repostCount = oldRepostCount;
					}

					return new Post.PostBuilder(post)
							.setRepostStatus(true)
							.setRepostCount(repostCount)
							.build();
				});
			} else {
				return new ActionContext2.ActionResult();
			}
		}

		@Override
		protected ActionContext2.ActionResult handlePostRemoveRepost(ActionContext2 context, PostRemoveRepost action) {
			// The count is floored at zero. For example, a count of 0 with repostStatus true stays
			// 0.
			return applyToPost(context, action.post, action.postId, post -> {
				PostCount oldRepostCount = post.repostCount;
				PostCount newRepostCount;
				if (post.repostStatus != null && post.repostStatus) {
					newRepostCount = new PostCount.Builder(oldRepostCount)
							.setCount(Math.max(0, oldRepostCount.count - 1)).build();
				} else {
					newRepostCount = oldRepostCount;
				}

				Post.PostBuilder builder = new Post.PostBuilder(post)
						.setRepostStatus(false)
						.setRepostCount(newRepostCount);
				// The comparison is null-safe via ObjectUtils.equals. When it matches, the post is
				// marked deleted, and the response filters then hide it.
				if (org.apache.commons.lang3.ObjectUtils.equals(username, post.profile.uid)) {
					// Deleting your own repost
					builder.setDeleted(true);
				}
				return builder.build();
			});
		}

		@Override
		protected ActionContext2.ActionResult handlePostDelete(ActionContext2 context, PostDelete action) {
			return applyToPost(context, action.post, action.postId, post -> new Post.PostBuilder(post)
					.setDeleted(true)
					.build());
		}

		@Override
		protected ActionContext2.ActionResult handleFollowUser(ActionContext2 context, FollowUser action) {
			ActionContext2.ActionResult result = new ActionContext2.ActionResult();
			// A one-element array lets the lambda below increase a counter, because locals
			// captured by a lambda must be effectively final.
			int[] followCount = new int[1];
			for (String uid : action.userList) {
				// Each uid is loaded as a profile. A uid with no stored profile is skipped and is
				// not counted.
				result.add(applyToProfile(context, (Profile) null, uid, profile -> {
					Profile.Builder builder = new Profile.Builder(profile);
					if (profile.following == null || !profile.following) {
						// Was not previously followed.
						builder.setFollowerCount(profile.followerCount + 1);
						followCount[0] += 1;
					}
					builder.setFollowing(true);
					return builder.build();
				}));
			}

			// The own profile's followCount rises by the number of newly followed users. For
			// example, following three users, one of them already followed, adds 2.
			Profile currentProfile = currentProfile(context);
			if (currentProfile != null) {
				result.add(applyToProfile(context, currentProfile, currentProfile.uid, profile ->
						new Profile.Builder(profile)
								.setFollowCount(currentProfile.followCount + followCount[0])
								.build()));
			}

			return result;
		}

		@Override
		protected ActionContext2.ActionResult handleUnfollowUser(ActionContext2 context, UnfollowUser action) {
			ActionContext2.ActionResult result = new ActionContext2.ActionResult();
			int[] followCount = new int[1];
			// Mirrors handleFollowUser. Only profiles marked following count, and each one lowers
			// followCount by one.
			for (String uid : action.userList) {
				result.add(applyToProfile(context, (Profile) null, uid, profile -> {
					Profile.Builder builder = new Profile.Builder(profile);
					if (profile.following != null && profile.following) {
						// Was previously followed
						builder.setFollowerCount(profile.followerCount - 1);
						followCount[0]--;
					}
					builder.setFollowing(false);
					return builder.build();
				}));
			}

			// followCount[0] is zero or negative here. Adding it to the loaded own profile lowers
			// its followCount by the number actually unfollowed.
			Profile currentProfile = currentProfile(context);
			if (currentProfile != null) {
				result.add(applyToProfile(context, currentProfile, currentProfile.uid, profile ->
						new Profile.Builder(profile)
								.setFollowCount(currentProfile.followCount + followCount[0])
								.build()));
			}

			return result;
		}

		@Override
		protected ActionContext2.ActionResult handleFollowAllUsers(ActionContext2 context, FollowAllUsers followAllUsers) {
			// No local model is changed for this action. An empty result is returned.
			return new ActionContext2.ActionResult();
		}

		@Override
		protected ActionContext2.ActionResult handleSharedTo(ActionContext2 context, SharedTo action) {return new ActionContext2.ActionResult();}

		@Override
		protected ActionContext2.ActionResult handleShareIgnored(ActionContext2 context, ShareIgnored action) {return new ActionContext2.ActionResult();}

		@Override
		protected ActionContext2.ActionResult handleShareAdded(ActionContext2 context, ShareAdded action) {
			// The nested lambda adds the referenced item's result into this same result, so one
			// ActionResult carries both models.
			ActionContext2.ActionResult result = new ActionContext2.ActionResult();
			result.add(applyToSharedItem(context, action.sharedItem, action.shareId, c -> {
				// Also update the item the share refers to
				result.add(applyToItem(context, null, c.itemId, null, item -> {
					if (item.status == Rating.THREE) {
						return new Item.Builder(item)
								.setTimeAdded(action.getTime())
								.setTimeUpdated(action.getTime())
								.setStatus(Rating.ZERO)
								.build();
					} else {
						return item;
					}
				}));

				// Then update the shared item itself
				return new SharedItem.SharedItemBuilder(c)
						.status(StatusCode.VALUE_1)
						.build();
			}));
			return result;
		}

		@Override
		protected ActionContext2.ActionResult handleAction(ActionContext2 context, Action action) {
			// Fallback for action types that have no specific override; nothing is changed.
			return new ActionContext2.ActionResult();
		}

		/**
		 * The action types handled on this and the following lines change no local model, and each
		 * returns an empty result.
		 */
		@Override protected ActionContext2.ActionResult handleFeedItemImpression(ActionContext2 context, FeedItemImpression action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleLayoutImpression(ActionContext2 context, LayoutImpression action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleSearchSuggestionImpression(ActionContext2 context, SearchSuggestionImpression action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleSearch(ActionContext2 context, Search action) {return new ActionContext2.ActionResult();}

		@Override protected ActionContext2.ActionResult handleAndroidHeartbeat(ActionContext2 context, AndroidHeartbeat action) {return new ActionContext2.ActionResult();}

		@Override protected ActionContext2.ActionResult handleItemSessionStart(ActionContext2 context, ItemSessionStart action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleItemSessionPause(ActionContext2 context, ItemSessionPause action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleItemSessionContinue(ActionContext2 context, ItemSessionContinue action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleItemSessionEnd(ActionContext2 context, ItemSessionEnd action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handlePvWt(ActionContext2 context, PvWt action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handlePv(ActionContext2 context, Pv action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleOpenedList(ActionContext2 context, OpenedList action) {return new ActionContext2.ActionResult();}

		@Override protected ActionContext2.ActionResult handleRecentSearch(ActionContext2 context, RecentSearch action) {return new ActionContext2.ActionResult();}
		@Override protected ActionContext2.ActionResult handleUpdateUserSetting(ActionContext2 context, UpdateUserSetting action) {return new ActionContext2.ActionResult();}
	}

	/**
	 * If resolution fails but the caller passed an item, that passed item is updated and wrapped
	 * as given. If both are missing, an empty result is returned.
	 */
	private ActionContext2.ActionResult applyToItem(ActionContext2 context, Item item, String itemId, Url url, Updater<Item> updater) {
		// First resolve item
		Item resolved = resolveItem(context, item, itemId, url);
		if (resolved != null || item == null) item = resolved;

		if (item != null) {
			item = updater.apply(item);
			return context.wrap(item);
		}

		return new ActionContext2.ActionResult();
	}

	/**
	 * Lookup order: an item with an itemId is loaded directly. Otherwise a non-null url is used
	 * even when itemId is set. Only then is the item_id column searched. The result may be null.
	 */
	private Item resolveItem(ActionContext2 context, Item item, String itemId, Url url) {
		if (item == null || item.itemId == null) {
			if (url != null) {
				// No item id known, look it up by its url
				item = new Item.UrlBuilder().setUrl(url).build();
				item = context.load(item);
			} else {
				item = (Item) context.findBy("Item", "item_id", itemId);
			}
		} else {
			item = context.load(item);
		}

		return item;
	}

	private ActionContext2.ActionResult applyToPost(ActionContext2 context, Post post, String postId, Updater<Post> updater) {
		// A stub holding only postId is built so context.load can find the stored post.
		if (post == null) post = new Post.PostCopyBuilder().withPostId(postId).build();
		return applyToEntity(context, post, updater);
	}

	private ActionContext2.ActionResult applyToFeedItem(ActionContext2 context, FeedItem feedItem, String feedItemId, Updater<FeedItem> updater) {
		if (feedItem == null) feedItem = new FeedItem.CopyBuilder().setFeedItemId(feedItemId).build();
		return applyToEntity(context, feedItem, updater);
	}

	private ActionContext2.ActionResult applyToProfile(ActionContext2 context, Profile profile, String uid, Updater<Profile> updater) {
		if (profile == null) profile = new Profile.Copier().withUid(uid).build();
		return applyToEntity(context, profile, updater);
	}

	private ActionContext2.ActionResult applyToSharedItem(ActionContext2 context, SharedItem sharedItem, String shareId, Updater<SharedItem> updater) {
		if (sharedItem == null) sharedItem = new SharedItem.Editor().shareId(shareId).build();
		return applyToEntity(context, sharedItem, updater);
	}

	/**
	 * load returns the stored entity or null. Missing entities are skipped and never created, so
	 * the updater only ever sees stored data.
	 */
	private <T extends Model> ActionContext2.ActionResult applyToEntity(ActionContext2 context, T entity,  Updater<T> updater) {
		entity = context.load(entity);
		if (entity != null) {
			entity = updater.apply(entity);
			return context.wrap(entity);
		}
		return new ActionContext2.ActionResult();
	}

	/**
	 * Loads the profile whose uid equals username. It is null when no username is set or when load
	 * finds nothing.
	 */
	private Profile currentProfile(ActionContext2 context) {
		if (username != null) return context.load(new Profile.Copier().withUid(username).build());
		return null;
	}

	@Override
	public Collection<String> collectIds(ActionContext2.ActionResult result) {
		return responseFilter.collectIds(result);
	}

	@Override
	public <T extends Model> T transform(T model, ModelTransform.Callback callback) {
		return responseFilter.transform(model, callback);
	}

	public ApiFactory createGeneratedApi() {
		return new ApiFactory();
	}

	/**
	 * Applies local changes to the models of responses.
	 * Currently it hides reported feed items and deleted posts, and answers
	 * annotation and item list queries from the local database.
	 */
	private class ResponseFilter extends ResponseTransformer {
		
		/**
		 * The list is copied before removal, so the caller's list is never modified. A null list
		 * is returned as null.
		 */
		private List <FeedItem> removeHiddenFeedItems(List<FeedItem> items) {
			if (items != null) {
				items = new ArrayList<>(items);
				Iterator<FeedItem> i = items.iterator();
				while (i.hasNext()) {
					FeedItem item = i.next();
					if (item.reported != null && item.reported) {
						i.remove();
					} else if (item.post != null && item.post.deleted != null && item.post.deleted) {
						i.remove();
					}
				}
			}
			return items;
		}

		/**
		 * Works like removeHiddenFeedItems but only checks the deleted flag. A null list passes
		 * through.
		 */
		private List<Post> removeHiddenPosts(List<Post> posts) {
			if (posts != null) {
				posts = new ArrayList<>(posts);
				Iterator<Post> i = posts.iterator();
				while (i.hasNext()) {
					Post post = i.next();
					if (post.deleted != null && post.deleted) i.remove();
				}
			}
			return posts;
		}
		
		@Override
		public GetAnnotations transform(GetAnnotations model, ModelTransform.Callback callback) {
			// The inner query pairs each annotation with its item for items whose _status is '0'
			// or '1', newest first. The outer join then returns a row for each annotation and for
			// each item.
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT id, type FROM things ");
				sql.append("JOIN (");
					sql.append("SELECT a.id as annotation, i.id as item FROM _Item__annotations ia ");
					sql.append("JOIN _Annotation a ON (CAST(ia.value AS INTEGER) = a.id) ");
					sql.append("JOIN _Item i ON (ia.id = i.id) ");
				sql.append("WHERE i._status IN ('0', '1') ");
					sql.append("ORDER BY a._created_at DESC");
					// Paging: count 10 and offset 20 give LIMIT 10 OFFSET 20. Count 0 and offset 5
					// give LIMIT -1 OFFSET 5, and SQLite treats a negative limit as no limit.
					if (Optionals.orZero(model.count) > 0) {
						sql.append(" LIMIT ").append(model.count);
						if (Optionals.orZero(model.offset) > 0) {
							sql.append(" OFFSET ").append(model.offset);
						}
					} else if (Optionals.orZero(model.offset) > 0) {
						sql.append(" LIMIT -1 OFFSET ").append(model.offset);
					}
				sql.append(") q ON (id = q.annotation OR id = q.item) ");
			// The string given to callback.query starts at FROM and wraps the whole SELECT as a
			// subquery.
			sql.insert(0, "FROM (");
			sql.append(")");

			// Any row that is not an Annotation is cast to Item, so the query must return only
			// those two kinds.
			List<Model> models = callback.query(sql.toString());
			List<Annotation> annotations = new ArrayList<>();
			List<Item> items = new ArrayList<>();
			for (Model m : models) {
				if (m instanceof Annotation) {
					annotations.add((Annotation) m);
				} else {
					items.add((Item) m);
				}
			}
			// The outer query has no ORDER BY, so annotations are sorted again here, newest
			// createdAt first. createdAt must be non-null.
			Collections.sort(annotations, (o1, o2) -> o2.createdAt.value.compareTo(o1.createdAt.value));

			return new GetAnnotations.Builder(model)
					.setAnnotations(annotations)
					.setItems(items)
					.build();
		}
		
		@Override
		public Item transform(Item model, ModelTransform.Callback callback) {
			// Only the posts change: posts marked deleted are removed from the returned copy.
			return new Item.Builder(model)
					.setPosts(removeHiddenPosts(model.posts))
					.build();
		}

		@Override
		public GetProfileFeed transform(GetProfileFeed model, ModelTransform.Callback callback) {
			return new GetProfileFeed.Builder(model)
					.setFeed(removeHiddenFeedItems(model.feed))
					.build();
		}

		@Override
		public GetRecommendations transform(GetRecommendations model, ModelTransform.Callback callback) {
			return new GetRecommendations.Builder(model)
					.feed(removeHiddenFeedItems(model.feed))
					.build();
		}

		@Override
		public GetExploreFeed transform(GetExploreFeed model, ModelTransform.Callback callback) {
			return new GetExploreFeed.Builder(model)
					.setFeed(removeHiddenFeedItems(model.feed))
					.build();
		}

		@Override
		public Feed transform(Feed model, ModelTransform.Callback callback) {
			return new Feed.FeedBuilder(model)
					.setItems(removeHiddenFeedItems(model.items))
					.build();
		}

		@Override
		public MysteryFeed transform(MysteryFeed model, ModelTransform.Callback callback) {
			return new MysteryFeed.FeedBuilder(model)
					.setItems(removeHiddenFeedItems(model.items))
					.build();
		}

		@Override
		public ItemFeed transform(ItemFeed model, ModelTransform.Callback callback) {
			return new ItemFeed.ItemFeedBuilder(model)
					.setFeed(removeHiddenFeedItems(model.feed))
					.build();
		}

		@Override
		public MysteryItems transform(MysteryItems model, ModelTransform.Callback callback) {
			// No local filtering applies to this response, and it is returned unchanged.
			return model;
		}

		@Override
		public LayoutData transform(LayoutData model, ModelTransform.Callback callback) {
			return model;
		}

		@Override
		public GetItems transform(GetItems model, ModelTransform.Callback callback) {
			StringBuilder sql = new StringBuilder();
			WhereClause clause = new WhereClause();

			sql.append("FROM ");
			sql.append("(SELECT i.id as id, 'Item' as type FROM _Item i ");

			// The list filter maps to status values. UNREAD matches Rating.ZERO, ARCHIVE matches
			// Rating.ONE, and ANY_ACTIVE matches both. A null filter or ALL adds no condition.
			if (model.itemStatus != null && model.itemStatus != ListFilter.ALL) {
				if (model.itemStatus == ListFilter.UNREAD) {
					clause.add("i._status = ?", FieldWriter.put(Rating.ZERO, true));
				} else if (model.itemStatus == ListFilter.ARCHIVE) {
					clause.add("i._status = ?", FieldWriter.put(Rating.ONE, true));
				} else if (model.itemStatus == ListFilter.ANY_ACTIVE) {
					clause.add("i._status IN (?,?)", FieldWriter.put(Rating.ZERO, true), FieldWriter.put(Rating.ONE, true));
				}
			}

			// The content type narrows by stored flags. VIDEO accepts either of two Level values.
			if (model.itemType != null) {
				if (model.itemType == ContentType.ARTICLE) {
					clause.add("i._is_article = ?", FieldWriter.put(true, true));
				} else if (model.itemType == ContentType.IMAGE) {
					clause.add("i._has_image = ?", FieldWriter.put(Mode.VALUE_2, true));
				} else if (model.itemType == ContentType.VIDEO) {
					clause.add("i._has_video IN (?,?)", FieldWriter.put(Level.VALUE_2, true), FieldWriter.put(Level.VALUE_1, true));
				}
			}

			if (model.maxScrolled != null || model.minTimeSpent != null) {
				// Only pull position data if you need it.
				sql.append(" JOIN _Item__positions p USING (id) ");
				clause.add("p.key = ?", 1);

				if (model.maxScrolled != null) {
					// Rows with no stored percent pass the maxScrolled filter.
					clause.add("p._percent IS NULL OR CAST(p._percent AS INTEGER) <= ?", model.maxScrolled);
				}

				if (model.minTimeSpent != null) {
					clause.add("CAST(p._time_spent AS INTEGER) > ?", model.minTimeSpent);
				}
			}

			// Conditions are joined by WhereClause, and their argument values are collected in the
			// same order they were added.
			sql.append(" WHERE ").append(clause.toString());

			List<String> args = clause.getArgs();

			// Newest timeUpdated first. Paging follows the same count and offset rules as the
			// annotations query.
			sql.append(" ORDER BY CAST(i._time_updated AS INTEGER) DESC");
			if (Optionals.orZero(model.count) > 0) {
				sql.append(" LIMIT ").append(model.count);
				if (Optionals.orZero(model.offset) > 0) {
					sql.append(" OFFSET ").append(model.offset);
				}
			} else if (Optionals.orZero(model.offset) > 0) {
				sql.append(" LIMIT -1 OFFSET ").append(model.offset);
			}

			// Closes the subquery opened by the "(SELECT" appended above.
			sql.append(")");

			// The values collected by the clause are passed as bind arguments, one for each
			// placeholder in clause order.
			List<Model> models = callback.query(sql.toString(), Args.toArray(args));
			List<Item> items = new ArrayList<>(models.size());
			// Every row is cast to Item, since the subquery tags each row with type 'Item'.
			for (Model m : models) items.add((Item) m);

			return new GetItems.Builder(model)
					.setList(items)
					.build();
		}
	}
}
