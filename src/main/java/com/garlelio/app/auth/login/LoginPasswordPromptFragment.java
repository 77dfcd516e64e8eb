/*
 * Asks the signed-in user to add a password. The screen shows the current profile's avatar, name
 * and email and validates the password field. On continue it sends the password through
 * PasswordApi while a progress dialog is shown. On success, or on a failure that the task flags as
 * cannot-create-password, it clears promptPass, restarts the app and closes the host activity. Any
 * other failure re-enables the field and shows an error report. The fragment attaches only to
 * LoginPromptPasswordActivity, and analytics events mark the page view, the success and each
 * failure.
 */
package com.garlelio.app.auth.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.analytics.events.SignInAnalytics;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.api.request.PasswordApi;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.dialog.ErrorReportDialog;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.ValidatedEditText;

/**
 * @See LoginPromptPasswordActivity for details
 */
public class LoginPasswordPromptFragment extends BaseFragment {

	/**
	 * Built in onActivityCreated, once an activity exists. It is shown while a request runs and
	 * hidden again in the request callback.
	 */
	private ProgressDialog progressDialog;
	private ValidatedEditText passwordField;
	private ValidatedEditText.ValidationHandler validator;

	/**
	 * Tablets show the prompt as a dialog-styled activity; all other devices show it as a full
	 * activity.
	 */
	public static FragmentLauncher.PresentationMode getDisplayType(Activity src) {
		if (DensityUtils.isTablet(src)) {
			return FragmentLauncher.PresentationMode.ACTIVITY_DIALOG;
		} else {
			return FragmentLauncher.PresentationMode.ACTIVITY;
		}
	}

	public static LoginPasswordPromptFragment newInstance() {
		return new LoginPasswordPromptFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		// Checked before super.onAttach, so an unsupported host fails before any attachment
		// happens.
		if (!(activity instanceof LoginPromptPasswordActivity)) {
			throw new RuntimeException("unsupported activity");
		}
		super.onAttach(activity);
	}

	@Override
	public String getFragmentTitle() {
		// The fully qualified class name serves as the title.
		return getClass().getName();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false: the view is returned to the caller instead of being added to
		// container here.
		return inflater.inflate(R.layout.activity_login_password_prompt, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.dg_saving_password));
		((AvatarView) findViewInRoot(R.id.avatar)).setUser(UserSession.getProfile());
		((TextView) findViewInRoot(R.id.name)).setText(getString(R.string.login_hi, UserSession.getCurrentUser().getDisplayName()));
		((TextView) findViewInRoot(R.id.email)).setText(UserSession.getCurrentUser().getEmail());

		// The field is disabled while a request runs and is re-enabled only on a general failure.
		passwordField = (ValidatedEditText)findViewInRoot(R.id.password);
		passwordField.setTypeface(Typeface.DEFAULT);
		// Validation messages are shown in the view with id error.
		validator = new ValidatedEditText.ValidationHandler(this, R.id.error);
		validator.addField(R.id.password, true, null);

		findViewInRoot(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPassword();
			}
		});
		// Sent on every onActivityCreated, so recreating the activity counts another page view.
		SignInAnalytics.PASSWORD_PAGE.send();
	}

	/**
     * attempt to add a password
     */
	private void addPassword() {
		// An invalid password sends the signup-error event and returns before the field is
		// disabled or any request starts.
		if(!validator.validate()) {
            SignInAnalytics.PASSWORD_SIGNUP_ERROR.send();
            return;
        }

		// disable the views
        ViewMargins.setEnabled(false, passwordField);

		final String PASSWORD = passwordField.getText().toString();
		progressDialog.show();
		PasswordApi.create(PASSWORD, new ApiTask.TaskCallback() {
					@Override
					public void onComplete(ApiTask task, boolean succeeded) {
						// Hidden first, so the dialog is gone on every branch below.
						progressDialog.hide();
						if (succeeded) {
							// Clears promptPass, restarts the app, then finishes this activity.
							// showCantCreatePasswordDialog repeats these same three steps once the
							// user taps OK.
							DataStore.set(ApiPreferences.promptPass, false);
							ActivityHost.restartApp(getActivity());
							getActivity().finish();
                            SignInAnalytics.PASSWORD_SIGNUP_SUCCESS.send();
						} else {
                            // The callback is typed for any ApiTask, so the cannot-create check
                            // needs this instanceof guard. Any other task falls to the general
                            // error branch.
                            if (task instanceof PasswordApi && ((PasswordApi) task).isCannotCreatePassword()) {
                                showCantCreatePasswordDialog();
                            } else {
                                // Re-enabling the field lets the user edit the password and retry.
                                ViewMargins.setEnabled(true, passwordField);
                                ErrorReportDialog.newInstance(0, task.getError()).showIn((ActivityHost) getActivity());
                                SignInAnalytics.PASSWORD_SIGNUP_ERROR.send();
                            }
						}
					}

                    private void showCantCreatePasswordDialog() {
                        // This case sends the save-error event, not the signup-error event used by
                        // the other failures.
                        SignInAnalytics.PASSWORD_SAVE_ERROR.send();
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.login_cant_create_password_t)
                                .setMessage(R.string.login_cant_create_password_m)
                                .setPositiveButton(R.string.ac_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                DataStore.set(ApiPreferences.promptPass, false);
                                                ActivityHost.restartApp(getActivity());
                                                getActivity().finish();
                                            }
                                        })
                                .show();
                    }
                })
				.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this fragment from FragmentLauncher after the base teardown.
		FragmentLauncher.unregister(this);
	}
}
