/*
 * Base for sign-in style screens that share one layout. After the activity is created it looks up
 * the toolbars, buttons and fields, wires the right button to submit, runs the setupViews hook
 * and, if a subclass asks, adds watchers that reveal the confirmation fields. submit copies the
 * trimmed inputs, hands an id and callback to requestAuth and shows a progress dialog if a request
 * went out. The callback acts only while its id equals requestCounter, then routes to onSuccess or
 * onError.
 */
package com.garlelio.sdk.util.auth;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.api.request.ApiTask;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.dialog.ErrorReportDialog;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.android.appbar.AppBarStyle;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.appbar.ToolbarLayout;
import com.garlelio.util.android.view.LabelEditText;

import org.apache.commons.lang3.StringUtils;

public abstract class AuthFragment extends BaseFragment {

    /**
     * Id of the newest request; submit and onStop both advance it. Example: submit issues id 1,
     * onStop raises the counter to 2, and the late callback for id 1 compares 1 with 2 and is
     * ignored.
     */
    private int requestCounter = 0;

    protected ToolbarLayout toolbarLayout;
    protected StyledToolbar topToolbar;
    protected StyledToolbar bottomToolbar;
    protected RilButton rightButton;
    protected RilButton leftButton;
    protected LabelEditText usernameField;
    protected LabelEditText passwordField;
    protected LabelEditText passwordConfirmField;
    protected LabelEditText emailField;
    protected LabelEditText emailConfirmField;
    protected TextView textLink;
    protected TextView textLink2;
    protected TextWatcher passwordWatcher;
    protected TextWatcher emailWatcher;

    /**
     * Copies of the trimmed field texts, refreshed only by readInputs at the start of each submit,
     * so requestAuth can read them.
     */
    protected String username;
    protected String password;
    protected String passwordConfirm;
    protected String email;
    protected String emailConfirm;

    /**
     * Non-null while a request is shown as running; submit returns early in that state, and
     * dismissProgress and the dialog's dismiss listener set it back to null.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbarLayout = (ToolbarLayout) findViewInRoot(R.id.toolbar_layout);
        topToolbar = toolbarLayout.getTopToolbar();
        ToolbarUtil.setupToolbar(this);
        ToolbarUtil.setTitle(this, getTitleRes());
        // A title resource of 0 means the screen has no title, so the title area is hidden as
        // well.
        if (getTitleRes() == 0) {
            toolbarLayout.setTitleVisible(false, false);
        }
        topToolbar.setIsRainbowified(!isRainbowDisabled());
        topToolbar.setStyle(AppBarStyle.TOP);
        bottomToolbar = toolbarLayout.getBottomToolbar();
        bottomToolbar.setStyle(AppBarStyle.BOTTOM);
        leftButton = (RilButton) findViewInRoot(R.id.button_left);
        rightButton = (RilButton) findViewInRoot(R.id.button_right);
        usernameField = (LabelEditText) findViewInRoot(R.id.username);
        passwordField = (LabelEditText) findViewInRoot(R.id.password);
        passwordField.setTypeface(Typeface.DEFAULT);
        emailField = (LabelEditText) findViewInRoot(R.id.email);
        textLink = (TextView) findViewInRoot(R.id.text_link);
        textLink2 = (TextView) findViewInRoot(R.id.text_link2);
        passwordConfirmField = (LabelEditText) findViewInRoot(R.id.password_confirm);
        passwordConfirmField.setTypeface(Typeface.DEFAULT);
        emailConfirmField = (LabelEditText) findViewInRoot(R.id.email_confirm);

        rightButton.setIsBrightStyle(true);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Runs after every view field is assigned and before the email watcher captures its
        // baseline, so text a subclass puts in the email field here counts as the unchanged value.
        setupViews();

        // Confirmation fields are only shown once the related field has been changed.
        if (hasPasswordConfirm()) {
            passwordWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Whitespace-only input counts as empty: typing three spaces keeps the
                    // confirmation hidden.
                    if (passwordField.getText().toString().trim().length() > 0) {
                        passwordConfirmField.setVisibility(View.VISIBLE);
                    } else {
                        passwordConfirmField.setVisibility(View.GONE);
                    }
                }
            };
            passwordField.addTextChangedListener(passwordWatcher);
        }

        if (hasEmailConfirm()) {
            // Captured once, after setupViews; the confirmation appears when the text differs from
            // it and hides when the user types it back. Visibility only changes after an edit, so
            // until then it is whatever the layout or setupViews left.
            final String originalEmail = emailField.getText().toString();
            emailWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!emailField.getText().toString().trim().equals(originalEmail)) {
                        emailConfirmField.setVisibility(View.VISIBLE);
                    } else {
                        emailConfirmField.setVisibility(View.GONE);
                    }
                }
            };
            emailField.addTextChangedListener(emailWatcher);
        }
    }

    protected void setupViews() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_auth, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the dialog also clears progressDialog, so a submit after the fragment restarts
        // is not blocked.
        dismissProgress();
        // Advanced past every issued id, so responses still outstanding when the fragment
        // stops are dropped.
        requestCounter++;
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Subclasses return true to get the watcher that shows the password confirmation; the
     * confirmation fields are still looked up and read either way.
     */
    protected boolean hasPasswordConfirm() {
        return false;
    }

    protected boolean hasEmailConfirm() {
        return false;
    }

    protected void readInputs() {
        // defaultString turns a null into an empty string before trimming, so none of the five
        // strings ends up null.
        username = StringUtils.defaultString(usernameField.getText().toString()).trim();
        password = StringUtils.defaultString(passwordField.getText().toString()).trim();
        passwordConfirm = StringUtils.defaultString(passwordConfirmField.getText().toString()).trim();
        email = StringUtils.defaultString(emailField.getText().toString()).trim();
        emailConfirm = StringUtils.defaultString(emailConfirmField.getText().toString()).trim();
    }

    protected void submit() {
        // A dialog on screen means a request is pending, so repeated taps send nothing.
        if (this.progressDialog != null)
            return;

        readInputs();

        // Only the response of the latest request is handled.
        final int requestId = ++requestCounter;
        boolean requestSent = requestAuth(requestId, new ApiTask.TaskCallback() {
            @Override
            public void onComplete(ApiTask request, boolean success) {
                if (requestId == requestCounter) {
                    handleResponse(request);
                }
            }
        });
        // When requestAuth reports nothing was sent, no dialog is shown and the guard above lets
        // the user submit again.
        if (requestSent) {
            showProgress();
        }
    }

    protected void showProgress() {
        // Cancelable: pressing back cancels it and the cancel listener calls dismissProgress, but
        // the request keeps running, so its response is still handled unless a newer submit has
        // advanced the counter.
        progressDialog = ProgressDialog.show(getContext(), null, getAppString(getProgressMessageRes()), true, true);
        progressDialog.setOnDismissListener(dialog -> progressDialog = null);
        progressDialog.setOnCancelListener(dialog -> dismissProgress());
    }

    private void handleResponse(ApiTask request) {
        // Responses arriving with no activity or a finishing one are dropped before the dialog or
        // the result hooks are touched.
        if (getActivity() == null || getActivity().isFinishing()) return;
        dismissProgress();

        if (request.isSucceeded()) {
            onSuccess(request);
        } else {
            onError(request);
        }
    }

    protected void onError(ApiTask request) {
        // The activity is cast to ActivityHost, so a host activity that does not implement it
        // makes this throw ClassCastException.
        ErrorReportDialog
                .newInstance(3, request.getError())
                .showIn((ActivityHost) getActivity());
    }

    protected abstract int getTitleRes();

    protected abstract int getProgressMessageRes();

    /**
     * Receives the id submit assigned; returning true shows the progress dialog and blocks further
     * submits until it is dismissed.
     */
    protected abstract boolean requestAuth(int id, ApiTask.TaskCallback callback);

    /**
     * Called only for a succeeded response to the newest request, after the progress dialog has
     * been dismissed.
     */
    protected abstract void onSuccess(ApiTask request);

    /** Whether the top toolbar goes without the rainbow stripe; it has one unless a screen says otherwise. */
    protected boolean isRainbowDisabled() {
        return false;
    }
}
