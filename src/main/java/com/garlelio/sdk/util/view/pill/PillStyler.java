/*
 * Gives any view a pill background. It reads fill, stroke and accent color lists from the
 * PillButton styleable when attributes are given, and it takes the stroke width from a dimension
 * resource.
 */
package com.garlelio.sdk.util.view.pill;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.owen.AgainPro.R;

public class PillStyler {

	public static void apply(View view, AttributeSet attrs) {
		Resources res = view.getResources();
        ColorStateList fillColors = null;
        ColorStateList strokeColors = null;
        ColorStateList accentColors = null;;

        if (attrs != null) {
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.PillButton);
            // Indexes 0, 1 and 2 follow the order of the attributes in the styleable; an attribute
            // that is not set yields null, and that layer is left undrawn.
            fillColors = a.getColorStateList(0);
            strokeColors = a.getColorStateList(1);
            accentColors = a.getColorStateList(2);
            a.recycle();
        }

		// Stroke colors come before fill colors here to match the PillDrawable constructor order.
		view.setBackgroundDrawable(new PillDrawable(res.getDimensionPixelSize(R.dimen.pill_button_stroke), strokeColors, fillColors, accentColors));
	}

}
