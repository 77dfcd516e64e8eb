/*
 * Shows a UserMessage passed in through fragment arguments as a full-screen dialog with a title, a
 * text, a positive button and an underlined negative button. The view is built in
 * createContentView. Either button hands the host activity to the message's matching handler and
 * then closes the fragment. Taps on the background are swallowed so they don't close it.
 */
package com.garlelio.sdk.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.sdk.util.BaseFragment;
import com.garlelio.util.android.BundleArgs;

@SuppressLint("ValidFragment")
public class UserMessageDialog extends BaseFragment implements View.OnClickListener {

	private View dialogView;
	private View dialogBox;

	private UserMessage message;
	private Button positiveButton;
	private TextView negativeButton;

	public static UserMessageDialog newInstance(UserMessage message) {
		UserMessageDialog d = new UserMessageDialog();

		Bundle args = new Bundle();
		// Kept in the arguments Bundle so the message survives the fragment being re-created.
		args.putParcelable("user_message", message);
		d.setArguments(args);

		return d;
	}

	public static void show(ActivityHost activity, UserMessage message) {
		activity.showDialog(newInstance(message), null, true, false);
	}





	@Override protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// message is set only here, so onClick relies on the view having been created first.
		message = BundleArgs.getParcelable(getArguments(), "user_message", UserMessage.class);

		dialogView = inflater.inflate(R.layout.view_dialog_user_message, container, false);
		dialogView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// prevent clicks on background from dismissing
			}
		});
		dialogBox = dialogView.findViewById(R.id.dialog);
		// Being clickable, the box takes taps on its own area so they don't reach the background
		// listener.
		dialogBox.setClickable(true);

		((TextView) dialogView.findViewById(R.id.dialog_title)).setText(message.getTitle());
		((TextView) dialogView.findViewById(R.id.dialog_message)).setText(message.getMessage());

		positiveButton = (Button) dialogView.findViewById(R.id.positive_button);
		positiveButton.setText(message.getPositiveButtonText());
		positiveButton.setOnClickListener(this);

		negativeButton = (TextView) dialogView.findViewById(R.id.negative_button);
		String negativeButtonText = message.getNegativeButtonText();
		SpannableString spannableString = new SpannableString(negativeButtonText);
		// The underline covers the whole text, from 0 to its length, so getNegativeButtonText must
		// not return null.
		spannableString.setSpan(new UnderlineSpan(), 0, negativeButtonText.length(), 0);
		negativeButton.setText(spannableString);
		negativeButton.setOnClickListener(this);

		return dialogView;
	}

	@Override
	public void onClick(View v) {
		if (v == positiveButton) {
			// The hosting activity must implement ActivityHost, or this cast fails.
			message.onPositiveClick((ActivityHost) getActivity());
		}
		else if (v == negativeButton) {
			message.onNegativeClick((ActivityHost) getActivity());
		}
		// Runs after either button's handler, so each click closes the dialog.
		dismissFragment();
	}

	@Override
	public String getFragmentTitle() {
		return "system_message";
	}
}
