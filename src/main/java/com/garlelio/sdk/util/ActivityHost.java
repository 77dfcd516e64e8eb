/*
 * Base activity that registers itself with the app's tracker, enforces a login requirement in
 * onCreate, and by default wraps content in a PocketActivityRootView. setContentView and the
 * fragment calls then place views inside the root's content group rather than the window. Other
 * classes attach through several listener lists. Each lifecycle override calls super first, then
 * the Callbacks, then the ActivityResultListeners, iterating over copies so a listener may
 * unregister during the call. Subclasses supply the screen name and login requirement and may
 * override the hooks that choose the window, background and content adjustments.
 */
package com.garlelio.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garlelio.app.App;
import com.garlelio.app.AppCacheCheckActivity;
import com.garlelio.app.AppContext;
import com.garlelio.app.auth.LoginActivity;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.nav.FragmentNavigator;
import com.garlelio.sdk2.PocketApi;
import com.garlelio.sdk2.api.action.ActionContextProvider;
import com.garlelio.util.android.fragment.FragmentLauncher.PresentationMode;
import com.garlelio.util.android.view.ThemedView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Base of the app's activities. It hosts the content fragment inside a
 * {@link PocketActivityRootView}, keeps the listener lists other classes hook into, and sends a
 * logged-out user away from screens that need a login.
 */
public abstract class ActivityHost extends AppCompatActivity {

	/**
	 * Checked in onCreate and again whenever onLoginStateChanged reports a logout.
	 */
	public enum LoginRequirement {
		/** Anyone may see the screen. */
		ANY,
		/** A logged-out user is sent to the sign-in screen instead. */
		REQUIRES_LOGIN
	}

	/**
	 * Lifecycle events of one activity, for classes that are not part of it. All methods do
	 * nothing unless overridden.
	 */
	public abstract static class ActivityResultListener {
		public void onActivityResult(ActivityHost activity, int requestCode, int resultCode, Intent data) {}
		public void onActivityStart(ActivityHost activity) {}
		public void onActivityStop(ActivityHost activity) {}
		public void onActivityResumed(ActivityHost activity) {}
		public void onActivityPaused(ActivityHost activity) {}
		public void onActivityDestroyed(ActivityHost activity) {}
		/** Called when the activity pauses, before {@link #onActivityPaused(ActivityHost)}. */
		public void onHostPaused(ActivityHost activity) {}
	}

	/** The activity's lifecycle, for classes that follow it; each method does nothing unless overridden. */
	public interface Callbacks {
		default void onCreate(Bundle savedInstanceState, ActivityHost activity) {}
		default void onRestart(ActivityHost activity) {}
		default void onStart(ActivityHost activity) {}
		default void onResume(ActivityHost activity) {}
		default void onPause(ActivityHost activity) {}
		default void onStop(ActivityHost activity) {}
		default void onDestroy(ActivityHost activity) {}
		default void onNewIntent(ActivityHost activity) {}
		default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
		default void onActivityResult(ActivityHost activity, int requestCode, int resultCode, Intent data) {}
	}

	public interface ConfigurationListener {
		void onConfigurationChanged(Configuration newConfig);
	}

	public interface OnBackPressedListener {
		/** @return true if the press was handled and should go no further. */
		boolean onBackPressed();
	}

	/**
	 * Lists owned by this activity; onDestroy clears all of them except callbacks.
	 */
	private final ArrayList<ActivityResultListener> resultListeners = new ArrayList<>();
	private final ArrayList<Callbacks> callbacks = new ArrayList<>();
	private final ArrayList<ConfigurationListener> configurationListeners = new ArrayList<>();
	private final ArrayList<OnBackPressedListener> backPressedListeners = new ArrayList<>();
	private final ArrayList<ThemedView> themedViews = new ArrayList<>();
	/**
	 * Weak keys, so a binding does not keep a removed view alive; its entry vanishes once the view
	 * is collected.
	 */
	private final WeakHashMap<View, ActionContextProvider> actionContexts = new WeakHashMap<>();
	private final FragmentNavigator navigator = new FragmentNavigator();

	/**
	 * Null when usesDefaultWindow is false or the login gate redirected; the content methods then
	 * fall back to the window.
	 */
	private PocketActivityRootView rootView;
	/**
	 * Set by close, closeApp or setClosing; isClosing also counts an activity that is finishing.
	 */
	private boolean closing;

	/** Finds the ActivityHost a context belongs to, or null if it has none. */
	public static ActivityHost from(Context context) {
		// Unwraps ContextWrapper layers, such as a themed wrapper around this activity, until it
		// reaches an ActivityHost; a chain that never reaches one ends at a non-wrapper and gives
		// null.
		while (context instanceof ContextWrapper) {
			if (context instanceof ActivityHost) return (ActivityHost) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** Clears the task and starts the app again from its home screen. */
	public static void restartApp(Context context) {
		// The launch intent comes from the app's own package; if there is none, nothing happens
		// and the current screen stays.
		Intent intent = App.getApp().getContext().getPackageManager().getLaunchIntentForPackage(App.getApp().getContext().getPackageName());
		if (intent == null) return;
		// NEW_TASK together with CLEAR_TASK removes every screen of the task before the home
		// screen starts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) ((Activity) context).finish();
	}

	/** The name analytics use for this screen. */
	public abstract String getScreenName();

	protected abstract LoginRequirement getLoginRequirement();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking and callbacks run before the gate, so a redirected screen is still tracked and
		// its callbacks still receive onCreate.
		App.from(this).getActivityTracker().track(this);
		for (Callbacks c : new ArrayList<>(callbacks)) c.onCreate(savedInstanceState, this);

		// A redirected screen stops here without a root view.
		if (redirectIfLoggedOut()) return;

		if (usesDefaultWindow()) {
			rootView = new PocketActivityRootView(this);
			// Calls super, because this class's own setContentView would try to put the root view
			// inside its own content group.
			super.setContentView(rootView);
			rootView.attach(this);
			Drawable background = getBackgroundDrawable();
			// Only a non-null drawable replaces the theme's window background.
			if (background != null) getWindow().setBackgroundDrawable(background);
		}
	}

	/** After the screen's own onCreate, so the views it binds there are in place; gets the view set in the window. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Skipped when no root view was made.
		if (rootView != null) adjustContentView(rootView);
	}

	/**
	 * The login gate: a screen that needs a login, opened while logged out, is closed and the
	 * sign-in screen is opened in its place.
	 *
	 * @return true if the user was sent away
	 */
	protected boolean redirectIfLoggedOut() {
		// Screens marked ANY always pass, and so does every screen while a token is stored.
		if (getLoginRequirement() != LoginRequirement.REQUIRES_LOGIN || UserSession.isLoggedIn()) {
			return false;
		}
		Intent login = new Intent(this, LoginActivity.class);
		// Clearing the task leaves no guarded screen for the back button to return to.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		finish();
		return true;
	}

	/** False for screens that build their own window instead of the shared root view. */
	protected boolean usesDefaultWindow() {
		return true;
	}

	protected boolean usesActionBar() {
		return false;
	}

	protected Drawable getBackgroundDrawable() {
		return null;
	}

	/** Lets a screen change the content view once it is in place. */
	protected void adjustContentView(View contentView) {
	}

	/** Called by subclasses when a login or logout happens while they are shown. */
	protected void onLoginStateChanged(boolean loggedIn) {
		// A login needs nothing here; a logout reruns the gate, which closes the screen only if it
		// requires a login.
		if (!loggedIn) redirectIfLoggedOut();
	}

	protected void setLoadingState(boolean loading) {
	}

	protected int getNavMode() {
		return 0;
	}

	@Override
	public void setContentView(int layoutResID) {
		if (rootView != null) {
			ViewGroup content = rootView.getContentView();
			// Replaces earlier content so a second call does not stack layouts; the root view's
			// own views stay.
			content.removeAllViews();
			getLayoutInflater().inflate(layoutResID, content, true);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view) {
		if (rootView != null) {
			ViewGroup content = rootView.getContentView();
			content.removeAllViews();
			content.addView(view);
		} else {
			super.setContentView(view);
		}
	}

	/** The view the content fragment is placed in. */
	public ViewGroup getContentRoot() {
		// Without a root view, the window's standard content frame is used.
		return rootView != null ? rootView.getContentView() : (ViewGroup) findViewById(android.R.id.content);
	}

	private int getContentId() {
		ViewGroup root = getContentRoot();
		// Fragment transactions need a container id, so one is generated on the first call and
		// reused after that.
		if (root.getId() == View.NO_ID) root.setId(View.generateViewId());
		return root.getId();
	}

	////
	// Fragments
	////

	public void setContentFragment(Fragment fragment) {
		setContentFragment(fragment, null);
	}

	public void setContentFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.replace(getContentId(), fragment, tag)
				.commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment) {
		showFragment(fragment, null, PresentationMode.ACTIVITY);
	}

	/**
	 * Shows the fragment as this screen's content, or as a dialog over it when the mode asks for
	 * one and the fragment can be one. A screen of its own that looks like a dialog
	 * (ACTIVITY_DIALOG) closes with its dialog.
	 */
	public void showFragment(Fragment fragment, String tag, PresentationMode mode) {
		// ACTIVITY mode, or a fragment that is not a DialogFragment, always becomes the content.
		if (mode != PresentationMode.ACTIVITY && fragment instanceof DialogFragment) {
			((DialogFragment) fragment).show(getSupportFragmentManager(), tag);
			// Registered once for each dialog shown. When that exact fragment detaches outside a
			// configuration change, the activity finishes; a recreation also detaches it, and that
			// case must not close the screen.
			if (mode == PresentationMode.ACTIVITY_DIALOG) getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
				@Override
				public void onFragmentDetached(FragmentManager fm, Fragment f) {
					if (f == fragment && !isChangingConfigurations()) finish();
				}
			}, false);
		} else {
			setContentFragment(fragment, tag);
		}
	}

	public void addFragment(Fragment fragment, String tag, int containerId) {
		getSupportFragmentManager().beginTransaction()
				.add(containerId, fragment, tag)
				.commitAllowingStateLoss();
	}

	public void showDialog(Fragment fragment, String tag, boolean cancelable, boolean stateLossAllowed) {
		if (!(fragment instanceof DialogFragment)) {
			setContentFragment(fragment, tag);
			return;
		}
		DialogFragment dialog = (DialogFragment) fragment;
		dialog.setCancelable(cancelable);
		// This path commits a plain add even after state was saved, where show() would throw.
		if (stateLossAllowed) {
			getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
		} else {
			dialog.show(getSupportFragmentManager(), tag);
		}
	}

	/** The fragment whose view holds the given view, or null. */
	public Fragment findContainingFragment(View view) {
		return findContainingFragment(getSupportFragmentManager(), view);
	}

	private static Fragment findContainingFragment(FragmentManager fm, View view) {
		// Child fragments are searched before their parent, so the innermost fragment holding the
		// view wins; fragments without a view are skipped.
		for (Fragment f : fm.getFragments()) {
			if (f == null || f.getView() == null) continue;
			Fragment inner = findContainingFragment(f.getChildFragmentManager(), view);
			if (inner != null) return inner;
			// Walks up from the view through its parents until it meets the fragment's root view
			// or the tree ends.
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v == f.getView()) return f;
			}
		}
		return null;
	}

	public FragmentNavigator getNavigator() {
		return navigator;
	}

	////
	// Listener lists
	////

	public void addActivityResultListener(ActivityResultListener listener) {
		// Only this list refuses duplicates; the other add methods add a listener again each time
		// it is passed.
		if (!resultListeners.contains(listener)) resultListeners.add(listener);
	}

	public void removeActivityResultListener(ActivityResultListener listener) {
		resultListeners.remove(listener);
	}

	public void registerCallbacks(Callbacks callback) {
		callbacks.add(callback);
	}

	public void addConfigurationListener(ConfigurationListener listener) {
		configurationListeners.add(listener);
	}

	public void removeConfigurationListener(ConfigurationListener listener) {
		configurationListeners.remove(listener);
	}

	public void addOnBackPressedListener(OnBackPressedListener listener) {
		backPressedListeners.add(listener);
	}

	public void removeOnBackPressedListener(OnBackPressedListener listener) {
		backPressedListeners.remove(listener);
	}

	public void addThemedView(ThemedView view) {
		themedViews.add(view);
	}

	/** Redraws the views that follow the theme, after it changed. */
	public void refreshThemedViews() {
		for (ThemedView v : themedViews) v.refreshDrawableState();
	}

	/** Re-applies the theme after it changed: each view of the window takes its new theme state. */
	public void applyTheme(int theme) {
		refreshThemedViews();
		// Walks the whole tree from the decor view so that every view, not only the registered
		// themed views, recomputes its drawable state.
		refreshThemeStates(getWindow().getDecorView());
	}

	private static void refreshThemeStates(View view) {
		view.refreshDrawableState();
		if (view instanceof ViewGroup) {
			// Depth-first recursion: each child and all of its descendants are refreshed before
			// the next child.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) refreshThemeStates(((ViewGroup) view).getChildAt(i));
		}
	}

	public void bindActionContext(View view, ActionContextProvider provider) {
		actionContexts.put(view, provider);
	}

	/** The action context bound to the view or the nearest of its parents, or null. */
	public ActionContextProvider getActionContext(View view) {
		// The nearest binding wins, so a context bound to a parent covers any children that have
		// none of their own.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			ActionContextProvider p = actionContexts.get(v);
			if (p != null) return p;
		}
		return null;
	}

	////
	// Lifecycle
	////

	@Override
	protected void onRestart() {
		super.onRestart();
		for (Callbacks c : new ArrayList<>(callbacks)) c.onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Callbacks c : new ArrayList<>(callbacks)) c.onStart(this);
		for (ActivityResultListener l : new ArrayList<>(resultListeners)) l.onActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Callbacks c : new ArrayList<>(callbacks)) c.onResume(this);
		for (ActivityResultListener l : new ArrayList<>(resultListeners)) l.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Callbacks c : new ArrayList<>(callbacks)) c.onPause(this);
		// Per listener, onHostPaused comes before onActivityPaused.
		for (ActivityResultListener l : new ArrayList<>(resultListeners)) {
			l.onHostPaused(this);
			l.onActivityPaused(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Callbacks c : new ArrayList<>(callbacks)) c.onStop(this);
		for (ActivityResultListener l : new ArrayList<>(resultListeners)) l.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Callbacks c : new ArrayList<>(callbacks)) c.onDestroy(this);
		for (ActivityResultListener l : new ArrayList<>(resultListeners)) l.onActivityDestroyed(this);
		// callbacks is not cleared, so registered callbacks stay with this activity object.
		resultListeners.clear();
		configurationListeners.clear();
		backPressedListeners.clear();
		themedViews.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so callbacks that call getIntent see the new intent.
		setIntent(intent);
		for (Callbacks c : new ArrayList<>(callbacks)) c.onNewIntent(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Callbacks c : new ArrayList<>(callbacks)) c.onActivityResult(this, requestCode, resultCode, data);
		for (ActivityResultListener l : new ArrayList<>(resultListeners)) l.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (Callbacks c : new ArrayList<>(callbacks)) c.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (ConfigurationListener l : new ArrayList<>(configurationListeners)) l.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Newest listener first; the first one that returns true stops the press, and the activity
		// handles it only when none does.
		for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
			if (backPressedListeners.get(i).onBackPressed()) return;
		}
		super.onBackPressed();
	}

	////
	// Closing
	////

	/** Finishes this screen; with animate false it leaves without a transition. */
	public void close(boolean animate) {
		closing = true;
		finish();
		// Passing 0 for both transitions suppresses the exit animation; it takes effect only right
		// after finish.
		if (!animate) overridePendingTransition(0, 0);
	}

	/** Closes every screen of the app's task. */
	public void closeApp(boolean animate) {
		closing = true;
		// finishAffinity closes this screen and those below it in the task that share its
		// affinity.
		finishAffinity();
		if (!animate) overridePendingTransition(0, 0);
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public boolean isClosing() {
		// True once a close was requested or finishing began, whichever comes first.
		return closing || isFinishing();
	}

	/** Opens the app's home screen and closes this one. */
	public void startDefaultActivity() {
		Intent home = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Finishes even when no launch intent exists.
		if (home != null) startActivity(home);
		finish();
	}

	/** Runs the offline cache check, which shows its dialogs over the current screen. */
	public void checkAppCache(AppCacheCheckActivity activity) {
		com.garlelio.sdk.offline.cache.CacheManager.getTracker().resolve(null);
	}

	////
	// State
	////

	/** 0 for a plain screen; subclasses with other states (such as a reader) override it. */
	public int getScreenState() {
		return 0;
	}

	public boolean canUseBlackTheme() {
		return true;
	}

	public boolean isOverlayVisible() {
		return false;
	}

	public boolean canSelect() {
		return true;
	}

	public UiContext getUiContext() {
		UiContext c = UiContext.empty();
		// Each call returns a new context tagged with this screen's name.
		c.getData().put("cxt_view", getScreenName());
		return c;
	}

	public App app() {
		return App.from(this);
	}

	protected AppContext getAppComponent() {
		return App.from(this);
	}

	public PocketApi api() {
		return app().getApi();
	}
}
