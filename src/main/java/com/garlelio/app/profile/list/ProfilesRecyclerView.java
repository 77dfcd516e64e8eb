/*
 * Renders paged profiles as a vertical list with dividers, one row per profile showing the name,
 * description, avatar and a follow checkbox. Subclasses supply the UiContext that a row attaches
 * to profile opens and follow actions. setData builds the adapter, whose delegate creates and
 * binds ProfileViewHolder rows, and each holder keeps the profile and position of its latest bind.
 * Toggling a row's checkbox sends a FollowUserAction for that profile with the new checked state.
 */
package com.garlelio.app.profile.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.app.profile.ProfileLauncher;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.action.FollowUserAction;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.offline.cache.ProfileImageOptions;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.paging.PagedList;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.FontUtil;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.drawable.ColorDivider;
import com.garlelio.util.android.view.CheckableHelper;
import com.garlelio.util.android.view.ItemDecorationWrapper;

public abstract class ProfilesRecyclerView extends DataListView<SocialProfile> {

	abstract protected UiContext createUiContext(int position, int size, String id);

	public ProfilesRecyclerView(Context c) {
		super(c);
	}

	public ProfilesRecyclerView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	@Override
	protected void configureRecyclerView(RecyclerView recyclerView) {
		ViewMargins.setBackground(this, new TileDrawable(getContext(), false));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new ItemDecorationWrapper(new ColorDivider(getContext(), R.color.divider, 1)));
	}

	@Override
	protected DataListAdapter<SocialProfile> createDataAdapter() {
		// No adapter is made here; setData builds one once data is given.
		return null;
	}

	private PagedList<SocialProfile> data;

	public void setData(PagedList<SocialProfile> data) {
		this.data = data;
		setDataAdapter(new DataListAdapter<>(data, new ProfileRowAdapterDelegate()));
	}

	protected PagedList<SocialProfile> getData() {
		return data;
	}

	private class ProfileRowAdapterDelegate implements DataListAdapter.ViewModeler<SocialProfile> {

		@Override
		public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
			return new ProfileViewHolder(parent, ProfilesRecyclerView.this);
		}

		@Override
		public void bindViewHolder(RecyclerView.ViewHolder holder, SocialProfile item, int position) {
			((ProfileViewHolder) holder).bind(item, position);
		}

		@Override
		public int getItemViewType(SocialProfile item, int position) {
			// Every row uses the same view type, so any holder can be recycled for any profile.
			return 1;
		}
	}

	private static class ProfileViewHolder extends RecyclerView.ViewHolder implements CheckableHelper.OnCheckedChangeListener {

		private final TextView labelView;
		private final TextView subLabelView;
		private final AvatarView avatarView;
		private final CheckableHelper.Checkable2 checkBox;
		private final ProfilesRecyclerView owner;
		/**
		 * position and profile change on every bind, so the click handlers, set once in the
		 * constructor, act on whichever profile the recycled row now shows.
		 */
		private int position;
		private SocialProfile profile;

		public ProfileViewHolder(ViewGroup parent, ProfilesRecyclerView owner) {
			super(createRowView(parent));
			this.owner = owner;
			labelView = (TextView) itemView.findViewById(R.id.label);
			subLabelView = (TextView) itemView.findViewById(R.id.sub_label);
			avatarView = (AvatarView) itemView.findViewById(R.id.image);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProfileLauncher.openProfile(ActivityHost.from(itemView.getContext()), profile, getUiContext());
				}
			});
			checkBox = (CheckableHelper.Checkable2) itemView.findViewById(R.id.checkbox);
			((View) checkBox).setClickable(false);
			((View) checkBox).setFocusable(false);
			itemView.findViewById(R.id.checkbox_touch).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBox.toggle();
				}
			});
		}

		private static View createRowView(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_follower_row, parent, false);
		}

		public void bind(SocialProfile item, int position) {
			this.profile = item;
			this.position = position;
			labelView.setText(item.getName());
			ViewMargins.setTextOrHide(subLabelView, item.getDescription());
			FontUtil.applyFont(item.isPocketProfile() ? FontUtil.BOLD : FontUtil.REGULAR, subLabelView);
			avatarView.setAvatar(item.getAvatarUrl(), ProfileImageOptions.forProfile(item));
			// The listener is detached while the checked state is set from the data, so binding a
			// recycled row does not send a follow or unfollow action. It is reattached afterwards
			// for user toggles.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(item.isFollowing());
			checkBox.setOnCheckedChangeListener(this);
			((View) checkBox).setVisibility(item.isCurrentUser() ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		public void onCheckedChanged(View view, boolean isChecked) {
			new FollowUserAction(isChecked, profile.getUid(), getUiContext()).send();
		}

		private UiContext getUiContext() {
			// The size passed is the adapter's current item count, for example position 4 of 20
			// loaded rows.
			return owner.createUiContext(position, owner.getDataAdapter().getItemCount(), profile.getUid());
		}
	}
}
