/*
 * Premium tags icon that inflates its layout into the padded base container and keeps a reference
 * to the tags shadow view.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.owen.AgainPro.R;

public class PremiumIconTags extends PremiumIconLayout {

	private View tagsShadowView;

	public PremiumIconTags(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_prem_icon_tags, this, true);
		tagsShadowView = findViewById(R.id.tags_shadow);
	}

}
