/*
 * Lays out app bar items in a vertically centred horizontal row and spreads an integer style down
 * to the views inside. setStyle and onViewAdded push the style through the tree: StyledView
 * children keep it in a StyleHelper, and other views only refresh their drawable state. Both kinds
 * then add the style's state attribute through mergeStyle when their state is rebuilt. stateFor
 * looks up that attribute and caches it per style index in a shared table. A strip of four colour
 * bands can be drawn over the children along one edge.
 */
package com.garlelio.util.android.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.garlelio.util.android.DensityUtils;

/**
 * An app bar: a horizontal row of items (title, icon buttons, ...) laid out as a LinearLayout and
 * centred vertically. Its style ({@link AppBarStyle}) is handed to every {@link StyledView} inside
 * it and added to the drawable state of the views in it, so their colours can follow it. It can
 * draw a rainbow strip along its outer edge.
 * <p>
 * The drawable state of a style is the attribute {@code state_appbar_<style name>} of the app's
 * resources (for example state_appbar_bulk_edit); a style whose attribute the app does not declare
 * adds no state.
 */
public class StyledToolbar extends LinearLayout {

	/** A view that takes the style of the toolbar it is in. */
	public interface StyledView {
		void setStyle(int style);

		int getStyle();
	}

	/** Keeps the style of a {@link StyledView} and adds its state to the view's drawable state. */
	public static class StyleHelper {
		private final View view;
		private int style = AppBarStyle.DEFAULT;

		public StyleHelper(View view) {
			this.view = view;
		}

		public void setStyle(int style) {
			if (this.style != style) {
				this.style = style;
				// Refreshing makes the view rebuild its drawable state, which is when applyState
				// adds the new style.
				view.refreshDrawableState();
			}
		}

		public int getStyle() {
			return style;
		}

		/** Adds the style's state to a drawable state that has a free slot for it. */
		public void applyState(int[] drawableState) {
			// The caller must have asked for one extra slot in onCreateDrawableState, as this
			// toolbar does for itself.
			mergeStyle(view, style, drawableState);
		}
	}

	/**
	 * One cached state array per style index, filled by stateFor on first use.
	 */
	private static final int[][] styleStates = new int[AppBarStyle.NAMES.length][];
	private static final int[] RAINBOW = {0xFF50BCB6, 0xFF1EABF9, 0xFFEF4056, 0xFFFCB643};
	/**
	 * The strip height is converted from dp once, when the class loads.
	 */
	private static final int RAINBOW_HEIGHT = DensityUtils.dpToPx(3);

	private int style = AppBarStyle.DEFAULT;
	private boolean topToolbar = true;
	private boolean rainbowified;
	private final Paint rainbowPaint = new Paint();

	public StyledToolbar(Context context) {
		super(context);
		init();
	}

	public StyledToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StyledToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/** Sets the style and hands it to the styled views inside. */
	public void setStyle(int style) {
		this.style = style;
		// Only TOP and BOTTOM decide which edge the strip goes on; other styles keep the current
		// setting.
		if (style == AppBarStyle.TOP) {
			topToolbar = true;
		} else if (style == AppBarStyle.BOTTOM) {
			topToolbar = false;
		}
		applyStyle(this, style);
		refreshDrawableState();
	}

	public int getStyle() {
		return style;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Children added later get the current style too, so the order of addView and setStyle
		// does not matter.
		applyStyle(child, style);
	}

	private static void applyStyle(View view, int style) {
		if (view instanceof StyledView) {
			((StyledView) view).setStyle(style);
		} else {
			// Plain views are refreshed so their own state code can pick up the style through
			// mergeStates.
			view.refreshDrawableState();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// A nested toolbar keeps its own style; it and everything under it are skipped.
				if (!(child instanceof StyledToolbar)) {
					applyStyle(child, style);
				}
			}
		}
	}

	public void setIsTopToolbar(boolean top) {
		if (topToolbar != top) {
			topToolbar = top;
			invalidate();
		}
	}

	/** A top toolbar casts its shadow downwards, the other way from a bottom one. */
	public boolean isFlipped() {
		return topToolbar;
	}

	/** True while the toolbar is not shown, or is moved wholly out of its place. */
	public boolean isHidden() {
		float ty = getTranslationY();
		// Worked: for a toolbar 56 pixels high, a translationY of -56 or 56, or beyond, counts as
		// hidden, while -55 does not; with height 0, only visibility and alpha count.
		return getVisibility() != VISIBLE || getAlpha() == 0f
				|| (getHeight() > 0 && (ty <= -getHeight() || ty >= getHeight()));
	}

	public void setIsRainbowified(boolean rainbowified) {
		if (this.rainbowified != rainbowified) {
			this.rainbowified = rainbowified;
			// The toolbar is marked as drawing itself whenever it has a strip or a background.
			setWillNotDraw(!rainbowified && getBackground() == null);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the strip lies on top of them.
		super.dispatchDraw(canvas);
		if (rainbowified && getWidth() > 0) {
			// Four equal bands along the edge away from the screen's edge.
			int top = topToolbar ? getHeight() - RAINBOW_HEIGHT : 0;
			// Worked: a width of 400 gives bands 100 wide starting at 0, 100, 200 and 300.
			float band = getWidth() / (float) RAINBOW.length;
			for (int i = 0; i < RAINBOW.length; i++) {
				rainbowPaint.setColor(RAINBOW[i]);
				canvas.drawRect(i * band, top, (i + 1) * band, top + RAINBOW_HEIGHT, rainbowPaint);
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested for the style's state attribute.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		mergeStyle(this, style, state);
		return state;
	}

	/**
	 * Adds the state of the toolbar a view is in to the view's drawable state. The view must leave
	 * one free slot for it.
	 */
	public static void mergeStates(View view, int[] drawableState) {
		mergeStyle(view, findStyle(view), drawableState);
	}

	/** The style of the nearest toolbar around the view; DEFAULT outside any. */
	static int findStyle(View view) {
		ViewParent parent = view.getParent();
		// Walks up the whole ancestor chain, so the nearest enclosing toolbar wins.
		while (parent != null) {
			if (parent instanceof StyledToolbar) {
				return ((StyledToolbar) parent).style;
			}
			parent = parent.getParent();
		}
		return AppBarStyle.DEFAULT;
	}

	static void mergeStyle(View view, int style, int[] drawableState) {
		int[] states = stateFor(view.getContext(), style);
		// An empty array means the style has no attribute, and the state is left as it is.
		if (states.length > 0) {
			mergeDrawableStates(drawableState, states);
		}
	}

	static int[] stateFor(Context context, int style) {
		// DEFAULT, anything below it and indexes past NAMES give no state.
		if (style <= AppBarStyle.DEFAULT || style >= styleStates.length) {
			return new int[0];
		}
		synchronized (styleStates) {
			if (styleStates[style] == null) {
				// getIdentifier gives 0 for an attribute the app does not declare; that is cached
				// as an empty array, so the name is not looked up again.
				int attr = context.getResources().getIdentifier("state_appbar_" + AppBarStyle.NAMES[style], "attr", context.getPackageName());
				styleStates[style] = attr != 0 ? new int[]{attr} : new int[0];
			}
			return styleStates[style];
		}
	}
}
