/*
 * Maps each UserSetting to a RecyclerView row. getItemViewType turns its type into a number,
 * createViewHolder builds the matching preference view and holder for that number, and
 * bindViewHolder passes the item to the holder's bind. Every holder shares the inner
 * UserSettingViewHolder base, which stores the bound setting and position and wires clicks.
 */
package com.garlelio.app.settings.remote;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.owen.AgainPro.R;
import com.garlelio.app.settings.view.preferences.ActionPreferenceView;
import com.garlelio.app.settings.view.preferences.PreferenceView;
import com.garlelio.app.settings.view.preferences.SwitchPreferenceView;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.util.android.AndroidVersion;

public class UserSettingViewFactory implements DataListAdapter.ViewModeler<UserSetting> {

	@Override
	public int getItemViewType(UserSetting entry, int position) {
		// A setting with no recognised type maps to view type 0, and createViewHolder builds no
		// holder for that number.
		if (entry.getType() == null) {
			return 0;
		}
		// Example: a "switch" entry gives SWITCH, then view type 3, then a SwitchViewHolder.
		switch (entry.getType()) {
			case HEADER:
				return 1;
			case ACTION:
				return 2;
			case SWITCH:
				return 3;
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 1:
				return createHeaderViewHolder(parent);
			case 2:
				return createActionViewHolder(parent);
			case 3:
				return createSwitchViewHolder(parent);
		}
		return null;
	}

	private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		PreferenceView view = new PreferenceView(parent.getContext());
		// The one view serves as both item view and preference view; passing false leaves header
		// rows without a click listener.
		return new HeaderViewHolder(this, view, false, view);
	}

	private RecyclerView.ViewHolder createActionViewHolder(ViewGroup parent) {
		ActionPreferenceView view = new ActionPreferenceView(parent.getContext());
		return new ActionViewHolder(this, view, true, view);
	}

	private RecyclerView.ViewHolder createSwitchViewHolder(ViewGroup parent) {
		SwitchPreferenceView view = new SwitchPreferenceView(parent.getContext());
		return new SwitchViewHolder(this, view, true, view);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder viewHolder, UserSetting item, int position) {
		// The cast holds for every holder made by createViewHolder, since each one extends
		// UserSettingViewHolder.
		final UserSettingViewHolder h = (UserSettingViewHolder) viewHolder;
		h.bind(item, position);
	}

	final UiContext getUiContext() {
		return null;
	}

	abstract class UserSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		protected UserSetting setting;
		protected int position;

		public UserSettingViewHolder(View itemView, boolean clickable) {
			super(itemView);
			// Only clickable rows get the selector background on Holo and this holder as their
			// click listener; subclasses override onClick, and the base version does nothing.
			if (clickable) {
				if (AndroidVersion.isHolo()) {
					itemView.setBackgroundResource(R.drawable.sel_holo_bg);
				}
				itemView.setOnClickListener(this);
			}
		}

		public void bind(UserSetting item, int position) {
			this.setting = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}

}
