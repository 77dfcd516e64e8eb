/*
 * Hosts the share sheet, made up of an item preview, an optional comment, a destination picker and
 * a bottom share button. All of it is configured by a ShareSheetMode built from an integer id in
 * the arguments. On tablets the sheet is shown as a dialog fragment, otherwise a separate activity
 * is started. The share button passes the picker's selections to ShareSender and dismisses the
 * sheet once ShareSender calls back. A FriendPickerView overlay sits below the top toolbar; the
 * picker calls showFriendPicker, and the nav button, title and bottom toolbar switch between the
 * main state and the picker state.
 */
package com.garlelio.app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.action.ActionEvent;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.drawable.MorphIconDrawable;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.NavIconButton;
import com.garlelio.util.android.view.OnResizeListener;
import com.garlelio.util.android.view.ResizeNotifier;

import org.apache.commons.lang3.StringUtils;

/**
 * Displays the "Share To" sheet
 * Functions in both a phone and tablet layout.
 */
public class ShareSheetFragment extends BaseFragment implements ShareSheetPickerView.FriendPicker {

	private ShareSheetItemView itemView;
	private TextView commentView;
	private ShareSheetPickerView picker;
	private TextView shareButton;
	private NavIconButton navButton;
	private FriendPickerView friendPicker;
	private View contentView;
	/**
	 * Set in onActivityCreated; hideFriendPicker reads it to restore the title.
	 */
	private ShareSheetMode mode;

	/**
	 * Tablets get a dialog and everything else a full activity; show relies on this choice.
	 */
	public static FragmentLauncher.PresentationMode getDisplayMode(Activity activity) {
		if (DensityUtils.isTablet(activity)) {
			return FragmentLauncher.PresentationMode.DIALOG;
		} else {
			return FragmentLauncher.PresentationMode.ACTIVITY;
		}
	}

	/**
	 * Creates a new instance of the sheet.
	 * @param mode one of the {@link ShareSheetMode} mode ids
	 * @param item Item to share or send
	 * @param uiContext UI location from which the share sheet was launched
	 */
	public static ShareSheetFragment newInstance(int mode, ShareData.Item item, UiContext uiContext) {
		// The keys "item", "uiContext" and "mode" must match those read in onActivityCreated.
		ShareSheetFragment fragment = new ShareSheetFragment();
		Bundle args = new Bundle();
		args.putBundle("item", item.toBundle());
		args.putParcelable("uiContext", uiContext);
		args.putInt("mode", mode);
		fragment.setArguments(args);
		return fragment;
	}

	public static void show(FragmentActivity activity, int mode, ShareData.Item item, UiContext uiContext) {
		if (getDisplayMode(activity) == FragmentLauncher.PresentationMode.DIALOG) {
			ShareSheetFragment sheet = ShareSheetFragment.newInstance(mode, item, uiContext);
			FragmentLauncher.show(sheet, activity, null, false);
		} else {
			ShareActivity.start(activity, mode, item, uiContext);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_share, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Everything is rebuilt from the arguments; a mode id outside the three constants throws
		// from fromId.
		final ShareData.Item item = new ShareData.Item(getArguments().getBundle("item"));
		final UiContext uiContext = BundleArgs.getParcelable(getArguments(), "uiContext", UiContext.class);
		mode = ShareSheetMode.fromId(getArguments().getInt("mode"));

		navButton = ToolbarUtil.findNavButton(this);
		// Starts in the main state without animating the icon.
		showMainNav(false);
		ToolbarUtil.setTitle(this, mode.titleRes);

		ResizeNotifier resize = (ResizeNotifier) findViewInRoot(R.id.content);
		resize.setOnResizeListener(new OnResizeListener() {
			@Override
			public void onResize(View v, int l, int t, int r, int b) {
				// Passes the content area's new top position to the picker as its header spacing.
				picker.setHeaderSpacing(t);
			}
		});

		// The same view fetched above as a ResizeNotifier, kept here for translation during
		// scroll.
		contentView = findViewInRoot(R.id.content);

		itemView = (ShareSheetItemView) findViewInRoot(R.id.item);
		itemView.setItem(item);

		commentView = (TextView) findViewInRoot(R.id.comment);

		picker = (ShareSheetPickerView) findViewInRoot(R.id.picker);
		picker.setMode(mode);
		picker.setFriendPicker(this);
		picker.setOnSelectionsChangedListener(new ShareSheetPickerView.SelectionListener() {
			@Override
			public void onSelectionsChanged(boolean hasSelections) {
				// shareButton is assigned further down, so this listener must not fire before that
				// assignment.
				shareButton.setEnabled(hasSelections);
			}
		});
		picker.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// On every scroll, the content area is moved to follow the picker's header
				// spacing.
				float transY = picker.getHeaderSpacingTop();
				contentView.setTranslationY(transY);
			}
		});

		shareButton = (TextView) findViewInRoot(R.id.bottom_share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSheetPickerView.SelectedDestinations selections = picker.getSelectedDestinations();
				// Enabling follows only selection-change callbacks, so an empty selection is still
				// checked here on tap.
				if (selections.isEmpty()) {
					new AlertDialog.Builder(getContext())
						.setMessage(R.string.share_sheet_error_no_friends_selected)
						.setPositiveButton(R.string.ac_ok, null)
						.show();
				} else {
					// toString never returns null, so the comment reaches ShareSender as typed,
					// possibly empty.
					ShareSender shareSender = new ShareSender(
						item,
						StringUtils.defaultString(commentView.getText().toString(), null),
						selections,
						getPocketActivity(),
						uiContext
					);

					shareSender.send(new ShareSender.SendCallback() {
						@Override
						public void onSent() {
							// Dismissal waits for the callback, so while the sender-info dialog is
							// open the sheet stays on screen.
							dismissFragment();
						}
					});
				}
			}
		});
		shareButton.setText(mode.buttonTextRes);

		// Built after the other views, so friendPicker exists before the picker can call
		// showFriendPicker.
		setupFriendPicker();

		// Reports an "open" event tagged with the mode's analytics view and action.
		new ActionEvent(mode.analyticsView, null, "open", mode.analyticsAction, 9L, 0L, 0L, 0L).send();
	}

	/**
	 * The picker fills the area below the top toolbar and starts INVISIBLE. showFriendPicker shows it,
	 * and hideFriendPicker hides it again.
	 */
	private void setupFriendPicker() {
		friendPicker = new FriendPickerView(getActivity());
		friendPicker.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.top_toolbar);
		friendPicker.setLayoutParams(params);
		((ViewGroup)findViewInRoot(R.id.toolbar_layout)).addView(friendPicker);
	}

	@Override
	public void dismissFragment() {
		super.dismissFragment();

		// When the host is a StandAloneShareActivity, it is also finished.
		if (getActivity() instanceof StandAloneShareActivity) {
			getActivity().finish();
		}
	}

	@Override
	public boolean consumeBackPress() {
		// Back first closes a visible overlay; only a second back reaches the base behaviour.
		if (friendPicker != null && friendPicker.getVisibility() == View.VISIBLE) {
			hideFriendPicker();
			return true;
		}
		return super.consumeBackPress();
	}

	private void showFriendPickerNav(boolean animate) {
		// The arrow, flipped forward, marks the picker state; in that state the nav button returns
		// to the sheet instead of closing it.
		navButton.getNavIcon().setShape(MorphIconDrawable.ARROW_SHAPE, animate ? MorphIconDrawable.MorphMode.MORPH_FLIP_FORWARD : MorphIconDrawable.MorphMode.NONE);
		navButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFriendPicker();
				showMainNav(true);
			}
		});
	}

	private void showMainNav(boolean animate) {
		// The close icon, flipped backward, marks the main state, where the nav button dismisses
		// the whole sheet.
		navButton.getNavIcon().setShape(MorphIconDrawable.CLOSE_SHAPE, animate ? MorphIconDrawable.MorphMode.MORPH_FLIP_BACKWARD : MorphIconDrawable.MorphMode.NONE);
		navButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissFragment();
			}
		});
	}

	@Override
	public void showFriendPicker(FriendPickerView.OnPersonSelectedListener listener) {
		showFriendPickerNav(true);
		ToolbarUtil.setTitle(this, R.string.share_sheet_contacts_search_title);
		// The bottom toolbar, and with it the share button, is hidden while picking.
		findViewInRoot(R.id.bottom_toolbar).setVisibility(View.GONE);

		// The listener must be supplied on every show because FriendPickerView drops it after each
		// pick.
		friendPicker.setOnPersonSelectedListener(listener);
		friendPicker.setVisibility(View.VISIBLE);
		friendPicker.showKeyboard();
	}

	/**
	 * This undoes everything showFriendPicker changed: nav, title, bottom toolbar, keyboard and picker
	 * visibility.
	 */
	@Override
	public void hideFriendPicker() {
		showMainNav(true);
		ToolbarUtil.setTitle(this, mode.titleRes);
		findViewInRoot(R.id.bottom_toolbar).setVisibility(View.VISIBLE);

		friendPicker.hideKeyboard();
		friendPicker.setVisibility(View.INVISIBLE);
	}

	/**
	 * Contains arguments for the share sheet that vary based on the mode
	 */
	public static class ShareSheetMode {

		/**
		 * Mode ids stored in the fragment arguments and mapped by fromId.
		 */
		public static final int SEND_TO_POCKET = 1;
		public static final int RECOMMEND_TO_POCKET = 2;
		public static final int SEND_TO_FRIEND = 3;

		public final int titleRes;
		private final int buttonTextRes;
		public final boolean showServices;
		public final int servicesHeaderRes;
		public final boolean showFriends;
		public final int friendsHeaderRes;
		/**
		 * Derived in the constructor: true only when both services and friends are shown.
		 */
		public boolean showServicesAndFriends;
		public boolean showComment;
		private final String analyticsView;
		private final String analyticsAction;

		/**
		 * Each call builds a new instance. Example: id 3 gives no services, friends under the solo
		 * header, no comment and analytics action "2".
		 */
		private static ShareSheetMode fromId(int id) {
			switch (id) {
				case SEND_TO_POCKET:
					return new ShareSheetMode(
							R.string.nm_share, // title
							R.string.ac_share, // button text
							true, // Show services
							R.string.share_services_header, // Services header text
							true, // Show friends
							R.string.share_friends_header, // Friends header text
							false, // Comments
							"combo_sharesheet", // Analytics view
							"1" // Analytics action
					);
				case RECOMMEND_TO_POCKET:
					return new ShareSheetMode(
							R.string.nm_recommend_to_profile, // title
							R.string.ac_recommend, // button text
							true, // Show services
							R.string.share_services_header_also_variant, // Services header text
							false, // Show friends
							0, // Friends header text
							true, // Comments
							"pocket_sharesheet", // Analytics view
							"2" // Analytics action
					);
				case SEND_TO_FRIEND:
					return new ShareSheetMode(
							R.string.nm_send_to_friend, // title
							R.string.ac_send, // button text
							false, // Show services
							0, // Services header text
							true, // Show friends
							R.string.share_friends_header_solo_variant, // Friends header text
							false, // Comments
							"stf_sharesheet", // Analytics view
							"2" // Analytics action
					);
				default:
					throw new RuntimeException("unknown id " + id);
			}
		}

		private ShareSheetMode(int titleRes, int buttonTextRes, boolean showServices, int servicesHeaderRes, boolean showFriends, int friendsHeaderRes, boolean showComments, String analyticsView, String analyticsAction) {
			this.titleRes = titleRes;
			this.buttonTextRes = buttonTextRes;
			this.showServices = showServices;
			this.servicesHeaderRes = servicesHeaderRes;
			this.showFriends = showFriends;
			this.friendsHeaderRes = friendsHeaderRes;
			// Only SEND_TO_POCKET has both flags set, so it is the only mode where this is true.
			this.showServicesAndFriends = this.showServices && this.showFriends;
			this.showComment = showComments;
			this.analyticsView = analyticsView;
			this.analyticsAction = analyticsAction;
		}

	}

	@Override
	public String getFragmentTitle() {
		// The same title is returned for every mode.
		return "send_to_friend";
	}
}
