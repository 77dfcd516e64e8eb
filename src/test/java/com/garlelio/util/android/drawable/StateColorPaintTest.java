package com.garlelio.util.android.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateColorPaintTest {

	@Test
	public void followsTheStateAndReportsOnlyChanges() {
		// Order matters because the empty state set matches every state, so it must come last as
		// the default.
		ColorStateList colors = new ColorStateList(
				new int[][] {{android.R.attr.state_pressed}, {}},
				new int[] {0xFFFF0000, 0xFF0000FF});
		StateColorPaint paint = new StateColorPaint(colors);

		assertTrue(paint.applyState(new int[] {android.R.attr.state_pressed}));
		assertEquals(0xFFFF0000, paint.getColor());
		// applyState returns true only when the color changed, so the same state again gives
		// false.
		assertFalse(paint.applyState(new int[] {android.R.attr.state_pressed}));
		assertTrue(paint.applyState(new int[0]));
		assertEquals(0xFF0000FF, paint.getColor());
	}
}
