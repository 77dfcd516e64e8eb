package com.owen.AgainPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.garlelio.util.android.view.LockableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The resources the code reads in ways aapt cannot check: raw styleable indexes, theme attributes,
 * format arguments and the RemoteViews layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	@Test
	public void styleableIndexesAreTheOnesTheViewsRead() {
		// MaxHeightScrollView reads [2], the themed check box, radio button and Tab read [3].
		assertEquals(2, R.styleable.PocketTheme_pocketMaxHeight);
		assertEquals(3, R.styleable.PocketTheme_pocketTint);
		assertEquals(0, R.styleable.DropShadowView_dropShadowColor);
		assertEquals(1, R.styleable.DropShadowView_dropShadowRadius);
		assertEquals(2, R.styleable.DropShadowView_dropShadowDx);
		assertEquals(3, R.styleable.DropShadowView_dropShadowDy);
		assertEquals(0, R.styleable.PillButton_pillFill);
		assertEquals(1, R.styleable.PillButton_pillStroke);
		assertEquals(2, R.styleable.PillButton_pillAccent);
		assertEquals(0, R.styleable.MenuItemView_itemLabel);
		assertEquals(1, R.styleable.MenuItemView_itemIcon);
		assertEquals(2, R.styleable.MenuItemView_itemStateIcons);
		assertEquals(0, R.styleable.IconTypes_navIconType);
		assertEquals(1, R.styleable.IconTypes_menuIconType);
		assertEquals(0, R.styleable.PremiumIcon_depthX);
		assertEquals(1, R.styleable.PremiumIcon_depthY);
		assertEquals(com.common.res.R.styleable.ThemedTextView[0], R.styleable.ThemedTextView[0]);
	}

	@Test
	public void appThemeGivesTheSelectableBackgroundDrawerItemsLoad() {
		Context themed = new ContextThemeWrapper(context, R.style.Theme_PocketDefault_Light);
		TypedValue value = new TypedValue();
		assertTrue(themed.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true));
		assertNotEquals(0, value.resourceId);
		assertNotNull(themed.getResources().getDrawable(value.resourceId, themed.getTheme()));
	}

	@Test
	public void iconTypeIntegersAreDistinctAndNotTheUnsetDefault() {
		int[] ids = {R.integer.nav_icon_drawer, R.integer.nav_icon_up, R.integer.nav_icon_check_mark, R.integer.nav_icon_x};
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		for (int id : ids) {
			int value = res.getInteger(id);
			assertNotEquals(0, value);
			assertTrue(seen.add(value));
		}
		assertNotEquals(0, res.getInteger(R.integer.menu_icon_filter));
	}

	@Test
	public void formatStringsTakeTheArgumentsTheCallersPass() {
		// EditAccountFragment passes String.valueOf(n); PostCountsView a formatted number.
		assertTrue(res.getString(R.string.dg_bio_too_long, "160").contains("160"));
		assertTrue(res.getQuantityString(R.plurals.like_counts, 2, "1,200").contains("1,200"));
		assertTrue(res.getString(R.string.list_counts_thousands, 12).contains("12"));
		assertTrue(res.getString(R.string.list_empty_tag_message, "news", "list").contains("news"));
		// Phrase throws on a template without the key it puts.
		assertTrue(res.getString(R.string.ac_add_new_tag).contains("{name_of_tag}"));
		assertTrue(res.getString(R.string.dg_after_clear_m).contains("{name_of_storage_setting}"));
		assertEquals("", res.getString(R.string.help_locale_suffix_key));
	}

	@Test
	public void addFollowersLayoutInflatesWithTheViewsItsFragmentLooksUp() {
		Context themed = new ContextThemeWrapper(context, R.style.Theme_PocketDefault_Light);
		View view = LayoutInflater.from(themed).inflate(R.layout.activity_add_followers, null);
		assertTrue(view.findViewById(R.id.tabs) instanceof TabLayout);
		assertTrue(view.findViewById(R.id.toolbared_content) instanceof LockableViewPager);
	}

	@Test
	public void mediaNotificationLayoutHoldsTheViewsTtsNotificationSets() {
		View view = LayoutInflater.from(context).inflate(R.layout.notification_remote_control, null);
		assertTrue(view.findViewById(R.id.title) instanceof TextView);
		assertTrue(view.findViewById(R.id.progress) instanceof ProgressBar);
		assertTrue(view.findViewById(R.id.play_pause) instanceof ImageButton);
		assertTrue(view.findViewById(R.id.close) instanceof ImageButton);
		assertTrue(view.findViewById(R.id.next) instanceof ImageButton);
		assertTrue(view.findViewById(R.id.previous) instanceof ImageButton);
	}
}
