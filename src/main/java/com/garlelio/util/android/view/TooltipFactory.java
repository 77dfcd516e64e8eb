/*
 * Inflates a tooltip layout with an optional title and button, then gives it a background built
 * from the arrow position.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.sdk.util.view.RilButton;
import com.garlelio.util.android.ViewMargins;
import com.garlelio.util.android.drawable.TooltipPosition;

@Deprecated
public class TooltipFactory {

	public static View createTooltipView(
			Context context, ViewGroup parent, int titleResId, int textResId,
			int arrowPosition, int buttonResId, View.OnClickListener onButtonClick) {

		// attachToRoot is false, so the caller must add the returned view itself; parent only
		// supplies layout params.
		View layout = LayoutInflater.from(context).inflate(R.layout.view_tooltip_with_button, parent, false);

		// setup text
		if (titleResId == 0) {
			// A title id of 0 means no title, so both the title and its divider are hidden.
			layout.findViewById(R.id.title).setVisibility(View.GONE);
			layout.findViewById(R.id.divider).setVisibility(View.GONE);
		} else {
			((TextView)layout.findViewById(R.id.title)).setText(titleResId);
		}
		((TextView)layout.findViewById(R.id.text)).setText(textResId);

		// setup button
		if (buttonResId == 0) {
			// A button id of 0 hides the button, and the click listener is ignored.
			layout.findViewById(R.id.button).setVisibility(View.GONE);
		} else {
			RilButton button = (RilButton)layout.findViewById(R.id.button);
			button.setText(buttonResId);
			button.setOnClickListener(onButtonClick);
		}

		ViewMargins.setBackground(layout, new TooltipPosition(arrowPosition));

		return layout;
	}


}
