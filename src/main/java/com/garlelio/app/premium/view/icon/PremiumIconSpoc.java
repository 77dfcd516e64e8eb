/*
 * Premium icon that only inflates its layout into the padded base container and keeps no view
 * references.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.owen.AgainPro.R;

public class PremiumIconSpoc extends PremiumIconLayout {

	public PremiumIconSpoc(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_prem_icon_spoc, this, true);
	}

}
