package com.garlelio.util.android.view;

import android.view.View;

public interface OnResizeListener {
	/**
	 * Gives the new and the previous size in pixels. The old values are 0 when the view has just
	 * been added.
	 */
	void onResize(View view, int w, int h, int oldw, int oldh);
}
