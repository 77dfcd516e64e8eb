/*
 * Holds fixed legacy events for the sign-up, login and password screens, grouped by page and by
 * auth flow, so callers send a shared instance.
 */
package com.garlelio.sdk.analytics.events;

import com.garlelio.sdk.analytics.events.LegacyEvents.LegacyEvent;

public class SignInAnalytics {

    /**
     * With one argument the string becomes the action, the category is null and the level is 1, so
     * this event reports "/" as its action.
     */
    public static final LegacyEvent ROOT = new LegacyEvent("/");
    /**
     * In the three-argument form the first string is stored as the category and the second as the
     * action. This event therefore carries category "click_whysignup", action "/learnmore" and
     * level 2.
     */
    public static final LegacyEvent CLICK_WHYSIGNUP = new LegacyEvent("click_whysignup", "/learnmore", 2);

    /**
     * The two-argument events use the same order: the first string is the category and the second
     * is the action, at level 1.
     */
    public static final LegacyEvent VIEW_WHATTOPOCKET = new LegacyEvent("view_whattopocket", "/learnmore");
    public static final LegacyEvent VIEW_GOESEVERYWHERE = new LegacyEvent("view_goeseverywhere", "/learnmore");
    public static final LegacyEvent VIEW_WORKSWITHAPPS = new LegacyEvent("view_workswithapps", "/learnmore");
    public static final LegacyEvent VIEW_EASYONEYES = new LegacyEvent("view_easyoneyes", "/learnmore");

    /**
     * Each of these clicks shares action "/" at level 2 and differs only by category.
     */
    public static final LegacyEvent CLICK_SIGNUP = new LegacyEvent("click_signup", "/", 2);
    public static final LegacyEvent CLICK_EMAIL_SIGNUP = new LegacyEvent("click_email_signup", "/", 2);
    public static final LegacyEvent CLICK_GOOGLE_SIGNUP = new LegacyEvent("click_google_signup", "/", 2);
    public static final LegacyEvent CLICK_LOGIN = new LegacyEvent("click_login", "/", 2);
    public static final LegacyEvent CLICK_EMAIL_LOGIN = new LegacyEvent("click_email_login", "/", 2);
    public static final LegacyEvent CLICK_GOOGLE_LOGIN = new LegacyEvent("click_google_login", "/", 2);
    public static final LegacyEvent CLICK_FIREFOX_LOGIN = new LegacyEvent("click_firefox_login", "/", 2);

    /**
     * A level 1 event with action "/signup". The three events below use the same action with their
     * own categories.
     */
    public static final LegacyEvent SIGNUP_PAGE = new LegacyEvent("/signup");
    public static final LegacyEvent CLICK_BACK = new LegacyEvent("click_back", "/signup", 2);
    public static final LegacyEvent FORM_SIGNUP_SUCCESS = new LegacyEvent("form_signup_success", "/signup", 3);
    public static final LegacyEvent FORM_SIGNUP_ERROR = new LegacyEvent("form_signup_error", "/signup", 3);

    /**
     * Outcome events sit at level 3 under action "/", with the category naming the result.
     */
    public static final LegacyEvent GOOGLE_SIGNUP_SUCCESS = new LegacyEvent("google_signup_success", "/", 3);
    public static final LegacyEvent GOOGLE_SIGNUP_ERROR = new LegacyEvent("google_signup_error", "/", 3);

    public static final LegacyEvent GOOGLE_ERROR_UNRECOVERABLE = new LegacyEvent("google_error_unrecoverable", "/", 3);
    public static final LegacyEvent GOOGLE_ERROR_RECOVERABLE = new LegacyEvent("google_error_recoverable", "/", 3);
    public static final LegacyEvent GOOGLE_ERROR_TEMPORARY = new LegacyEvent("google_error_temporary", "/", 3);

    /**
     * Level 4 events pair a step name such as auth_accepted or permissions_request, held as the
     * category, with an action naming the flow. The same category can therefore appear under both
     * google_login and google_signup.
     */
    public static final LegacyEvent AUTO_SIGNIN_YES = new LegacyEvent("auto_signin_yes", "google", 4);
    public static final LegacyEvent AUTH_ACCEPTED_GOOGLE_LOGIN = new LegacyEvent("auth_accepted", "google_login", 4);
    public static final LegacyEvent AUTH_DENIED_GOOGLE_LOGIN = new LegacyEvent("auth_denied", "google_login", 4);
    public static final LegacyEvent AUTH_ACCEPTED_GOOGLE_SIGNUP = new LegacyEvent("auth_accepted", "google_signup", 4);
    public static final LegacyEvent AUTH_DENIED_GOOGLE_SIGNUP = new LegacyEvent("auth_denied", "google_signup", 4);
    public static final LegacyEvent PERMISSIONS_REQUEST_GOOGLE_SIGNUP = new LegacyEvent("permissions_request", "google_signup", 4);
    public static final LegacyEvent PERMISSIONS_REQUEST_GOOGLE_LOGIN = new LegacyEvent("permissions_request", "google_login", 4);
    public static final LegacyEvent GOOGLE_LOGIN_STARTED = new LegacyEvent("signin_started", "google_login", 4);
    public static final LegacyEvent GOOGLE_SIGN_UP_STARTED = new LegacyEvent("signin_started", "google_signup", 4);
    public static final LegacyEvent GOOGLE_LOGIN_RECONNECT_FAILED = new LegacyEvent("reconnect_failed", "google_login", 4);
    public static final LegacyEvent GOOGLE_SIGN_UP_RECONNECT_FAILED = new LegacyEvent("reconnect_failed", "google_signup", 4);

    /**
     * These follow the same split: outcome events at level 3 under "/", and auth steps at level 4
     * under "firefox_login".
     */
    public static final LegacyEvent FIREFOX_LOGIN_SUCCESS = new LegacyEvent("firefox_login_success", "/", 3);
    public static final LegacyEvent FIREFOX_LOGIN_ERROR = new LegacyEvent("firefox_login_error", "/", 3);
    public static final LegacyEvent AUTH_ACCEPTED_FIREFOX_LOGIN = new LegacyEvent("auth_accepted", "firefox_login", 4);
    public static final LegacyEvent AUTH_DENIED_FIREFOX_LOGIN = new LegacyEvent("auth_denied", "firefox_login", 4);

    /**
     * A level 1 event with action "/password", followed by three level 3 outcomes under the same
     * action.
     */
    public static final LegacyEvent PASSWORD_PAGE = new LegacyEvent("/password");
    public static final LegacyEvent PASSWORD_SIGNUP_SUCCESS = new LegacyEvent("password_signup_success", "/password", 3);
    public static final LegacyEvent PASSWORD_SIGNUP_ERROR = new LegacyEvent("password_signup_error", "/password", 3);
    public static final LegacyEvent PASSWORD_SAVE_ERROR = new LegacyEvent("password_save_error", "/password", 3);
}
