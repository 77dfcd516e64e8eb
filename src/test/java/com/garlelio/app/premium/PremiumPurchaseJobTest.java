package com.garlelio.app.premium;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garlelio.app.App;
import com.garlelio.app.SignedInUser;
import com.owen.AgainPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseJobTest {

	/** Upgrading without a store billing client is refused: the user is told so and nothing grants premium. */
	@Test
	public void upgradeIsRefusedAndGrantsNothing() throws Exception {
		new SignedInUser("ann@example.com");
		PremiumPurchaseFlowActivity screen = SignedInUser.start(PremiumPurchaseFlowActivity.class,
				PremiumPurchaseFlowActivity.createIntent(RuntimeEnvironment.getApplication(), 1, "settings", false));
		// The first Button in a depth-first walk of the tree is taken as the upgrade button. A
		// layout that puts another Button first changes what this taps.
		button(screen.getWindow().getDecorView()).performClick();
		// The refusal comes as a toast that may be posted later, so this waits for one to exist.
		SignedInUser.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.er_play_store_not_found), ShadowToast.getTextOfLatestToast());
		assertFalse(App.getApp().isPremium());
		// Refusing does not close the purchase screen.
		assertFalse(screen.isFinishing());
	}

	/**
	 * Depth-first search. It gives null when the tree holds no Button, and the click above then
	 * throws.
	 */
	private static Button button(View view) {
		if (view instanceof Button) return (Button) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = button(((ViewGroup) view).getChildAt(i));
				if (b != null) return b;
			}
		}
		return null;
	}
}
