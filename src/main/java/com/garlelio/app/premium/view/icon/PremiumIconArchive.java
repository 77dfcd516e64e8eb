/*
 * Premium icon that inflates its archive layout into the padded base container, then reads the
 * maximum parallax dimension and looks up the two sparkle views and the shadow view.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.owen.AgainPro.R;

public class PremiumIconArchive extends PremiumIconLayout {

	private View shadowView;
	private View sparkleLeftView;
	private View sparkleRightView;
	private int maxParallax;

	public PremiumIconArchive(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_prem_icon_archive, this, true);
		// Same dimension the base container uses as padding on every side.
		maxParallax = getResources().getDimensionPixelSize(R.dimen.prem_icon_max_parallax);

		sparkleLeftView = findViewById(R.id.archive_sparkle_left);
		sparkleRightView = findViewById(R.id.archive_sparkle_right);
		shadowView = findViewById(R.id.archive_shadow);
	}
}
