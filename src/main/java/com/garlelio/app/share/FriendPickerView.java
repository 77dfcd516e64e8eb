/*
 * Lets the user pick one contact, either from a filtered list or by typing an email address. Each
 * edit of the search field re-filters the adapter and shows a button only when the text is a valid
 * email; that button turns the text into a new contact. The READ_CONTACTS permission controls
 * whether a connect button is shown and whether a prompt may appear. When the permission result
 * arrives, the filter runs again and the keyboard opens. A pick goes to the person listener, which
 * is cleared after it fires, so the host must supply a new one before each pick.
 */
package com.garlelio.app.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.contacts.data.model.Contact;
import com.contacts.util.email.EmailValidator;
import com.owen.AgainPro.R;
import com.garlelio.app.list.TileDrawable;
import com.garlelio.sdk.prefs.ApiPreferences;
import com.garlelio.sdk.util.PermissionHelper;
import com.garlelio.util.android.SimpleTextWatcher;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.view.DrawableHolder;
import com.garlelio.util.android.view.ResizeDetectLinearLayout;

/**
 * The friend picker view for entering, searching or choosing a new share sheet contact.
 */
public class FriendPickerView extends ResizeDetectLinearLayout implements PermissionHelper.PermissionCallback {

    private FriendPickerAdapter adapter;
    private PermissionHelper contactsPermission;
    private View connectContactsButton;
    private TextView searchField;
    /**
     * Set by setOnPersonSelectedListener and reset to null by selectPerson after it fires.
     */
    private FriendPickerView.OnPersonSelectedListener personListener;

    /**
     * The only constructor passes null attributes, so init never reads XML attributes.
     */
    public FriendPickerView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {

        // This view is the callback, so onPermissionResult runs once a request started by the
        // button or the dialog completes.
        contactsPermission = new PermissionHelper(getContext(), 9, this, "android.permission.READ_CONTACTS");

        // Inflates straight into this layout, then stacks the children vertically.
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_picker_search_friend, this, true);
        setOrientation(VERTICAL);

        connectContactsButton = findViewById(R.id.connect_contacts_button);
        TileDrawable.applyTo((DrawableHolder.ForegroundHost) connectContactsButton, true);
        connectContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsPermission.request();
            }
        });
        // Sets the connect button's label in code.
        TextView label = (TextView) connectContactsButton.findViewById(R.id.label);
        label.setText(R.string.permission_auto_complete_contacts_button);

        adapter = new FriendPickerAdapter(getContext());

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        // No checked state is kept; a tap picks immediately through the item click listener below.
        list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        // This local holds the search container and shadows the field, which is assigned the inner
        // edit text on the next lines.
        View searchField = findViewById(R.id.search_field);
        final View button = searchField.findViewById(R.id.button);

        this.searchField = (TextView) searchField.findViewById(R.id.edittext);
        // Hides the container's plain text view and shows its edit text instead.
        searchField.findViewById(R.id.text).setVisibility(View.GONE);
        this.searchField.setVisibility(View.VISIBLE);

        this.searchField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters, toggles the email button and re-checks the permission
                // state as a user action.
                String filter = s.toString();
                adapter.getFilter().filter(filter);
                boolean enable = EmailValidator.isValid(filter);
                button.setVisibility(enable ? View.VISIBLE : View.GONE);
                // fromUser is true so typing may raise the auto-complete prompt; the keyboard is
                // already open, so it is not reopened.
                updateContactsState(true, false);
            }
        });

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at tap time, which may differ from the text that made the button
                // visible.
                selectFromText(FriendPickerView.this.searchField.getText().toString());
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPerson(adapter.getFriend(position));
            }
        });

        // Initial state: only the connect button's visibility is set, because fromUser is false
        // and no dialog can appear.
        updateContactsState(false, false);
    }

    /**
     * With permission, the connect button is hidden and the keyboard is opened on request. Without
     * it, the button shows, and the prompt appears only for a user edit with non-empty text when
     * it has never been shown before.
     */
    private void updateContactsState(boolean fromUser, boolean keyboardOpen) {
        if (contactsPermission.hasPermission()) {
            connectContactsButton.setVisibility(View.GONE);
            if (keyboardOpen) showKeyboard();
        } else {
            connectContactsButton.setVisibility(View.VISIBLE);
            if (fromUser && !TextUtils.isEmpty(searchField.getText())
                    && !ApiPreferences.hasPromptAutoComplete.get()) {
                // Recorded before showing, so the prompt appears at most once even if it is
                // dismissed with "no thanks".
                ApiPreferences.hasPromptAutoComplete.set(true);
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.permission_auto_complete_contacts)
                        .setCancelable(false)
                        .setNegativeButton(R.string.ac_no_thanks, null)
                        .setPositiveButton(R.string.ac_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                contactsPermission.request();
                            }
                        }).show();
            }
        }
    }

    public void showKeyboard() {
        ViewMargins.setKeyboardVisible(true, searchField);
    }

    public void hideKeyboard() {
        ViewMargins.setKeyboardVisible(false, searchField);
    }

    @Override
    public void onPermissionResult(boolean allGranted, String[] permissions, int[] grantResults) {
        // Runs whether or not permission was granted, re-applying the current text so newly
        // readable contacts can appear.
        adapter.getFilter().filter(searchField.getText());
        updateContactsState(false, true);
    }

    public void setOnPersonSelectedListener(OnPersonSelectedListener personListener) {
        this.personListener = personListener;
    }

    private void selectFromText(String text) {
        // Does no validation itself; only the email button, which is visible for valid addresses,
        // calls it.
        selectPerson(Contact.fromEmail(text));
    }

    /**
     * The listener is single-use and is cleared after the first selection, so further taps do
     * nothing until showFriendPicker sets a new one.
     */
    private void selectPerson(Contact person) {
        if (personListener != null) {
            // The keyboard is closed before the listener runs, so the host can switch views
            // without it still open.
            ViewMargins.setKeyboardVisible(false, searchField);
            personListener.onPersonSelected(person);
            personListener = null;
        }
    }

    public interface OnPersonSelectedListener {
        void onPersonSelected(Contact person);
    }

}
