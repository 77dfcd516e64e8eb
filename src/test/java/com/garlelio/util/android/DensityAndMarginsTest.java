package com.garlelio.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * xhdpi gives a density of 2, and every expected pixel value below rests on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class DensityAndMarginsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void convertsWithTheDisplayDensity() {
		assertEquals(2f, DensityUtils.getDensity(), 0f);
		assertEquals(20, DensityUtils.dpToPx(10));
		// Rounded to the nearest pixel, not truncated.
		assertEquals(3, DensityUtils.dpToPx(1.3f));
		// The float version keeps the fraction, so 1.3 dp is 2.6 px, where dpToPx gives 3.
		assertEquals(2.6f, DensityUtils.dpToPixelsFloat(1.3f), 0.001f);
		// pxToDp divides by the density, so 30 px is 15 dp.
		assertEquals(15f, DensityUtils.pxToDp(30), 0f);
	}

	@Test
	public void setsMarginsOnlyWhereTheLayoutHasThem() {
		FrameLayout parent = new FrameLayout(context);
		View child = new View(context);
		// FrameLayout params extend MarginLayoutParams, so the cast below holds.
		parent.addView(child, new FrameLayout.LayoutParams(10, 10));

		ViewMargins.setMargins(child, 1, 2, 3, 4);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
		assertEquals(1, lp.leftMargin);
		assertEquals(2, lp.topMargin);
		assertEquals(3, lp.rightMargin);
		assertEquals(4, lp.bottomMargin);

		// Setting one side leaves the other margins as they were.
		ViewMargins.setRightMargin(child, 9);
		assertEquals(1, lp.leftMargin);
		assertEquals(9, lp.rightMargin);

		// Float margins are rounded.
		ViewMargins.setMargins(child, 1.6f, 0f, 0f, 0f);
		assertEquals(2, lp.leftMargin);

		// Plain layout params have no margins: nothing happens, nothing fails.
		View plain = new View(context);
		plain.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
		ViewMargins.setMargins(plain, 7);
		assertFalse(plain.getLayoutParams() instanceof ViewGroup.MarginLayoutParams);
	}

	@Test
	public void measureSpecsFollowTheLayoutSize() {
		// MATCH_PARENT takes the whole room exactly, while WRAP_CONTENT gets the room only as an
		// upper bound.
		int match = ViewMargins.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, 100);
		assertEquals(View.MeasureSpec.EXACTLY, View.MeasureSpec.getMode(match));
		assertEquals(100, View.MeasureSpec.getSize(match));

		int wrap = ViewMargins.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 100);
		assertEquals(View.MeasureSpec.AT_MOST, View.MeasureSpec.getMode(wrap));

		// A fixed size larger than the room is capped by it.
		int fixed = ViewMargins.makeMeasureSpec(300, 100);
		assertEquals(View.MeasureSpec.EXACTLY, View.MeasureSpec.getMode(fixed));
		assertEquals(100, View.MeasureSpec.getSize(fixed));
	}

	@Test
	public void hidesTextViewsWithoutText() {
		TextView text = new TextView(context);
		// An empty string hides the view with GONE so it takes no space, and setting text shows it
		// again.
		ViewMargins.setTextOrHide(text, "");
		assertEquals(View.GONE, text.getVisibility());
		ViewMargins.setTextOrHide(text, "hello");
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("hello", text.getText().toString());

		View a = new View(context);
		View b = new View(context);
		// Null entries in the view list are skipped without failing.
		ViewMargins.setVisible(false, a, null, b);
		assertEquals(View.GONE, a.getVisibility());
		assertEquals(View.GONE, b.getVisibility());
		assertTrue(ViewMargins.isVisible(text));
	}
}
