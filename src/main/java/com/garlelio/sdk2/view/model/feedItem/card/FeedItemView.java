/*
 * Base for feed cards. A subclass inflates its layout into this vertical LinearLayout during the
 * super constructor, and then child views are looked up by id and type. A lookup that is missing
 * or of the wrong type stays null, and every later step skips it. If the layout has a PostView,
 * content is handed to it; otherwise the header, image, title and host views are filled directly.
 * bind stores the item and its position, and a click opens that item. Every UI context passed
 * along comes from the optional builder set through setUiContextBuilder.
 */
package com.garlelio.sdk2.view.model.feedItem.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.app.profile.ProfileLauncher;
import com.garlelio.app.reader.InternalReaderActivity;
import com.garlelio.app.undo.UndoHelper;
import com.garlelio.sdk.api.FeedItem;
import com.garlelio.sdk.api.SocialPost;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.UiTrigger;
import com.garlelio.sdk.api.sponsor.Spoc;
import com.garlelio.sdk.api.sponsor.SpocDisplayInfo;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.sdk2.view.model.feedItem.FeedItemActionsView;
import com.garlelio.sdk2.view.model.feedItem.FeedItemHeaderView;
import com.garlelio.sdk2.view.model.item.ItemImageView;
import com.garlelio.sdk2.view.model.post.PostCountsView;
import com.garlelio.sdk2.view.model.post.PostHeaderView;
import com.garlelio.sdk2.view.model.post.PostView;
import com.garlelio.sdk2.view.model.profile.ProfileBinder;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

/**
 * Base structure and logic for an item as can appear in a feed
 */
public abstract class FeedItemView
		extends ResizeDetectLinearLayout
		implements View.OnClickListener, UiContext.UiContextProvider {

	public enum BindCallback {
		FEED,
		PROFILE_SELF,
		PROFILE_OTHER,
	}

	private final FeedItemHeaderView headerView;
	private final PostView postView;
	private final PostHeaderView postHeader;
	private final ItemImageView image; // only available with no postView
	private final TextView title; // only available with no postView
	private final TextView host; // only available with no postView
	private final FeedItemActionsView actionsView;
	private final PostCountsView postCountsView;
	private final View postCountsDivider;

	/**
	 * Read only inside bind, so a change takes effect on the next bind and not on the content
	 * already shown.
	 */
	private boolean imagePlaceholderEnabled;
	private FeedItem item;
	private int position;
	private BindCallback placement;
	/**
	 * While this is null, createUiContext returns null, so profile opens, link intents, the reader
	 * and spoc click reports all receive a null context.
	 */
	private UiContextBuilder uiContextBuilder;

	public FeedItemView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		// This runs inside the superclass constructor, before any subclass field is assigned, so
		// an implementation may use only its parameters.
		inflateContent(context, this, LayoutInflater.from(context));

		// Each lookup gives null when the id is absent or the view has another type, so each of
		// these fields may be null.
		actionsView = (FeedItemActionsView) findViewOfClass(R.id.actions, FeedItemActionsView.class);
		headerView = (FeedItemHeaderView) findViewOfClass(R.id.header, FeedItemHeaderView.class);
		postView = (PostView) findViewOfClass(R.id.post, PostView.class);
		postCountsView = (PostCountsView) findViewOfClass(R.id.post_counts, PostCountsView.class);
		postCountsDivider = findViewById(R.id.post_counts_div);

		// A layout with a PostView takes the delegated path; otherwise the four direct views are
		// looked up, and each of them may still be null.
		if (postView == null) {
			// Not used if the card uses a postView instead
			postHeader = (PostHeaderView) findViewOfClass(R.id.post_header, PostHeaderView.class);
			image = (ItemImageView) findViewOfClass(R.id.image, ItemImageView.class);
			title = (TextView) findViewOfClass(R.id.title, TextView.class);
			host = (TextView) findViewOfClass(R.id.host, TextView.class);
		} else {
			// The UI context is built at click time, so it reflects the item and position from the
			// most recent bind.
			postView.setOnProfileClickListener(new ProfileBinder() {
				@Override
				public void bind(View v, SocialProfile profile) {
					ProfileLauncher.openProfile(ActivityHost.from(getContext()), profile, createUiContext());
				}
			});
			postHeader = null;
			image = null;
			title = null;
			host = null;
		}

		setOnClickListener(this);
		setFocusable(true);
		setBackgroundDrawable(new TileDrawable(getContext(), true));

		// The ripple foreground is added only on Lollipop and later; earlier versions keep just
		// the tile background.
		if (AndroidVersion.isAtLeastLollipop()) {
			setForegroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ripple));
		}
	}

	private View findViewOfClass(int id, Class cls) {
		View v = findViewById(id);
		// isInstance(null) is false, so a missing id and a view of the wrong type both give null.
		return cls.isInstance(v)
				? v
				: null;
	}

	protected abstract void inflateContent(Context context, LinearLayout root, LayoutInflater inflater);

	protected void setImagePlaceholderEnabled(boolean imagePlaceholderEnabled) {
		this.imagePlaceholderEnabled = imagePlaceholderEnabled;
		// invalidate only redraws the view; the placeholder appears only after the next bind.
		invalidate();
	}

	/**
	 * item must not be null, because its post and spoc are read at once. position is later passed
	 * to the UiContextBuilder.
	 */
	public void bind(FeedItem item, int position, BindCallback placement) {
		this.item = item;
		this.position = position;
		this.placement = placement;

		SocialPost post = item.getPost();
		Spoc spoc = item.getSpoc();
		SpocDisplayInfo spocDisplayInfo;
		if (spoc != null) {
			spocDisplayInfo = spoc.getDisplayInfo();
		} else {
			spocDisplayInfo = null;
		}

		if (actionsView != null) {
			actionsView.bind(item, this);
		}

		if (headerView != null) {
			headerView.bind(item, this);
			// The header is hidden whenever the item has no header text, even after the header
			// view has been bound.
			headerView.setVisibility(item.getHeaderText() != null ? VISIBLE : GONE);
		}

		if (postView != null) {
			postView.setFeedItem(item);

		} else {
			if (postHeader != null) {
				postHeader.setItem(item);
			}
			if (image != null) {
				// There are three outcomes: a loaded image is shown; if nothing loads and
				// placeholders are on, a placeholder is shown; otherwise the image is removed from
				// layout.
				if (image.setFeedItem(item)) {
					image.setVisibility(VISIBLE);
				} else if (imagePlaceholderEnabled) {
					image.showPlaceholder();
					image.setVisibility(VISIBLE);
				} else {
					image.setVisibility(GONE);
				}
			}

			if (title != null) {
				title.setText(item.getItem().getTitle());
			}

			if (host != null) {
				// A sponsor domain, when present, replaces the item's own domain.
				if (spocDisplayInfo != null && spocDisplayInfo.hasDomain()) {
					host.setText(spocDisplayInfo.getDomain());
				} else {
					host.setText(item.getItem().getDomain());
				}
			}
		}

		if (postCountsView != null) {
			if (post != null) {
				postCountsView.setPost(post);
			}

			// Counts show only when there is a post with at least one like or repost. For example,
			// 0 likes and 2 reposts gives VISIBLE, and 0 and 0 gives GONE. With a null post,
			// setPost is skipped and the view is hidden.
			postCountsView.setVisibility(post == null || (post.getLikeCount() <= 0 && post.getRepostCount() <= 0)
					? GONE
					: VISIBLE);
		}

		if (postCountsDivider != null) {
			// The divider follows the counts view, so the two always appear together, and the
			// divider is GONE when there is no counts view.
			postCountsDivider.setVisibility(postCountsView != null ? postCountsView.getVisibility() : GONE);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling also dims every child to half alpha. Touches are blocked by the two touch
		// overrides below.
		setVisuallyEnabled(enabled);
	}

	/**
	 * Set whether this view appears as though it is enabled or not the same as {@link #setEnabled(boolean)}, this
	 * allows the ability to visually disable the element without stopping the GUI tool from using it. For example in
	 * a animation.
	 */
	public void setVisuallyEnabled(boolean enabled) {
		// Only the children are dimmed; the card's own background and foreground keep full alpha.
		setViewAlpha(headerView, enabled);
		setViewAlpha(actionsView, enabled);
		setViewAlpha(postView, enabled);
		setViewAlpha(postCountsView, enabled);
		setViewAlpha(postCountsDivider, enabled);
		setViewAlpha(postHeader, enabled);
		setViewAlpha(image, enabled);
		setViewAlpha(title, enabled);
		setViewAlpha(host, enabled);
	}

	/**
	 * Set how available this unit should appear. This is not the same as {@link View#setEnabled(boolean)} as it just
	 * causes the unit to look grayed out and it not completely disabled. The counts and actions always appear available.
	 */
	public void setAvailable(boolean available) {
		setViewAlpha(headerView, available);
		setViewAlpha(postView, available);
		setViewAlpha(postHeader, available);
		setViewAlpha(image, available);
		setViewAlpha(title, available);
		setViewAlpha(host, available);
		// The counts, divider and actions stay at full alpha whatever the value of available.
		setViewAlpha(postCountsView, true);
		setViewAlpha(postCountsDivider, true);
		setViewAlpha(actionsView, true);
	}

	protected void setViewAlpha(View v, boolean enabled) {
		if (v != null) {
			// Alpha is 1 when enabled and 0.5 otherwise; null views are ignored, which covers the
			// fields left null by the layout mode.
			v.setAlpha(enabled ? 1f : 0.5f);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			// Returning true stops children from getting touches while the card is disabled.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// The event is consumed without passing to super, so no click fires and openItem is
			// not reached.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Only a click on the card itself counts. The constructor registered this view as its own
		// listener.
		if (v == this) {
			openItem();
		}
	}

	protected void openItem() {
		UndoHelper.hideAll();
		// bind must have run first, or item is null. On the premium path the src query parameter
		// of the item URL is passed on. For example, "...?src=abc" gives "abc", and the value is
		// null when the parameter is absent. The context must be a FragmentActivity.
		if (item.getOpenType() == FeedItem.OpenType.PREMIUM) {
			Uri uri = Uri.parse(item.getItem().getUrl());
			String code = uri.getQueryParameter("src");
			//noinspection CastToConcreteClass
			App.getPremium().openPremium((FragmentActivity) getContext(), code);

		} else {
			Intent intent = LinkIntents.intentFor(getContext(), item.getItem().getUrl(), createUiContext());
			// A link intent is tried first. If it is null, the item opens in the internal reader.
			if (intent != null) {
				getContext().startActivity(intent);
			} else {
				InternalReaderActivity.openFeedItem(ActivityHost.from(getContext()), item, createUiContext(),
						"http://getpocket.com/recommendations");
			}

			// A spoc click is reported only on the non-premium path, after the item has been
			// opened.
			if (item.getSpoc() != null) {
				item.getSpoc().reportClick(createUiContext(), this);
			}
		}
	}

	public void setUiContextBuilder(UiContextBuilder uiContextBuilder) {
		this.uiContextBuilder = uiContextBuilder;
	}

	protected UiContext createUiContext() {
		// Each call builds a new context from the item and position of the last bind.
		return uiContextBuilder != null
				? uiContextBuilder.create(UiTrigger.FEED_ITEM, item, position)
				: null;
	}

	@Override
	public UiContext getUiContext() {
		return createUiContext();
	}

	protected ImageView getImageView() {
		return image;
	}

	protected FeedItemActionsView getActionsView() {
		return actionsView;
	}

	protected TextView getTitleView() {
		return title;
	}

	protected PostView getPostView() {
		return postView;
	}

	public PostHeaderView getPostHeader() {
		return postHeader;
	}

	/**
	 * Defaults to the whole card; subclasses narrow it to a child view.
	 */
	public View getSpocViewableArea() {
		return this;
	}

	/**
	 * To create a UiContext
	 */
	public interface UiContextBuilder {
		/**
		 * Called with FEED_ITEM as the trigger, together with the bound item and its position.
		 */
		UiContext create(UiTrigger trigger, FeedItem item, int position);
	}

}
