package com.garlelio.util.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

	private final ClipboardManager manager;

	private Clipboard(ClipboardManager manager) {
		this.manager = manager;
	}

	public static Clipboard from(Context context) {
		return new Clipboard((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
	}

	/** Puts the text on the clipboard under the label. */
	public void copy(CharSequence text, CharSequence label) {
		// getSystemService may return null; copying then does nothing.
		if (manager != null) {
			// newPlainText takes the label first, then the text.
			manager.setPrimaryClip(ClipData.newPlainText(label, text));
		}
	}
}
