/*
 * Log-in and sign-up screen in one fragment class, with the mode taken from a boolean argument.
 * setupViews shows the fields for that mode and wires the mode switch and the Google and Firefox
 * buttons. For email and password, requestAuth checks the passwords, then runs a BundleSignIn flow
 * whose end is reported to AuthFragment's callback. The Google and Firefox flows end in
 * flowListener instead, which closes the progress and then either signs in or shows an error.
 * Every successful path ends in onSignedIn, which starts the user lifecycles through App and asks
 * LoginActivity to open home.
 */
package com.garlelio.app.auth;

import android.os.Bundle;
import android.view.View;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.auth.signin.BundleSignIn;
import com.garlelio.app.auth.signin.FirefoxSignIn;
import com.garlelio.app.auth.signin.PlayServicesSignIn;
import com.garlelio.app.auth.signin.SignInFlow;
import com.garlelio.app.auth.signin.google.GoogleClient;
import com.garlelio.sdk.api.request.LoginTask;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.auth.AuthFragment;
import com.garlelio.sdk.util.dialog.ErrorReportDialog;

/**
 * The log-in and sign-up forms on AuthFragment. Email and password go through BundleSignIn; the
 * left button signs in with Google, the second link with Firefox; the first link switches between
 * logging in and signing up.
 */
public class LoginFragment extends AuthFragment {

	private static final String ARG_EXISTING = "existing";
	private static final String SOURCE = "login";

	/**
	 * End handler shared by the Google and Firefox flows. The progress is dismissed first; the
	 * rest is skipped when the activity is gone or finishing, so no dialog or navigation reaches a
	 * dead activity.
	 */
	private final SignInFlow.FlowListener flowListener = new SignInFlow.FlowListener() {
		@Override public void onStarted() {}

		@Override public void onFlowBegin(SignInFlow flow) {}

		@Override public void onFlowEnd(SignInFlow flow, LoginTask request, boolean success) {
			dismissProgress();
			if (getActivity() == null || getActivity().isFinishing()) return;
			if (success) {
				onSignedIn();
			} else {
				// With no request there is no error to report, and the dialog gets null.
				ErrorReportDialog.newInstance(3, request != null ? request.getError() : null).showIn((ActivityHost) getActivity());
			}
		}
	};

	private PlayServicesSignIn googleSignIn;

	public static LoginFragment newInstance(boolean existingUser) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_EXISTING, existingUser);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean isExistingUser() {
		// Missing arguments, or a missing value, count as an existing user, so a fragment built
		// without newInstance shows the log-in form.
		return getArguments() == null || getArguments().getBoolean(ARG_EXISTING, true);
	}

	@Override
	public String getFragmentTitle() {
		return isExistingUser() ? "login" : "signup";
	}

	@Override
	protected int getTitleRes() {
		return isExistingUser() ? R.string.login_title : R.string.signup_title;
	}

	@Override
	protected int getProgressMessageRes() {
		return isExistingUser() ? R.string.dg_logging_in : R.string.dg_signing_up;
	}

	@Override
	protected boolean hasPasswordConfirm() {
		return !isExistingUser();
	}

	@Override
	protected void setupViews() {
		boolean existing = isExistingUser();
		// Logging in takes a username or email; signing up takes an email.
		usernameField.setVisibility(existing ? View.VISIBLE : View.GONE);
		emailField.setVisibility(existing ? View.GONE : View.VISIBLE);
		passwordConfirmField.setVisibility(View.GONE);
		emailConfirmField.setVisibility(View.GONE);
		rightButton.setText(existing ? R.string.login_title : R.string.signup_title);

		textLink.setText(existing ? R.string.login_switch_to_signup : R.string.login_switch_to_login);
		// Replaces itself with a new fragment in the opposite mode; what was typed is not carried
		// over.
		textLink.setOnClickListener(v -> ((ActivityHost) getActivity()).setContentFragment(newInstance(!existing)));

		leftButton.setText(R.string.login_with_google);
		leftButton.setOnClickListener(v -> signInWithGoogle());

		textLink2.setText(R.string.ac_login_with_firefox);
		textLink2.setOnClickListener(v -> signInWithFirefox());
	}

	@Override
	protected boolean requestAuth(int id, ApiTask.TaskCallback callback) {
		// A sign-up whose two passwords differ is refused before anything is sent.
		if (!isExistingUser() && !password.equals(passwordConfirm)) {
			ErrorReportDialog.newInstance(3, new ErrorReport(-1, getString(R.string.dg_passwords_do_not_match))).showIn((ActivityHost) getActivity());
			return false;
		}
		Bundle args = new Bundle();
		// In log-in mode the username field is sent. In sign-up mode the email doubles as the
		// username.
		BundleSignIn.putUsername(args, isExistingUser() ? username : email);
		BundleSignIn.putEmail(args, email);
		BundleSignIn.putPassword(args, password);
		// The outcome goes back through AuthFragment, which closes the progress and shows errors.
		BundleSignIn flow = new BundleSignIn(getActivity(), new SignInFlow.FlowListener() {
			@Override public void onStarted() {}

			@Override public void onFlowBegin(SignInFlow flow) {}

			@Override public void onFlowEnd(SignInFlow flow, LoginTask request, boolean success) {
				callback.onComplete(request, success);
			}
		}, SOURCE).setArgs(args);
		// Anything but EXISTING_USER signs up.
		flow.setUserType(isExistingUser() ? LoginTask.SignInMode.EXISTING_USER : null);
		flow.start();
		return true;
	}

	@Override
	protected void onSuccess(ApiTask request) {
		onSignedIn();
	}

	private void signInWithGoogle() {
		// When Play services are unavailable, an error dialog is shown and no Google flow starts.
		if (!PlayServicesSignIn.isPlayServicesAvailable(getActivity(), true)) {
			ErrorReportDialog.newInstance(3, new ErrorReport(-1, getString(R.string.login_play_services_missing))).showIn((ActivityHost) getActivity());
			return;
		}
		googleSignIn = new PlayServicesSignIn(getActivity(), new PlayServicesSignIn.SignInListener() {
			@Override public void onError(GoogleClient.ErrorType errorType) {
				dismissProgress();
			}

			@Override public boolean isStillActive() {
				// Reports whether the fragment is still attached to its activity.
				return isAdded();
			}

			@Override public void onStarted() {
				showProgress();
			}

			@Override public void onFlowBegin(SignInFlow flow) {}

			@Override public void onFlowEnd(SignInFlow flow, LoginTask request, boolean success) {
				// Forwards to the shared handler, so Google sign-in ends the same way as Firefox.
				flowListener.onFlowEnd(flow, request, success);
			}
		}, SOURCE);
		googleSignIn.setUserType(isExistingUser() ? LoginTask.SignInMode.EXISTING_USER : null);
		googleSignIn.start();
	}

	private void signInWithFirefox() {
		// The flow receives the fragment's root view, cast to ViewGroup, together with the shared
		// end handler.
		FirefoxSignIn flow = new FirefoxSignIn((ActivityHost) getActivity(), (android.view.ViewGroup) getView(), flowListener, SOURCE);
		flow.setUserType(isExistingUser() ? LoginTask.SignInMode.EXISTING_USER : null);
		flow.start();
	}

	/** The session is in place: start the user's lifecycle and go on to the launcher. */
	private void onSignedIn() {
		// The casts assume the hosting activity is a LoginActivity, and the user lifecycles are
		// started before home opens.
		App.from(getActivity()).onLoggedIn();
		((LoginActivity) getActivity()).openHome();
	}
}
