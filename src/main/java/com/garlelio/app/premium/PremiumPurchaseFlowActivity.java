/*
 * Hosts the premium purchase screen as an activity holding a single fragment. Callers build an
 * intent carrying the stage, source and renew flag. On first creation those extras are turned into
 * a new purchase fragment, and after recreation the fragment the system restored is found again by
 * tag. The screen name comes from that fragment when one is present.
 */
package com.garlelio.app.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.sdk.util.ActivityHost;
import com.garlelio.util.android.IntentUtil;

public class PremiumPurchaseFlowActivity extends ActivityHost {

	private PremiumPurchaseFragment purchaseFragment;

	/**
	 * Open this activity to show the premium flow
	 * @param purpose - The purpose the user is using premium.
	 * @param renew - show the renewal flow instead of the
	 *                  initial purchase flow.
	 */
	public static void start(Context context,
                             int purpose, String source, boolean renew) {
		IntentUtil.startActivity(context,
				createIntent(context, purpose, source, renew), false);
	}

	public static Intent createIntent(Context context,
                                      int purpose, String source, boolean renew) {
		Intent intent = new Intent(context, PremiumPurchaseFlowActivity.class);
		// These extra keys must match the ones read in onCreate, or the fragment gets the defaults
		// -1, null and false.
		intent.putExtra("stage", purpose);
		intent.putExtra("source", source);
		intent.putExtra("is_renew", renew);
		return intent;
	}

	@Override
	public String getScreenName() {
		// Falls back to "upgrade" when no fragment is attached.
		if (purchaseFragment != null) { return purchaseFragment.getFragmentTitle(); }
		return "upgrade";
	}

	@Override
	protected void setLoadingState(boolean loading) {

	}

	@Override
	protected LoginRequirement getLoginRequirement() {
		return LoginRequirement.ANY;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager has already restored the fragment, so adding a new
		// one here would make a duplicate; it is looked up by the same "main" tag instead.
		if (savedInstanceState == null) {
			purchaseFragment = PremiumPurchaseFragment.create(
					getIntent().getIntExtra("stage", -1),
					getIntent().getStringExtra("source"),
					getIntent().getBooleanExtra("is_renew", false));
			addFragment(purchaseFragment, "main", PremiumPurchaseFragment.getContainerId(this));
		} else {
			purchaseFragment = (PremiumPurchaseFragment)
					getSupportFragmentManager().findFragmentByTag("main");
		}
	}
}
