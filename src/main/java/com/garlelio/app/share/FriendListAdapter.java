/*
 * Backs a list of contacts that the user can tick as share targets. Contacts enter the friends
 * list in two ways: whole AuthorInfo batches are appended, and single contacts are prepended and
 * can be preselected. Ticks are kept in a separate selected set rather than in the row views. Each
 * inflated row owns one FriendViewHolder; its click handler updates that shared set and reports to
 * the selection listener whether anything is selected. When a view is reused, bind restores the
 * checkbox from the set.
 */
package com.garlelio.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.contacts.data.model.Contact;
import com.owen.AgainPro.R;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.sdk.api.AuthorInfo;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.util.android.view.DrawableHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Displays a list of selectable friends
 */
public class FriendListAdapter extends BaseAdapter {

	private final Context context;
	private final OnFriendClickListener clickListener;
	/**
	 * Row order; every position passed to getView, getItem and getFriend indexes into this list.
	 */
	private final List<Contact> friends = new ArrayList<>();
	/**
	 * Hash-based, so membership follows Contact's equals/hashCode, and a contact present twice in
	 * the friends list is still selected only once.
	 */
	private final Set<Contact> selected = new HashSet<>();
	private final boolean selectable;
	private final boolean showSubLabel;
	/**
	 * May be null; every call site checks before reporting whether at least one contact is
	 * selected.
	 */
	private ShareSheetPickerView.SelectionListener selectionListener;

	/**
	 * Create an adapter that allows for selection.
	 */
	public FriendListAdapter(Context context) {
		// The only constructor fixes selectable to true, the sub-label to hidden and the click
		// listener to null, so rows toggle their checkbox instead of reporting clicks.
		this.context = context;
		this.showSubLabel = false;
		this.selectable = true;
		this.clickListener = null;
	}

	/**
	 * Appends after the existing rows and refreshes once for the whole batch; an empty list still
	 * triggers a refresh.
	 */
	public void addFriends(List<AuthorInfo> friends) {
		for (AuthorInfo friend : friends) {
			this.friends.add(Contact.fromFriend(friend));
		}
		notifyDataSetChanged();
	}

	public void addFriend(Contact friend, boolean select) {
		// Either branch leaves the new contact at position 0, so the most recently added single
		// contact is listed first.
		if (friends.isEmpty()) {
			friends.add(friend);
		} else {
			this.friends.add(0, friend);
		}
		// Preselecting always reports true, because the set cannot be empty right after the add.
		if (select) {
			selected.add(friend);
			if (selectionListener != null) {
				selectionListener.onSelectionsChanged(!selected.isEmpty());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	public Contact getFriend(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever addFriend prepends; they do not identify a
		// contact.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact friend = getFriend(position);
		FriendViewHolder holder;
		// Recycled rows carry their holder in the tag set below, so view lookups happen only once
		// per inflated row.
		if (convertView != null) {
			holder = (FriendViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_share_picker_friend_option, parent, false);
			holder = new FriendViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder.bind(friend);
		return convertView;
	}

	/**
	 * Friends currently selected.
	 */
	public Set<Contact> getSelected() {
		// Returns the adapter's own set, so later taps and binds show through to whoever holds it.
		return selected;
	}

	public void setSelectionListener(ShareSheetPickerView.SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public interface OnFriendClickListener {
		void onFriendClicked(Contact friend);
	}

	private class FriendViewHolder {

		private final View itemView;
		private final AvatarView avatar;
		private final TextView label;
		private final TextView subLabel;
		private final CheckBox checkbox;
		private Contact friend;

		private FriendViewHolder(View itemView) {
			this.itemView = itemView;
			this.avatar = (AvatarView) itemView.findViewById(R.id.image);
			this.label = (TextView) itemView.findViewById(R.id.label);
			this.subLabel = (TextView) itemView.findViewById(R.id.sub_label);
			this.checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);

			// The row, not the checkbox, must take the tap; a clickable checkbox would consume
			// touches and the selected set would not be updated.
			this.checkbox.setFocusable(false);
			this.checkbox.setClickable(false);

			if (selectable) {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles first and then reads the new state: tapping an unchecked row
						// checks it and adds its contact.
						checkbox.toggle();
						if (checkbox.isChecked()) {
							// friend is whatever bind set last, so a recycled row acts on the
							// contact it currently shows.
							selected.add(friend);
						} else {
							selected.remove(friend);
						}
						if (selectionListener != null) {
							selectionListener.onSelectionsChanged(!selected.isEmpty());
						}
					}
				});

				checkbox.setVisibility(View.VISIBLE);
			} else {
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickListener != null) {
							clickListener.onFriendClicked(friend);
						}
					}
				});
				checkbox.setVisibility(View.INVISIBLE);
			}
			this.subLabel.setVisibility(showSubLabel ? View.VISIBLE : View.GONE);

			// The cast requires the row layout's root to implement ForegroundHost; any other root
			// throws ClassCastException here.
			TileDrawable.applyTo((DrawableHolder.ForegroundHost) this.itemView, false);
		}

		public void bind(Contact friend) {
			this.friend = friend;

			AuthorInfo author = friend.getFriend();
			boolean isAuthor = author != null && author.isFriend();
			String name = friend.getName();
			String homeValue = friend.getEmail();
			// When the name is empty or equals the email, the email becomes the label. For
			// email-only contacts the sub-label is then cleared so the address is not shown twice;
			// other contacts keep the email as sub-label.
			if (TextUtils.isEmpty(name) || TextUtils.equals(name, homeValue)) {
				if (friend.isEmailOnly()) {
					name = homeValue;
					homeValue = null;
				} else {
					name = homeValue;
				}
			}
			// For friends, a non-null first alias replaces the sub-label text.
			if (isAuthor) {
				String alias = author.getFirstAlias();
				if (alias != null) {
					homeValue = alias;
				}
			}

			label.setText(name);
			subLabel.setText(homeValue);
			// Shown only when the adapter allows sub-labels and the computed text is non-empty.
			subLabel.setVisibility(showSubLabel && !TextUtils.isEmpty(homeValue) ? View.VISIBLE : View.GONE);

			// Avatar preference: the author's own avatar, then decoded photo bytes, then a
			// placeholder.
			if (author != null) {
				avatar.setFriend(author);
			} else {
				byte[] iconBytes = friend.getPhoto();
				if (iconBytes != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
					avatar.setImageBitmap(bitmap);
				} else {
					avatar.clear();
					avatar.showPlaceholder();
				}
			}

			// Recycled checkboxes still hold the previous contact's state, so it is reset from the
			// selected set on every bind.
			if (selectable) {
				checkbox.setChecked(selected.contains(friend));
			}
		}

	}
}
