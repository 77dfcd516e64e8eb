/*
 * Premium heart icon that inflates its layout into the padded base container and keeps the heart
 * and heart shadow views. The circle image gets a FilledCircleDrawable, so it is drawn in the
 * accent color. Each of the three constructors runs the same init after the base setup.
 */
package com.garlelio.app.premium.view.icon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.owen.AgainPro.R;

public class PremiumIconHeart extends PremiumIconLayout {

	private View heartShadowView;
	private View heartView;
	private final float[] offsets = new float[2];
	
	public PremiumIconHeart(Context context) {
		super(context);
		init(null);
	}

	public PremiumIconHeart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public PremiumIconHeart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_prem_icon_heart, this, true);
		heartView = findViewById(R.id.heart);
		heartShadowView = findViewById(R.id.heart_shadow);
		ImageView heartCircleView = (ImageView) findViewById(R.id.heart_circle);
		heartCircleView.setImageDrawable(new FilledCircleDrawable());
	}

}
