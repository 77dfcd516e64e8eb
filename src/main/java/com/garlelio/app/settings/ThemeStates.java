package com.garlelio.app.settings;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.ContextUtil;
import com.garlelio.util.android.view.ThemedView;

/**
 * Utility class for resolving the current app theme and the matching states of
 * {@link ThemedView} and theme colors.
 *
 * Theme values: 0 light, 1 dark, 2 sepia, 4 black.
 */
public class ThemeStates {

	public static final int[] stateDark = { R.attr.state_dark };
	public static final int[] stateSepia = { R.attr.state_sepia };
	public static final int[] stateLight = { R.attr.state_light };
	public static final int[] stateBlack = { R.attr.state_black };

	public static int getCurrentTheme() {
		return getCurrentTheme((Context) null);
	}

	/**
	 * Uses the current screen to determine the theme.
	 */
	public static int getCurrentTheme(Context context) {
		int appTheme = DataStore.get(ApiPreferences.appTheme);
		ActivityHost activityHost = ActivityHost.from(context);
		boolean canUseBlackTheme;
		int screenState = 0;
		if (activityHost != null) {
			screenState = activityHost.getScreenState();
			canUseBlackTheme = activityHost.canUseBlackTheme();
		} else {
			// Without a hosting activity, the black theme is allowed
			canUseBlackTheme = true;
		}
		return resolveTheme(appTheme, screenState, canUseBlackTheme);
	}

	public static int getCurrentTheme(View view) {
		return getCurrentTheme(view, null);
	}

	/**
	 * Uses the containing screen to determine the theme.
	 * @param view View
	 * @param containingFragment The fragment containing the view, or null to look it up from
	 *                           the hosting activity.
	 */
	public static int getCurrentTheme(View view, Fragment containingFragment) {
		// Layout previews have no stored preferences or host, so edit mode always renders light.
		if (view.isInEditMode()) {
			return 0;
		} else {

			int appTheme = DataStore.get(ApiPreferences.appTheme);
			int screenState = 0;
			// Unlike the Context overload, black is off by default here; it is enabled only by a
			// BaseFragment whose overlay is visible.
			boolean canUseBlackTheme = false;

			Context context = view.getContext();
			ActivityHost activityHost = ActivityHost.from(context);
			if (activityHost != null) {
				if (containingFragment == null) {
					containingFragment = activityHost.findContainingFragment(view);
				}
				if (containingFragment instanceof BaseFragment) {
					screenState = ((BaseFragment) containingFragment).getScreenState();
					// Black is allowed only while this fragment's overlay is visible.
					canUseBlackTheme = ((BaseFragment) containingFragment).isOverlayVisible();
				} else {
					// When the view isn't contained in a fragment, just fallback to the theme at
					// the activity level.
					return getCurrentTheme(context);
				}
			}

			return resolveTheme(appTheme, screenState, canUseBlackTheme);
		}
	}

	/**
	 * Given the user's theme preference and the contextual information, resolve the actual
	 * theme.
	 */
	private static int resolveTheme(int setting, int screenState, boolean canUseBlackTheme) {
		// A dark setting becomes black (4) only when the caller allows it and appThemeUseBlack is
		// set; otherwise it becomes dark (1). For example, setting 1, allowed, flag on gives 4.
		// With screen state 1 the default case below then turns it back into 1.
		int theme = setting;
		if (isDarkTheme(theme)) {
			if (canUseBlackTheme && DataStore.get(ApiPreferences.appThemeUseBlack)) {
				theme = 4;
			} else {
				theme = 1;
			}
		}

		if (screenState != 0) {
			switch (screenState) {
				case 3:
					// This screen is always light, regardless of the user's preference.
					return 0;
				// This state keeps dark and black as they are; only sepia changes.
				case 4:
					// Sepia is shown as light on this screen.
					if (theme == 2) {
						theme = 0;
					}
					break;
				case 2:
					// This screen is always black.
					return 4;
				default:
					// Sepia falls back to light and black to dark.
					if (theme == 2) {
						theme = 0;
					} else if (theme == 4) {
						theme = 1;
					}
					break;
			}
		}
		return theme;
	}

	public static boolean isDarkMode(Context context) {
		return isDarkTheme(getCurrentTheme(context));
	}

	public static void setTheme(int theme) {
		// Black is never stored as the setting. It is saved as dark, and resolveTheme picks black
		// later from appThemeUseBlack.
		if (theme == 4) {
			theme = 1;
		}
		// appThemeDark is written in the same commit, so it always matches appTheme.
		DataStore.edit().put(ApiPreferences.appTheme, theme).put(ApiPreferences.appThemeDark,
				isDarkTheme(theme)).commit();
	}

	public static int[] getThemeState(View view) {
		int theme = getCurrentTheme(view);
		return getThemeState(theme);
	}

	public static int[] getThemeState(View view, BaseFragment fragment) {
		int theme = getCurrentTheme(view, fragment);
		return getThemeState(theme);
	}
	
	public static int[] getThemeState(int theme) {
		switch (theme) {
			case 1:
				return stateDark;
			case 2:
				return stateSepia;
			case 4:
				return stateBlack;
			// Any unknown value, as well as 0, maps to light.
			default:
				return stateLight;
		}
	}

	public static int getBackgroundColor(Context context) {
		int id;
		switch (getCurrentTheme(context)) {
			case 1:
				id = R.color.bg_dark;
				break;
			case 2:
				id = R.color.bg_sepia;
				break;
			case 4:
				id = R.color.bg_black;
				break;
			default:
				id = R.color.bg_light;
		}

		return context.getResources().getColor(id);
	}

	public static boolean hasDarkState(int[] states) {
		for (int state : states) {
			// Black counts as a dark state.
			if (state == stateDark[0] || state == stateBlack[0]) {
				return true;
			}
		}

		return false;
	}

	/** Whether the state set is a pressed control's, as a dragged seek bar thumb's is. */
	public static boolean isActive(int[] states) {
		for (int state : states) {
			if (state == android.R.attr.state_pressed) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasSepiaState(int[] states) {
		for (int state : states) {
			if (state == stateSepia[0]) {
				return true;
			}
		}

		return false;
	}

	public static void registerThemeListener(ThemedView view) {
		ActivityHost activityHost =
				(ActivityHost) ContextUtil.getActivity(view.getContext());
		// The view's activity must be an ActivityHost, or this cast throws.
		activityHost.addThemedView(view);
	}

	@SuppressWarnings("deprecation")
	public static int getStatusBarColor(int theme, Resources resources) {
		switch (theme) {
			case 2:
				return resources.getColor(R.color.status_bar_sepia);
			case 1:
			case 4:
				return resources.getColor(R.color.status_bar_dark);
			default:
				return resources.getColor(R.color.status_bar_light);
		}
	}

	public static boolean isDarkTheme(int theme) {
		return theme == 1 || theme == 4;
	}

}
