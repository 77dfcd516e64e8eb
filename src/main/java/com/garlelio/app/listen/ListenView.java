/*
 * Shows a text-to-speech player as a bottom sheet. When collapsed, the sheet is a row of playback
 * controls with the current title and progress. When expanded, it also shows a playlist and a
 * voice settings panel. Each new PlaybackSnapshot arrives through bind together with the
 * TtsPlayer. bind redraws the buttons, progress, playlist and title, reacts once to each new
 * error, and passes the same pair on to VoiceView. Button clicks, playlist taps and overflow menu
 * choices all call back into that TtsPlayer and read the last bound snapshot, so they rely on bind
 * having run first; dragging the sheet feeds applySheetOffset to fade the title and slide the
 * controls.
 */
package com.garlelio.app.listen;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.tts.PlayerError;
import com.garlelio.sdk.tts.PlaybackSnapshot;
import com.garlelio.sdk.tts.PlaybackStatus;
import com.garlelio.sdk.tts.SpeechItem;
import com.garlelio.sdk.tts.TtsPlayer;
import com.garlelio.sdk.tts.TtsUtils;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.view.tooltip.Tooltip.Tooltips;
import com.garlelio.sdk2.analytics.context.ActionContextProvider;
import com.garlelio.sdk2.api.generated.thing.ActionContext;
import com.garlelio.sdk2.api.generated.thing.Item;
import com.garlelio.sdk2.api.helper.ItemHelper;
import com.garlelio.sdk2.view.ViewActionsFactory;
import com.garlelio.util.ui.TooltipRules;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.appbar.StyledIconButton;

import java.util.ArrayList;
import java.util.List;

public class ListenView extends CoordinatorLayout implements ActionContextProvider {

	/**
	 * Gets a new item list and current index on each bind; its row taps come back through the
	 * listener set in initViews.
	 */
	private PlaylistAdapter adapter = new PlaylistAdapter();
	private BottomSheetBehavior<View> sheetBehavior;
	private ViewGroup playbackControls;

	private TextView title;
	private ProgressBar progress;
	private StyledIconButton playPauseButton;
	private View rewindButton;
	private View fastForwardButton;
	private View previousButton;
	private View nextButton;
	private ImageView listToggleButton;
	private View loadingProgress;
	private RecyclerView playlist;
	private VoiceView voiceView;
	private View menuButton;
	private View voiceDivider;

	/**
	 * Both are set only by bind, and every click handler here dereferences them, so they stay null
	 * until the first bind.
	 */
	private TtsPlayer controller;
	private PlaybackSnapshot state;
	/**
	 * Pixel distance the controls sit lower while the sheet is collapsed; applySheetOffset scales
	 * it down to zero as the sheet opens.
	 */
	private int collapsedTitleOffset;
	/**
	 * The last error already reacted to. bind compares it by reference, so a run of snapshots
	 * carrying the same error shows its toast or dialog only once; clearLastError lets that error
	 * be shown again.
	 */
	private PlayerError lastError;

	public ListenView(Context context) {
		super(context);
		initViews();
	}

	public ListenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ListenView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_listen, this, true);
		loadingProgress = findViewById(R.id.loading_progress);
		collapsedTitleOffset = getResources().getDimensionPixelOffset(R.dimen.listen_collapsed_title_control_offset);
		sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.media_bottom_sheet));
		// The callback keeps the title and controls in step with the sheet while it is dragged,
		// and swaps the list button icon when the sheet settles.
		sheetBehavior.setBottomSheetCallback(new SheetCallback());

		playbackControls = (ViewGroup) findViewById(R.id.tts_playback_controls);

		title = (TextView) findViewById(R.id.title);
		progress = (ProgressBar) findViewById(R.id.progress);

		playPauseButton = (StyledIconButton) findViewById(R.id.tts_play_pause);
		playPauseButton.setOnClickListener(v -> controller.togglePlayPause());

		rewindButton = findViewById(R.id.tts_rewind);
		// Rewind and fast forward pass -1 and 1 to seekTo; the size of that step is decided inside
		// TtsPlayer.
		rewindButton.setOnClickListener(v -> controller.seekTo(-1));

		fastForwardButton = findViewById(R.id.tts_fast_forward);
		fastForwardButton.setOnClickListener(v -> controller.seekTo(1));

		previousButton = findViewById(R.id.tts_previous);
		previousButton.setOnClickListener(v -> controller.skipPrevious());

		nextButton = findViewById(R.id.tts_next);
		nextButton.setOnClickListener(v -> controller.skipNext());

		listToggleButton = (ImageView) findViewById(R.id.tts_list);
		listToggleButton.setOnClickListener(v -> toggleSheet());

		voiceView = (VoiceView) findViewById(R.id.voice);
		voiceDivider = findViewById(R.id.voice_divider);

		playlist = (RecyclerView) findViewById(R.id.playlist);
		playlist.setAdapter(adapter);
		ViewActionsFactory actions = new ViewActionsFactory(ActivityHost.from(getContext()));
		// Tapping the row of the item now playing opens that item; tapping any other row makes the
		// player jump to it. The index here is the playlist index found by the adapter, not the
		// adapter position, so it can be compared with state.index.
		adapter.setRowDependencies(actions, (view, index, item) -> {
			if (state.index == index) {
				actions.getItemActions().open(item, view);
			} else {
				controller.skipTo(index);
			}
		});

		menuButton = findViewById(R.id.menu);
		menuButton.setOnClickListener(v -> showOverflowMenu(v));
	}

	private void showOverflowMenu(View from) {
		PopupMenu popup = new PopupMenu(getContext(), from, Gravity.TOP | Gravity.RIGHT);
		Menu menu = popup.getMenu();
		// Each label follows the snapshot bound when the menu opens, so the same entry reads as
		// enable or disable depending on that state.
		menu.add(1, R.id.toggle_auto_archive, 0, state.autoArchive ? R.string.tts_disable_auto_archive : R.string.tts_enable_auto_archive);
		menu.add(1, R.id.toggle_auto_play, 0, state.autoPlay ? R.string.tts_disable_auto_play : R.string.tts_enable_auto_play);
		menu.add(1, R.id.change_voice, 0, voiceView.getVisibility() == View.VISIBLE ? R.string.tts_hide_voice : R.string.tts_change_voice);
		menu.add(1, R.id.stop_listen, 0, R.string.tts_stop);
		popup.setOnMenuItemClickListener(item -> {
			switch (item.getItemId()) {
				case R.id.toggle_auto_archive:
					// The toggles send the inverse of the bound state; the menu label changes only
					// after a new snapshot is bound.
					controller.setAutoArchive(!state.autoArchive);
					return true;
				case R.id.toggle_auto_play:
					controller.setAutoPlay(!state.autoPlay);
					return true;
				case R.id.change_voice:
					// The voice panel and its divider are shown or hidden together, and the sheet
					// is expanded so the panel is on screen.
					int visibility = voiceView.getVisibility() == VISIBLE ? GONE : VISIBLE;
					voiceView.setVisibility(visibility);
					voiceDivider.setVisibility(visibility);
					expandSheet();
					return true;
				case R.id.stop_listen:
					controller.stop();
					return true;
				default:
					return false;
			}
		});
		popup.show();
	}

	public void collapseSheet() {
		sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	public void expandSheet() {
		sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public void toggleSheet() {
		// Any state other than expanded, including dragging or settling, leads to expanding.
		int nextState = sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
				? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED;
		sheetBehavior.setState(nextState);
	}

	public void clearLastError() {
		lastError = null;
	}

	public void bind(@NonNull PlaybackSnapshot state, @NonNull TtsPlayer controller) {
		this.controller = controller;
		this.state = state;
		voiceView.update(state, controller);

		// The button shows pause while playing and play for every other status.
		if (state.status == PlaybackStatus.PLAYING) {
			playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_black_36dp);
		}

		// Converts the played fraction to a whole percentage: 0.25 becomes 25, and 0.999 truncates
		// to 99.
		progress.setProgress((int) (state.progress * 100));

		// A null playlist becomes an empty list, which the adapter shows as no rows.
		adapter.setPlaylist(toItems(state.playlist), state.index);
		// Re-applies the control offset when the sheet is settled; while it is dragging or
		// settling, onSlide keeps the offset current instead.
		if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			applySheetOffset(1);
		} else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
			applySheetOffset(0);
		}

		// bind runs on every snapshot, but an error is handled only when it differs from the last
		// one handled, so each new error produces its message once.
		if (state.error != null && lastError != state.error) {
			lastError = state.error;
			switch (lastError) {
				case ARTICLE_NOT_DOWNLOADED:
					String message = getResources().getString(R.string.tts_article_unavailable);
					// With auto play on, an article that cannot be read is skipped and the toast
					// says so; with it off, the toast only reports the failure.
					if (state.autoPlay) {
						message += " " + getResources().getString(R.string.tts_skipping_to_next);
						controller.skipNext();
					}
					showToast(message);
					break;
				case ARTICLE_PARSING_FAILED:
					message = getResources().getString(R.string.tts_article_failed);
					if (state.autoPlay) {
						message += " " + getResources().getString(R.string.tts_skipping_to_next);
						controller.skipNext();
					}
					showToast(message);
					break;
				case SPEECH_ERROR:
					showToast(R.string.tts_speech_error);
					// A speech error leads to pause, while an empty list and any unlisted error
					// lead to stop.
					controller.pause();
					break;
				case EMPTY_LIST:
					showToast(R.string.tts_empty_list);
					controller.stop();
					break;
				case INIT_FAILED:
				case NO_VOICES:
				case NO_TTS_INSTALLED:
					// The three engine problems share one dialog whose positive button opens the
					// system text-to-speech settings.
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.tts_dg_t)
							.setMessage(R.string.tts_dg_not_available_m)
							.setNeutralButton(R.string.ac_cancel, null)
							.setPositiveButton(R.string.tts_settings, (d, w) -> TtsUtils.openTtsSettings(ActivityHost.from(getContext())))
							.show();
					break;
				default:
					controller.stop();
			}
		}

		// While starting, the title shows a starting message, only the loading indicator is
		// visible, and every control except the list toggle is hidden.
		if (state.status == PlaybackStatus.STARTING) {
			title.setText(R.string.tts_starting);
			ViewMargins.setVisibility(VISIBLE, loadingProgress);
			// INVISIBLE keeps the hidden controls' space so the row does not shift.
			ViewMargins.setVisibility(INVISIBLE, rewindButton, previousButton, playPauseButton, fastForwardButton, nextButton, menuButton);
		} else if (state.status == PlaybackStatus.BUFFERING) {
			title.setText(state.current != null ? ItemHelper.getDisplayTitle(state.current.item) : null);
			// While buffering, the title, skip buttons and menu stay visible, and the loading
			// indicator takes the place of seek and play-pause.
			ViewMargins.setVisibility(VISIBLE, loadingProgress, previousButton, nextButton, menuButton);
			ViewMargins.setVisibility(INVISIBLE, rewindButton, playPauseButton, fastForwardButton);
		} else {
			title.setText(state.current != null ? ItemHelper.getDisplayTitle(state.current.item) : null);
			// Any other status shows every control and removes the loading indicator with GONE, so
			// it takes no space.
			ViewMargins.setVisibility(VISIBLE, rewindButton, previousButton, playPauseButton, fastForwardButton, nextButton, menuButton);
			ViewMargins.setVisibility(GONE, loadingProgress);

			// The flag is cleared before the tooltip is shown, so the voice intro tip points at
			// the menu button at most once, and only when TooltipRules allows a tooltip.
			if (ApiPreferences.introlistenVoices.get() && TooltipRules.canShow(getContext())) {
				ApiPreferences.introlistenVoices.set(false);
				Tooltips.show(menuButton, R.string.tts_intro_voices, null);
			}
		}
	}

	private void showToast(@StringRes int messageRes) {
		showToast(getResources().getString(messageRes));
	}

	private void showToast(@NonNull String message) {
		ToastUtil.show(message);
	}

	private void applySheetOffset(float offset) {
		// offset runs from 0 when collapsed to 1 when expanded. As the sheet opens, the title
		// fades out and the controls and loading indicator rise from collapsedTitleOffset pixels
		// to none. With a 40 px offset and a slide of 0.25, alpha is 0.75 and the shift is 30 px.
		title.setAlpha(1 - offset);

		float distance = collapsedTitleOffset * (1 - offset);
		loadingProgress.setTranslationY(distance);

		// Every direct child of the controls row gets the same shift, so the row moves as one.
		for (int i = 0; i < playbackControls.getChildCount(); i++) {
			View view = playbackControls.getChildAt(i);
			view.setTranslationY(distance);
		}
	}

	private List<Item> toItems(@Nullable List<SpeechItem> speechItems) {
		List<Item> items = new ArrayList<>();
		if (speechItems != null) {
			for (SpeechItem item : speechItems) {
				items.add(item.item);
			}
		}
		return items;
	}

	@Override
	public ActionContext getActionContext() {
		// Tags actions from this screen with the source "listen". When the item tracker knows the
		// current item's url, the tracked item id is added as well.
		ActionContext.Builder action = new ActionContext.Builder().source("listen");
		if (state.current != null) {
			Long myItem = App.from(getContext()).itemTracker().getItemId(state.current.url);
			if (myItem != null) {
				action.itemId(String.valueOf(myItem));
			}
		}
		return action.build();
	}

	private void hideVoicePicker() {
		// Hides only the panel, not its divider, and then brings the playlist back to the current
		// item.
		voiceView.setVisibility(GONE);
		scrollToCurrent();
	}

	private void scrollToCurrent() {
		// Places the row at position state.index at the top of the list; nothing happens when
		// there is no current item.
		if (state.current != null) {
			((LinearLayoutManager) playlist.getLayoutManager()).scrollToPositionWithOffset(state.index, 0);
		}
	}

	private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			// Collapsing also hides the voice panel and scrolls to the current item, so the next
			// expand opens on the playlist.
			if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
				hideVoicePicker();
				listToggleButton.setImageResource(R.drawable.ic_list_black_24dp);
			} else {
				listToggleButton.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
			}
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			// Called on every step of a drag or settle animation, which keeps the fade and shift
			// continuous.
			applySheetOffset(slideOffset);
		}

	}

}
