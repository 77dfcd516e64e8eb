package com.garlelio.sdk.item.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlelio.sdk.search.SearchFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Which items of the list to show: by state, favorite, tag, content type, shared, search text,
 * and in which order. It is the same for the local item list and the server's "get".
 */
public class ItemQuery implements Parcelable {

	public static final int STATE_UNREAD = 0;
	public static final int STATE_ARCHIVED = 1;

	public static final int SORT_NEWEST = 0;
	public static final int SORT_OLDEST = 1;
	public static final int SORT_RELEVANCE = 6;

	public static final int CONTENT_ARTICLE = 1;
	public static final int CONTENT_VIDEO = 2;
	public static final int CONTENT_IMAGE = 3;

	public interface OnChangeListener {
		void onQueryChanged(ItemQuery query);
	}

	/** The values of a query; copied whole between queries, builders and editors. */
	private static class Values {
		Integer state = STATE_UNREAD;
		Boolean favorite;
		String tag;
		Integer contentType;
		boolean shared;
		String search;
		int sort = SORT_NEWEST;
		boolean grouped = true;
		boolean annotations;
		int topicId;
		String itemId;
		Integer itemMode;
		Integer offset;
		Integer count;

		Values copy() {
			Values v = new Values();
			v.state = state;
			v.favorite = favorite;
			v.tag = tag;
			v.contentType = contentType;
			v.shared = shared;
			v.search = search;
			v.sort = sort;
			v.grouped = grouped;
			v.annotations = annotations;
			v.topicId = topicId;
			v.itemId = itemId;
			v.itemMode = itemMode;
			v.offset = offset;
			v.count = count;
			return v;
		}

		boolean same(Values o) {
			return eq(state, o.state) && eq(favorite, o.favorite) && eq(tag, o.tag)
					&& eq(contentType, o.contentType) && shared == o.shared && eq(search, o.search)
					&& sort == o.sort && grouped == o.grouped && annotations == o.annotations
					&& topicId == o.topicId && eq(itemId, o.itemId) && eq(itemMode, o.itemMode)
					&& eq(offset, o.offset) && eq(count, o.count);
		}

		private static boolean eq(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	private Values values;
	private final List<OnChangeListener> listeners = new ArrayList<>();

	public ItemQuery() {
		values = new Values();
	}

	private ItemQuery(Values values) {
		this.values = values;
	}

	public static class Factory {
		/** The default list: unread items, newest first. */
		public static ItemQuery create() {
			return new ItemQuery();
		}

		/** One item, by its server id, in any state. */
		public static ItemQuery byItemId(String itemId, int itemMode, int count) {
			Values v = new Values();
			v.state = null;
			v.itemId = itemId;
			v.itemMode = itemMode;
			if (count > 0) v.count = count;
			return new ItemQuery(v);
		}
	}

	////
	// Reading
	////

	public boolean hasState() {
		return values.state != null;
	}

	public int getState() {
		return values.state != null ? values.state : -1;
	}

	public boolean hasFavoriteFilter() {
		return values.favorite != null;
	}

	public boolean isFavorite() {
		return Boolean.TRUE.equals(values.favorite);
	}

	public boolean hasTag() {
		return values.tag != null;
	}

	public String getTag() {
		return values.tag;
	}

	public boolean hasContentType() {
		return values.contentType != null && values.contentType != 0;
	}

	public int getContentType() {
		return values.contentType != null ? values.contentType : 0;
	}

	public boolean isShared() {
		return values.shared;
	}

	public boolean isSearch() {
		return values.search != null && !values.search.isEmpty();
	}

	public String getSearchText() {
		return values.search;
	}

	public int getTopicId() {
		return values.topicId;
	}

	/** The plain list: unread items with no other filter. */
	public boolean isDefaultList() {
		return values.state != null && values.state == STATE_UNREAD && !hasFavoriteFilter() && !hasTag()
				&& !hasContentType() && !isShared() && !isSearch() && values.topicId == 0;
	}

	/** No filter at all is set. */
	public boolean isEmpty() {
		return values.state == null && !hasFavoriteFilter() && !hasTag() && !hasContentType()
				&& !isShared() && !isSearch() && values.topicId == 0 && values.itemId == null;
	}

	/** A search, or a filter the local list can't answer, needs the server's full list. */
	public boolean requiresFullSync() {
		return isSearch() || isShared() || values.annotations;
	}

	/**
	 * The query as a WHERE clause on the local items table, with its values as parameters.
	 */
	/**
	 * Whether the other query selects the same items: the same state, favorite, tag, content type,
	 * shared, topic and item filters, and, as asked, the same sort, grouping, paging and search.
	 *
	 * @param withSort     the sort order must match too
	 * @param withGrouping the grouping must match too
	 * @param withPaging   the offset and count must match too
	 * @param withSearch   the search text must match too
	 */
	public boolean matches(ItemQuery other, boolean withSort, boolean withGrouping, boolean withPaging, boolean withSearch) {
		if (other == null) return false;
		Values a = values, b = other.values;
		if (!(Values.eq(a.state, b.state) && Values.eq(a.favorite, b.favorite) && Values.eq(a.tag, b.tag)
				&& Values.eq(a.contentType, b.contentType) && a.shared == b.shared && a.annotations == b.annotations
				&& a.topicId == b.topicId && Values.eq(a.itemId, b.itemId) && Values.eq(a.itemMode, b.itemMode))) {
			return false;
		}
		if (withSort && a.sort != b.sort) return false;
		if (withGrouping && a.grouped != b.grouped) return false;
		if (withPaging && !(Values.eq(a.offset, b.offset) && Values.eq(a.count, b.count))) return false;
		return !withSearch || Values.eq(a.search, b.search);
	}

	public Selection getSelection() {
		StringBuilder where = new StringBuilder("1");
		List<String> args = new ArrayList<>();
		if (values.state != null) {
			where.append(" AND status = ?");
			args.add(String.valueOf(values.state));
		} else {
			where.append(" AND status != ?");
			args.add("2");
		}
		if (values.favorite != null) {
			where.append(" AND favorite = ?");
			args.add(values.favorite ? "1" : "0");
		}
		if (values.tag != null) {
			if ("_untagged_".equals(values.tag)) {
				where.append(" AND unique_id NOT IN (SELECT unique_id FROM item_tags)");
			} else {
				where.append(" AND unique_id IN (SELECT unique_id FROM item_tags WHERE tag = ?)");
				args.add(values.tag);
			}
		}
		if (hasContentType()) {
			// The content type is only in the stored JSON, as the server's flags: is_article "1",
			// has_image "2" (is an image), has_video "1" or "2" (has or is a video).
			where.append(" AND (json LIKE ? OR json LIKE ?)");
			String flag = values.contentType == CONTENT_VIDEO ? "%\"has_video\":\"" : values.contentType == CONTENT_IMAGE ? "%\"has_image\":\"" : "%\"is_article\":\"";
			args.add(flag + (values.contentType == CONTENT_ARTICLE ? "1" : "2") + "\"%");
			args.add(flag + (values.contentType == CONTENT_IMAGE ? "2" : "1") + "\"%");
		}
		if (isSearch()) {
			where.append(" AND (title LIKE ? OR given_url LIKE ? OR resolved_url LIKE ?)");
			String like = "%" + values.search + "%";
			args.add(like);
			args.add(like);
			args.add(like);
		}
		if (values.itemId != null) {
			where.append(" AND item_id = ?");
			args.add(values.itemId);
		}
		String order = values.sort == SORT_OLDEST ? "time_added ASC" : "time_added DESC";
		return new Selection(where.toString(), args.toArray(new String[0]), order, values.offset, values.count);
	}

	/** A WHERE clause with its parameters, an ORDER BY and an optional window. */
	public static class Selection {
		public final String where;
		public final String[] args;
		public final String orderBy;
		public final Integer offset;
		public final Integer limit;

		Selection(String where, String[] args, String orderBy, Integer offset, Integer limit) {
			this.where = where;
			this.args = args;
			this.orderBy = orderBy;
			this.offset = offset;
			this.limit = limit;
		}
	}

	/** The search filter this query's filters amount to: a tag, favorites, shared or a content type. */
	public SearchFilter getFilter() {
		if (values.tag != null) return SearchFilter.tag(values.tag);
		if (isFavorite()) return SearchFilter.in("favorites");
		if (values.shared) return SearchFilter.in("shared");
		if (hasContentType()) {
			switch (values.contentType) {
				case CONTENT_ARTICLE: return SearchFilter.in("article");
				case CONTENT_VIDEO: return SearchFilter.in("video");
				case CONTENT_IMAGE: return SearchFilter.in("image");
			}
		}
		return SearchFilter.NONE;
	}

	public ReadOnlyItemQuery toReadOnly() {
		return new ReadOnlyItemQuery(this);
	}

	////
	// Changing
	////

	public void addOnChangeListener(OnChangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnChangeListener(OnChangeListener listener) {
		listeners.remove(listener);
	}

	private void replace(Values next) {
		boolean changed = !values.same(next);
		values = next;
		if (changed) {
			for (OnChangeListener l : new ArrayList<>(listeners)) l.onQueryChanged(this);
		}
	}

	public Builder toBuilder() {
		return new Builder(values.copy());
	}

	public Editor edit() {
		return new Editor(this);
	}

	/** Changes the state filter in place. */
	public StateFilter stateFilter() {
		return new StateFilter(this);
	}

	/** Changes the order and window in place. */
	public Options options() {
		return new Options(this);
	}

	public static class Builder {
		private final Values values;

		public Builder() {
			this(new Values());
		}

		private Builder(Values values) {
			this.values = values;
		}

		/** @param state 0 unread, 1 archived, null both */
		public Builder state(Integer state) {
			values.state = state;
			return this;
		}

		public Builder favorite(Boolean favorite) {
			values.favorite = favorite;
			return this;
		}

		public Builder tag(String tag) {
			values.tag = tag;
			return this;
		}

		/** @param contentType 1 articles, 2 videos, 3 images, null or 0 all */
		public Builder contentType(Integer contentType) {
			values.contentType = contentType;
			return this;
		}

		/** @param shared 1 for items shared with the user */
		public Builder shared(int shared) {
			values.shared = shared == 1;
			return this;
		}

		public Builder search(String search) {
			values.search = search;
			return this;
		}

		/** @param sort "newest" or "recent", "oldest", or "relevance" */
		public Builder sort(String sort) {
			values.sort = "oldest".equals(sort) ? SORT_OLDEST : "relevance".equals(sort) ? SORT_RELEVANCE : SORT_NEWEST;
			return this;
		}

		public Builder grouped(boolean grouped) {
			values.grouped = grouped;
			return this;
		}

		/** A builder that left the state open lists unread items, as a new query does. */
		public Builder withDefaults() {
			if (values.state == null) values.state = STATE_UNREAD;
			return this;
		}

		public ItemQuery build() {
			return new ItemQuery(values.copy());
		}
	}

	/** Changes a query's values together; listeners hear of it once, on {@link #commit()}. */
	public static class Editor {
		private final ItemQuery query;
		private Values values;

		private Editor(ItemQuery query) {
			this.query = query;
			this.values = query.values.copy();
		}

		/** Takes every value of the other query. */
		public Editor set(ItemQuery other) {
			values = other.values.copy();
			return this;
		}

		public Editor set(ReadOnlyItemQuery other) {
			return set(other.query);
		}

		public Editor setSort(int sort) {
			values.sort = sort;
			return this;
		}

		public void commit() {
			query.replace(values);
		}
	}

	public static class StateFilter {
		private final ItemQuery query;

		private StateFilter(ItemQuery query) {
			this.query = query;
		}

		/** @param archived true for archived items only, false for unread only */
		public StateFilter setArchived(boolean archived) {
			Values v = query.values.copy();
			v.state = archived ? STATE_ARCHIVED : STATE_UNREAD;
			query.replace(v);
			return this;
		}
	}

	public static class Options {
		private final ItemQuery query;
		private final Values values;

		private Options(ItemQuery query) {
			this.query = query;
			this.values = query.values.copy();
		}

		public Options setSort(int sort) {
			values.sort = sort;
			return this;
		}

		public Options setCount(int count) {
			values.count = count;
			return this;
		}

		public void apply() {
			query.replace(values);
		}
	}

	/**
	 * A view of a query that can't change it, with the values the server's "get" takes.
	 */
	public static class ReadOnlyItemQuery {
		private final ItemQuery query;

		private ReadOnlyItemQuery(ItemQuery query) {
			this.query = query;
		}

		private Values v() {
			return query.values;
		}

		public boolean hasState() {
			return v().state != null;
		}

		public Integer getState() {
			return v().state;
		}

		/** "unread", "archive" or "all". */
		public String getStateParam() {
			Integer s = v().state;
			return s == null ? "all" : s == STATE_ARCHIVED ? "archive" : "unread";
		}

		public Boolean getFavorite() {
			return v().favorite;
		}

		public boolean isFavorites() {
			return Boolean.TRUE.equals(v().favorite);
		}

		public String getTag() {
			return v().tag;
		}

		public Integer getContentType() {
			return v().contentType;
		}

		/** "article", "video" or "image"; null when there is no content type filter. */
		public String getContentTypeParam() {
			Integer c = v().contentType;
			if (c == null) return null;
			switch (c) {
				case CONTENT_ARTICLE: return "article";
				case CONTENT_VIDEO: return "video";
				case CONTENT_IMAGE: return "image";
				default: return null;
			}
		}

		public boolean isShared() {
			return v().shared;
		}

		public String getSearch() {
			return v().search;
		}

		/** "newest", "oldest" or "relevance". */
		public String getSortParam() {
			switch (v().sort) {
				case SORT_OLDEST: return "oldest";
				case SORT_RELEVANCE: return "relevance";
				default: return "newest";
			}
		}

		/** "all_items", "archive" or "my_list", the list a search ran in. */
		public String getSearchTypeParam() {
			Integer s = v().state;
			return s == null ? "all_items" : s == STATE_ARCHIVED ? "archive" : "my_list";
		}

		public String getItemId() {
			return v().itemId;
		}

		public Integer getItemMode() {
			return v().itemMode;
		}

		public Integer getOffset() {
			return v().offset;
		}

		public Integer getCount() {
			return v().count;
		}

		public boolean hasAnnotations() {
			return v().annotations;
		}
	}

	////
	// Parcelable
	////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Values v = values;
		dest.writeValue(v.state);
		dest.writeValue(v.favorite);
		dest.writeString(v.tag);
		dest.writeValue(v.contentType);
		dest.writeInt(v.shared ? 1 : 0);
		dest.writeString(v.search);
		dest.writeInt(v.sort);
		dest.writeInt(v.grouped ? 1 : 0);
		dest.writeInt(v.annotations ? 1 : 0);
		dest.writeInt(v.topicId);
		dest.writeString(v.itemId);
		dest.writeValue(v.itemMode);
		dest.writeValue(v.offset);
		dest.writeValue(v.count);
	}

	public static final Creator<ItemQuery> CREATOR = new Creator<ItemQuery>() {
		@Override
		public ItemQuery createFromParcel(Parcel in) {
			ClassLoader cl = ItemQuery.class.getClassLoader();
			Values v = new Values();
			v.state = (Integer) in.readValue(cl);
			v.favorite = (Boolean) in.readValue(cl);
			v.tag = in.readString();
			v.contentType = (Integer) in.readValue(cl);
			v.shared = in.readInt() == 1;
			v.search = in.readString();
			v.sort = in.readInt();
			v.grouped = in.readInt() == 1;
			v.annotations = in.readInt() == 1;
			v.topicId = in.readInt();
			v.itemId = in.readString();
			v.itemMode = (Integer) in.readValue(cl);
			v.offset = (Integer) in.readValue(cl);
			v.count = (Integer) in.readValue(cl);
			return new ItemQuery(v);
		}

		@Override
		public ItemQuery[] newArray(int size) {
			return new ItemQuery[size];
		}
	};
}
