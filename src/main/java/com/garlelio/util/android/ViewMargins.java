/*
 * Static helpers for views. Many of them compare with the current value first and do nothing when
 * it already matches. Margin and size helpers change the view's layout params and set them again
 * so the change is laid out, and the keyboard helpers go through the InputMethodManager service.
 * The only shared state is a scratch Rect used to work out visible fractions.
 */
package com.garlelio.util.android;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Static helpers for views: visibility, margins and sizes, text, and the soft keyboard.
 */
public final class ViewMargins {

	private static final long FADE_DURATION = 200;
	/**
	 * Shared scratch rectangle for getVisibleFraction; since the methods are static, every use is
	 * synchronized on it.
	 */
	private static final Rect visibleRect = new Rect();

	private ViewMargins() {}

	// Visibility

	public static void setVisible(boolean visible, View... views) {
		// Hiding uses GONE, so a hidden view also gives up its space in the layout.
		setVisibility(visible ? View.VISIBLE : View.GONE, views);
	}

	public static void setVisible(View view, boolean visible) {
		setVisible(visible, view);
	}

	/** Null views are skipped. */
	public static void setVisibility(int visibility, View... views) {
		if (views == null) {
			return;
		}
		for (View view : views) {
			// Views already in the requested state are left untouched.
			if (view != null && view.getVisibility() != visibility) {
				view.setVisibility(visibility);
			}
		}
	}

	public static boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/**
	 * Fades the view in or out; it is GONE once faded out.
	 */
	public static void setVisibleAnimated(final View view, final boolean visible) {
		// Stops any running fade first; a cancelled fade-out does not run its end action, so it
		// cannot later hide a view that is being shown again.
		view.animate().cancel();
		if (visible) {
			// A view that is already visible fades on from its current alpha; only a hidden one
			// starts from transparent.
			if (view.getVisibility() != View.VISIBLE) {
				view.setAlpha(0f);
				view.setVisibility(View.VISIBLE);
			}
			view.animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(null);
		} else if (view.getVisibility() == View.VISIBLE) {
			// A fade-out happens only for a visible view; a GONE or INVISIBLE view is left as it
			// is.
			view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
					// Alpha goes back to 1 once the view is hidden, so a later plain
					// setVisibility(VISIBLE) shows it fully opaque.
					view.setAlpha(1f);
				}
			});
		}
	}

	/**
	 * The part of the view's area that is on screen, from 0 to 1. A view that is not shown gives 0.
	 */
	public static float getVisibleFraction(View view) {
		// Not shown includes a hidden ancestor; a view with no size yet has no area to divide by.
		if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return 0f;
		}
		synchronized (visibleRect) {
			// False when no part of the view is on screen.
			if (!view.getGlobalVisibleRect(visibleRect)) {
				return 0f;
			}
			float visible = (float) visibleRect.width() * visibleRect.height();
			// Worked: a 100 by 200 view with a 100 by 50 visible rect gives 5000 / 20000 = 0.25;
			// min caps the result at 1.
			return Math.min(1f, visible / ((float) view.getWidth() * view.getHeight()));
		}
	}

	// Text

	public static void setText(TextView view, CharSequence text) {
		// TextUtils.equals compares contents, so equal text held in another CharSequence object is
		// not set again.
		if (view != null && !TextUtils.equals(view.getText(), text)) {
			view.setText(text);
		}
	}

	/**
	 * Shows the text, or hides the view (GONE) when the text is empty. A view that is not a
	 * TextView gets the text as its content description.
	 */
	public static void setTextOrHide(View view, CharSequence text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		} else if (view != null) {
			view.setContentDescription(text);
		}
		// Null or empty text hides the view with GONE; a null view passes through setVisibility,
		// which skips it.
		setVisible(!TextUtils.isEmpty(text), view);
	}

	public static void setContentDescription(View view, CharSequence description) {
		view.setContentDescription(description);
	}

	// State

	public static void setEnabled(boolean enabled, View... views) {
		// Null entries are skipped; each view is set even when it already has that state.
		for (View view : views) {
			if (view != null) {
				view.setEnabled(enabled);
			}
		}
	}

	/**
	 * The view can no longer be focused, typed in or clicked, so taps go to its parent.
	 */
	public static void disableEditing(View view) {
		// All four flags go off, so the view itself takes no focus, tap or long press.
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		view.setClickable(false);
		view.setLongClickable(false);
		// A TextView also loses its cursor and key listener, so it accepts no typed input.
		if (view instanceof TextView) {
			((TextView) view).setCursorVisible(false);
			((TextView) view).setKeyListener(null);
		}
	}

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	// Layout

	public static void setMargins(View view, int margin) {
		setMargins(view, margin, margin, margin, margin);
	}

	public static void setMargins(View view, float left, float top, float right, float bottom) {
		// Pixel values are rounded to the nearest int, so 2.5f becomes 3.
		setMargins(view, Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	/**
	 * Sets the margins of a view whose layout params have margins; does nothing for other views.
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only margin-aware params can hold margins; views with plain LayoutParams are left
		// unchanged.
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			if (mlp.leftMargin != left || mlp.topMargin != top || mlp.rightMargin != right || mlp.bottomMargin != bottom) {
				mlp.setMargins(left, top, right, bottom);
				// Setting the params again is what makes the view lay itself out with the new
				// margins.
				view.setLayoutParams(mlp);
			}
		}
	}

	public static void setRightMargin(View view, int margin) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			// Keeps the other three margins as they are.
			setMargins(view, mlp.leftMargin, mlp.topMargin, margin, mlp.bottomMargin);
		}
	}

	/** Gives the view the same margins as the content frame it is laid over. */
	public static void applyContentMargins(View view, View content) {
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		// Content whose params have no margins leaves the view unchanged.
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			setMargins(view, mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		}
	}

	public static void setPaddingLeft(View view, int left) {
		view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}

	public static void setAllPadding(View view, int padding) {
		view.setPadding(padding, padding, padding, padding);
	}

	public static void setHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view with no params yet gets new ones that wrap its content in the other dimension.
		if (lp == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		} else if (lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	public static void setWidth(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (lp.width != width) {
			lp.width = width;
			view.setLayoutParams(lp);
		}
	}

	/**
	 * A measure spec for a child with the given layout size inside {@code available} pixels:
	 * MATCH_PARENT fills it, WRAP_CONTENT is at most it, a fixed size is capped by it.
	 */
	public static int makeMeasureSpec(int layoutSize, int available) {
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so they are tested before
		// layoutSize is treated as a pixel count.
		if (layoutSize == ViewGroup.LayoutParams.MATCH_PARENT) {
			return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY);
		} else if (layoutSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
			return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.AT_MOST);
		}
		// Worked: a fixed 300 with 200 available gives EXACTLY 200; a fixed 150 gives EXACTLY 150.
		return View.MeasureSpec.makeMeasureSpec(Math.min(layoutSize, available), View.MeasureSpec.EXACTLY);
	}

	/** True when the image spans the whole inner width of its parent. */
	public static boolean isFullWidth(ImageView view) {
		if (view == null || view.getVisibility() == View.GONE) {
			return false;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			return true;
		}
		ViewParent parent = view.getParent();
		// Otherwise the view needs a laid-out width; worked: in a parent 400 wide with 16 padding
		// on each side, the image must be at least 368 wide.
		if (parent instanceof View && view.getWidth() > 0) {
			View p = (View) parent;
			return view.getWidth() >= p.getWidth() - p.getPaddingLeft() - p.getPaddingRight();
		}
		return false;
	}

	// Hierarchy

	public static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** Puts the replacement where the view was, with its layout params. */
	public static void replaceView(View view, View replacement) {
		ViewParent parent = view.getParent();
		// Nothing happens for a view without a ViewGroup parent, or when both arguments are the
		// same view.
		if (!(parent instanceof ViewGroup) || view == replacement) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		// The index is read before removal so the replacement takes the same slot.
		int index = group.indexOfChild(view);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		group.removeViewAt(index);
		// The replacement leaves any earlier parent first, since addView refuses a child that
		// already has one.
		removeFromParent(replacement);
		group.addView(replacement, index, lp);
	}

	public static ViewGroup getRootViewGroup(View view) {
		// The activity's content frame is preferred; the raw root view is the fallback.
		View content = view.getRootView().findViewById(android.R.id.content);
		if (content instanceof ViewGroup) {
			return (ViewGroup) content;
		}
		View root = view.getRootView();
		return root instanceof ViewGroup ? (ViewGroup) root : null;
	}

	// Keyboard

	public static void setKeyboardVisible(boolean visible, View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (visible) {
			// The view takes focus first, as the soft keyboard types into the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes by the view's window token, so it closes the keyboard of that window
			// whichever view has focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(View view) {
		setKeyboardVisible(false, view);
	}
}
