/*
 * Presents an account-editing form for the signed-in user, prefilled from the UserMeta passed in
 * its arguments and from UserSession, and saves only the fields whose trimmed text differs from
 * the stored value. openWithFreshMeta fetches current metadata first, then opens the form as a
 * dialog on tablets or as a separate activity otherwise. onActivityCreated binds the views, fills
 * them, wires the watchers and click listeners, and finally calls setUpAliases, which inserts one
 * row per email alias just above the add-email field. Adding or deleting an alias calls the API
 * and, on success, updates both userMeta and the rows. saveChanges validates the edits, asks for
 * the password, then hands the changed values to a profile editor; savingDialog marks a save in
 * progress.
 */
package com.garlelio.app.settings.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.help.HelpLauncher;
import com.garlelio.sdk.api.Api;
import com.garlelio.sdk.attribution.view.AvatarView;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.user.user.EmailAlias;
import com.garlelio.sdk.user.user.UserAccount;
import com.garlelio.sdk.user.user.UserMeta;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.dialog.BaseDialogFragment;
import com.garlelio.sdk.util.dialog.BaseDialogFragment3;
import com.garlelio.sdk.util.dialog.ProgressDialogFragment;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.sdk.util.view.ToolbarUtil;
import com.garlelio.util.common.Callback;
import com.garlelio.util.android.BundleArgs;
import com.garlelio.util.android.DensityUtils;
import com.garlelio.util.android.SimpleTextWatcher;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.fragment.FragmentLauncher;
import com.garlelio.util.android.view.BorderedRelativeLayout;
import com.garlelio.util.android.view.LabelEditText;

import java.util.ArrayList;

/**
 * Every view field below is assigned in onActivityCreated and is null before it runs, so no method
 * that touches them may be called earlier.
 */
public class EditAccountFragment extends BaseFragment {

    protected EditText firstNameField;
    protected EditText lastNameField;
    protected View usernameHint;
    protected EditText usernameField;
    protected LabelEditText bioField;
    protected TextView bioCountView;
    protected LabelEditText emailField;
    protected EditText emailConfirmField;
    protected AvatarView avatarView;
    protected Button editPhotoButton;

    protected RilButton saveButton;
    private View changePasswordView;

    private EditText addEmailField;

    /**
     * Read from the "meta" argument; alias add and remove mutate it so the list stays in step with
     * the rows shown in formContainer.
     */
    protected UserMeta userMeta;
    private ViewGroup formContainer;
    /**
     * These four listeners are built in setUpAliases before any alias row is added; addAliasRow
     * attaches them to rows, so rows created before setUpAliases would get null listeners.
     */
    private View.OnClickListener deleteAliasClick;
    private View.OnClickListener confirmedAliasClick;
    private View.OnClickListener unconfirmedAliasClick;
    private View.OnClickListener currentEmailClick;

    /**
     * Tablets get DIALOG and every other device gets ACTIVITY; openEditAccount branches on this
     * same result.
     */
    public static FragmentLauncher.PresentationMode getPresentationMode(Activity host) {
        boolean dialog = DensityUtils.isTablet(host);
        return dialog ? FragmentLauncher.PresentationMode.DIALOG : FragmentLauncher.PresentationMode.ACTIVITY;
    }

    /**
     * Stores meta under "meta", the key onActivityCreated reads it back with through BundleArgs.
     */
    public static EditAccountFragment newInstance(UserMeta meta) {
        EditAccountFragment f = new EditAccountFragment();
        Bundle args = new Bundle();
        args.putParcelable("meta", meta);
        f.setArguments(args);
        return f;
    }


    /**
     * Reached only from openWithFreshMeta, after a successful fetch, so meta is the freshly
     * fetched value.
     */
    private static void openEditAccount(ActivityHost host, UserMeta meta) {
        if (getPresentationMode(host) == FragmentLauncher.PresentationMode.DIALOG) {
            EditAccountFragment f = EditAccountFragment.newInstance(meta);
            FragmentLauncher.show(f, host, null);
        } else {
            EditAccountActivity.start(host, meta);
        }
    }
    /**
     * Non-null while a save's progress dialog is up; saveChanges returns at once in that state, so
     * a second tap on Save cannot start a second save.
     */
    protected ProgressDialogFragment savingDialog;

    /**
     * When offline, shows a connection error dialog and opens nothing. When online, shows a
     * progress dialog, fetches the user meta, and opens the form only if the fetch succeeds.
     */
    public static void openWithFreshMeta(final ActivityHost host) {

        if (App.isOnline()) {


            final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(R.string.dg_getting_account_info, true);
            dialog.showIn(host);
            Api.fetchUserMeta(new Callback() {
                @Override
                public void onResult(boolean success) {
                    // If the progress dialog was dismissed before the fetch returned, the result
                    // is dropped and no form opens.
                    if (dialog.isDismissed()) return;
                    dialog.dismissSafely();

                    // On failure the progress dialog simply closes with no message shown.
                    if (success) {
                        UserAccount account = UserSession.getCurrentUser();
                        // The meta is taken from the session's current user after the fetch
                        // reports success, not passed in through the callback.
                        openEditAccount(host, account.getMeta());

                    }
                }
            }, true);
        } else {
            BaseDialogFragment.newInstance(R.string.dg_connection_error_t, R.string.dg_account_change_requires_connection_m).showIn(host);
        }
    }

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_account, container, false);
    }

    /**
     * Both this and notifyMenuChanged re-read the profile so the avatar follows session changes.
     */
    @Override public void refreshOfflineState() {
        super.refreshOfflineState();
        refreshAvatar();
    }

    @Override public void notifyMenuChanged() {
        super.notifyMenuChanged();
        refreshAvatar();
    }

    /**
     * Reads the profile from UserSession on every call, so each caller shows whatever the session
     * holds at that moment.
     */
    private void refreshAvatar() {
        avatarView.setUser(UserSession.getProfile());
    }

    /**
     * Order matters here: views are bound first, then userMeta is read, then fields are filled,
     * and setUpAliases runs last because it needs userMeta, formContainer and addEmailField.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        saveButton = (RilButton) findViewInRoot(R.id.save);
        firstNameField = (EditText) findViewInRoot(R.id.firstname);
        lastNameField = (EditText) findViewInRoot(R.id.lastname);
        usernameHint = findViewInRoot(R.id.username_hint);
        usernameField = (EditText) findViewInRoot(R.id.username);
        bioField = (LabelEditText) findViewInRoot(R.id.bio);
        bioCountView = (TextView) findViewInRoot(R.id.bio_count);
        emailField = (LabelEditText) findViewInRoot(R.id.email);
        emailConfirmField = (EditText) findViewInRoot(R.id.email_confirm);
        avatarView = (AvatarView) findViewInRoot(R.id.avatar);
        editPhotoButton = (Button) findViewInRoot(R.id.edit_photo);
        changePasswordView = findViewInRoot(R.id.change_password);
        formContainer = (ViewGroup) findViewInRoot(R.id.form_container);
        addEmailField = (EditText) findViewInRoot(R.id.add_email);

        ToolbarUtil.setupToolbar(this);
        ToolbarUtil.setupToolbar(this);

        // Only in dialog presentation does the form get the vertical padding dimension on top and
        // bottom and 50dp on each side.
        if (getShowsDialog()) {
            int padding = (int) getResources().getDimension(R.dimen.form_vertical_padding);
            int sidePadding = DensityUtils.dpToPx(50.0f);
            formContainer.setPadding(sidePadding, padding, sidePadding, padding);
        }

        // userMeta must be present in the arguments; the lines below dereference it without a null
        // check.
        userMeta = BundleArgs.getParcelable(getArguments(), "meta", UserMeta.class);

        // The username comes from the session rather than userMeta; with no username the field is
        // cleared by setting null text.
        if (UserSession.hasUsername()) {
            usernameField.setText(UserSession.getUsername());
        } else {
            usernameField.setText(null);
        }
        // The username hint shows while the field has focus or holds text
        io.reactivex.Observable.combineLatest(
                com.jakewharton.rxbinding2.view.RxView.focusChanges(usernameField),
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(usernameField),
                (hasFocus, text) -> hasFocus || org.apache.commons.lang3.StringUtils.isNotBlank(text))
                .subscribe(com.jakewharton.rxbinding2.view.RxView.visibility(usernameHint));


        // Names and email start from userMeta, while saveChanges compares against UserSession
        // values, so the two sources are expected to agree.
        firstNameField.setText(userMeta.getFirstName());
        lastNameField.setText(userMeta.getLastName());

        emailField.setText(userMeta.getEmail());
        // Counts down from a 130 character limit. For 125 characters it shows "5" in the hint
        // color; for 135 it shows "-5" in the other color. The counter is hidden only when
        // remaining is 130, that is, an empty bio. Registered before the setText below so the
        // initial bio also sets the counter.
        bioField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                int remaining = 130 - length;
                bioCountView.setText(String.valueOf(remaining));
                bioCountView.setTextColor(getResources().getColor(remaining >= 0 ? R.color.text_hint : R.color.pocket_red));
                ViewMargins.setVisible(remaining != 130, bioCountView);
            }
        });
        // A null profile leaves the bio empty, which hides the counter.
        bioField.setText(userMeta.getProfile() != null ? userMeta.getProfile().getDescription() : null);
        // Captured after the email field was filled, so it holds userMeta's email as displayed,
        // untrimmed.
        final String originalEmail = emailField.getText().toString();
        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newValue = emailField.getText().toString().trim();
                // The new value is trimmed before comparing, so adding only surrounding spaces to
                // the original email keeps the confirm field hidden; any other change shows it.
                if (!newValue.equals(originalEmail)) {
                    emailConfirmField.setVisibility(View.VISIBLE);
                } else {
                    emailConfirmField.setVisibility(View.GONE);
                }

            }
        });

        // Save does nothing directly here; all validation and the password prompt live in
        // saveChanges.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveChanges();
            }
        });

        refreshAvatar();

        editPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Avatar editing runs in its own activity; this fragment picks up the new avatar
                // when refreshAvatar is next called.
                EditAvatarActivity.start(getActivity());
            }
        });
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Mirrors openEditAccount: the password editor opens as a dialog or as an activity
                // depending on its own presentation mode, passing the same userMeta.
                FragmentLauncher.PresentationMode mode = EditPasswordFragment.getPresentation(getActivity());
                if (mode == FragmentLauncher.PresentationMode.DIALOG) {
                    EditPasswordFragment f = EditPasswordFragment.newInstance(userMeta);
                    FragmentLauncher.show(f, getActivity());
                } else {
                    EditPasswordActivity.start(getActivity(), userMeta);
                }

            }
        });

        // Must stay after userMeta and formContainer are assigned, since alias rows are built from
        // one and inserted into the other.
        setUpAliases();

    }

    /**
     * Builds the four row listeners, adds a row for each alias to show, and handles the Done key
     * on the add-email field.
     */
    private void setUpAliases() {

        // Attached to the delete button of confirmed rows; the tag holds the alias and the
        // button's parent view is what gets removed if deletion succeeds.
        deleteAliasClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EmailAlias alias = (EmailAlias) v.getTag();
                final View row = (View) v.getParent();
                confirmRemoveAlias(alias, row);
            }
        };

        // Tapping a confirmed row offers deletion of that alias, passing the tapped row itself as
        // the view to remove.
        confirmedAliasClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final EmailAlias alias = (EmailAlias) v.getTag();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dg_confirmed_email_t)
                        .setMessage(alias.getEmail())
                        .setPositiveButton(R.string.ac_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmRemoveAlias(alias, v);
                            }
                        })
                        .setNeutralButton(R.string.ac_cancel, null)
                        .show();
            }
        };

        // For unconfirmed aliases other than the account email: resend the confirmation, passing a
        // null callback so no result is shown, or delete the alias.
        unconfirmedAliasClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final EmailAlias alias = (EmailAlias) v.getTag();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dg_unconfirmed_email_t)
                        .setMessage(getString(R.string.dg_unconfirmed_email_m, alias.getEmail()))
                        .setNegativeButton(R.string.ac_resend, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Api.resendEmailConfirmation(alias.getEmail(), null);
                            }
                        })
                        .setPositiveButton(R.string.ac_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmRemoveAlias(alias, v);
                            }
                        })
                        .setNeutralButton(R.string.ac_cancel, null)
                        .show();
            }
        };
        // For the account's own email while unconfirmed: the dialog offers resend and cancel only,
        // with no delete option.
        currentEmailClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final EmailAlias alias = (EmailAlias) v.getTag();
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dg_unconfirmed_email_t)
                        .setMessage(getString(R.string.dg_unconfirmed_email_m, alias.getEmail()))
                        .setNegativeButton(R.string.ac_resend, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Api.resendEmailConfirmation(alias.getEmail(), null);
                            }
                        })
                        .setNeutralButton(R.string.ac_cancel, null)
                        .show();
            }
        };
        // A null list adds no rows; the add-email listener is still installed below.
        ArrayList<EmailAlias> aliases = userMeta.getAliases();

        if (aliases != null) {
            // pos is read once before the loop. Rows added through addAliasRow(alias) land just
            // above addEmailField and push it down, but the account email row goes at the original
            // pos, so it ends up at the top of the alias block. Example: with addEmailField at 5
            // and aliases [a, account, b], a goes to 5, the account row to 5 (a moves to 6), and b
            // to 7.
            int pos = formContainer.indexOfChild(addEmailField);
            for (EmailAlias alias : aliases) {
                if (alias.getEmail().equals(userMeta.getEmail())) { //Treat the account's email as an aliases
                    // A confirmed account email gets no row at all.
                    if (alias.isConfirmed()) continue;
                    else {
                        addAliasRow(alias, pos);
                    }
                } else {
                    addAliasRow(alias);
                }
            }
        }
        // Done with non-empty text adds the alias and consumes the event; empty text or any other
        // action returns false so the default handling proceeds.
        addEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (v.getText().length() > 0) {
                        addAlias();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Inserts the row directly above addEmailField, at its current index.
     */
    private void addAliasRow(EmailAlias alias) {
        addAliasRow(alias, formContainer.indexOfChild(addEmailField));
    }

    private void addAliasRow(EmailAlias alias, int position) {
        // Inflated without a parent, so the layout parameters are set explicitly below.
        BorderedRelativeLayout row = (BorderedRelativeLayout)
                LayoutInflater.from(getActivity()).inflate(R.layout.view_email_alias_row, null);

        TextView label = (TextView) row.findViewById(R.id.label);
        TextView sublabel = (TextView) row.findViewById(R.id.sublabel);
        ImageView divider = (ImageView) row.findViewById(R.id.divider);
        StyledIconButton revokeButton = (StyledIconButton) row.findViewById(R.id.delete);
        label.setText(alias.getEmail());
        row.setTag(alias);
        // Confirmed rows show a delete button tagged with the alias. Unconfirmed rows hide both
        // that button and the divider, leaving deletion to the row's dialog, and the account email
        // gets the resend-only listener.
        if (alias.isConfirmed()) {
            row.setOnClickListener(confirmedAliasClick);
            sublabel.setText(getString(R.string.lb_confirmed_email_alias).toUpperCase());
            revokeButton.setVisibility(View.VISIBLE);
            revokeButton.setTag(alias);
            revokeButton.setOnClickListener(deleteAliasClick);
        } else {
            row.setOnClickListener(alias.getEmail().equals(userMeta.getEmail()) ? currentEmailClick : unconfirmedAliasClick);
            sublabel.setText(getString(R.string.lb_unconfirmed_email_alias).toUpperCase());
            revokeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // Each row is 60dp high with 4dp side margins and a 1dp bottom border.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(60.0f));
        layoutParams.leftMargin = DensityUtils.dpToPx(4.0f);
        layoutParams.rightMargin = DensityUtils.dpToPx(4.0f);
        row.setLayoutParams(layoutParams);
        row.setBorder(R.color.divider);
        row.setBottomBorderLength(DensityUtils.dpToPx(1.0f));
        formContainer.addView(row, position);

    }

    /**
     * Shows a non-cancelable progress dialog during the request. On success the alias is recorded
     * in userMeta as not confirmed, its row is built from the last entry of getAliases(), and the
     * input is cleared; on failure the text stays and no message is shown.
     */
    private void addAlias() {
        final String email = addEmailField.getText().toString().trim();
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.dg_adding_alias));
        dialog.setCancelable(false);
        dialog.show();
        Api.addEmailAlias(email, new Callback() {
            @Override
            public void onResult(boolean success) {
                dialog.dismiss();
                if (success) {
                    userMeta.addAlias(email, false);
                    addAliasRow(userMeta.getAliases().get(userMeta.getAliases().size() - 1));
                    addEmailField.setText(null);
                }
            }
        });
    }

    /**
     * Asks before deleting, then runs the request behind a non-cancelable progress dialog. On
     * success both the alias in userMeta and the given row are removed; on failure both are left
     * as they were.
     */
    private void confirmRemoveAlias(final EmailAlias alias, final View row) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dg_confirm_t)
                .setMessage(getString(R.string.dg_confirm_email_alias_removal, alias.getEmail()))
                .setPositiveButton(R.string.ac_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog dialog1 = new ProgressDialog(getActivity());
                        dialog1.setMessage(getString(R.string.dg_removing_alias));
                        dialog1.setCancelable(false);
                        dialog1.show();
                        Api.deleteEmailAlias(alias.getEmail(), new Callback() {
                            @Override
                            public void onResult(boolean success) {
                                dialog1.dismiss();
                                if (success) {
                                    userMeta.removeAlias(alias);
                                    formContainer.removeView(row);
                                }
                            }
                        });
                    }
                })
                .setNeutralButton(R.string.ac_cancel, null)
                .show();
    }

    /**
     * Returns the trimmed text, or null when it equals originValue (a null originValue counts as
     * empty). For example, "  Ann " against
     * "Ann" gives null.
     */
    private static String getTrimmedChange(TextView field, String originValue) {
        String newValue = org.apache.commons.lang3.StringUtils.defaultString(field.getText().toString()).trim();
        // An empty field against a non-empty original gives "", not null, so clearing a field
        // counts as a change.
        return newValue.equals(org.apache.commons.lang3.StringUtils.defaultString(originValue)) ? null : newValue;
    }

    /**
     * Computes each field's change against the session, returns early on no change or invalid
     * input, then shows a password prompt whose Save button performs the actual save.
     */
    protected void saveChanges() {

        // A save is already in progress, so this tap is ignored.
        if (savingDialog != null) return;


        // Originals come from UserSession, not from userMeta, so a field counts as changed
        // relative to the session.
        final String firstName = getTrimmedChange(firstNameField, UserSession.getCurrentUser().getFirstName());
        final String lastName = getTrimmedChange(lastNameField, UserSession.getCurrentUser().getLastName());
        // A hidden username field never counts as a change.
        final String username = (usernameField.getVisibility() == View.VISIBLE) ? getTrimmedChange(usernameField, UserSession.getUsername()) : null;
        final String email = getTrimmedChange(emailField, UserSession.getEmail());
        // originValue is null here, so an empty field gives null, which defaultString turns back
        // into "". This holds the confirm field's text, possibly "", and never null.
        final String emailConfirmation = org.apache.commons.lang3.StringUtils.defaultString(getTrimmedChange(emailConfirmField, null));
        final String bio = getTrimmedChange(bioField, UserSession.getProfile() != null ? UserSession.getProfile().getDescription() : null);

        // With nothing changed and an empty add-email field the form just closes; non-empty
        // add-email text instead leads on to the validation and password prompt.
        if (firstName == null && lastName == null
                && email == null
                && username == null
                && bio == null
                && addEmailField.getText().toString().trim().equals("")) {

            dismissFragment();
            return;
        }

        // A cleared username yields "" from getTrimmedChange and is rejected here.
        if (username != null && username.length() == 0) {
            BaseDialogFragment.newInstance(R.string.dg_error_t, R.string.dg_username_cannot_be_blank).showIn((ActivityHost) getActivity());
            return;
        }

        // Only checked when the email changed; for example, a new email with an empty confirm
        // field gives "" as the confirmation and fails to match.
        if (email != null && !email.equals(emailConfirmation)) {
            BaseDialogFragment.newInstance(R.string.dg_error_t, R.string.dg_emails_do_not_match).showIn((ActivityHost) getActivity());
            return;
        }

        // The message gives the excess count; a 142 character bio reports "12".
        if (bio != null && bio.length() > 130) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dg_error_t)
                    .setMessage(getContext().getString(R.string.dg_bio_too_long, String.valueOf(bio.length() - 130)))
                    .setPositiveButton(R.string.ac_ok, null)
                    .show();
            return;
        }

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.prompt_dialog_password, null);

        final EditText passwordField = (EditText) contentView.findViewById(R.id.field);

        // The positive button gets a null listener here and its real listener after show, so a
        // blank password keeps the dialog open instead of closing it.
        final AlertDialog passwordDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dg_password_confirm_t)
                .setMessage(R.string.dg_password_confirm_m)
                .setView(contentView)
                .setNegativeButton(R.string.ac_cancel, null)
                .setPositiveButton(R.string.ac_save_changes, null)
                .setNeutralButton(R.string.ac_get_help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.openUrl(getActivity(), "https://app.example/forgot");
                    }
                })
                .create();

        // Raises the keyboard once the dialog is on screen so the password can be typed at once.
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewMargins.setKeyboardVisible(true, passwordField);
            }
        });

        passwordDialog.show();
        final String changedUsername = username;
        // getButton is called after show(), since AlertDialog only has its buttons once shown.
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String password = passwordField.getText().toString();

                // A blank password shows an alert and returns, leaving the password dialog open
                // for another try.
                if (org.apache.commons.lang3.StringUtils.isBlank(password)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.dg_password_cannot_be_blank)
                            .setPositiveButton(R.string.ac_ok, null)
                            .show();
                    return;
                }

                // Sets savingDialog before the request, so saveChanges ignores further taps until
                // it is cleared.
                showSavingDialog();

                // Only fields with a non-null change are set on the editor; unchanged ones are not
                // sent.
                final UserSession.ProfileEditor editor = UserSession.editProfile();
                if (firstName != null) {
                    editor.setFirstName(firstName);
                }
                if (lastName != null) {
                    editor.setLastName(lastName);
                }
                if (changedUsername != null) {
                    editor.setUsername(changedUsername);
                }
                if (email != null) {
                    editor.setEmail(email);
                }
                if (bio != null) {
                    editor.setBio(bio);
                }
                // Read before the async save so the success toast still has a host when the
                // callback runs.
                final ActivityHost host = (ActivityHost) getActivity();
                editor.save(password, new UserSession.ProfileEditor.EditCallback() {
                    @Override
                    public void onSuccess() {
                        hideSavingDialog();
                        Toast.makeText(host, host.getText(R.string.ts_changes_saved), Toast.LENGTH_LONG).show();
                        dismissFragment();
                    }

                    @Override
                    public void onError(final ErrorReport errorReport, final int errorCode) {
                        hideSavingDialog();
                        // If the fragment has lost its context by the time of the error, no error
                        // dialog is shown.
                        if (getContext() == null) return;
                        new AlertDialog.Builder(getContext())
                                .setTitle(R.string.dg_error_t)
                                .setMessage(errorReport.getMessageOrEmpty())
                                .setNegativeButton(R.string.ac_get_help, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Code 106 sends the user to the same help page as the
                                        // password dialog's help button; every other code goes to
                                        // HelpLauncher along with the error report.
                                        if (errorCode == 106) {
                                            App.openUrl(getActivity(), "https://app.example/forgot");
                                        } else {
                                            HelpLauncher.launch(4, errorReport, getActivity());
                                        }
                                    }
                                })
                                .setNeutralButton(R.string.ac_ok, null)
                                .show();
                    }
                });
                // The password dialog closes as soon as the save starts; progress is shown by the
                // saving dialog from then on.
                passwordDialog.dismiss();
            }
        });
    }

    /**
     * The dismiss listener clears savingDialog and a cancel goes through hideSavingDialog, so
     * every way the dialog closes leaves the field null for the next save.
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
                hideSavingDialog();
            }
        });
    }

    /**
     * Does nothing when no saving dialog is showing, so repeated calls from callbacks and cancel
     * handling are harmless.
     */
    protected void hideSavingDialog() {
        if (savingDialog != null){
            savingDialog.dismissSafely();
            savingDialog = null;
        }
    }

    /**
     * Returns a fixed identifier string rather than a localized resource.
     */
    @Override
    public String getFragmentTitle() {
        return "edit_account";

    }
}
