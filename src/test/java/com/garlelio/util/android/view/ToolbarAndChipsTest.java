package com.garlelio.util.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelio.util.android.appbar.AppBarStyle;
import com.garlelio.util.android.appbar.StyledIconButton;
import com.garlelio.util.android.appbar.StyledToolbar;
import com.garlelio.util.android.view.chip.ChipLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolbarAndChipsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void toolbarHandsItsStyleToTheItemsInside() {
		StyledToolbar toolbar = new StyledToolbar(context);
		LinearLayout row = new LinearLayout(context);
		StyledIconButton button = new StyledIconButton(context);
		row.addView(button);
		// The button sits inside a nested row, so setStyle must pass the style down through child
		// view groups to reach it.
		toolbar.addView(row);

		toolbar.setStyle(AppBarStyle.BULK_EDIT);
		assertEquals(AppBarStyle.BULK_EDIT, button.getStyle());
		// BULK_EDIT flips the toolbar and BOTTOM does not.
		assertTrue(toolbar.isFlipped());

		// A button added later takes the current style too.
		StyledIconButton late = new StyledIconButton(context);
		toolbar.addView(late);
		assertEquals(AppBarStyle.BULK_EDIT, late.getStyle());

		toolbar.setStyle(AppBarStyle.BOTTOM);
		assertFalse(toolbar.isFlipped());
	}

	@Test
	public void chipsWrapIntoRowsAndAreRemovedByLabel() {
		ChipLayout chips = new ChipLayout(context);
		chips.setAdapter(new ChipLayout.ChipAdapter() {
			@Override
			public View getChipView(CharSequence label, ViewGroup parent) {
				TextView view = new TextView(context);
				view.setText(label);
				view.setLayoutParams(new ViewGroup.LayoutParams(60, 20));
				return view;
			}
		});
		chips.addChip("a");
		chips.addChip("b");
		chips.addChip("c");

		// The width is fixed at 150 and the height is left open, so the layout picks its own
		// height from its rows.
		chips.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		chips.layout(0, 0, 150, chips.getMeasuredHeight());
		// Two chips fit in 150 pixels; the third starts a second row.
		assertEquals(0, chips.getChildAt(1).getTop());
		assertEquals(0, chips.getChildAt(2).getLeft());
		// Chips are 60 px wide, so two take 120 of the 150 and a third would need 180. It
		// therefore wraps to x 0 on the next row, at least 20 px down.
		assertTrue(chips.getChildAt(2).getTop() >= 20);
		assertTrue(chips.getMeasuredHeight() >= 40);

		chips.removeChip("b");
		assertEquals(2, chips.getChipCount());
		// Removing b shifts c into its place at index 1.
		assertEquals("c", ((TextView) chips.getChildAt(1)).getText().toString());
	}
}
