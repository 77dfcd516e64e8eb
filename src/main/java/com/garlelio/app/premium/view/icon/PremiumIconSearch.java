/*
 * Premium search icon that inflates its layout into the padded base container and keeps the lens
 * content view, which draws a movable image clipped to a circle.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.owen.AgainPro.R;

public class PremiumIconSearch extends PremiumIconLayout {

	private com.garlelio.app.premium.view.icon.PremiumSearchLensContentView searchLensContent;

	public PremiumIconSearch(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_prem_icon_search, this, true);
		searchLensContent = (com.garlelio.app.premium.view.icon.PremiumSearchLensContentView) findViewById(R.id.search_lens_content);
	}
}
