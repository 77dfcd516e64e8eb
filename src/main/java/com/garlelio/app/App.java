/*
 * Holds the process-wide state of the app and drives it through its lifecycle. onCreate builds the
 * main-thread handler and executor, the preference and settings stores and a fixed, ordered list
 * of modules. It then takes every module through create, configure and start before it tells the
 * start and state listeners. Activity lifecycle callbacks count started and created activities,
 * and from those counts it derives the foreground, background and app-closed events, which go to
 * every module in list order. Sign-in and sign-out walk the subsystems' user lifecycles plus those
 * the modules hand back, one phase at a time. The static accessors reach everything through the
 * single instance set in onCreate, so they must not run before it.
 */
package com.garlelio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garlelio.app.callback.ActivityCallback;
import com.garlelio.app.lifecycle.ActivityTraits;
import com.garlelio.app.list.ListMenu;
import com.garlelio.app.list.ReadingTimeFilter;
import com.garlelio.app.prefs.AppPrefs;
import com.garlelio.app.session.ItemSessionTracker;
import com.garlelio.app.settings.SettingsStore;
import com.garlelio.app.settings.UserAgentSettings;
import com.garlelio.app.storage.Storage;
import com.garlelio.app.tracking.ItemTracker;
import com.garlelio.app.upgrade.Upgrade;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.api.ApiRegistry;
import com.garlelio.sdk.api.GuidManager;
import com.garlelio.sdk.api.social.SocialFeedManager;
import com.garlelio.sdk.api.Features;
import com.garlelio.sdk.api.notification.NotificationManager;
import com.garlelio.sdk.api.sponsor.AdvertisingIdFetcher;
import com.garlelio.sdk.analytics.HeartbeatManager;
import com.garlelio.sdk.app.AppInfo;
import com.garlelio.sdk.config.AppConfig;
import com.garlelio.sdk.db.DbThread;
import com.garlelio.sdk.item.Item2;
import com.garlelio.sdk.item.ItemLoader;
import com.garlelio.sdk.offline.OfflineManager;
import com.garlelio.sdk.offline.cache.CacheManager;
import com.garlelio.sdk.notification.push.PushRegistration;
import com.garlelio.app.premium.PremiumPurchaseFlowActivity;
import com.garlelio.sdk.tts.TextToSpeechPresenter;
import com.garlelio.sdk.user.UserLifecycle;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.service.BackgroundSyncManager;
import com.garlelio.sdk.util.wakelock.WakeLockManager;
import com.garlelio.sdk.util.wakelock.WakefulAppService;
import com.garlelio.sdk2.PocketApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.garlelio.sdk2.network.client.NetworkClient;
import com.garlelio.sdk2.network.client.RequestBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Application: sets the mode, builds the main thread helpers and the app modules, hands every
 * lifecycle hook to the modules and tracks foreground, the current activity and connectivity.
 */
public class App extends Application implements AppContext, AppComponents {

	public interface OnAppForegroundChangedListener {
		void onAppForegroundChanged(boolean foreground);
	}

	public interface StateListener {
		void onStateChanged(boolean isMainProcess);
	}

	public interface StartListener {
		void onAppStarted(boolean firstStart);
	}

	/**
	 * Set first thing in onCreate. Most static accessors dereference it without a check and would
	 * throw NullPointerException before then; only isInForeground, getCurrentActivity and
	 * addStateListener test it for null.
	 */
	private static App sInstance;
	private static boolean modeSet;
	/**
	 * These lists are static, so listeners can register before onCreate runs. Copy-on-write lists
	 * let a listener add or remove listeners while a notification loop walks them, without a
	 * ConcurrentModificationException; the running loop keeps iterating its own snapshot.
	 */
	private static final List<StartListener> startListeners = new CopyOnWriteArrayList<>();
	private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
	private static final List<OnAppForegroundChangedListener> foregroundListeners = new CopyOnWriteArrayList<>();
	public static final AdvertisingIdFetcher adIdFetcher = new AdvertisingIdFetcher();

	/**
	 * Every lifecycle hook walks this list front to back. Modules added earlier, such as the
	 * executor and the activity tracker, therefore get each hook before the ones added after them.
	 */
	private final List<AppModule> modules = new ArrayList<>();
	/**
	 * The subsystems' user lifecycles, fixed in onCreate; userLifecycles() adds the modules' own
	 * lifecycles on each call.
	 */
	private final List<UserLifecycle> userLifecycles = new ArrayList<>();

	private Handler mainHandler;
	private AppExecutor executor;
	private ActivityTracker activityTracker;
	private WakeLockManager wakeLocks;
	private AppJobScheduler jobScheduler;
	private ErrorHandler errorHandler;
	private ApiSessionManager apiSessionManager;
	private Features features;
	private BackgroundSyncManager backgroundSync;
	private TextToSpeechPresenter textToSpeech;
	private ListCountsController listCounts;
	private ListMenu listMenu;
	private BottomNavPolicy bottomNavPolicy;
	private ItemSessionTracker itemSessionTracker;
	private NotificationManager notificationManager;
	private SettingsStore settings;
	private AppPrefs appPrefs;
	private Storage storage;
	private BuildInfo buildInfo;
	private AppConfig appConfig;
	private AppInfo appInfo;
	private Premium premium;
	private SocialAccounts socialAccounts;
	private Http http;
	private Services services;
	private UserAgentSettings userAgentSettings;
	private AdjustTracker adjustTracker;
	private ItemTracker itemTracker;
	private TwitterAuthClient twitterAuth;
	private boolean firstRun;
	private boolean started;
	/**
	 * Counts started activities, overlays excluded. Only the 0 to 1 step reports foreground, and
	 * only the 1 to 0 step reports background.
	 */
	private int startedActivities;
	/**
	 * Counts created activities minus destroyed ones, overlays included. When it reaches zero and
	 * the activity is not being recreated for a configuration change, the app counts as closed.
	 */
	private int createdActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so module callbacks later in onCreate can already use the
		// static accessors.
		sInstance = this;
		// The mode can be set once per process; a host that creates the Application again (as
		// tests do) keeps it.
		if (!modeSet) {
			AppMode.setMode(BuildInfo.isDebuggable(this) ? AppMode.DEV : AppMode.PRODUCTION);
			modeSet = true;
		}
		// Listeners belong to the Application that registered them; one created again starts with none.
		foregroundListeners.clear();

		mainHandler = new Handler(Looper.getMainLooper());
		// The executor is given the main thread so it can decide whether a runnable may run in
		// place (runOnUiThread) or must be queued (post).
		executor = new AppExecutor(mainHandler, Looper.getMainLooper().getThread());

		appPrefs = new AppPrefs(this);
		// Read once, here, before setFirstRunDone at the end of onCreate. firstRun therefore stays
		// true for this whole process on a new install, which onFetchFinished and
		// Services.isFreshInstall rely on.
		firstRun = appPrefs.isFirstRun();
		settings = new SettingsStore(this);
		storage = new Storage(this);
		buildInfo = new BuildInfo(this);
		appConfig = new AppConfig(this);
		appInfo = new AppInfo(this);
		premium = new Premium();
		socialAccounts = new SocialAccounts(this);
		http = new Http();
		notificationManager = new NotificationManager();
		services = new Services(this);
		userAgentSettings = new UserAgentSettings(this);
		ApiRegistry.init();

		activityTracker = new ActivityTracker();
		wakeLocks = new WakeLockManager();
		jobScheduler = new AppJobScheduler();
		errorHandler = new ErrorHandler();
		// Log output is routed to the error handler from here on, before any module is created.
		com.garlelio.sdk.debug.Log2.setLogSink(errorHandler);
		// An error no worker thread caught is fatal: the error handler stops syncing and tells the
		// user. One on the main thread ends the app, as before.
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
			// The previous default handler is captured before it is replaced, so errors on the
			// main thread still reach it.
			if (thread != Looper.getMainLooper().getThread()) errorHandler.handleFatalError(error);
			else if (crash != null) crash.uncaughtException(thread, error);
		});
		apiSessionManager = new ApiSessionManager();
		features = new Features();
		backgroundSync = new BackgroundSyncManager();
		textToSpeech = new TextToSpeechPresenter();
		listCounts = new ListCountsController();
		listMenu = new ListMenu();
		bottomNavPolicy = new BottomNavPolicy();
		itemSessionTracker = new ItemSessionTracker();
		adjustTracker = new AdjustTracker();
		itemTracker = new ItemTracker(itemSessionTracker);

		// The order of these adds is the order in which modules receive every hook, from create to
		// tick.
		modules.add(executor);
		modules.add(activityTracker);
		modules.add(wakeLocks);
		modules.add(new WakefulAppService.WakefulListener());
		modules.add(jobScheduler);
		modules.add(errorHandler);
		modules.add(apiSessionManager);
		modules.add(features);
		modules.add(backgroundSync);
		modules.add(new HeartbeatManager());
		modules.add(textToSpeech);
		modules.add(adjustTracker);
		modules.add(listCounts);
		modules.add(listMenu);
		modules.add(bottomNavPolicy);
		modules.add(new ReadingTimeFilter());
		modules.add(itemSessionTracker);

		// For FeatureBase modules this pass also runs their init and onCreate.
		for (AppModule module : modules) module.onAppCreate(this, this);
		// Configured once every module holds its context; restoring the user builds the api.
		for (AppModule module : modules) module.onAppConfigure(this, this, true);

		// The api, social feed, offline and cache singletons start only after every module is
		// configured, and before the user lifecycles are collected from them.
		Api.init();
		Api.initScheduler();
		SocialFeedManager.init();
		OfflineManager.initialize(mainHandler);
		com.garlelio.sdk.offline.cache.OfflineManager.registerObservers();
		CacheManager.onStartup();
		// Receives !firstRun: false on the first start after install, true on every later start.
		Upgrade.checkForUpgrade(!firstRun);

		// The order of this list is the order in which the lifecycles get each phase of sign-in
		// and sign-out.
		userLifecycles.add(Api.userListener());
		userLifecycles.add(DbThread.userListener());
		userLifecycles.add(OfflineManager.createUserListener());
		userLifecycles.add(com.garlelio.sdk.offline.cache.OfflineManager.userListener());
		userLifecycles.add(CacheManager.userListener());
		userLifecycles.add(notificationManager.createUserListener());
		userLifecycles.add(ApiRegistry.createSessionListener());
		userLifecycles.add(SocialFeedManager.createUserListener());
		userLifecycles.add(GuidManager.createListener());

		registerActivityLifecycleCallbacks(new LifecycleCallbacks());

		for (AppModule module : modules) module.onAppStart(this, this);
		// started is set before the listeners run. A state listener added from inside one of these
		// callbacks is therefore called at once by addStateListener, even though this loop's
		// snapshot does not include it.
		started = true;
		for (StartListener listener : startListeners) listener.onAppStarted(firstRun);
		for (StateListener listener : stateListeners) listener.onStateChanged(true);
		// Cleared only after the start listeners ran, so none of them can observe the first-run
		// flag already reset in prefs.
		appPrefs.setFirstRunDone();
		// The first tick comes one minute after start, not at once.
		scheduleTick();
	}

	@Override
	public void onTerminate() {
		// Modules get onAppDestroy in list order before the platform's own teardown.
		for (AppModule module : modules) module.onAppDestroy(this, this);
		super.onTerminate();
	}

	/** Calls onTick on every module once a minute, flagging the first tick of a new day. */
	private void scheduleTick() {
		mainHandler.postDelayed(new Runnable() {
			// State of this runnable. The value -1 means no tick has run yet, so the first tick
			// never reports a new day.
			private int lastDay = -1;

			@Override
			public void run() {
				Calendar now = Calendar.getInstance();
				int day = now.get(Calendar.DAY_OF_YEAR);
				// For example, lastDay 365 and day 1 on the first tick after midnight at a year's
				// end gives newDay true, and so does 120 followed by 121.
				boolean newDay = lastDay != -1 && day != lastDay;
				lastDay = day;
				// Minutes since midnight; for example 14:05 gives 14*60+5 = 845.
				int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
				for (AppModule module : modules) module.onTick(App.this, minuteOfDay, now.get(Calendar.DAY_OF_WEEK), newDay);
				// Re-posts itself, so ticking lasts for the life of the process. Each delay counts
				// from the end of the previous run.
				mainHandler.postDelayed(this, 60_000);
			}
		}, 60_000);
	}

	private class LifecycleCallbacks implements ActivityLifecycleCallbacks {
		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Overlays are counted here too, unlike in onActivityStarted.
			createdActivities++;
		}

		@Override public void onActivityStarted(Activity activity) {
			// An overlay drawn over another app does not bring the app to the foreground.
			if (activity instanceof ActivityTraits.Overlay) return;
			// The post-increment compares the old count, so only the first started activity
			// reports foreground. It does so before the modules get onActivityStart.
			if (startedActivities++ == 0) onForegroundChanged(true);
			for (AppModule module : modules) module.onActivityStart(App.this, activity);
		}

		/** Each resume syncs the signed-in user's list; the first one after a sign-in fetches it. */
		@Override public void onActivityResumed(Activity activity) {
			Api.fetchOnResume();
		}

		@Override public void onActivityPaused(Activity activity) {}

		@Override public void onActivityStopped(Activity activity) {
			if (activity instanceof ActivityTraits.Overlay) return;
			// Modules get onActivityStop before the 1 to 0 check, so they see the stop while the
			// app still counts as in the foreground.
			for (AppModule module : modules) module.onActivityStop(App.this, activity);
			// The pre-decrement means 1 becomes 0 only when the last started activity stops.
			if (--startedActivities == 0) onForegroundChanged(false);
		}

		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

		@Override public void onActivityDestroyed(Activity activity) {
			// The last activity gone means the user closed the app.
			if (--createdActivities == 0 && !activity.isChangingConfigurations()) {
				// isChangingConfigurations keeps a rotation, which destroys and recreates the
				// activity, from counting as a close. Each module gets onAppStop, and FeatureBase
				// modules also get onAppClosed, before the next module is visited.
				for (AppModule module : modules) {
					module.onAppStop(App.this, App.this);
					if (module instanceof FeatureBase) ((FeatureBase) module).onAppClosed(App.this, App.this);
				}
			}
		}
	}

	/**
	 * Each module gets resume or pause, then, if it is an AppModuleAdapter such as FeatureBase,
	 * onForeground or onBackground right after it. External listeners are told last, once every
	 * module has reacted.
	 */
	private void onForegroundChanged(boolean foreground) {
		for (AppModule module : modules) {
			if (foreground) module.onAppResume(this, this); else module.onAppPause(this, this);
			if (module instanceof AppModuleAdapter) {
				if (foreground) ((AppModuleAdapter) module).onForeground(this, this);
				else ((AppModuleAdapter) module).onBackground(this, this);
			}
		}
		for (OnAppForegroundChangedListener listener : foregroundListeners) listener.onAppForegroundChanged(foreground);
	}

	// ---- access

	public static App getApp() {
		// Null until onCreate has run.
		return sInstance;
	}

	public static App from(Context context) {
		// Throws ClassCastException when the application context is not an App.
		return (App) context.getApplicationContext();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/** Null for 0, the id callers pass when a text is absent. */
	public static String getStringResource(int res) {
		return res != 0 ? sInstance.getResources().getString(res) : null;
	}

	/** A string resource looked up by its name; the name itself when there is none. */
	public static String getStringResource(String name) {
		// getIdentifier returns 0 when no string resource has that name, which selects the
		// fallback to the name itself.
		int id = sInstance.getResources().getIdentifier(name, "string", sInstance.getPackageName());
		return id != 0 ? sInstance.getResources().getString(id) : name;
	}

	public static int getInteger(int res) {
		return sInstance.getResources().getInteger(res);
	}

	public static String getLocaleLang() {
		return Locale.getDefault().getLanguage();
	}

	// ---- threads

	public static Handler getUiHandler() {
		return sInstance.mainHandler;
	}

	/** Always queues the runnable on the main thread, even when called from it. */
	public static void post(Runnable runnable) {
		sInstance.executor.post(runnable);
	}

	/** Runs the runnable right away on the main thread, otherwise queues it there. */
	public static void runOnUiThread(Runnable runnable) {
		sInstance.executor.execute(runnable);
	}

	public static boolean isMainThread() {
		// Compares the current thread's looper with the main looper; a thread without a looper
		// gets null and so false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	// ---- connectivity

	private static NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service gives null, which the callers below treat as offline.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isOnline() {
		NetworkInfo info = getNetworkInfo();
		// No active network, or one that is not connected, means offline.
		return info != null && info.isConnected();
	}

	public static boolean isOnWifi() {
		NetworkInfo info = getNetworkInfo();
		// Wi-Fi only when the active, connected network is of the Wi-Fi type; any other transport
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// ---- app and activity state

	public static boolean isInForeground() {
		// Reads startedActivities, so an app showing only an overlay activity is not in the
		// foreground.
		return sInstance != null && sInstance.startedActivities > 0;
	}

	/** Dialogs need a visible activity to attach to. */
	public static boolean canShowDialogs() {
		return isInForeground() && getCurrentActivity() != null;
	}

	/** Whether a touch is down on the screen; nothing feeds a global press state, so never. */
	public static boolean isPressed() {
		return false;
	}

	public static ActivityHost getCurrentActivity() {
		if (sInstance == null) return null;
		Activity activity = sInstance.activityTracker.getCurrentActivity();
		// Null when there is no instance, no tracked activity, or the current activity does not
		// implement ActivityHost.
		return activity instanceof ActivityHost ? (ActivityHost) activity : null;
	}

	public static void addOnAppForegroundChangedListener(OnAppForegroundChangedListener listener) {
		// onCreate clears this list, so a listener added before the Application is created does
		// not stay.
		foregroundListeners.add(listener);
	}

	public static void removeOnAppForegroundChangedListener(OnAppForegroundChangedListener listener) {
		foregroundListeners.remove(listener);
	}

	/** A listener added after the start is told at once. */
	public static void addStateListener(StateListener listener) {
		stateListeners.add(listener);
		if (sInstance != null && sInstance.started) listener.onStateChanged(true);
	}

	public static void addStartListener(StartListener listener) {
		// There is no replay: a listener added after onCreate finished never gets onAppStarted.
		startListeners.add(listener);
	}

	// ---- user and session

	public static boolean isLoggedIn() {
		return UserSession.isLoggedIn();
	}

	public static Object currentUser() {
		return UserSession.isLoggedIn() ? UserSession.getCurrentUser() : null;
	}

	/** The parts that follow the user: the subsystems', and those the modules give on a user change. */
	private List<UserLifecycle> userLifecycles() {
		// Builds a new list on every call, the subsystems' lifecycles first and then the modules'
		// in module order. The modules are asked again each time, and a null answer adds nothing.
		List<UserLifecycle> all = new ArrayList<>(userLifecycles);
		for (AppModule module : modules) {
			UserLifecycle user = module.getUser(this, this);
			if (user != null) all.add(user);
		}
		return all;
	}

	/** Starts every user lifecycle after a sign-in and tells the modules. */
	public void onLoggedIn() {
		// One list is taken for the whole sign-in. Every lifecycle is started before any of them
		// gets onLoggedIn, and the modules hear of the user change only after all lifecycles have
		// been told.
		List<UserLifecycle> users = userLifecycles();
		for (UserLifecycle user : users) user.start();
		for (UserLifecycle user : users) user.onLoggedIn();
		for (AppModule module : modules) module.onUserChanged(this, this);
	}

	/** Ends the session, clears every user lifecycle and returns to the launcher, which asks for a sign-in. */
	public static void logout(ActivityHost host) {
		App app = sInstance;
		// One list serves every phase. All lifecycles get onLogoutStarted, then finish, while the
		// session still exists; UserSession.logout runs only after that. Cleanup and the two
		// logged-out callbacks follow, and the modules are told last.
		List<UserLifecycle> users = app.userLifecycles();
		for (UserLifecycle user : users) user.onLogoutStarted();
		for (UserLifecycle user : users) user.finish();
		UserSession.logout();
		for (UserLifecycle user : users) user.cleanup();
		for (UserLifecycle user : users) user.onLogoutFinished();
		for (UserLifecycle user : users) user.onLoggedOut();
		for (AppModule module : app.modules) module.onUserChanged(app, app);
		if (host != null) {
			// NEW_TASK together with CLEAR_TASK drops every activity in the task, so the back
			// button cannot return to signed-in screens.
			host.startActivity(new Intent(host, BottomNavActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			host.finish();
		}
	}

	/** The session was refused by the server: sign out so the login gate asks again. */
	public static void showRelogin() {
		// Posted to the main thread because logout walks the module list and may start an
		// activity. When no ActivityHost is current, the session is still cleared but no activity
		// is launched.
		runOnUiThread(() -> {
			logout(getCurrentActivity());
		});
	}

	/** The server refused a signed request as unauthorized (HTTP 401): the token is no longer good, so the user signs in again. */
	public static void requestRetry() {
		if (isLoggedIn()) showRelogin();
	}

	public static void onUpgraded(int oldVersion, int newVersion, boolean userLoggedIn) {
		for (AppModule module : sInstance.modules) {
			if (module instanceof FeatureBase) ((FeatureBase) module).onUpgrade(sInstance, oldVersion, newVersion, false);
		}
	}

	/** The first fetch after an install tells the features what kind of install this is. */
	public void onFetchFinished() {
		// A persisted flag, so onInstall runs at most once per install even across restarts. The
		// firstRun value passed along tells features whether this process began as a new install.
		if (appPrefs.isInstallHandled()) return;
		appPrefs.setInstallHandled();
		for (AppModule module : modules) {
			if (module instanceof FeatureBase) ((FeatureBase) module).onInstall(this, this, firstRun);
		}
	}

	// ---- build and config

	public static boolean isDevBuild() {
		return AppMode.isDev();
	}

	public static boolean isErrorReportingEnabled() {
		return AppMode.isInternal();
	}

	public static BuildInfo getBuildInfo() {
		return sInstance.buildInfo;
	}

	public static AppConfig getAppConfig() {
		return sInstance.appConfig;
	}

	public static AppInfo getAppInfo() {
		return sInstance.appInfo;
	}

	public static Http getHttp() {
		return sInstance.http;
	}

	// ---- navigation and services

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A context that is not an activity needs NEW_TASK to start an activity.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			// When no installed app handles the URL, the URL itself is shown in a toast.
			Toast.makeText(context, url, Toast.LENGTH_LONG).show();
		}
	}

	public static Premium getPremium() {
		return sInstance.premium;
	}

	public static NotificationManager getNotificationManager() {
		return sInstance.notificationManager;
	}

	public static SocialAccounts getSocialAccounts() {
		return sInstance.socialAccounts;
	}

	public static SocialAccounts sponsoredContent() {
		return sInstance.socialAccounts;
	}

	/** Twitter sign-in, to share to the user's Twitter account. */
	public static TwitterAuthClient getTwitterAuth() {
		// Created on first use and kept for later calls.
		if (sInstance.twitterAuth == null) sInstance.twitterAuth = new TwitterAuthClient();
		return sInstance.twitterAuth;
	}

	public static Services getServices() {
		return sInstance.services;
	}

	/** The item fields every item query asks the server for. */
	public static String[] getItemFields() {
		// Returns a new array on every call, so a caller may change its copy.
		return new String[] {"positions", "authors", "images", "videos"};
	}

	public static ItemCache getItemCache() {
		return ItemCache.INSTANCE;
	}

	/** The items saved in the items database, by their server id; null when none is stored. */
	public static class ItemCache {
		static final ItemCache INSTANCE = new ItemCache();

		public Entry get(Long id) {
			// Every get reads the database again; entries are not kept between calls. Returns null
			// when no item with that id is stored.
			Item2 item = ItemLoader.load(String.valueOf(id), 0, DbThread.getDatabase());
			return item != null ? new Entry(item.getUrl()) : null;
		}

		public static class Entry {
			public final String url;

			Entry(String url) {
				this.url = url;
			}
		}
	}



	public AdjustTracker referrers() {
		return adjustTracker;
	}

	public UserAgentSettings getUserAgentSettings() {
		return userAgentSettings;
	}

	@Override
	public ActivityCallback activityCallback() {
		// Whatever the result, the callback opens the market details link built from this app's
		// package name.
		return (activity, result) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	// ---- AppContext

	@Override public boolean isDebugBuild() { return AppMode.isDev(); }
	@Override public WakeLockManager getWakeLocks() { return wakeLocks; }
	@Override public AppJobScheduler getJobScheduler() { return jobScheduler; }
	@Override public TextToSpeechPresenter getTextToSpeech() { return textToSpeech; }
	@Override public AppExecutor getExecutor() { return executor; }
	@Override public SettingsStore getSettings() { return settings; }
	@Override public Features getFeatures() { return features; }
	@Override public AppPrefs getAppPrefs() { return appPrefs; }
	@Override public ListCountsController getListCounts() { return listCounts; }
	@Override public ActivityTracker getActivityTracker() { return activityTracker; }
	@Override public ErrorHandler getErrorHandler() { return errorHandler; }
	@Override public ListMenu getListMenu() { return listMenu; }
	@Override public BottomNavPolicy getBottomNavPolicy() { return bottomNavPolicy; }
	@Override public boolean isFirstRun() { return firstRun; }
	@Override public Storage getStorage() { return storage; }
	/**
	 * Read from the session manager on every call rather than kept here.
	 */
	@Override public PocketApi getApi() { return apiSessionManager.getApi(); }
	@Override public AppMode getAppMode() { return AppMode.getMode(); }
	@Override public BackgroundSyncManager getBackgroundSync() { return backgroundSync; }
	@Override public ItemSessionTracker getSessionTracker() { return itemSessionTracker; }
	@Override public ItemTracker itemTracker() { return itemTracker; }
	/**
	 * Premium requires a signed-in user; without a session this gives false without reading the
	 * account status.
	 */
	@Override public boolean isPremium() { return UserSession.isLoggedIn() && UserSession.getAccountStatus().isPremium(); }
	/**
	 * Sync changes are blocked exactly while the device has no connected network.
	 */
	public boolean isSyncChangeBlocked() { return !isOnline(); }

	// ---- small app services

	/** Version data of the installed package and the legacy upgrade flags. */
	public static class BuildInfo {
		private final Context context;
		private final SharedPreferences prefs;

		BuildInfo(Context context) {
			this.context = context;
			this.prefs = context.getSharedPreferences("build_info", Context.MODE_PRIVATE);
		}

		static boolean isDebuggable(Context context) {
			// Tests the debuggable bit of the application flags; onCreate uses it to pick DEV or
			// PRODUCTION mode.
			return (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}

		public int getVersionCode() {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				return info.versionCode;
			} catch (Exception e) {
				// Any failure of the package lookup gives version code 0.
				return 0;
			}
		}

		/** The upgrade screen belongs to store builds. */
		public boolean isUpgradeScreenEnabled() {
			return !AppMode.isAnyBeta();
		}

		public boolean isSortFixApplied() {
			return prefs.getBoolean("sort_fix_applied", false);
		}

		/** Marks the legacy upgrade done, so it runs once per install. */
		public void applyLegacyUpgrade(boolean userLoggedIn) {
			// Sets both flags whatever userLoggedIn is; isSortFixApplied reads the first of them.
			prefs.edit().putBoolean("sort_fix_applied", true).putBoolean("legacy_upgraded", true).apply();
		}

		/** The crash and update service id; this build is not registered with that service. */
		public String getHockeyAppId() {
			return null;
		}
	}

	/** Opens the premium purchase flow. */
	public static class Premium {
		public void openPremium(Context context, String source) {
			PremiumPurchaseFlowActivity.start(context, 0, source, false);
		}
	}

	/** Names of the social services the user has signed in to, and sponsored content the user hid. */
	public static class SocialAccounts {
		private final SharedPreferences prefs;

		SocialAccounts(Context context) {
			this.prefs = context.getSharedPreferences("social_accounts", Context.MODE_PRIVATE);
		}

		public boolean containsValue(String name) {
			// With nothing stored yet, the empty default set gives false.
			return prefs.getStringSet("accounts", new HashSet<>()).contains(name);
		}

		public void addValue(String name) {
			// The stored set is copied before it is changed, since a set returned by
			// SharedPreferences must not be modified in place.
			Set<String> names = new HashSet<>(prefs.getStringSet("accounts", new HashSet<>()));
			names.add(name);
			prefs.edit().putStringSet("accounts", names).apply();
		}

		/** A service that failed with the stored sign-in needs a new sign-in. */
		public void onServiceError(String name) {
			Set<String> names = new HashSet<>(prefs.getStringSet("accounts", new HashSet<>()));
			// Removing a name that is not stored still writes the unchanged set.
			names.remove(name);
			prefs.edit().putStringSet("accounts", names).apply();
		}

		public void hide(Context context, String key) {
			// Stored as hidden_ plus the key, so key ab becomes hidden_ab; the context argument is
			// not used.
			prefs.edit().putBoolean("hidden_" + key, true).apply();
		}

		public boolean isHidden(String key) {
			return prefs.getBoolean("hidden_" + key, false);
		}
	}

	/** Sends requests through a network client and names this device's user agent. */
	public static class Http {
		private final UserAgents userAgents = new UserAgents();

		public UserAgents getUserAgents() {
			return userAgents;
		}

		public NetworkClient.Response post(NetworkClient client, RequestBuilder request, NetworkClient.ResponseParser parser) throws Exception {
			// Passes straight through to the client; the client's exceptions reach the caller.
			return client.post(request, parser);
		}
	}

	/** Push notification state and whether this install is new. */
	public static class Services {
		private final App app;
		private final Notifications notifications;

		Services(App app) {
			this.app = app;
			this.notifications = new Notifications(app);
		}

		public Notifications getNotifications() {
			return notifications;
		}

		public boolean isFreshInstall() {
			// Reads the firstRun value taken at startup, so it stays true for the whole first
			// process, even after setFirstRunDone.
			return app.firstRun;
		}
	}

	public static class Notifications {
		private final Context context;

		Notifications(Context context) {
			this.context = context;
		}

		public boolean isEnabled() {
			// Asks the system whether the user allows notifications for this app.
			return android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
		}

		/** Registers this device for push messages again. */
		public void start(Context context) {
			PushRegistration.flagForReRegister(context, true);
		}
	}

	public static class UserAgents {
		public String getDevice() {
			String agent = System.getProperty("http.agent");
			// When the http.agent system property is unset, falls back to Android plus the OS
			// release string.
			return agent != null ? agent : "Android " + android.os.Build.VERSION.RELEASE;
		}
	}
}
