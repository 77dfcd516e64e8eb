/*
 * Inflates a row that shows an item's image, its given URL as the title, and its domain, plus a
 * menu button. ButterKnife binds the annotated fields during init. setItem then fills them, and
 * setListener supplies the sponsored actions that the menu shows.
 */
package com.garlelio.app.list.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.owen.AgainPro.R;
import com.garlelio.app.list.ListItemStyler;
import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.helper.FeedEntry;
import com.garlelio.sdk2.api.helper.ItemHelper;
import com.garlelio.sdk2.view.ViewActionsFactory;
import com.garlelio.sdk2.view.model.item.ItemImageView;
import com.garlelio.sdk2.view.model.v2.feedItem.FeedItemMenuView;
import com.garlelio.util.android.view.ResizeDetectRelativeLayout;

/**
 * Layout for a single item
 */
public class ItemRowView extends ResizeDetectRelativeLayout implements ActionContextProvider {

	@BindView(R.id.image) ItemImageView mImage;
	@BindView(R.id.title) TextView mTitle;
	@BindView(R.id.domain) TextView mDomain;
	@BindView(R.id.divider) View mBottomDivider;
	@BindView(R.id.menu) View mMenu;

	private Item item;
	private ViewActionsFactory listener;

	public ItemRowView(Context context) {
		super(context);
		init(null);
	}


	private void init(AttributeSet attr) {
		// Inflates into this view so that the bind below finds the ids among its children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_item_row, this, true);
		ButterKnife.bind(this);
		ListItemStyler.apply(this, true);

		// The lambda reads item and listener only when tapped, so both must be set before the menu
		// is used; listener is dereferenced directly.
		mMenu.setOnClickListener(v -> FeedItemMenuView.showFeedItemMenu(mMenu, new FeedEntry(item), listener.getSponsoredActions()));
	}

	public ItemRowView setItem(Item item) {
		this.item = item;
		// The title shows the item's given URL from ItemHelper, not a name.
		setTitle(ItemHelper.getGivenUrl(item));
		mImage.setItem(item);
		setDomain(ItemHelper.getDomain(item));

		return this;
	}

	public ItemRowView setListener(ViewActionsFactory listener) {
		this.listener = listener;
		return this;
	}

	public Item getItem() {
		return item;
	}

	public ItemRowView setTitle(String title) {
		mTitle.setText(title);
		return this;
	}

	public ItemRowView setDomain(String domain) {
		mDomain.setText(domain);
		return this;
	}


	@Override
	public ActionContext getActionContext() {
		// Builds a new context tagged with the view name listen_item on each call.
		return new ActionContext.Builder()
				.view("listen_item")
				.build();
	}
}
