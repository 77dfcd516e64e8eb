package com.garlelio.util.android.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A text field whose input is checked by a {@link ValidationHandler} before it is used. A field
 * with an error shows it and takes the focus.
 */
public class ValidatedEditText extends ThemedEditText {

	/** Checks a field's text: null when it is fine, else the message to show. */
	public interface Rule {
		CharSequence check(CharSequence text);
	}

	/**
	 * Checks the fields of a fragment's view and shows the first error in the error view (a
	 * TextView of that view), or hides it when all is fine.
	 */
	public static class ValidationHandler {

		private final Fragment fragment;
		private final int errorViewId;
		/**
		 * Each entry is {field id (Integer), required (Boolean), rule (Rule or null)}, and
		 * validate() casts the entries in that order.
		 */
		private final ArrayList<Object[]> fields = new ArrayList<>();

		public ValidationHandler(Fragment fragment, int errorViewId) {
			this.fragment = fragment;
			this.errorViewId = errorViewId;
		}

		/** Checks the field: when {@code required}, it must not be blank; then the rule, if any. */
		public void addField(int fieldId, boolean required, Rule rule) {
			fields.add(new Object[]{fieldId, required, rule});
		}

		/** True when every field is fine. */
		public boolean validate() {
			View root = fragment.getView();
			if (root == null) {
				// With no view there is nothing to check, so the fields count as not fine and the
				// error view is left as it was.
				return false;
			}
			CharSequence error = null;
			TextView failed = null;
			// Fields are checked in the order they were added, and the first one that fails ends
			// the loop.
			for (Object[] field : fields) {
				View view = root.findViewById((Integer) field[0]);
				// An id that is not found, or is not a TextView, is skipped and never fails the
				// check.
				if (!(view instanceof TextView)) {
					continue;
				}
				TextView text = (TextView) view;
				CharSequence value = text.getText();
				if ((Boolean) field[1] && TextUtils.getTrimmedLength(value) == 0) {
					// A blank required field shows its hint as the message. With no hint the
					// message is empty: the field still fails and takes the focus, but the error
					// view stays hidden.
					error = text.getHint() != null ? text.getHint() : "";
				} else if (field[2] != null) {
					error = ((Rule) field[2]).check(value);
				}
				if (error != null) {
					failed = text;
					break;
				}
			}
			View errorView = root.findViewById(errorViewId);
			if (errorView instanceof TextView) {
				((TextView) errorView).setText(error);
				// The error view is shown only for a non-empty message.
				errorView.setVisibility(error != null && error.length() > 0 ? View.VISIBLE : View.GONE);
			}
			if (failed != null) {
				failed.requestFocus();
				return false;
			}
			return true;
		}
	}

	public ValidatedEditText(Context context) {
		super(context);
	}

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ValidatedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
