package com.garlelio.util.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.owen.AgainPro.R;

/**
 * A vertically centered scroll view.
 */
public class CenteredScrollView extends ThemedScrollView {

	private RelativeLayout container;
	private float centerPosition;

	public CenteredScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public CenteredScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public CenteredScrollView(Context context) {
		super(context);
		readAttributes(null);
	}


	/**
	 * Every constructor runs this, so the container always exists before setContentView can be
	 * called.
	 */
	private void readAttributes(AttributeSet attrs) {
		// read attributes
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerticallyCenteredScrollView);
			// Index 0 is the only attribute read; 0.5 centers when it is absent.
			setCenterPosition(typedArray.getFloat(0, 0.5f));
			typedArray.recycle();
		} else {
			setCenterPosition(0.5f);
		}


		// default to fill view port
		setFillViewport(true);

		// check for existing view we might be replacing
		View first = null;
		// Any child already present is moved into the container rather than left beside it, since
		// this view holds only the container.
		if (getChildCount() > 0) {
			first = getChildAt(0);
		}

		if (first != null) {
			removeView(first);
		}

		createContainer();
		setContentView(first);
	}

	private void createContainer() {
		// the contents are wrapped in a single relative layout so they can be centered in it
		container = new RelativeLayout(getContext());
		container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(container);
	}

	/**
	 * Inflated against the container so the view gets layout params that setContentView can copy.
	 */
	public void setContentView(int resId) {
		setContentView(LayoutInflater.from(getContext()).inflate(resId, container, false));
	}

	public void setContentView(View v) {
		// Replaces only the child at index 0; a null view just clears the content.
		if (container.getChildCount() > 0) {
			container.removeViewAt(0);
		}

		if (v != null) {
			// center the content within the container
			RelativeLayout.LayoutParams lp = v.getLayoutParams() != null
					? new RelativeLayout.LayoutParams(v.getLayoutParams())
					: new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(v, lp);
		}
	}

	/** The vertical center position, 0 to 1, what percentage down this view to
	 * lay the content's vertical center. e.g. 0 is the top of the view, .5f is the middle,
	 * and 1f is the bottom.
	 */
	public void setCenterPosition(float verticalCenterPercentageDown) {
		centerPosition = verticalCenterPercentageDown;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// we no-op if the default position is requested
		if (centerPosition == 0.5f) {
			return;
		}

		// we no-op if there is no content to move
		if (getChildCount() == 0) {
			return;
		}

		// let it scroll naturally if the container extends past the bottom
		if (container.getBottom() > b) {
			return;
		}

		View child = null;
		if (container.getChildCount() > 0)
			child = container.getChildAt(0);

		if (child == null) {
			return;
		}

		// the padding of the target is the difference between
		// the available height and the content's height
		int availableHeight = b - t;
		int contentHeight = child.getBottom() - child.getTop();
		int padding = availableHeight - contentHeight;

		// the vertical bias is applied directly to the container
		// via the layout method
		int offset = (int)(padding * (centerPosition - 0.5f));
		if (offset != 0) {
			// Moves the container after super.onLayout has placed it, so the shift holds until the
			// next layout.
			container.layout(container.getLeft(), container.getTop()+offset, container.getRight(), container.getBottom() + offset);
		}
	}
}
