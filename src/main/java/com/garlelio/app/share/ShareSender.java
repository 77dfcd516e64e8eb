/*
 * Turns share-sheet selections into send actions for one item. send either diverts to a
 * sender-info dialog or builds up to two actions: a post action for the selected users and one
 * send-to-friend action covering every selected contact. It then shows a toast and at most one
 * follow-up prompt before calling back. The dialog saves the name and email through the user
 * session and, on success, re-enters send with the same callback. The callback therefore runs only
 * when a send happens; cancelling the dialog never calls it. All inputs are fixed at construction,
 * so an instance always sends the same selections.
 */
package com.garlelio.app.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.contacts.data.model.Contact;
import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.app.ToastUtil;
import com.garlelio.app.gsf.session.SessionManager;
import com.garlelio.sdk.api.action.SendToFriendAction;
import com.garlelio.sdk.api.action.SharePostAction;
import com.garlelio.sdk.api.action.UiContext;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.prefs.DataStore;
import com.garlelio.sdk.user.UserSession;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.ErrorReport;
import com.garlelio.sdk.util.LinkIntents;
import com.garlelio.sdk.util.dialog.ErrorReportDialog;
import com.garlelio.util.android.ViewMargins;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends an item to the selected share targets, friends and email addresses.
 */
public class ShareSender {

    private final ShareData.Item item;
    private final String comment;
    private final ActivityHost activity;
    private final ShareSheetPickerView.SelectedDestinations selections;
    private final UiContext uiContext;

    public ShareSender(ShareData.Item item, String comment, ShareSheetPickerView.SelectedDestinations selections, ActivityHost activity, UiContext uiContext) {
        this.item = item;
        this.comment = comment;
        this.activity = activity;
        this.selections = selections;
        this.uiContext = uiContext;
    }

    public interface SendCallback {
        void onSent();
    }

    /**
     * When sender info is needed, only the dialog is shown, and a successful save calls send
     * again. Otherwise callback.onSent is always called after queuing the actions, even when
     * offline.
     */
    public void send(final SendCallback callback) {
        if (needsSenderInfo()) {
            showSenderInfoDialog(callback);
        } else {
            // Each action is skipped when its set is empty; when both sets are non-empty, both
            // actions are sent.
            if (!selections.selectedUsers.isEmpty()) {
                new SharePostAction(item.getUrl(), comment, item.getQuote(), selections.selectedUsers, uiContext).send();
            }
            if (!selections.selectedEmails.isEmpty()) {
                // A single builder batches every selected contact into one action that shares the
                // comment and quote.
                SendToFriendAction.Builder builder = new SendToFriendAction.Builder(item.getUrl(), uiContext);
                for (Contact person : selections.selectedEmails) {
                    // Friends are added by their account, anyone else by email address.
                    if (person.getFriend() != null) {
                        builder.addFriend(person.getFriend());
                    } else {
                        builder.addEmail(person.getEmail());
                    }
                }
                builder.setComment(comment);
                builder.setQuote(item.getQuote());
                builder.build().send();
            }
            // The toast depends only on connectivity at this moment; the actions above are sent
            // either way.
            ToastUtil.show(App.isOnline() ? R.string.ts_share_sent : R.string.ts_share_sent_offline);
            // The first-post prompt wins when the public profile was a target and the session
            // still allows it; the avatar branch is checked only otherwise.
            if (selections.selectedUsers.contains(SharePostAction.ShareTargets.publicProfile)
                    && SessionManager.getInstance().shouldShowFirstPostPrompt()) {
                showFirstProfilePostPrompt();
            } else if (!UserSession.getCurrentUser().getMeta().hasPhoto()
                    && !ApiPreferences.hasPromptAvatarEditor.get()) {
                onSentWithoutPrompt();
            }
            // Runs right after queuing, before the delayed prompt; the sheet dismisses itself
            // here, which is why the prompt looks up the current activity later.
            callback.onSent();
        }

    }

    private void showFirstProfilePostPrompt() {
        // Marked as shown before the delay, so it is not offered again even if no activity is
        // available when the runnable runs.
        SessionManager.getInstance().setFirstPostPromptShown();
        // Posted to the UI handler with a 1000 ms delay.
        App.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resolved at run time, not taken from the field, because the activity that
                // launched the send may be finishing by then.
                final ActivityHost activity = App.getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.share_sheet_first_profile_post_t)
                        .setMessage(R.string.share_sheet_first_profile_post_m)
                        .setPositiveButton(R.string.share_sheet_first_profile_post_b, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LinkIntents.openProfile(activity);
                            }
                        }).setNegativeButton(R.string.ac_not_now, null)
                        .show();
            }
        }, 1000);
    }

    private void onSentWithoutPrompt() {
    }

    /**
     * True when there is no profile name, or when contact info is missing, the user has not been
     * prompted yet and the app is online. Example: name present, no contact info, never prompted,
     * online gives !(false || false), which is true, so the dialog shows. The same case offline
     * gives false, and the send proceeds.
     */
    protected boolean needsSenderInfo() {
        return !UserSession.hasProfileName()
                || (!UserSession.hasContactInfo()
                    && !(DataStore.get(ApiPreferences.hasPromptedForName) || !App.isOnline()));
    }

    private boolean showSenderInfoDialog(final SendCallback callback) {
        // Set as soon as the dialog is built, so afterwards missing contact info alone no longer
        // diverts send; a missing name still does.
        ApiPreferences.hasPromptedForName.set(true);

        final com.garlelio.sdk.user.user.UserAccount account = UserSession.getCurrentUser();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sender_info, null);
        ViewMargins.setMargins(view, 14f, 14f, 14f, 14f);
        final EditText firstNameView = (EditText) view.findViewById(R.id.firstname);
        final EditText lastNameView = (EditText) view.findViewById(R.id.lastname);
        final EditText emailView = (EditText) view.findViewById(R.id.email);
        // The email field is visible only when the account email is blank, and the dialog message
        // is chosen the same way.
        final boolean missingEmail = StringUtils.isBlank(account.getEmail());
        emailView.setVisibility(missingEmail ? View.VISIBLE : View.GONE);
        emailView.setText(account.getEmail());
        firstNameView.setText(account.getFirstName());
        lastNameView.setText(account.getLastName());

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dg_send_profile_prompt_t)
                .setMessage(missingEmail ? R.string.dg_send_profile_prompt_m
                        : R.string.dg_send_profile_prompt_only_name_m)
                .setView(view)
                .setNegativeButton(R.string.ac_cancel, null)
                .setPositiveButton(R.string.ac_save, null)
                .show();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                View focusView = missingEmail ? emailView
                        : firstNameView.getText().length() > 0 ? firstNameView
                        : lastNameView;
                ViewMargins.setKeyboardVisible(true, focusView);
            }
        });
        // Replaces the positive button's handler after show, so a blank email keeps this dialog
        // open instead of AlertDialog's default dismiss-on-click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null-guarded and trimmed; names are saved as typed and may be empty.
                String firstName = StringUtils.defaultString(firstNameView.getText().toString()).trim();
                String lastName = StringUtils.defaultString(lastNameView.getText().toString()).trim();
                String email = StringUtils.defaultString(emailView.getText().toString()).trim();


                // When the email field is hidden it holds the account's non-blank email, so this
                // check only fails for a visible field left empty or filled with spaces.
                if (StringUtils.isBlank(email)) {
                    new AlertDialog.Builder(activity).setMessage(R.string.dg_email_cannot_be_blank)
                            .setPositiveButton(R.string.ac_ok, null)
                            .show();
                } else {
                    // All three values are saved, even when the email field was hidden and still
                    // holds the existing address.
                    UserSession.editProfile()
                            .setFirstName(firstName)
                            .setLastName(lastName)
                            .setEmail(email)
                            .save(null, new com.garlelio.sdk.user.UserSession.ProfileEditor.EditCallback() {
                                @Override
                                public void onSuccess() {
                                    // send re-runs needsSenderInfo, so the dialog returns if the saved
                                    // profile still lacks a name.
                                    dialog.dismiss();
                                    send(callback);
                                }

                                @Override
                                public void onError(ErrorReport error, int requestId) {
                                    // The sender-info dialog stays open behind the error, so the
                                    // user can edit and try again.
                                    ErrorReportDialog.newInstance(4, error)
                                            .showIn(activity);
                                }
                            });
                }
            }
        });
        return true;
    }

}
