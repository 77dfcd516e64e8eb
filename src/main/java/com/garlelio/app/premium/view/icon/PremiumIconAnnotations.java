/*
 * Premium icon whose content comes only from one inflated layout, added inside the padded base
 * container.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.view.View;

import com.owen.AgainPro.R;

public final class PremiumIconAnnotations extends PremiumIconLayout {

	public PremiumIconAnnotations(Context context) {
		super(context);
		View.inflate(context, R.layout.view_prem_icon_annotations, this);
	}

}
