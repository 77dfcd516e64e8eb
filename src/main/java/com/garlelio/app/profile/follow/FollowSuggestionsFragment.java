/*
 * A profile list for one suggestion source, loaded through FollowedProfilesLoader keyed by
 * type.name and gated by type.isAvailable through AvailabilityAdapter. A header shows the
 * suggestion count and a follow-all button, and a bind callback on the merge adapter updates both
 * each time the list binds. Empty and error states either invite the user to share their profile
 * or offer the type's load action as a retry. SuggestionType subclasses supply load, isAvailable
 * and onSelected, plus the resource ids for those texts.
 */
package com.garlelio.app.profile.follow;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.profile.ProfileLauncher;
import com.garlelio.app.profile.list.ProfilesRecyclerView;
import com.garlelio.sdk.analytics.events.Analytics;
import com.garlelio.sdk.api.SocialProfile;
import com.garlelio.sdk.api.action.FollowAllUsersAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.api.follow.FollowedProfilesLoader;
import com.garlelio.sdk.util.view.list.BindCallback;
import com.garlelio.sdk.util.view.list.DataListAdapter;
import com.garlelio.sdk.util.view.list.DataListView;
import com.garlelio.util.android.ViewMargins;

public class FollowSuggestionsFragment extends ProfilesRecyclerView {
	
	private final SuggestionType type;
	private final UiSource source;
	private TextView countLabel;
	private boolean addAllClicked;
	private Snackbar snackbar;
	
	/**
	 * Carries the source name sent with analytics actions.
	 */
	public static class UiSource {
		public final String name;
		public UiSource(String name) {
			this.name = name;
		}
	}

	public FollowSuggestionsFragment(Context context, final SuggestionType type, UiSource sourceId) {
		super(context);
		this.type = type;
		this.source = sourceId;
		setData(new FollowedProfilesLoader(type.name, AvailabilityAdapter.of(type)));
		// A snackbar is built only when the type has snackbar text; its action runs the type's
		// onSelected.
		if (this.type.snackbarTextRes != 0) {
			snackbar = Snackbar.make(getRecyclerView(), this.type.snackbarTextRes, Snackbar.LENGTH_INDEFINITE)
				.setAction(this.type.snackbarActionRes, view -> this.type.onSelected());
			styleSnackbar(snackbar);
		}
	}

	private void styleSnackbar(Snackbar snackbar) {
		// Allows the snackbar message to wrap to two lines.
		View sbView = snackbar.getView().findViewById(R.id.snackbar_text);
		if (sbView != null && sbView instanceof TextView) {
			((TextView) sbView).setMaxLines(2);
		}
	}

	@Override
	protected void configureRecyclerView(RecyclerView recyclerView) {
		super.configureRecyclerView(recyclerView);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(R.layout.view_followers_add_all_header, recyclerView, false);
		countLabel = (TextView) header.findViewById(R.id.label);
		View button = header.findViewById(R.id.button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follow-all covers the whole type; the button is hidden at once, and
				// addAllClicked lets the bind callback keep it hidden.
				new FollowAllUsersAction(type.name, null).send();
				button.setVisibility(View.GONE);
				Analytics.trackAction(type.analyticsName, source.name);
				addAllClicked = true;
			}
		});

		getMergeAdapter().add(new BindCallback() {
			@Override
			public void onBind() {				
				// The count is the loader's size, or 0 while there is no data yet.
				int count = 0;
				if (getData() != null) {
					count = ((FollowedProfilesLoader)getData()).size();
				}
				if (count > 0) {
					countLabel.setText(getResources().getQuantityString(R.plurals.follow_suggestion_count, count, count));
					DataListAdapter<SocialProfile> adapter = getDataAdapter();
					// Before any follow-all click the button stays visible; after one it stays
					// only while some profile is still not followed, e.g. all followed and clicked
					// gives false || false, so it hides.
					boolean hasNotFollowed = false;
					for (int i = 0, l = adapter.getItemCount(); i < l; i++) {
						if (!adapter.getItem(i).isFollowing()) {
							hasNotFollowed = true;
							break;
						}
					}
					ViewMargins.setVisible(hasNotFollowed || !addAllClicked, button);
				} else {
					countLabel.setText(getResources().getString(R.string.follow_suggestion_count_zero));
					button.setVisibility(View.GONE);
				}
			}
		});
		
		addHeader(header);
	}
	
	@Override
	protected DataListView.UserMessaging createUserMessaging() {
		return new DataListView.UserMessaging() {
			@Override
			public CharSequence getTitle(boolean empty) {
				return getResources().getText(R.string.find_followers_error_append);
			}
			@Override
			public void configure(DataListView.EmptyStateBuilder builder) {
				// When available, an empty list just means no matches, so the type's empty message
				// is shown with an invite that shares the profile; otherwise the retry prompt runs
				// the type's load.
				if (type.isAvailable()) {
					builder
						.setTextResIds(0, type.emptyMessageRes, R.string.find_followers_empty_b, new OnClickListener() {
							@Override
							public void onClick(View v) {
								ProfileLauncher.shareProfile(getContext(), "invite");
							}
						});
				} else {
					configureRetry(builder);
				}
			}
			
			private void configureRetry(DataListView.EmptyStateBuilder builder) {
				Resources res = getResources();
				builder
					.setTexts(null, 
						res.getString(type.errorTitleRes), 
						res.getString(type.errorMessageRes),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								getEmptyView().showProgress();
								// On success the empty view is hidden and retry reloads the list;
								// on failure the snackbar is shown so its action can reach
								// onSelected.
								type.load(new SuggestionType.SuggestionCallback() {
									@Override
									public void onSuccess() {
										getEmptyView().hide();
										retry();
									}

									@Override
									public void onFailure() {
										snackbar.show();
									}
								});

								// Tracked on the click itself, before load reports any result.
								Analytics.trackAction(type.analyticsName, source.name);
							}
						})
					.setFootnoteRes(type.actionRes);
			}
			
			@Override
			public void configureError(DataListView.EmptyStateBuilder builder, String message) {
				// An unavailable type gets the same retry prompt as its empty state; an available
				// one gets the generic load error with the default retry button.
				if (!type.isAvailable()) {
					configureRetry(builder);
				} else {
					builder
						.setTitleAndMessageRes(R.string.find_followers_load_error_t, R.string.find_followers_load_error_m)
						.setDefaultRetryButton();
				}
			}
		};
	}
	
	public SuggestionType getType() {
		return type;
	}
	
	@Override
	protected UiContext createUiContext(int position, int layoutId, String group) {
		// Actions from list items are reported under this screen name and the type's
		// analyticsName.
		return UiContext.create("follow_people", type.analyticsName, position, layoutId, group, null);
	}
	
	/**
	 * Describes one suggestion source: the loader name, resource ids for the empty, error,
	 * footnote and snackbar texts, the tab icon and the analytics name. A snackbar or footnote id
	 * of 0 means that element is not used.
	 */
	public static abstract class SuggestionType {
		
		public final String name;
		public final int errorTitleRes;
		public final int emptyMessageRes;
		public final int actionRes;
		public final int errorMessageRes;
		public final int snackbarTextRes;
		public final int snackbarActionRes;
		public final int iconRes;
		public String analyticsName;
		public int position;
		
		/**
		 * Passes 0 for the footnote and both snackbar ids, so types built this way get no
		 * snackbar.
		 */
		public SuggestionType(String name, int errorTitleRes, int errorMessageRes, int emptyMessageRes, int iconRes, int position, String analyticsName) {
			this(name, errorTitleRes, errorMessageRes, emptyMessageRes, 0, 0, 0, iconRes, position, analyticsName);
		}

		public SuggestionType(String name, int errorTitleRes, int errorMessageRes, int emptyMessageRes, int addtlActionRes, int snackbarTextRes, int snackbarActionRes, int iconRes, int position, String analyticsName) {
			this.name = name;
			this.errorTitleRes = errorTitleRes;
			this.emptyMessageRes = emptyMessageRes;
			this.actionRes = addtlActionRes;
			this.errorMessageRes = errorMessageRes;
			this.snackbarTextRes = snackbarTextRes;
			this.snackbarActionRes = snackbarActionRes;
			this.iconRes = iconRes;
			this.analyticsName = analyticsName;
			this.position = position;
		}
		
		public abstract void load(SuggestionCallback callback);
		
		public abstract boolean isAvailable();

		/**
		 * Does nothing by default; it is used as the snackbar action.
		 */
		public void onSelected() {}

		public interface SuggestionCallback {
			void onSuccess();
			void onFailure();
		}
	}
	
	/**
	 * The built-in source: always available, and load succeeds at once with no prompt, so its
	 * error and empty ids are left at 0.
	 */
	public static class PocketSuggestionType extends SuggestionType {
		protected PocketSuggestionType(String name, int iconRes, int position, String analyticsName) {
			super(name, 0, 0, 0, iconRes, position, analyticsName);
		}
		
		@Override
		public void load(SuggestionCallback callback) {
			callback.onSuccess();
		}
		
		@Override
		public boolean isAvailable() {
			return true;
		}
	}

}
