package com.garlelio.sdk.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.owen.AgainPro.R;

/**
 * The app's colours as one diagonal gradient, optionally darkened so white text on it stays
 * readable.
 */
public class PocketGradientDrawable extends GradientDrawable {

	private static final float DARKEN = 0.75f;

	public PocketGradientDrawable(Context context) {
		this(context, false);
	}

	public PocketGradientDrawable(Context context, boolean darken) {
		// The colours run from top-left to bottom-right in the listed order.
		super(Orientation.TL_BR, colors(context, darken));
	}

	private static int[] colors(Context context, boolean darken) {
		int[] colors = {
				ContextCompat.getColor(context, R.color.pocket_red),
				ContextCompat.getColor(context, R.color.pocket_gold),
				ContextCompat.getColor(context, R.color.pocket_green),
				ContextCompat.getColor(context, R.color.pocket_blue),
		};
		if (darken) {
			for (int i = 0; i < colors.length; i++) {
				int c = colors[i];
				// Each channel is scaled by 0.75 and truncated, with alpha kept. For example, 200
				// becomes 150 and 255 becomes 191.
				colors[i] = Color.argb(Color.alpha(c), (int) (Color.red(c) * DARKEN),
						(int) (Color.green(c) * DARKEN), (int) (Color.blue(c) * DARKEN));
			}
		}
		return colors;
	}
}
