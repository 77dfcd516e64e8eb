package com.garlelio.sdk.premium.billing;

import com.garlelio.sdk.premium.billing.google.ProductMatch;
import com.garlelio.sdk.util.ErrorReport;

/**
 * Callbacks for billing state, purchase results and errors that should be reported.
 */
public interface BillingListener {

	/**
	 * Billing is connected and ready to process purchases
	 */
	public void onConnected();
	/**
	 * Billing was disconnected and can not process purchases.
	 */
	public void onDisconnected();
	/**
	 * A product was purchased by the user.
	 *
	 * @param product The product which was purchased.
	 */
	public void onPurchased(ProductMatch product);
	/**
	 * The currently running purchase or restore has encountered an error.
	 */
	public void onPurchaseError(BillingError error);
	/**
	 * The currently running restore has encountered an error.
	 */
	public void onRestoreError(BillingError error);

	/**
	 * A problem has occurred which should be reported.
	 *
	 * @param error the error to report.
	 */
	public void onReportError(ErrorReport error);

}
