package com.garlelio.util.android.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlelio.util.android.DensityUtils;
import com.owen.AgainPro.R;

/**
 * A toolbar with a Cancel button at the start and a Save button at the end. A tap on either
 * reports which was taken.
 */
public class SaveCancelToolbar extends StyledToolbar {

	public interface ActionTakenListener {
		void onActionTaken(boolean saved);
	}

	private ActionTakenListener listener;
	private final Button cancel;
	private final Button save;

	public SaveCancelToolbar(Context context) {
		this(context, null);
	}

	public SaveCancelToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 56dp is also the height ToolbarLayout gives the toolbars it creates.
		setMinimumHeight(DensityUtils.dpToPx(56));
		cancel = newButton(context, R.string.ac_cancel, false);
		save = newButton(context, R.string.ac_save, true);
		addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A zero-width view with weight 1 takes all free space, pushing Save to the end.
		addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
		addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * saved is what the listener receives: true for Save, false for Cancel.
	 */
	private Button newButton(Context context, int text, final boolean saved) {
		Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before a listener is set are ignored.
				if (listener != null) {
					listener.onActionTaken(saved);
				}
			}
		});
		return button;
	}

	public void setOnActionTakenListener(ActionTakenListener listener) {
		this.listener = listener;
	}
}
