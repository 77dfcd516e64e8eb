/*
 * Lets the user change their account password. newInstance stores a UserMeta in the arguments.
 * onActivityCreated reads it back, binds the form fields and wires the save and reset-password
 * views. Pressing save runs submitPasswordChange, which checks the trimmed fields locally, shows a
 * progress dialog and sends the old and new passwords through UserSession's profile editor. The
 * savingDialog field doubles as an in-flight flag: showSavingDialog sets it, and success, error,
 * dismissal or cancellation clears it, so a second tap while saving does nothing. On success the
 * screen closes; on error an alert offers a help action.
 */
package com.garlelio.app.settings.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;
import com.garlelio.sdk.util.dialog.BaseDialogFragment3;
import com.garlelio.sdk.util.dialog.ProgressDialogFragment;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.LabelEditText;

/**
 * Screen for changing the account password.
 */
public class EditPasswordFragment extends BaseFragment {

    /**
     * Restored from the "userMeta" argument that newInstance writes.
     */
    protected UserMeta userMeta;
    /**
     * Non-null only while a save is in progress; submitPasswordChange returns at once while it is
     * set.
     */
    protected ProgressDialogFragment savingDialog;


    protected LabelEditText currentPasswordField;
    protected LabelEditText newPasswordField;
    protected EditText confirmPasswordField;
    protected RilButton saveButton;

    /**
     * The "userMeta" key used here must match the key read in onActivityCreated.
     */
    public static EditPasswordFragment newInstance(UserMeta userMeta) {
        EditPasswordFragment f = new EditPasswordFragment();
        Bundle args = new Bundle();
        args.putParcelable("userMeta", userMeta);
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userMeta = BundleArgs.getParcelable(getArguments(), "userMeta", UserMeta.class);

        saveButton = (RilButton) findViewInRoot(R.id.save);
        currentPasswordField = (LabelEditText) findViewInRoot(R.id.current_password);
        newPasswordField = (LabelEditText) findViewInRoot(R.id.new_password);
        confirmPasswordField = (EditText) findViewInRoot(R.id.confirm_password);

        // In dialog presentation the form gets fixed side padding of 50dp, converted to pixels,
        // plus the vertical form padding from resources.
        if (getShowsDialog()) {
            int padding = (int) getResources().getDimension(R.dimen.form_vertical_padding);
            int sidePadding = DensityUtils.dpToPx(50.0F);
            findViewInRoot(R.id.form_container).setPadding(sidePadding, padding, sidePadding, padding);
        }

        ToolbarUtil.setupToolbar(this);
        ToolbarUtil.setupToolbar(this);


        currentPasswordField.setTypeface(Typeface.DEFAULT);
        newPasswordField.setTypeface(Typeface.DEFAULT);
        confirmPasswordField.setTypeface(Typeface.DEFAULT);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });

        // Posted so the keyboard request runs after the current layout pass, when the field is
        // attached.
        currentPasswordField.post(new Runnable() {
            @Override
            public void run() {
                ViewMargins.setKeyboardVisible(true, currentPasswordField);
            }
        });

        findViewInRoot(R.id.reset_password).setOnClickListener(v -> App.openUrl(getActivity(), "https://getpocket.com/forgot"));
    }

    /**
     * Checks run in this order: blank current password, then mismatch, then blank new password.
     * The first failure shows an error dialog and stops the save.
     */
    protected void submitPasswordChange() {
        if (savingDialog != null) return;

        if (currentPasswordField.getText().toString().trim().length() == 0) {
            BaseDialogFragment.newInstance(R.string.dg_error_t, R.string.dg_must_enter_old_password)
                    .showIn((ActivityHost) getActivity());
            return;
        }

        // Mismatch is tested before emptiness, so if new and confirm are both blank they match,
        // and the blank-new-password message is shown instead. Both sides are trimmed, so "abc"
        // and "abc " count as equal.
        if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
            BaseDialogFragment.newInstance(R.string.dg_error_t, R.string.dg_passwords_do_not_match)
                    .showIn((ActivityHost) getActivity());
            return;
        }

        if (newPasswordField.getText().toString().trim().length() == 0) {
            BaseDialogFragment.newInstance(R.string.dg_error_t, R.string.dg_password_no_new)
                    .showIn((ActivityHost) getActivity());
            return;
        }

        showSavingDialog();

        // Both passwords are sent trimmed, so leading or trailing spaces typed by the user are not
        // part of what is sent.
        String newPassword = newPasswordField.getText().toString().trim();
        String oldPassword = currentPasswordField.getText().toString().trim();
        // Captured now, so the success callback uses the activity from submit time rather than
        // calling getActivity later.
        final ActivityHost activityContext = (ActivityHost) getActivity();
        UserSession.editProfile().setNewPassword(newPassword)
                .save(oldPassword, new UserSession.ProfileEditor.EditCallback() {
                    @Override
                    public void onSuccess() {
                        dismissSavingDialog();
                        Toast.makeText(activityContext, activityContext.getString(R.string.ts_changes_saved), Toast.LENGTH_LONG).show();
                        dismissFragment();
                    }

                    @Override
                    public void onError(final ErrorReport error, final int errorCode) {
                        dismissSavingDialog();
                        // The fragment may have lost its context by the time the save fails. In
                        // that case no alert is built, though the progress dialog is still
                        // dismissed.
                        if (getContext() == null) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.dg_error_t)
                                .setMessage(error.getMessageOrEmpty())
                                .setNegativeButton(R.string.ac_get_help, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Error code 106 opens the same password-reset page as the
                                        // reset_password view. Any other code starts the help flow
                                        // with the error report.
                                        if (errorCode == 106 ) {
                                            App.openUrl(getActivity(), "https://getpocket.com/forgot");
                                        } else {
                                            HelpLauncher.launch(4, error, getActivity());
                                        }
                                    }
                                })
                                .setNeutralButton(R.string.ac_ok, null);

                        builder.show();
                    }
                });
    }


    /**
     * The dismiss listener keeps savingDialog in step with the dialog itself. A plain dismissal
     * clears the field, and a cancellation goes through dismissSavingDialog.
     */
    protected void showSavingDialog() {
        savingDialog = ProgressDialogFragment.newInstance(R.string.dg_saving_changes, null, true);
        savingDialog.showIn((ActivityHost) getActivity());
        savingDialog.setDismissListener(new BaseDialogFragment3.DismissListener() {
            @Override
            public void onDismissed(BaseDialogFragment3 dialog) {
                savingDialog = null;
            }

            @Override
            public void onCancelled(BaseDialogFragment3 dialog) {
                dismissSavingDialog();
            }
        });
    }


    /**
     * The null check makes a repeat call a no-op. For example, the field is already null when
     * onDismissed fires after this method cleared it.
     */
    protected void dismissSavingDialog() {
        if (savingDialog != null) {
            savingDialog.dismiss();
            savingDialog = null;
        }
    }


    public static FragmentLauncher.PresentationMode getPresentation(Activity context) {
        // Shown as a dialog on large screens, as a full activity otherwise.
        if (DensityUtils.isTablet(context)) {
            return FragmentLauncher.PresentationMode.DIALOG;
        } else {
            return FragmentLauncher.PresentationMode.ACTIVITY;
        }
    }

    @Override
    public String getFragmentTitle() {
        // Returns a fixed identifier string, not a localized title.
        return "edit_password";
    }
}
