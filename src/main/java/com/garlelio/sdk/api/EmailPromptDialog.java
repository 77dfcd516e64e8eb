/*
 * Takes the address the user typed into the prompt and adds it to the account first. Only if that
 * succeeds does it send the email of the given type to the given address, passing onComplete
 * along. An empty entry or a failed add reports false, but only when a callback was given.
 */
package com.garlelio.sdk.api;

import com.garlelio.app.App;
import com.garlelio.sdk.util.dialog.PromptDialogFragment;
import com.garlelio.util.common.Callback;
import com.owen.AgainPro.R;

/**
 * Asks a user whose account has no email address for one. The address entered is added to the
 * account, and then the email that needed it is sent.
 */
public class EmailPromptDialog extends PromptDialogFragment {

	private String address;
	private String type;
	private Callback onComplete;

	/**
	 * @param address where the email goes
	 * @param type the kind of email
	 * @param onComplete told whether it was sent, or null
	 */
	public static EmailPromptDialog create(String address, String type, Callback onComplete) {
		EmailPromptDialog d = new EmailPromptDialog();
		d.address = address;
		d.type = type;
		d.onComplete = onComplete;
		// Both the label and the title are fixed here, before the dialog is shown.
		d.setPositiveLabel(App.getStringResource(R.string.ac_send));
		d.setTitleAndMessage(null, null);
		return d;
	}

	@Override
	protected void onConfirm() {
		String email = input.getText().toString().trim();
		// Nothing was typed, so no request is made and the result is false.
		if (email.isEmpty()) {
			if (onComplete != null) onComplete.onResult(false);
			return;
		}
		Api.addEmailAlias(email, success -> {
			if (success) {
				// onComplete is handed on as is, and it may be null.
				Api.sendEmailWithCallback(address, type, false, onComplete);
			} else if (onComplete != null) {
				onComplete.onResult(false);
			}
		});
	}
}
