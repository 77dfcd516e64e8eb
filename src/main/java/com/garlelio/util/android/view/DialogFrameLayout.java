/*
 * Frame layout used as a dialog container that shrinks the measure specs it passes on before
 * normal frame measurement. The constructor takes its limits from dimension resources, and the
 * setters replace them and request a new layout. Each onMeasure pass reads the screen size and a
 * minimum padding, derives a maximum child width and height, and routes both specs through
 * clampSize.
 */
package com.garlelio.util.android.view;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.owen.AgainPro.R;
import com.garlelio.util.android.DensityUtils;

/**
 * A frame layout that limits its max size to the values defined in dimens.xml
 */
public class DialogFrameLayout extends FrameLayout {

	private float maxWidth;
	private float maxHeight;
	private boolean heightLimited;
	private boolean capHeight = true;


	public DialogFrameLayout(Context context) {
		super(context);

		maxWidth = getResources().getDimension(R.dimen.dialog_max_width);
		// Besides storing the height, setMaxHeight sets heightLimited and requests a layout.
		setMaxHeight(getResources().getDimension(R.dimen.dialog_max_height));
    }


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int sreenWidth = display.getWidth();
        int screenHeight = display.getHeight();

		int minPadding = (int)getResources().getDimension(R.dimen.dialog_min_padding);
		int maxWidth = (int)this.maxWidth;
		int maxHeight = (int)this.maxHeight;


		// cap to max width always
		int maxChildWidth = Math.min(sreenWidth-minPadding, maxWidth);

		// limit screen width
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(clampSize(widthMode, MeasureSpec.getSize(widthMeasureSpec), maxChildWidth, true), widthMode);


		int maxChildHeight;
		if (heightLimited) {
			maxChildHeight = Math.min(screenHeight-minPadding, maxHeight);
		} else {
			maxChildHeight = Math.min(screenHeight-minPadding, maxChildWidth);
		}


		// limit screen height
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Height is only lowered when capHeight is true, so an uncapped dialog keeps the size the
		// parent offered.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(clampSize(heightMode, MeasureSpec.getSize(heightMeasureSpec), maxChildHeight, capHeight), heightMode);


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	/**
	 * EXACTLY specs pass through untouched; otherwise the size drops to max when capToMax is set.
	 * E.g. AT_MOST 1000 with max 600 gives 600, or 1000 when capToMax is false.
	 */
	private int clampSize(int mode, int size, int max, boolean capToMax) {
		if (mode != MeasureSpec.EXACTLY) {
			int capped = size;
			if (capToMax) {
				capped = Math.min(max, size);
			}

			if (mode == MeasureSpec.AT_MOST) {
				size = Math.min(capped, size);
			} else {
				size = capped;
			}
		}
		return size;
	}

	/** Set whether the height is capped to the max child height. */
	public void setCapHeight(boolean capHeight) {
		this.capHeight = capHeight;
	}
    
    public void setMaxHeight(float height) {
    	maxHeight = height;
    	heightLimited = true;
    	requestLayout();
    	invalidate();
    }
    
	/** Sets the max width. */
	public void setMaxWidth(float width) {
		 // Unlike the constructor's resource value, this width is given in dp and converted to
		 // pixels.
		 maxWidth = DensityUtils.dpToPx(width);
		requestLayout();
		invalidate();
    }
}
