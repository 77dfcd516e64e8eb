package com.garlelio.sdk.prefs;

import android.content.pm.ActivityInfo;
import android.os.Build;

import com.garlelio.app.App;
import com.garlelio.app.AppMode;
import com.garlelio.sdk.debug.Log2;
import com.garlelio.sdk.util.storage.StorageVolume;
import com.garlelio.util.android.AndroidVersion;
import com.garlelio.util.android.DensityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Registry of every stored preference, each held as a static descriptor with a key, a default and
 * a scope. The stored key string, not the field name, is what identifies the data, so changing a
 * key leaves the old value behind unless it is copied across as migratePrefsOnUpgrade does.
 * Defaults built from runtime calls (App.getInteger, Build.MANUFACTURER, DensityUtils.isTablet,
 * AndroidVersion.isModern, AppMode) are computed once, when this class is first initialized, and
 * keep that value for the rest of the process.
 */
public class ApiPreferences {


    /**
     * (int) pocket sqllite database version
     */
    public static final IntPref database = new IntPref("pktdbi", PrefScope.APP);


    /**
     * (int) experimental config form
     */
    public static final IntPref dcfigForm = new IntPref("dcfig_form", 0, PrefScope.APP);

    /**
     * (String) guid for anonymous identification
     */
    public static final StringPref guid = new StringPref("guid", PrefScope.APP);



    /**
     * (boolean) whether the user's credentials are invalid, or have not yet been set.
     */
    public static final BooleanPref invalidCred = new BooleanPref("invalidcred", false, PrefScope.APP);

    /**
     * (boolean) whether the user's account is an old account that needs to be updated on the next auth
     */
    public static final BooleanPref oldAmzky = new BooleanPref("oldamzky", false, PrefScope.USER);

    /**
     * (String) the grand slam user of this device
     */
    public static final StringPref gsovUser = new StringPref("gsovuser", null, PrefScope.USER);

    /**
     * (boolean) user tried to clear a google account from the device prefs, but
     * failed, so google login cannot be used
     */
    public static final BooleanPref clearGacct = new BooleanPref("cleargacct", PrefScope.APP);

    /**
     * (boolean) should the app auto enable grand slam on the device
     */
    public static final BooleanPref gsAutoEnable = new BooleanPref("gsautoenable", true, PrefScope.APP);


    /**
     * (boolean) whether the user is a new user
     */
    public static final BooleanPref isNewUser = new BooleanPref("isNewUser", PrefScope.USER);

    /**
     * (String) encoded map of feature flags
     */
    public static final StringPref featureFlags = new StringPref("s_feature_flags", PrefScope.USER);

    /**
     * (string) the most recently retrieved List Counts counts. Null if no counts retrieved.
     */
    public static final StringPref listCounts = new StringPref("list_counts", PrefScope.USER);

    /**
     * (boolean) whether to open the best view for an item in the list when tapped on it
     */
    public static final BooleanPref autoOpenBestView = new BooleanPref("autoOpenBestView", true, PrefScope.USER);

    /**
     * (boolean) whether to auto download items
     */
    public static final BooleanPref downloadAuto = new BooleanPref("downloadAuto", true, PrefScope.USER);

    /**
     * (boolean) whether to download the text-only version of items
     */
    public static final BooleanPref downloadText = new BooleanPref("downloadText", true, PrefScope.USER);

    /**
     * (boolean) whether to download the web version of items
     */
    public static final BooleanPref downloadWeb = new BooleanPref("downloadWeb", true, PrefScope.USER);

    /**
     * (boolean) whether to enable automatic sync
     */
    public static final BooleanPref autoSync = new BooleanPref("autoSync", true, PrefScope.USER);

    /**
     * (int) mode to define sort order of list items
     */
    public static final IntPref queueSort = new IntPref("queueSort", 0, PrefScope.USER);

    /**
     * (boolean) whether to exclude tagged articles from unread list
     */
    public static final BooleanPref excludeTagged = new BooleanPref("excludeTagged", false, PrefScope.USER);

    /**
     * (boolean) whether to show list counts
     */
    public static final BooleanPref listCountsEnabled = new BooleanPref("listCounts", true, PrefScope.USER);

    /**
     * (boolean) list counts option
     */
    public static final BooleanPref listCountsTegi = new BooleanPref("listCounts_tegi", false, PrefScope.USER);

    /**
     * (boolean) whether to show counts on the Tags screen
     */
    public static final BooleanPref listCountsInTags = new BooleanPref("listCounts_in_t", false, PrefScope.USER);

    /**
     * (boolean) whether to show counts on the History screen
     */
    public static final BooleanPref listCountsInHistory = new BooleanPref("listCounts_in_h", false, PrefScope.USER);

    /**
     * (boolean) whether to only perform auto downloads on wifi
     */
    public static final BooleanPref autoOnlyWifi = new BooleanPref("autoOnlyWifi", true, PrefScope.USER);

    /**
     * (boolean) whether to use a mobile user agent
     */
    public static final BooleanPref userAgentMobile = new BooleanPref("userAgentMobile", false, PrefScope.USER);

    /**
     * (useragent String) The mobile user agent
     */
    public static final StringPref uaMobile = new StringPref("uamobile", PrefScope.APP);

    /**
     * (useragent String) The desktop user agent
     */
    public static final StringPref uaDesktop = new StringPref("uadesktop", PrefScope.APP);

    /**
     * (int) current background sync type value
     */
    public static final IntPref backgroundSyncing = new IntPref("backgroundSyncingValue", 2, PrefScope.USER);

    /**
     * (String) cached Firebase cloud messaging token.
     */
    public static final StringPref fcm = new StringPref("fcm", PrefScope.USER);

    /**
     * (Boolean) whether to scroll article by volume.
     */
    public static final BooleanPref scrollByVolume = new BooleanPref("scrollByVolume", PrefScope.USER);



    /**
     * (boolean) SD card upgrade flag
     */
    public static final BooleanPref useSdCardUpgrade = new BooleanPref("useSdCardUpgrade", false, PrefScope.USER);

    /**
     * (boolean) whether the storage in use is emulated storage
     */
    public static final BooleanPref storageTypeEmu = new BooleanPref("storagetype_emu", false, PrefScope.USER);

    /**
     * (StorageType) Type of the storage that is currently in use.
     * Null if not configured yet.
     */
    public static final EnumPref<StorageVolume.StorageType> storageType = new EnumPref<>(StorageVolume.StorageType.class, "storagetype", PrefScope.APP);

    /**
     * (String) root storage path, to be combined with relative directory + file names
     * to determine the absolute path of any saved file.
     */
    public static final StringPref rStoragePath = new StringPref("rstoragepath", PrefScope.APP);

    /**
     * (boolean) whether SD card storage has been set up
     */
    public static final BooleanPref sdCardSetup = new BooleanPref("sdCardSetup", PrefScope.USER);

    /**
     * (long) the cache limit
     */
    public static final LongPref cacheLimit = new LongPref("cacheLimit", PrefScope.USER);

    /**
     * (long) temporary cache limit
     */
    public static final LongPref cacheLimitTemp = new LongPref("cacheLimitTemp", PrefScope.USER);

    /**
     * (int) preference for mode that determines order of cache list
     */
    public static final IntPref cacheSort = new IntPref("cacheSort", 0, PrefScope.USER);

    /**
     * (int) temporary preference for mode that determines order of cache list
     */
    public static final IntPref cacheSortTemp = new IntPref("cacheSortTemp", 0, PrefScope.USER);

    /**
     * (long) how much data is used in the cache
     */
    public static final LongPref cacheUsed = new LongPref("cacheUsed", PrefScope.USER);

    /**
     * (long) db size in bytes
     */
    public static final LongPref dbSize = new LongPref("dbSize", PrefScope.USER);

    /**
     * (int) progress of the migration of assets
     */
    public static final IntPref assetMigration = new IntPref("assetMigration", 0, PrefScope.USER);

    /**
     * (String) ids used by the asset migration
     *
     * @see #assetMigration
     */
    public static final StringPref assetMigrationIds = new StringPref("assetMigrationIdS", PrefScope.USER);

    /**
     * (boolean) lock flag for cache download jobs
     */
    public static final BooleanPref cacheDLock = new BooleanPref("cacheDLock", PrefScope.USER);
    /**
     * (boolean) whether this is the first load of the app
     */
    public static final BooleanPref firstLoad = new BooleanPref("firstLoad", true, PrefScope.APP);


    /**
     * (boolean) has fixed the 6000 upgrade
     */
    public static final BooleanPref fixed6000Upgrade = new BooleanPref("fixed6000Upgrade", false, PrefScope.APP);


    /**
     * (int) The previous version number.
     */
    public static final IntPref previousAppVersion = new IntPref("previousAppVersion", PrefScope.APP);

    /**
     * (boolean) first login flag. It starts as true and is kept in APP scope, unlike
     * firstSyncComplete, which is USER scope.
     */
    public static final BooleanPref firstLogin = new BooleanPref("firstLogin", true, PrefScope.APP);

    /**
     * (int) Screen rotation last used.
     */
    public static final IntPref orientation = new IntPref("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR, PrefScope.APP);

    /**
     * (long) unix timestamp in milliseconds of when the app (activity) was last paused.
     */
    public static final LongPref whenLastPaused = new LongPref("whenLastPaused", PrefScope.APP);

    /**
     * (long) unix timestamp in milliseconds of when the session was last ended
     */
    public static final LongPref whenLastSessionEnded = new LongPref("whenLastSessionEnded", PrefScope.APP);

    /**
     * (int) unique id counter
     */
    public static final IntPref uniqueId = new IntPref("unique_id", 10000, PrefScope.USER);

    /**
     * (long) since value of the user's full list
     */
    public static final LongPref since = new LongPref("since", PrefScope.USER);

    /**
     * (long) since value of the user's mobile list
     */
    public static final LongPref sinceM = new LongPref("since_m", PrefScope.USER);

    /**
     * (int) value to increment on the filepath
     */
    public static final IntPref pathInc = new IntPref("path_inc", 1, PrefScope.APP);

    /**
     * (long) date on which new items were last gotten
     */
    public static final LongPref lastNewGet = new LongPref("lastNewGet", PrefScope.USER);

    /**
     * (int) the level of syncs with server that are pending.
     */
    public static final IntPref syncQueriesPendingLevel = new IntPref("syncQueriesPendingLevel", 0, PrefScope.USER);

    /**
     * (boolean) whether to allow a fix on the next launch.
     */
    public static final BooleanPref allowLaunchFix = new BooleanPref("allowLaunchFix", true, PrefScope.APP);

    /**
     * (int) A/B for new account email
     */
    public static final IntPref abTestNewAccountEmail = new IntPref("abTestNewAccountEmail", PrefScope.APP);


    /***************** Articles  *****************************/


    public static final BooleanPref pien = new BooleanPref("pien", PrefScope.USER);

    /**
     * (int) type of view to show for articles by default
     */
    public static final IntPref readerViewType = new IntPref("readerViewType", 1, PrefScope.USER);

    /**
     * (int) size of font when viewing articles
     */
    public static final IntPref articleFontSize = new IntPref("articleFontSize2", App.getInteger(com.owen.AgainPro.R.integer.article_default_font_size), PrefScope.USER);

    /**
     * (boolean) whether to view articles with a serif font
     */
    public static final BooleanPref articleSerif = new BooleanPref("articleSerif", true, PrefScope.USER);

    /**
     * (boolean) whether to view articles with justified text
     */
    public static final BooleanPref articleJustify = new BooleanPref("articleJustify", PrefScope.USER);

    /**
     * (float) factor to apply to the speed of tts
     */
    public static final FloatPref articleTtsSpeed = new FloatPref("articleTTSSpeed", 1f, PrefScope.USER);

    /**
     * (float) factor to apply to the pitch of tts
     */
    public static final FloatPref articleTtsPitch = new FloatPref("articleTTSPitch", 1f, PrefScope.USER);

    /**
     * (String) TTS Locale country of the last locale used.
     */
    public static final StringPref articleTtsCountry = new StringPref("articleTTSCountry", PrefScope.USER);

    /**
     * (String) TTS language of the last locale used.
     */
    public static final StringPref articleTtsLanguage = new StringPref("articleTTSLanguage", PrefScope.USER);

    /**
     * (String) TTS variant of the last locale used.
     */
    public static final StringPref articleTtsVariant = new StringPref("articleTTSVariant", PrefScope.USER);

    /**
     * (String) TTS Voice last used.
     */
    public static final StringPref articleTtsVoice = new StringPref("articleTTSVoice", PrefScope.USER);

    /**
     * (boolean) if true, auto archive articles in listen
     */
    public static final BooleanPref articleTtsAutoArchive = new BooleanPref("articleTTSAutoArchive", true, PrefScope.USER);

    /**
     * (boolean) if true, user was warned about using a network voice.
     */
    public static final BooleanPref articleTtsWarnedNetVoice = new BooleanPref("articleTTSWarnedNetVoice", PrefScope.USER);

    /**
     * (boolean) if true, listen plays audio automatically
     */
    public static final BooleanPref articleTtsAutoPlay = new BooleanPref("articleTTSautoPlay", true, PrefScope.USER);

    /**
     * (int) type of theme to show
     */
    public static final IntPref appTheme = new IntPref("appTheme", 0, PrefScope.USER);

    /**
     * old pref just used for upgrade.
     */
    public static final BooleanPref appThemeDark = new BooleanPref("appThemeDark", PrefScope.USER);

    /**
     * (boolean) If the black theme is enabled. Defaults to on for Samsung devices.
     */
    public static final BooleanPref appThemeUseBlack = new BooleanPref("appThemeUseBlack", org.apache.commons.lang3.StringUtils.containsIgnoreCase(Build.MANUFACTURER, "Samsung"), PrefScope.USER);

    /**
     * (boolean) whether to make pages flip
     */
    public static final BooleanPref pageFlipping = new BooleanPref("pageFlipping", true, PrefScope.USER);

    /**
     * (boolean) whether to auto toggle full screen mode when scrolling
     */
    public static final BooleanPref autoFullscreen = new BooleanPref("autoFullscreen", true, PrefScope.USER);

    /**
     * (String) the package name of tts engine to use in Listen
     */
    public static final StringPref ttsEngine = new StringPref("ttsEngine", PrefScope.USER);

    /**
     * (String) a string list of tts engines that are known.
     */
    public static final StringPref ttsEnginesKnown = new StringPref("ttsEnginesKnown", PrefScope.APP);


    /**************** List Display *******************************/

    /**
     * (int) Current mode with which list items are displayed
     */
    public static final IntPref listMode = new IntPref("listMode", !DensityUtils.isTablet() ? 1 : 0, PrefScope.USER);

    /**
     * (boolean) whether the bulk edit tutorial has been seen.
     */
    public static final BooleanPref hasSeenBulkEditTutorial = new BooleanPref("hasSeenBulkEditTutorial", PrefScope.APP);

    /**
     * (set of strings) impressions in the list
     */
    public static final StringSetPref listImpr = new StringSetPref("list_impr", PrefScope.USER);

    /**
     * (long) session of the last list impression
     */
    public static final LongPref listImprSession = new LongPref("list_impr_sess", PrefScope.USER);

    /**
     * (String) os build key - identifies a signature for the device build.
     */
    public static final StringPref osBuildKey = new StringPref("osBuildKey", PrefScope.APP);

    /**
     * (String) pending custom subscription
     */
    public static final StringPref pendingCustomSubscription = new StringPref("pendingCustomSubscription", PrefScope.USER);

    /**
     * (boolean) whether fetching has been done
     */
    public static final BooleanPref hasFetched = new BooleanPref("hasFetched", PrefScope.USER);



    /**
     * (String) stored user credentials
     */
    @Deprecated
    public static final StringPref legacyPassword = new StringPref("password", PrefScope.USER);

    /**
     * (String) stored user credentials
     */
    @Deprecated
    public static final StringPref legacyUsername = new StringPref("username", PrefScope.USER);



    /**
     * (boolean) whether to prompt for the password
     */
    public static final BooleanPref promptPass = new BooleanPref("promptpass", false, PrefScope.USER);

    /**
     * (String) hash value of list the user was viewing previously
     */
    public static final StringPref scrollbarHash = new StringPref("scrollbarHash", PrefScope.USER);

    /**
     * (boolean) a google reconnect is pending: the next manual sign in reconnects first
     */
    public static final BooleanPref GOOGLE_RECONNECT = new BooleanPref("googleconnected", false, PrefScope.USER);

    /**
     * (String) the google account name
     */
    public static final StringPref googleAccount = new StringPref("googleaccount", null, PrefScope.USER);


    /**
     * (long) the unix timestamp in milliseconds of the user's birthdate
     */
    @Deprecated
    public static final LongPref legacyUserBirth = new LongPref("userbirth", PrefScope.USER);

    /**
     * (String) the user's uid
     */
    @Deprecated
    public static final StringPref legacyUid = new StringPref("uid", PrefScope.USER);

    /**
     * (int) the user's follower id
     */
    @Deprecated
    public static final IntPref legacyFid = new IntPref("fid", PrefScope.USER);

    /**
     * (String) the user's social profile
     */
    @Deprecated
    public static final StringPref legacySocialProfile = new StringPref("usr_social_profile", PrefScope.USER);

    /**
     * (boolean) whether the user has set an avatar
     */
    @Deprecated
    public static final BooleanPref legacyUserHasSetAvatar = new BooleanPref("userHasSetAvatar", PrefScope.USER);


    /**
     * (String) temporary push registration id
     */
    public static final StringPref c2dmTempId = new StringPref("c2dmTempId", PrefScope.USER);


    /**
     * (int) selected method of sending reports
     */
    public static final IntPref logMethod = new IntPref("logmethod", 0, PrefScope.USER);

    /**
     * (String) user's pending gift data
     */
    public static final StringPref pendingGift = new StringPref("pending_gift", PrefScope.USER);

    /**
     * (String) user meta data
     */
    public static final StringPref userMeta = new StringPref("user_meta", PrefScope.USER);



    /**
     * (boolean) whether the first chunk of fetching is complete
     */
    public static final BooleanPref firstChunkComplete = new BooleanPref("firstChunkComplete", PrefScope.USER);

    /**
     * (int) size of first chunk of fetching
     */
    public static final IntPref firstChunkSize = new IntPref("firstChunkSize", PrefScope.USER);

    /**
     * (int) current fetch chunk size
     */
    public static final IntPref fetchChunkSize = new IntPref("fetchChunkSize", PrefScope.USER);

    /**
     * (int) number of fetches done
     */
    public static final IntPref fetchChunksDone = new IntPref("fetchChunksDone", PrefScope.USER);

    /**
     * (int) number of items to be fetched
     */
    public static final IntPref fetchTotalItems = new IntPref("fetchTotalItems", PrefScope.USER);

    /**
     * (int) number of fetches expected
     */
    public static final IntPref fetchTotalChunks = new IntPref("fetchTotalChunks", PrefScope.USER);

    /**
     * (long) start time in ms of first fetch
     */
    public static final LongPref fetchStartTime = new LongPref("fetchStartTime", PrefScope.USER);

    /**
     * (boolean) does fetching need to be started?
     */
    public static final BooleanPref needsToStartFetching = new BooleanPref("needsToStartFetching", PrefScope.USER);

    /**
     * has a chunk been received
     */
    public static final BooleanPref fetchChunkReceived = new BooleanPref("fetchChunkReceived", false, PrefScope.USER);

    /**
     * (int) current fetch progress
     */
    public static final IntPref fetchProgress = new IntPref("fetchProgress", PrefScope.USER);

    /**
     * Has the first sync been performed since logging in to the device.
     */
    public static final BooleanPref firstSyncComplete = new BooleanPref("firstSyncComplete", PrefScope.USER);


    /**
     * (boolean) whether the app was upgraded to pocket
     */
    public static final BooleanPref upgradedToPocket = new BooleanPref("upgradedToPocket", PrefScope.APP);


    /**
     * (boolean) has the cache been set up for a large list.
     */
    public static final BooleanPref setupCacheForLargeList = new BooleanPref("setupCacheForLargeList", PrefScope.USER);

    /**
     * (String) build version
     */
    public static final StringPref buildVersion = new StringPref("bv", PrefScope.APP);



    /**
     * (boolean) whether a sync for sharing has been done
     */
    public static final BooleanPref hasSyncedForSharing = new BooleanPref("hasSyncedForSharing", PrefScope.USER);

    /**
     * (boolean) whether a sync for tweets has been done
     */
    public static final BooleanPref hasSyncedForTweets = new BooleanPref("hasSyncedForTweets", PrefScope.USER);

    /**
     * (boolean) whether a sync for extended attributions has been done
     */
    public static final BooleanPref hasSyncedForExtendedAttributions = new BooleanPref("hasSyncedForExtendedAttributions", PrefScope.USER);

    /**
     * (boolean) whether the get params have been initialized
     */
    public static final BooleanPref initdGetParams = new BooleanPref("initdGetParams", PrefScope.USER);

    /**
     * (boolean) whether a sync for rediscovery has been done
     */
    public static final BooleanPref hasSyncedForRediscovery = new BooleanPref("hasSyncedForRediscovery", PrefScope.USER);

    /**
     * (boolean) whether to force the account on the next get
     */
    public static final BooleanPref forceAccountOnGet = new BooleanPref("forceAccountOnGet", PrefScope.USER);



    /**
     * (boolean) show the flow for the update
     */
    public static final BooleanPref showUpdateFlow = new BooleanPref("showUpdateFlow", PrefScope.APP);

    /**
     * (long) the current session ID.
     */
    public static final LongPref sid = new LongPref("sid", PrefScope.APP);


    /**
     * (boolean) whether to re-register for push messages
     */
    public static final BooleanPref reregisterC2DM = new BooleanPref("reregisterC2DM", PrefScope.USER);

    /**
     * (int) last used url hash for clip.
     */
    public static final IntPref lastClipUrlHash = new IntPref("lastClipUrlHash", PrefScope.USER);

    /**
     * (boolean) whether to enable the setting that allows locking the screen rotation
     */
    public static final BooleanPref enableRotationLock = new BooleanPref("enableRotationLock", !AndroidVersion.isModern() || !DensityUtils.isTablet(), PrefScope.USER);



    /***********  Misc app scope *************/

    /**
     * (int) Pixels for the short side of the screen.
     */
    public static final IntPref screenWidthShort = new IntPref("screenWidthShort", PrefScope.APP);

    /**
     * (int) Pixels for the long side of the screen.
     */
    public static final IntPref screenWidthLong = new IntPref("screenWidthLong", PrefScope.APP);

    /**
     * (String) a/b test data.
     */
    public static final StringPref abTests = new StringPref("abTests", PrefScope.APP);



    /**
     * (boolean) preview a/b test flag.
     */
    public static final BooleanPref pvabFlag = new BooleanPref("pvab_", false, PrefScope.APP);


    /**
     * (boolean) whether to show the updated screen.
     */
    public static final BooleanPref showUpdatedScreen = new BooleanPref("showUpdatedScreen", PrefScope.APP);



    /**
     * (boolean) if should show the beta intro screen on next open.
     */
    public static final BooleanPref showBetaIntroScreen = new BooleanPref("showBetaIntroScreen", AppMode.isPublicBeta(), PrefScope.USER);




    /**
     * (boolean) whether to reset the uid.
     */
    public static final BooleanPref resetUID = new BooleanPref("resetUID", PrefScope.USER);

    /**
     * (int) photo editor status.
     */
    public static final IntPref photoEditorStatus = new IntPref("photoEditorStatus", PrefScope.USER);


    /**
     * (String) sound to play for notifications.
     */
    public static final StringPref notifySound = new StringPref("notifySound", null, PrefScope.USER);

    /**
     * (boolean) whether to show notification lights.
     */
    public static final BooleanPref notifyLights = new BooleanPref("notifyLights", true, PrefScope.USER);


    /**
     * (boolean) whether the user has been prompted for first name / last name.
     */
    public static final BooleanPref hasPromptedForName = new BooleanPref("hasPromptedForName", PrefScope.USER);

    /**
     * (boolean) whether to add the "add this page" overlay.
     */
    public static final BooleanPref addOverlay = new BooleanPref("add_overlay", true, PrefScope.USER);

    /**
     * (boolean) whether to include pp callout in add overlay
     */
    public static final BooleanPref addOverlayPp = new BooleanPref("add_overlay_pp", PrefScope.USER);

    /**
     * (int) last login rule check.
     */
    public static final IntPref lastLoginRuleCheck = new IntPref("lastLoginRuleCheck", PrefScope.USER);

    /**
     * (long) unix timestamp in milliseconds, or 0 if not set.
     */
    public static final LongPref toValue = new LongPref("to_", 0L, PrefScope.USER);

    /**
     * (boolean) user message flag.
     */
    public static final BooleanPref umsgFlag = new BooleanPref("umsg_", false, PrefScope.USER);


    /**
     * (int) the increment integer for the avatar file.
     */
    public static final IntPref avatarFileInc = new IntPref("avatar_file_inc_", 1, PrefScope.USER);


    /**
     * (String) avatar fallback data.
     */
    public static final StringPref avatarFallbackData = new StringPref("avsfbd", null, PrefScope.USER);


    /**
     * (String) how the last share was done.
     */
    public static final StringPref lastShareVia = new StringPref("lastShareVia", PrefScope.USER);


    /**
     * (String) how the last article share was done.
     */
    public static final StringPref lastShareArticleVia = new StringPref("lastShareArticleVia", PrefScope.USER);

    /**
     * (Boolean) whether the avatar editor has been prompted.
     */
    public static final BooleanPref hasPromptAvatarEditor = new BooleanPref("hasPromptAvatarEditor", false, PrefScope.USER);

    /**
     * (boolean) whether auto complete has been prompted
     */
    public static final BooleanPref hasPromptAutoComplete = new BooleanPref("hasPromptAutoCompl", false, PrefScope.USER);

    /**
     * (Boolean) Tracks if the write a review screen has been shown.
     */
    public static final BooleanPref hasWawr = new BooleanPref("wawr", false, PrefScope.USER);

    /**
     * (Boolean) if we have noted an unconfirmed user email
     */
    public static final BooleanPref hasNotedUnconfirmedEmail = new BooleanPref("hasNotedUnconfirmedEmail_", PrefScope.USER);

    /**
     * (int) guided tour value.
     */
    public static final IntPref gsffCss = new IntPref("gsffcss", PrefScope.USER);


    /**
     * (int) guided tour view count
     */
    public static final IntPref gsfEvc = new IntPref("gsfevc_", PrefScope.USER);


    /**
     * (boolean) if the user has viewed any item in reader yet.
     */
    public static final BooleanPref gsfHasVisitedReader = new BooleanPref("gsf_has_visited_reader", false, PrefScope.USER);


    /**
     * (int) total saves of the user
     */
    public static final IntPref saves = new IntPref("saves", PrefScope.USER);


    /**
     * (int) total saves of any type for the user.
     */
    public static final IntPref savesAny = new IntPref("savesAny", PrefScope.USER);

    /**
     * (int) status of the archive intro
     */
    public static final IntPref archiveIntroStatus = new IntPref("archive_intro_status", 0, PrefScope.USER);

    /**
     * (boolean) whether the reader guide for articles was shown
     */
    public static final BooleanPref readerGuideArticle = new BooleanPref("reader_guide_article", PrefScope.USER);

    /**
     * (boolean) whether the reader guide for web was shown
     */
    public static final BooleanPref readerGuideWeb = new BooleanPref("reader_guide_web", PrefScope.USER);

    /**
     * (boolean) whether the reader guide for actions was shown
     */
    public static final BooleanPref readerGuideActions = new BooleanPref("reader_guide_actions", PrefScope.USER);

    /**
     * (boolean) has the zoom tip toast been shown yet
     */
    public static final BooleanPref webviewZoomTipToast = new BooleanPref("webview_disabled_zoom_tip_toast", PrefScope.USER);

    /**
     * (String) the dump of the crash data to parse
     */
    public static final StringPref sendParseCrash = new StringPref("send_parse_crash", null, PrefScope.USER);


    /**
     * (String) the dump of the response to parse
     */
    public static final StringPref sendParseResponse = new StringPref("send_parse_response", null, PrefScope.USER);

    /**
     * (String) the dump of the request to parse
     */
    public static final StringPref sendParseRequest = new StringPref("send_parse_request", null, PrefScope.USER);



    /**
     * (String) user's first name.
     */
    @Deprecated
    public static final StringPref legacyFirstName = new StringPref("firstName", PrefScope.USER);


    /**
     * (String) user's last name
     */
    @Deprecated
    public static final StringPref legacyLastName = new StringPref("lastName", PrefScope.USER);


    /**
     * (String) user email
     */
    @Deprecated
    public static final StringPref legacyEmail = new StringPref("email", PrefScope.USER);


    /**
     * (boolean) has the user ever completed the web sign up
     */
    @Deprecated
    public static final BooleanPref legacyHasWebLogin = new BooleanPref("has_web_login", PrefScope.USER);


    /**
     * (int) status of user highlights
     */
    @Deprecated
    public static final IntPref legacyHighlightsStatus = new IntPref("highlights_status", PrefScope.USER);


    /**
     * (String) user email aliases
     */
    @Deprecated
    public static final StringPref legacyEmailAliases = new StringPref("emailAliases", PrefScope.USER);


    /**
     * (int) users premium status
     */
    @Deprecated
    public static final IntPref legacyPremiumStatus = new IntPref("premium_status", 0, PrefScope.USER);


    /**
     * (boolean) is the user trial premium
     */
    @Deprecated
    public static final BooleanPref legacyPremiumTrial = new BooleanPref("premium_trial", false, PrefScope.USER);

    /**
     * (String) user's groups.
     */
    public static final StringPref groups = new StringPref("groups", null, PrefScope.USER);

    /**
     * (String) user's linked social accounts.
     */
    public static final StringPref socialAccounts = new StringPref("social_accs", null, PrefScope.USER);



    /**
     * (String) rfri data.
     */
    public static final StringPref rfri = new StringPref("rfri", null, PrefScope.USER);



    /**
     * (string json) attribution types we can use.
     */
    public static final StringPref attributionTypes = new StringPref("attribution_types", null, PrefScope.USER);

    /**
     * (string json) account activation data.
     */
    public static final StringPref ppActivation = new StringPref("ppactivation", null, PrefScope.USER);


    /**
     * (String) rffrgp value.
     */
    public static final StringPref rffrgp = new StringPref("rffrgp", PrefScope.APP);



    /**
     * (long) unix timestamp in milliseconds of the last app heartbeat
     */
    public static final LongPref lastHeartbeat = new LongPref("lastHb", PrefScope.APP);

    /**
     * (long) unix timestamp in milliseconds of the first app launch
     */
    public static final LongPref firstAppTime = new LongPref("firstAppTime", PrefScope.APP);

    /**
     * (long) heartbeat uptime.
     */
    public static final LongPref heartbeatUpTime = new LongPref("hbUpTime", PrefScope.APP);
    /**
     * (long) unix timestamp of when a user first signed into the app.
     */
    public static final LongPref firstSigninTime = new LongPref("firstSigninTime", PrefScope.APP);

    /**
     * (long) unix timestamp of when a user last signed into the app.
     */
    public static final LongPref signinTime = new LongPref("signinTime", PrefScope.APP);

    /**
     * (Boolean) whether the user has saved a tweet attribution
     */
    public static final BooleanPref hasSavedTweetAttr = new BooleanPref("hassavedtweetattr", PrefScope.USER);


    /**
     * Guided tour flag for cards in the reader
     */
    public static final BooleanPref gsfCardsReader = new BooleanPref("gsf_cards_reader", PrefScope.USER);

    /**
     * (int) maximum number of api actions
     */
    public static final IntPref apiMaxActions = new IntPref("api_max_actions", 30, PrefScope.APP);


    /**
     * (long) timestamp of last feed pull
     */
    public static final LongPref lastFeedRefresh = new LongPref("last_feed_refresh", 0L, PrefScope.USER);

    /**
     * (set of strings) impressions in the feed
     */
    public static final StringSetPref feedImpr = new StringSetPref("feed_impr2", PrefScope.USER);

    /**
     * (long) session of the last feed impression
     */
    public static final LongPref feedImprSession = new LongPref("feed_impr_sess", PrefScope.USER);

    /**
     * (set of strings) impressions in the globe
     */
    public static final StringSetPref globeImpr = new StringSetPref("globe_impr2", PrefScope.USER);

    /**
     * (long) session of the last globe impression
     */
    public static final LongPref globeImprSession = new LongPref("globe_impr_sess", PrefScope.USER);

    /**
     * (boolean) if the user has viewed the feed
     */
    public static final BooleanPref viewedFeed = new BooleanPref("viewed_feed", PrefScope.USER);

    /**
     * (boolean) if the user has viewed find and follow
     */
    public static final BooleanPref viewedFindFollow = new BooleanPref("viewed_find_follow", PrefScope.USER);

    /**
     * (boolean) if the user dismissed the profile intro
     */
    public static final BooleanPref dismissedProfileIntro = new BooleanPref("dismissed_profile_intro", PrefScope.USER);

    /**
     * (boolean) if the user dismissed the feed intro
     */
    public static final BooleanPref dismissedFeedIntro = new BooleanPref("dismissed_feed_intro", PrefScope.USER);

    /**
     * (boolean) whether to show the feed tooltip
     */
    public static final BooleanPref showFeedTooltip = new BooleanPref("show_feed_tooltip", PrefScope.USER);

    /**
     * (boolean) whether to show the recommend tooltip
     */
    public static final BooleanPref showRecTooltip = new BooleanPref("show_rec_tooltip", PrefScope.USER);

    /**
     * (boolean) whether to show the dialog after recommending
     */
    public static final BooleanPref showAfterRecDialog = new BooleanPref("show_after_rec_dialog", PrefScope.USER);

    /**
     * (int) reader recommendation value
     */
    public static final IntPref readerRecTpct = new IntPref("reader_rec_tpct", PrefScope.USER);

    /**
     * (boolean) whether the feed shows a badge
     */
    public static final BooleanPref feedBadge = new BooleanPref("feed_badge", PrefScope.USER);

    /**
     * (boolean) whether the feed is stale
     */
    public static final BooleanPref feedStale = new BooleanPref("feed_stale", PrefScope.USER);

    public static final BooleanPref saUpPr = new BooleanPref("sa_up_pr", false, PrefScope.USER);

    public static final BooleanPref saUpCard = new BooleanPref("sa_up_card", false, PrefScope.USER);

    /**
     * (boolean) if there are notifications that are not synced
     */
    public static final BooleanPref hasUnsyncedNotifications = new BooleanPref("has_unsynced_notifications", PrefScope.USER);

    /**
     * (boolean) if there are unread notifications
     */
    public static final BooleanPref hasUnreadNotifications = new BooleanPref("has_unread_notifications", PrefScope.USER);



    /******** app-wide time helper values ********/

    /**
     * (boolean) if the initialization has been done for time helper.
     */
    public static final BooleanPref timeHelperInit = new BooleanPref("time_helper_init", PrefScope.APP);

    /**
     * (long) difference between system time and server time.
     */
    public static final LongPref timeHelperDiff = new LongPref("time_helper_diff", PrefScope.APP);


    /**
     * (long) offset calculated.
     */
    public static final LongPref timeHelperOffset = new LongPref("time_helper_offset", PrefScope.APP);


    /**
     * (long) old offset.
     */
    public static final LongPref timeHelperOldOffset = new LongPref("time_helper_old_offset", PrefScope.APP);


    /**
     * (boolean) has the user loaded the pocket notifications list
     */
    public static final BooleanPref pktnotLoad = new BooleanPref("pktnot_load", PrefScope.USER);


    /**
     * (set of strings) keys that have been acted upon.
     */
    public static final StringSetPref pktnotAct = new StringSetPref("pktnot_act", new HashSet<>(), PrefScope.USER);

    /**
     * (set of strings) keys that have been delivered.
     */
    public static final StringSetPref pktnotDelivered = new StringSetPref("pktnot_delv", new HashSet<>(), PrefScope.USER);

    /**
     * (long) the since value for pocket notifications.
     */
    public static final LongPref pktnotSince = new LongPref("pktnot_since", PrefScope.USER);

    /**
     * (set of strings) notification ids used in impressions.
     */
    public static final StringSetPref pktnotImprId = new StringSetPref("pktnot_impr_id", PrefScope.USER);

    /**
     * (long) session of the last impression for notifications
     */
    public static final LongPref pktnotImprSession = new LongPref("pktnot_impr_sess", PrefScope.USER);

    /**
     * (boolean) if the user has imported their contacts.
     */
    public static final BooleanPref contactsImported = new BooleanPref("contacts_imported", PrefScope.USER);


    /**
     * (set of strings) save actions in the current session.
     */
    public static final StringSetPref spSessionActions = new StringSetPref("sp_session_actions", new HashSet<>(), PrefScope.USER);

    /**
     * (long) the current session id
     */
    public static final LongPref spSessionId = new LongPref("sp_session_id", PrefScope.USER);



    /**
     * (int) the current count of items for the widget
     */
    public static final IntPref unreadCount = new IntPref("unread_count", PrefScope.USER);

    /**
     * (boolean) does the user have any widgets with the count active.
     */
    public static final BooleanPref widgetCountActive = new BooleanPref("widget_count_active", PrefScope.USER);


    /**
     * (String) Sponsored card placement. JSON array string.
     */
    public static final StringPref spocPlacement = new StringPref("spoc_placement", "[]", PrefScope.USER);


    /**
     * (boolean) if the user has seen the introlisten tooltip.
     */
    public static final BooleanPref introlisten = new BooleanPref("introlisten", PrefScope.USER);


    /**
     * (boolean) introlisten voice tooltip flag.
     */
    public static final BooleanPref introlistenVoices = new BooleanPref("introlisten_voices", true, PrefScope.USER);


    /**
     * (boolean) if the user has seen the highlight tooltip.
     */
    public static final BooleanPref introHighlight = new BooleanPref("intr_hl", PrefScope.USER);


    /**
     * (String) the item session data
     */
    public static final StringPref itemSession = new StringPref("item_sess", "{}", PrefScope.USER);


    /************** App level experiment configurations ****************/

    /**
     * (boolean) dev config value.
     */
    public static final BooleanPref dcfigQa = new BooleanPref("dcfig_qa", false, PrefScope.APP);
    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigEmptyLists = new BooleanPref("dcfig_empty_lists", false, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigListOnePage = new BooleanPref("dcfig_list_one_page", false, PrefScope.APP);
    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigReaderLoad = new BooleanPref("dcfig_reader_load", false, PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigDisFont = new BooleanPref("dcfig_dis_font", false, PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigNoFollowing = new BooleanPref("dcfig_no_following", false, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigFreqrule = new BooleanPref("dcfig_freqrule", true, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigExpirqrule = new BooleanPref("dcfig_expirqrule", true, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigAgerule = new BooleanPref("dcfig_agerule", false, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigLgAct = new BooleanPref("dcfig_lg_act", AppMode.isDev(), PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigPs = new IntPref("dcfig_ps", 0, PrefScope.USER);


    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigSaction = new IntPref("dcfig_saction", 2, PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigA = new IntPref("dcfig_a", 2, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigAtp = new IntPref("dcfig_atp", PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final StringPref dcfigDevice = new StringPref("dcfig_device", PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigImpressShow = new BooleanPref("dcfig_impressshow", PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigAdfree = new BooleanPref("dcfig_adfree", false, PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigQsa2 = new BooleanPref("dcfig_qsa2", PrefScope.APP);
    /**
     * @see #dcfigQsa2
     */
    public static final IntPref dcfigQsaV = new IntPref("dcfig_qsa_v", PrefScope.APP);



    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigClanm = new IntPref("dcfig_clanm", PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigFauxia = new BooleanPref("dcfig_fauxia", PrefScope.APP);

    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigTtr = new IntPref("dcfig_ttr", PrefScope.APP);
    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigListCounts = new IntPref("dcfig_list_counts", PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigNavups = new IntPref("dcfig_navups", PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final BooleanPref dcfigListCountsFs = new BooleanPref("dcfig_list_counts_fs", PrefScope.APP);


    /**
     * @see #dcfigQa
     */
    public static final IntPref dcfigNotch = new IntPref("dcfig_notch", PrefScope.APP);



    /** Listen plays without sound (muted), keeping its place. */
    public static final BooleanPref TTS_MUTED = new BooleanPref("articleTTSMuted", PrefScope.USER);

    /** JSON list of the last searches, newest first. */
    public static final StringPref recentSearches = new StringPref("recent_searches", PrefScope.USER);

    /** Whether the list counts bar may be offered at all. */
    public static final BooleanPref LIST_COUNTS_AVAILABLE = new BooleanPref("listCounts_available", true, PrefScope.APP);

    /** Whether the hint about list counts is shown, once, and whether the user closed it. */
    public static final BooleanPref LIST_COUNTS_HINT_ENABLED = new BooleanPref("listCounts_hint", true, PrefScope.APP);
    public static final BooleanPref LIST_COUNTS_HINT_SHOWN = new BooleanPref("listCounts_hint_shown", PrefScope.USER);
    public static final BooleanPref LIST_COUNTS_HINT_DISMISSED = new BooleanPref("listCounts_hint_dismissed", PrefScope.USER);

    /** Dev builds: 1 turns the feature flags on whatever the server says. */
    public static final IntPref FEATURE_FLAGS_MODE = new IntPref("feature_flags_mode", PrefScope.DEV);

    /** Dev builds: the premium state UserFeatures reports, 1 premium, 2 not, 0 the account's own. Nothing in the app sets it. */
    public static final IntPref DEV_PREMIUM_OVERRIDE = new IntPref("dev_premium_override", PrefScope.DEV);

    /** Which Google sign-in the app uses. */
    public static final StringPref GOOGLE_AUTH_VERSION = new StringPref("google_auth_version", PrefScope.APP);

    /** Heartbeat times, in milliseconds: the subscription check, and the last time the app was active, seen and saved to. */
    public static final LongPref HEARTBEAT_SUBSCRIPTION = new LongPref("hbSubscription", PrefScope.USER);
    public static final LongPref LAST_ACTIVE = new LongPref("hbLastActive", PrefScope.USER);
    public static final LongPref LAST_SEEN = new LongPref("hbLastSeen", PrefScope.USER);
    public static final LongPref LAST_SAVED = new LongPref("hbLastSaved", PrefScope.USER);

    /** Share targets of old versions, read once by the upgrade and removed. */
    public static final StringPref LAST_SHARED = new StringPref("lastShared", PrefScope.USER);
    public static final StringPref MOST_SHARED = new StringPref("mostShared", PrefScope.USER);

    /** Order of the Listen playlist, as the list sort values. */
    public static final IntPref PLAYLIST_SORT = new IntPref("playlist_sort", PrefScope.USER);

    /** A full refresh of the list was asked for and is still to run. */
    public static final BooleanPref REFRESH_REQUESTED = new BooleanPref("refreshRequested", PrefScope.USER);

    public static final BooleanPref SHOW_SOCIAL_ACTIONS_INTRO = new BooleanPref("show_social_actions_intro", true, PrefScope.USER);
    public static final BooleanPref SHOW_WALKTHROUGH = new BooleanPref("showWalkthrough", PrefScope.APP);

    /** Whether the upgrade has recorded how the app was installed. */
    public static final BooleanPref INSTALL_STATE_SET = new BooleanPref("install_state_set", PrefScope.APP);

    /** The list order of old versions, "newest" or "oldest". */
    public static final IntPref DEFAULT_LIST_ORDER = new IntPref("defaultListOrder", PrefScope.USER);

    public static final StringPref DATA_VERSION = new StringPref("data_version", PrefScope.APP);
    public static final BooleanPref INSTANT_READER_ENABLED = new BooleanPref("instant_reader_enabled", true, PrefScope.APP);
    public static final BooleanPref LOGGED_OUT_DEFAULT = new BooleanPref("logged_out_default", PrefScope.APP);
    public static final BooleanPref LEGACY_TOGGLE = new BooleanPref("legacy_toggle", PrefScope.USER);
    public static final IntPref LEGACY_TOGGLE_VALUE = new IntPref("legacy_toggle_value", PrefScope.USER);

    /** Steps of the upgrade, recorded once done. */
    public static final BooleanPref V99_REMOVED_FIRST = new BooleanPref("v99_removed_1", PrefScope.USER);
    public static final BooleanPref V99_REMOVED_SECOND = new BooleanPref("v99_removed_2", PrefScope.USER);
    public static final BooleanPref V121_LOGGED_IN_FLAG = new BooleanPref("v121_logged_in", PrefScope.USER);
    public static final BooleanPref V182_RESET_FIRST = new BooleanPref("v182_reset_1", PrefScope.USER);
    public static final BooleanPref V182_RESET_SECOND = new BooleanPref("v182_reset_2", PrefScope.USER);
    public static final BooleanPref V182_RESET_THIRD = new BooleanPref("v182_reset_3", PrefScope.USER);
    public static final BooleanPref V182_RESET_FOURTH = new BooleanPref("v182_reset_4", PrefScope.USER);
    public static final BooleanPref V182_RESET_FIFTH = new BooleanPref("v182_reset_5", PrefScope.USER);
    public static final StringPref V555_OLD_VALUE = new StringPref("v555_old", PrefScope.USER);
    public static final StringPref V555_NEW_VALUE = new StringPref("v555_new", PrefScope.USER);
    public static final LongPref V575_TIME_ALL = new LongPref("v575_time_all", PrefScope.USER);
    public static final LongPref V575_TIME_USER = new LongPref("v575_time_user", PrefScope.USER);
    public static final LongPref V575_TIME_USER_EXTRA = new LongPref("v575_time_user_extra", PrefScope.USER);
    public static final LongPref V575_USER_TIMESTAMP = new LongPref("v575_user_timestamp", PrefScope.USER);
    public static final BooleanPref V1021_FLAG = new BooleanPref("v1021", PrefScope.USER);
    public static final BooleanPref V6_0_3_FLAG = new BooleanPref("v6_0_3", PrefScope.USER);
    public static final BooleanPref V6_2_6_FLAG = new BooleanPref("v6_2_6", PrefScope.USER);
    public static final BooleanPref V6_4_8_FLAG = new BooleanPref("v6_4_8", PrefScope.USER);
    public static final IntPref V6_5_0_LEVEL = new IntPref("v6_5_0_level", PrefScope.USER);
    public static final BooleanPref V6_6_1_FLAG = new BooleanPref("v6_6_1", PrefScope.USER);
    public static final BooleanPref V6_7_0_FLAG = new BooleanPref("v6_7_0", PrefScope.USER);

    /** Internal builds: forces the bottom navigation on (1) or off (2); 0 follows the policy. */
    public static final IntPref bottomNavOverride = new IntPref("bottom_nav_override", PrefScope.DEV);

    /** Internal builds: hides the follow counts of the user's own profile. */
    public static final BooleanPref hideFollowCount = new BooleanPref("hide_follow_count", PrefScope.DEV);

    /** Internal builds: the default the upgrade sets for internal users. */
    public static final IntPref INTERNAL_DEFAULT = new IntPref("internal_default", PrefScope.DEV);

    /** The signed-in user's access token; null while logged out. */
    public static final StringPref LOGIN_TOKEN = new StringPref("access_token", PrefScope.USER);

    /** Sponsored impressions already counted in the current session. */
    public static final StringSetPref SEEN_IMPRESSIONS = new StringSetPref("seen_impressions", new HashSet<String>(), PrefScope.USER);

    /** The session that {@link #SEEN_IMPRESSIONS} belongs to. */
    public static final LongPref IMPRESSIONS_SESSION = new LongPref("impressions_session", PrefScope.USER);

    public static final BooleanPref SOCIAL_ENABLED = new BooleanPref("social_enabled", true, PrefScope.USER);

    /** Internal builds: which server the API and the text API use (0 production, 1 beta, 2-4 the local stand-in at {@link #localApiServer}, the default). */
    public static final IntPref apiServer = new IntPref("api_server", 2, PrefScope.APP);

    public static final IntPref textApiServer = new IntPref("text_api_server", 2, PrefScope.APP);

    /** Address of the local stand-in of the server (stubs/apiserver) that the local choices use; -Dapiserver.url sets the default. */
    public static final StringPref localApiServer = new StringPref("local_api_server", System.getProperty("apiserver.url", "http://127.0.0.1:8787"), PrefScope.APP);

    /** JSON list of the friend ids kept by FriendSync. */
    public static final StringPref FRIENDS_CACHE = new StringPref("friends_cache", PrefScope.USER);

    /** JSON object of extended attribution sources, by id. */
    public static final StringPref extendedAttributionSources = new StringPref("ext_attribution_sources", PrefScope.USER);

    /** Forgets every pref of the user, as for a fresh start; app-wide prefs stay. */
    public static void reset() {
        // Removed key by key: clear() would tell the listeners a null key.
        android.content.SharedPreferences prefs = DataStore.prefs(PrefScope.USER);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) editor.remove(key);
        editor.commit();
    }

    /** The feature flags stored in featureFlags, each one read and written by its name. */
    public static final FlagGroup FEATURE_FLAGS = new FlagGroup();

    public static final class FlagGroup {
        public BasePref child(String name) {
            return new FlagPref(name);
        }
    }

    /** One feature flag: its key is the flag's name in the featureFlags JSON object. */
    public static class FlagPref extends BasePref {
        private FlagPref(String name) {
            super(name, featureFlags.scope);
        }

        public void set(boolean enabled) {
            com.fasterxml.jackson.databind.node.ObjectNode flags = com.garlelio.util.json.JsonComparator.parseObject(featureFlags.get());
            if (flags == null) flags = com.garlelio.util.json.JsonComparator.getObjectMapper().createObjectNode();
            flags.put(fullKey(), enabled);
            featureFlags.set(flags.toString());
        }
    }

    /** The API session's stored state: the device id that names its cookie store, and its state. */
    public static final SessionStore store = new SessionStore();

    public static final class SessionStore {
        private final StringPref deviceId = new StringPref("api_device_id", PrefScope.APP);
        private final IntPref state = new IntPref("api_session_state", PrefScope.APP);

        /** Made once for this install and kept. */
        public String getDeviceId() {
            String id = deviceId.get();
            if (id == null) {
                id = java.util.UUID.randomUUID().toString();
                deviceId.set(id);
            }
            return id;
        }

        public void setState(int value) {
            state.set(value);
        }
    }

    /**
     * Migrates old prefs to their current keys and removes prefs that are no longer used.
     */
    public static void migratePrefsOnUpgrade() {
        // Each renamed pref copies the value from its old key into the current pref, then removes
        // the old key. The DataStore.get calls are evaluated as arguments while the chain is
        // built, before apply(), so they read the stored values as they were before this
        // migration. The old boolean prefs are built with the current pref's default as their own
        // value, so both keys share one default. After the renames, obsolete keys are removed by
        // their raw key string and scope, since and orientation are cleared, and the fetch and
        // upgrade flags are set so the next run starts a fresh fetch and shows the update flow.
        DataStore.edit()

                .put(ApiPreferences.legacyUid, DataStore.get(new StringPref("userUID", PrefScope.USER)))
                .remove("userUID", PrefScope.USER)
                .put(ApiPreferences.downloadAuto, DataStore.get(new BooleanPref("downloadAutoPick", ApiPreferences.downloadAuto.value, PrefScope.USER)))
                .remove("downloadAutoPick", PrefScope.USER)
                .put(ApiPreferences.autoOnlyWifi, DataStore.get(new BooleanPref("autoOnlyOnWifi", ApiPreferences.autoOnlyWifi.value, PrefScope.USER)))
                .remove("autoOnlyOnWifi", PrefScope.USER)
                .put(ApiPreferences.userAgentMobile, DataStore.get(new BooleanPref("mobileAgent", ApiPreferences.userAgentMobile.value, PrefScope.USER)))
                .remove("mobileAgent", PrefScope.USER)

                .remove("articleImages", PrefScope.USER)
                .remove("leftyScrollbar", PrefScope.USER)
                .remove("sortReading", PrefScope.USER)
                .remove("sortCurrent", PrefScope.USER)
                .remove("sortRead", PrefScope.USER)
                .remove("sortRead", PrefScope.USER)
                .remove("list_size", PrefScope.USER)
                .remove("faviconFailedHostReset", PrefScope.USER)
                .remove("filterReading", PrefScope.USER)
                .remove("filterRead", PrefScope.USER)
                .remove("filterCurrent", PrefScope.USER)
                .remove("filterTagDir", PrefScope.USER)
                .remove("Time", PrefScope.USER)
                .remove("lastUpgradeTo", PrefScope.USER)
                .remove("lastUpdateScreenShownFor", PrefScope.USER)

                .remove(since)
                .remove(orientation)
                .put(ApiPreferences.hasFetched, false)
                .put(ApiPreferences.needsToStartFetching, true)
                .put(showUpdateFlow, true)
                .put(upgradedToPocket, true)

                .apply();

        // Logging runs only when Log2 is enabled; the migration has already been applied at this
        // point either way.
        if (Log2.enabled) {
            Log2.verbose("Upgrade", "prefs updated ");
        }
    }



    /**
     * Common part of every pref type: the base key, an optional suffix and the scope. Typed
     * subclasses add the default value and the DataStore accessors.
     */
    public static abstract class BasePref {
        /**
         * Base key as declared. fullKey() adds the suffix to it, if there is one.
         */
        private final String key;
        /**
         * Not final, and null means no suffix. It is set by withSuffix or withIntSuffix on this
         * same instance.
         */
        private String suffix;
        public final PrefScope scope;

        /**
         * The constructor is private, so only the pref classes nested in ApiPreferences can extend
         * BasePref.
         */
        private BasePref(String key, PrefScope scope) {
            this.key = key;
            this.scope = scope;
        }

        /**
         * Builds the key used for storage. For example, key "gsfevc_" with suffix "3" gives
         * "gsfevc_3"; with no suffix set, the key is returned unchanged.
         */
        public String fullKey() {
            if (suffix == null) {
                return key;
            } else {
                return key + suffix;
            }
        }

        /**
         * Changes this instance and returns it for chaining. The suffix then applies to every
         * later fullKey() call on the same object, including calls through the static field.
         * Passing null goes back to the bare key.
         */
        public BasePref withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        /**
         * Same as withSuffix, using the decimal form of the int. For example, 12 on
         * "avatar_file_inc_" gives "avatar_file_inc_12", and -1 gives "avatar_file_inc_-1". The
         * return type is BasePref, so a typed accessor such as getValue needs a cast after
         * chaining.
         */
        public BasePref withIntSuffix(int suffix) {
            this.suffix = String.valueOf(suffix);
            return this;
        }
    }

    /**
     * Int-valued pref, read and written through DataStore.
     */
    public static class IntPref extends BasePref {
        /**
         * The default given at declaration. The two-argument constructor uses 0.
         */
        public final int value;

        private IntPref(String key, int value, PrefScope scope) {
            super(key, scope);
            this.value = value;
        }

        /**
         * Default is 0.
         */
        private IntPref(String key, PrefScope scope) {
            this(key, 0, scope);
        }

        /**
         * Reads through DataStore on every call; nothing is cached in this class.
         */
        public int get() {
            return DataStore.get(this);
        }

        /**
         * Writes through DataStore.setInt, while the other pref types use DataStore.set.
         */
        public void set(int value) {
            DataStore.set(this, value);
        }

        /**
         * Reads the current value, then writes the sum in a second DataStore call. For example, a
         * stored 4 with addValue(3) writes 7, and a negative argument lowers the count. The sum
         * follows Java int overflow, so Integer.MAX_VALUE + 1 becomes Integer.MIN_VALUE.
         */
        public void addValue(int value) {
            DataStore.set(this, get() + value);
        }

        /**
         * The lambda ignores the change it receives and reads the stored value again. The
         * get() passed to startWith is evaluated once, when observeValue is called.
         */
        public io.reactivex.Observable<Integer> observeValue() {
            return DataStore.changes(this)
                    .map((ignored) -> get())
                    .startWith(get());
        }
    }

    /**
     * Long-valued pref. get and set implement PrefValue.
     */
    public static class LongPref extends BasePref implements PrefValue {
        /**
         * The default given at declaration. The two-argument constructor uses 0.
         */
        public final long value;

        private LongPref(String key, long value, PrefScope scope) {
            super(key, scope);
            this.value = value;
        }

        /**
         * Default is 0, widened from the int literal to long.
         */
        private LongPref(String key, PrefScope scope) {
            this(key, 0, scope);
        }

        @Override
        public long get() {
            return DataStore.get(this);
        }

        @Override
        public void set(long newValue) {
            DataStore.set(this, newValue);
        }
    }

    /**
     * Float-valued pref. This class holds only the key, scope and default and has no accessors of
     * its own.
     */
    public static class FloatPref extends BasePref {
        public final float value;

        private FloatPref(String key, float value, PrefScope scope) {
            super(key, scope);
            this.value = value;
        }
    }

    /**
     * Pref holding a set of strings.
     */
    public static class StringSetPref extends BasePref {
        /**
         * The default set. It is null from the two-argument constructor; some prefs (pktnotAct,
         * pktnotDelivered, spSessionActions) pass an empty HashSet instead.
         */
        public final Set<String> value;

        private StringSetPref(String key, Set<String> values, PrefScope scope) {
            super(key, scope);
            this.value = values;
        }

        /**
         * Default is null, not an empty set.
         */
        private StringSetPref(String key, PrefScope scope) {
            this(key, null, scope);
        }

        /**
         * Reads through DataStore on every call.
         */
        public Set<String> get() {
            return DataStore.get(this);
        }

        public void set(Set<String> value) {
            DataStore.set(this, value);
        }
    }

    /**
     * Boolean pref, read and written through DataStore.
     */
    public static class BooleanPref extends BasePref {
        /**
         * The default given at declaration. The two-argument constructor uses false.
         */
        public final boolean value;

        private BooleanPref(String key, boolean value, PrefScope scope) {
            super(key, scope);
            this.value = value;
        }

        /**
         * Default is false.
         */
        private BooleanPref(String key, PrefScope scope) {
            this(key, false, scope);
        }

        public boolean get() {
            return DataStore.get(this);
        }

        public void set(boolean value) {
            DataStore.set(this, value);
        }

        /** A pref of its own for each index, keyed by this key followed by the index. */
        public BooleanPref forIndex(int index) {
            return new BooleanPref(fullKey() + index, value, scope);
        }

        /**
         * Works like IntPref.observeValue: each change triggers a fresh read, and the get()
         * passed to startWith is read once, when this method is called.
         */
        public io.reactivex.Observable<Boolean> observeValue() {
            return DataStore.changes(this)
                    .map((ignored) -> get())
                    .startWith(get());
        }
    }

    /**
     * String-valued pref.
     */
    public static class StringPref extends BasePref {
        /**
         * The default given at declaration. It is null from the two-argument constructor; some
         * prefs use "[]" or "{}" so that JSON content has a non-null default.
         */
        public final String value;

        private StringPref(String key, String value, PrefScope scope) {
            super(key, scope);
            this.value = value;
        }

        /**
         * Default is null.
         */
        private StringPref(String key, PrefScope scope) {
            this(key, null, scope);
        }

        public String get() {
            return DataStore.get(this);
        }

        public void set(String value) {
            DataStore.set(this, value);
        }
    }

    /**
     * Pref holding an enum constant of type E.
     */
    public static class EnumPref<E extends Enum<E>> extends BasePref {
        /**
         * Kept because generics are erased at runtime, and Enum.valueOf in parseValue needs the
         * concrete class.
         */
        private final Class<E> type;
        public final E value;

        private EnumPref(Class<E> type, String key, E value, PrefScope scope) {
            super(key, scope);
            this.type = type;
            this.value = value;
        }

        /**
         * Default is null. storageType relies on this null to mean "not configured yet".
         */
        private EnumPref(Class<E> type, String key, PrefScope scope) {
            this(type, key, null, scope);
        }


        public E get() {
            return DataStore.get(this);
        }

        public void set(E value) {
            DataStore.set(this, value);
        }

        /**
         * Turns a stored constant name back into E. A null name returns null. Any other name must
         * match a constant exactly, case included, or Enum.valueOf throws
         * IllegalArgumentException.
         */
        public E parseValue(String valueName) {
            if (valueName == null) return null;
            return Enum.valueOf(type, valueName);
        }

    }



    /**
     * Scope attached to each pref. Every pref declared in this class uses USER or APP; none uses
     * DEV.
     */
    public enum PrefScope {
        USER,
        APP,
        DEV,
    }


}
